/*
 * Maps item names seen in chat, and upper-case item ids, to catalog entries, and gives each
 * catalogued item a drop rarity for ground pickups and inventory detection. All state lives in
 * static maps and sets that the static initializer fills once. register() fills the id and alias
 * maps first. registerGroundDrops() then attaches ground rarities, but only to ids that are
 * already registered, so that call must stay last. Lookups read these maps: find() by chat name,
 * findById() and groundRarity() by id. inventoryRarity() combines ground rarity, the rare crop set
 * and the dungeon chest set into one answer, and the random* methods draw shuffled samples from
 * the registered entries.
 */
package dev.wellerex.dropvision.item;

import dev.wellerex.dropvision.drop.DropRarity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Static-only registry. Only the private register() and ground() write to the maps, and both run
 * solely from the static initializer, so every public lookup reads maps that no longer change
 * after class initialization.
 */
public final class DropItemCatalog {
    /**
     * Chat-name index. Keys are ItemNameKey.of(...) of each canonical name and alias, and values
     * are the owning entry. A later register() call whose name produces the same key replaces the
     * earlier mapping, so registration order decides which entry such a name resolves to.
     */
    private static final Map<String, Entry> BY_ALIAS = new LinkedHashMap<>();
    /**
     * Id index, keyed by the id exactly as passed to register(). Every registration here uses
     * upper case, which is why findById() and the other normalizing lookups upper-case their input
     * before reading. Its insertion order is where the random* methods start before shuffling, and
     * its size is what size() reports.
     */
    private static final Map<String, Entry> BY_ID = new LinkedHashMap<>();
    /**
     * Ground rarity per registered id, filled only by ground(). When an id appears in several
     * ground() calls, the rarity from the last call stays. inventoryRarity() checks this map
     * before any other rule.
     */
    private static final Map<String, DropRarity> GROUND_RARITIES = new LinkedHashMap<>();
    /**
     * Ids that registerGroundDrops() gives FISHING_RARE_DROP, also tested directly by
     * isFishingInventoryFallbackDrop(). fishingInventoryFallbackCatalogComplete() checks that each
     * of these ids is registered, because ground() skips unregistered ids without any error.
     */
    private static final Set<String> FISHING_INVENTORY_FALLBACK_IDS = Set.of(
            "ENCHANTMENT_CASTER_6", "WATER_HYDRA_HEAD", "FISH_AFFINITY_TALISMAN", "DIVER_FRAGMENT",
            "FLYING_FISH;2", "FLYING_FISH;3", "BLUE_RING", "TORN_CLOTH", "ALLIGATOR_SKIN",
            "PET_ITEM_FORAGING_SKILL_BOOST_EPIC", "MOUND_OF_SEAGRASS", "SUBLIME_SILK",
            "ISOPOD_HUSK", "SCORCHED_CRAB_STICK", "BRIMSTONE_HANDLE", "SEARED_ESCARGOT",
            "MAGMA_LORD_FRAGMENT", "ENCHANTMENT_PISCARY_6", "SOUL_FRAGMENT", "PET_ITEM_VAMPIRE_FANG",
            "WALNUT", "ENCHANTMENT_PROSPERITY_1", "BABY_YETI;0", "GREAT_WHITE_SHARK_TOOTH",
            "WORM_THE_FISH"
    );
    /**
     * Model identifier per rare crop id, read only by farmingRareCropShowcase() to build a display
     * item. Its keys are the ids of FARMING_RARE_CROP_IDS except RAY_OF_HELIOS. That crop
     * therefore still gets RARE_CROP from inventoryRarity() but has no showcase item.
     */
    private static final Map<String, String> FARMING_RARE_CROP_MODELS = Map.ofEntries(
            Map.entry("CRYSTALIZED_MOONLIGHT", "hypixel_skyblock:item/community_center/mayor/finnegan/crystalized_moonlight"),
            Map.entry("CARROT_ZEST", "minecraft:fire_coral"),
            Map.entry("SALTED_SUNFLOWER_SEEDS", "minecraft:yellow_bundle"),
            Map.entry("CORNUCOPIA", "minecraft:nautilus_shell"),
            Map.entry("CANE_KNOT", "minecraft:kelp"),
            Map.entry("MELON_JUICE", "minecraft:beetroot_soup"),
            Map.entry("AGGOURDIAN", "minecraft:goat_horn"),
            Map.entry("CACTUS_FLOWER", "minecraft:cactus_flower"),
            Map.entry("DESIGNER_COFFEE_BEANS", "minecraft:beetroot_seeds"),
            Map.entry("FEASTFUNGUS", "hypixel_skyblock:item/uncategorized/feastfungus"),
            Map.entry("BOTROOT", "minecraft:weeping_vines"),
            Map.entry("FLORAL_GELATIN", "minecraft:honey_bottle"),
            Map.entry("DEEPFRIES", "hypixel_skyblock:item/uncategorized/deepfries")
    );
    /**
     * Ids that inventoryRarity() maps to RARE_CROP when they have no ground rarity. None of these
     * ids appears in a ground() list, so for registered crops this branch is what decides the
     * result.
     */
    private static final Set<String> FARMING_RARE_CROP_IDS = Set.of(
            "CRYSTALIZED_MOONLIGHT", "CARROT_ZEST", "SALTED_SUNFLOWER_SEEDS", "CORNUCOPIA",
            "CANE_KNOT", "MELON_JUICE", "AGGOURDIAN", "CACTUS_FLOWER",
            "DESIGNER_COFFEE_BEANS", "FEASTFUNGUS", "BOTROOT", "FLORAL_GELATIN",
            "DEEPFRIES", "RAY_OF_HELIOS");
    /**
     * Membership set behind isSlayerDrop() and the pool for randomSlayerEntries(). It is
     * independent of the ground rarity lists, so a slayer id can carry VERY_RARE_DROP,
     * CRAZY_RARE_DROP or no ground rarity at all; REVENANT_FLESH, for example, has none.
     */
    private static final Set<String> SLAYER_IDS = Set.of(
            "REVENANT_FLESH", "REVENANT_VISCERA", "FOUL_FLESH", "UNDEAD_CATALYST", "BEHEADED_HORROR",
            "REVENANT_CATALYST", "SHARD_REVENANT", "SCYTHE_BLADE", "SHARD_OF_THE_SHREDDED",
            "WARDEN_HEART", "RUNE_ZOMBIE_SLAYER", "RUNE_SNAKE", "ENCHANTMENT_SMITE_6",
            "ENCHANTMENT_SMITE_7", "DYE_MATCHA", "TARANTULA_WEB", "TOXIC_ARROW_POISON",
            "SPIDER_CATALYST", "TARANTULA_CATALYST", "FLY_SWATTER", "DIGESTED_MOSQUITO",
            "MOSQUITO_BOW", "TARANTULA_TALISMAN", "RUNE_BITE", "RUNE_DARKNESS_WITHIN",
            "ENCHANTMENT_BANE_OF_ARTHROPODS_6", "VIAL_OF_VENOM", "SHRIVELED_WASP", "ENSNARED_SNAIL",
            "PRIMORDIAL_EYE", "DYE_BRICK_RED", "WOLF_TOOTH", "HAMSTER_WHEEL", "FURBALL",
            "RED_CLAW_EGG", "OVERFLUX_CAPACITOR", "GRIZZLY_BAIT", "RUNE_SPIRIT", "RUNE_COUTURE",
            "ENCHANTMENT_CRITICAL_6", "DYE_CELESTE", "NULL_SPHERE", "TWILIGHT_ARROW_POISON",
            "ETHERWARP_MERGER", "EXCEEDINGLY_RARE_ENDER_ARTIFACT_UPGRADER", "HANDY_BLOOD_CHALICE",
            "HAZMAT_ENDERMAN", "JUDGEMENT_CORE", "NULL_ATOM", "POCKET_ESPRESSO_MACHINE",
            "SINFUL_DICE", "SUMMONING_EYE", "TRANSMISSION_TUNER", "RUNE_ENCHANT", "RUNE_DRAGON",
            "RUNE_ENDERSNAKE", "ENCHANTMENT_ENDER_SLAYER_7", "ENCHANTMENT_MANA_STEAL_1",
            "ENCHANTMENT_SMARTY_PANTS_1", "PET_SKIN_ENDERMAN_SLAYER", "DYE_BYZANTIUM",
            "INFERNO_APEX", "INFERNO_VERTEX", "DERELICT_ASHE", "ENCHANTED_BLAZE_POWDER",
            "BLAZE_ROD_DISTILLATE", "CRUDE_GABAGOOL_DISTILLATE", "GLOWSTONE_DUST_DISTILLATE",
            "MAGMA_CREAM_DISTILLATE", "NETHER_STALK_DISTILLATE", "ARCHFIEND_DICE",
            "ARROW_BUNDLE_MAGMA", "KELVIN_INVERTER", "MANA_DISINTEGRATOR", "SCORCHED_BOOKS",
            "SCORCHED_POWER_CRYSTAL", "HIGH_CLASS_ARCHFIEND_DICE", "SUBZERO_INVERTER",
            "WILSON_ENGINEERING_PLANS", "RUNE_FIERY_BURST", "RUNE_LAVATEARS",
            "ENCHANTMENT_FIRE_ASPECT_3", "ENCHANTMENT_ULTIMATE_REITERATE_1", "FLAWED_OPAL_GEM",
            "DYE_FLAME", "COVEN_SEAL", "BUBBA_BLISTER", "CHOCOLATE_CHIP",
            "GUARDIAN_LUCKY_BLOCK", "MCGRUBBER_BURGER", "UNFANGED_VAMPIRE_PART",
            "RUNE_SOULTWIST", "ENCHANTED_BOOK_BUNDLE_QUANTUM", "ENCHANTED_BOOK_BUNDLE_THE_ONE",
            "DYE_SANGRIA");
    /**
     * Pool for randomMarketTestEntries(). It mixes ids from the dungeon, slayer and fishing
     * groups, and only ids that are also registered in BY_ID can be drawn.
     */
    private static final Set<String> MARKET_TEST_IDS = Set.of(
            "RECOMBOBULATOR_3000", "GIANT_TOOTH", "REVENANT_FLESH", "REVENANT_VISCERA", "FOUL_FLESH",
            "TOXIC_ARROW_POISON", "WOLF_TOOTH", "HAMSTER_WHEEL", "FURBALL", "TWILIGHT_ARROW_POISON",
            "INFERNO_APEX", "INFERNO_VERTEX", "DERELICT_ASHE", "SCORCHED_POWER_CRYSTAL",
            "RADIOACTIVE_VIAL", "LUCKY_DICE", "GOLDEN_BALL", "BURROWING_SPORES",
            "GREAT_WHITE_SHARK_TOOTH", "KUUDRA_MANDIBLE", "RUSTY_ANCHOR", "SALT_CUBE",
            "MIDAS_JEWEL", "FIRST_MASTER_STAR", "SECOND_MASTER_STAR", "THIRD_MASTER_STAR",
            "FOURTH_MASTER_STAR", "FIFTH_MASTER_STAR", "DRAGON_HORN", "DRAGON_CLAW",
            "DAEDALUS_STICK", "DEEP_SEA_ORB", "PET_ITEM_LUCKY_CLOVER_DROP",
            "PET_ITEM_TIER_BOOST_DROP"
    );
    /**
     * Ids that inventoryRarity() treats as dungeon chest rewards. When such an id has no ground
     * rarity, its entry's highValueAnimation flag picks CRAZY_RARE_DROP over VERY_RARE_DROP.
     * isDungeonChestReward() reads this set directly.
     */
    private static final Set<String> DUNGEON_CHEST_REWARD_IDS = Set.of(
            "BONZO_STAFF", "ADAPTIVE_CHESTPLATE", "SPIRIT_WING", "SPIRIT_BONE", "THORNS_BOOTS",
            "SPIRIT_SWORD", "ITEM_SPIRIT_BOW", "MIDAS_JEWEL", "WITHER_CATALYST", "NECRON_HANDLE",
            "WITHER_SHIELD_SCROLL", "IMPLOSION_SCROLL", "SHADOW_WARP_SCROLL", "DARK_CLAYMORE",
            "GIANTS_SWORD", "AUTO_RECOMBOBULATOR", "RECOMBOBULATOR_3000", "SHADOW_FURY",
            "LIVID_DAGGER", "ENRAGER", "ICE_SPRAY_WAND", "LAST_BREATH", "GIANT_TOOTH",
            "PRECURSOR_EYE", "NECROMANCER_LORD_CHESTPLATE", "NECROMANCER_LORD_LEGGINGS",
            "NECROMANCER_LORD_BOOTS", "SHADOW_ASSASSIN_HELMET", "SHADOW_ASSASSIN_CHESTPLATE",
            "SHADOW_ASSASSIN_LEGGINGS", "SHADOW_ASSASSIN_BOOTS", "FIRST_MASTER_STAR",
            "SECOND_MASTER_STAR", "THIRD_MASTER_STAR", "FOURTH_MASTER_STAR", "FIFTH_MASTER_STAR"
    );

    static {
        // The registrations from here through FIFTH_MASTER_STAR cover the ids of
        // DUNGEON_CHEST_REWARD_IDS one to one. The leading boolean becomes
        // Entry.highValueAnimation, which sets the chest tier: THIRD_MASTER_STAR (true) gives
        // CRAZY_RARE_DROP, while SECOND_MASTER_STAR (false) gives VERY_RARE_DROP. Every name after
        // the id becomes an alias key for the same entry.
        register(false, "BONZO_STAFF", "Bonzo's Staff", "Bonzo Staff");
        register(false, "ADAPTIVE_CHESTPLATE", "Adaptive Chestplate");
        register(false, "SPIRIT_WING", "Spirit Wing");
        register(false, "SPIRIT_BONE", "Spirit Bone");
        register(false, "THORNS_BOOTS", "Spirit Boots");
        register(false, "SPIRIT_SWORD", "Spirit Sword");
        register(false, "ITEM_SPIRIT_BOW", "Spirit Shortbow", "Spirit Bow");
        register(false, "MIDAS_JEWEL", "Midas Jewel");
        register(false, "WITHER_CATALYST", "Wither Catalyst");
        register(true, "NECRON_HANDLE", "Necron's Handle", "Necron Handle");
        register(true, "WITHER_SHIELD_SCROLL", "Wither Shield", "Wither Shield Scroll");
        register(true, "IMPLOSION_SCROLL", "Implosion", "Implosion Scroll");
        register(true, "SHADOW_WARP_SCROLL", "Shadow Warp", "Shadow Warp Scroll");
        register(true, "DARK_CLAYMORE", "Dark Claymore");
        register(true, "GIANTS_SWORD", "Giant's Sword", "Giants Sword");
        register(true, "AUTO_RECOMBOBULATOR", "Auto Recombobulator");
        register(false, "RECOMBOBULATOR_3000", "Recombobulator 3000", "Recombobulator");
        register(true, "SHADOW_FURY", "Shadow Fury");
        register(false, "LIVID_DAGGER", "Livid Dagger");
        register(false, "ENRAGER", "Enrager");
        register(true, "ICE_SPRAY_WAND", "Ice Spray Wand");
        register(false, "LAST_BREATH", "Last Breath");
        register(false, "GIANT_TOOTH", "Giant Tooth");
        register(false, "PRECURSOR_EYE", "Precursor Eye");
        register(false, "NECROMANCER_LORD_CHESTPLATE", "Necromancer Lord Chestplate");
        register(false, "NECROMANCER_LORD_LEGGINGS", "Necromancer Lord Leggings");
        register(false, "NECROMANCER_LORD_BOOTS", "Necromancer Lord Boots");
        register(false, "SHADOW_ASSASSIN_HELMET", "Shadow Assassin Helmet");
        register(false, "SHADOW_ASSASSIN_CHESTPLATE", "Shadow Assassin Chestplate");
        register(false, "SHADOW_ASSASSIN_LEGGINGS", "Shadow Assassin Leggings");
        register(false, "SHADOW_ASSASSIN_BOOTS", "Shadow Assassin Boots");
        register(false, "FIRST_MASTER_STAR", "First Master Star");
        register(false, "SECOND_MASTER_STAR", "Second Master Star");
        register(true, "THIRD_MASTER_STAR", "Third Master Star");
        register(true, "FOURTH_MASTER_STAR", "Fourth Master Star");
        register(true, "FIFTH_MASTER_STAR", "Fifth Master Star");
        // Slayer drops. Their ground rarities come only from registerGroundDrops(), and some, such
        // as REVENANT_FLESH, REVENANT_VISCERA and FOUL_FLESH, appear in no ground list.
        // inventoryRarity() therefore returns empty for them even though find() and findById()
        // resolve them.
        register(false, "REVENANT_FLESH", "Revenant Flesh");
        register(false, "REVENANT_VISCERA", "Revenant Viscera");
        register(false, "FOUL_FLESH", "Foul Flesh");
        register(false, "UNDEAD_CATALYST", "Undead Catalyst");
        register(false, "BEHEADED_HORROR", "Beheaded Horror");
        register(false, "REVENANT_CATALYST", "Revenant Catalyst");
        register(true, "JUDGEMENT_CORE", "Judgement Core");
        register(true, "WARDEN_HEART", "Warden Heart");
        register(true, "SCYTHE_BLADE", "Scythe Blade");
        register(true, "SHARD_OF_THE_SHREDDED", "Shredded Sinew", "Shard Of The Shredded", "Shard of the Shredded");
        register(false, "SHARD_REVENANT", "Revenant Shard");
        register(false, "RUNE_ZOMBIE_SLAYER", "Pestilence Rune", "Pestilence Rune I");
        register(false, "RUNE_SNAKE", "Snake Rune", "Snake Rune I");
        register(false, "ENCHANTMENT_SMITE_6", "Smite VI Book", "Smite VI", "Enchanted Book (Smite VI)");
        register(true, "ENCHANTMENT_SMITE_7", "Smite VII Book", "Smite VII", "Enchanted Book (Smite VII)");
        register(true, "DYE_MATCHA", "Matcha Dye");
        register(false, "TARANTULA_WEB", "Tarantula Web");
        register(false, "TOXIC_ARROW_POISON", "Toxic Arrow Poison");
        register(false, "SPIDER_CATALYST", "Spider Catalyst");
        register(false, "TARANTULA_CATALYST", "Tarantula Catalyst");
        register(false, "FLY_SWATTER", "Fly Swatter");
        register(true, "OVERFLUX_CAPACITOR", "Overflux Capacitor");
        register(true, "DIGESTED_MOSQUITO", "Digested Mosquito");
        register(true, "MOSQUITO_BOW", "Mosquito Shortbow", "Mosquito Bow");
        register(false, "TARANTULA_TALISMAN", "Tarantula Talisman");
        register(false, "RUNE_BITE", "Bite Rune", "Bite Rune I");
        register(false, "RUNE_DARKNESS_WITHIN", "Darkness Within Rune", "Darkness Within Rune I");
        register(false, "ENCHANTMENT_BANE_OF_ARTHROPODS_6", "Bane of Arthropods VI Book", "Bane of Arthropods VI", "Enchanted Book (Bane of Arthropods VI)");
        register(false, "VIAL_OF_VENOM", "Vial of Venom");
        register(true, "SHRIVELED_WASP", "Shriveled Wasp");
        // The extra alias makes a chat line naming "Bane of Arthropods VII" resolve to
        // ENSNARED_SNAIL through find(), since no separate entry is registered under that name.
        register(true, "ENSNARED_SNAIL", "Ensnared Snail", "Bane of Arthropods VII");
        register(true, "PRIMORDIAL_EYE", "Primordial Eye");
        register(true, "DYE_BRICK_RED", "Brick Red Dye");
        register(false, "WOLF_TOOTH", "Wolf Tooth");
        register(false, "HAMSTER_WHEEL", "Hamster Wheel", "Hamster Wheels");
        register(false, "FURBALL", "Furball");
        register(true, "RED_CLAW_EGG", "Red Claw Egg");
        register(true, "GRIZZLY_BAIT", "Grizzly Salmon");
        register(false, "RUNE_SPIRIT", "Spirit Rune", "Spirit Rune I");
        register(false, "RUNE_COUTURE", "Couture Rune", "Couture Rune I");
        register(false, "ENCHANTMENT_CRITICAL_6", "Critical VI Book", "Critical VI", "Enchanted Book (Critical VI)");
        register(true, "DYE_CELESTE", "Celeste Dye");
        register(false, "NULL_SPHERE", "Null Sphere", "Null Spheres");
        register(false, "TWILIGHT_ARROW_POISON", "Twilight Arrow Poison");
        register(true, "ETHERWARP_MERGER", "Etherwarp Merger");
        register(true, "EXCEEDINGLY_RARE_ENDER_ARTIFACT_UPGRADER", "Exceedingly Rare Ender Artifact Upgrade");
        register(false, "HANDY_BLOOD_CHALICE", "Handy Blood Chalice");
        register(false, "HAZMAT_ENDERMAN", "Hazmat Enderman");
        register(true, "NULL_ATOM", "Null Atom", "Null Atoms");
        register(true, "POCKET_ESPRESSO_MACHINE", "Pocket Espresso Machine");
        register(true, "SINFUL_DICE", "Sinful Dice");
        register(false, "SUMMONING_EYE", "Summoning Eye");
        register(true, "TRANSMISSION_TUNER", "Transmission Tuner");
        register(false, "RUNE_ENCHANT", "Enchant Rune", "Enchant Rune I");
        register(false, "RUNE_DRAGON", "End Rune", "End Rune I");
        register(false, "RUNE_ENDERSNAKE", "Endersnake Rune", "Endersnake Rune I");
        register(true, "ENCHANTMENT_ENDER_SLAYER_7", "Ender Slayer VII Book", "Ender Slayer VII", "Enchanted Book (Ender Slayer VII)");
        register(false, "ENCHANTMENT_MANA_STEAL_1", "Mana Steal I Book", "Mana Steal I", "Enchanted Book (Mana Steal I)");
        register(false, "ENCHANTMENT_SMARTY_PANTS_1", "Smarty Pants I Book", "Smarty Pants I", "Enchanted Book (Smarty Pants I)");
        register(true, "PET_SKIN_ENDERMAN_SLAYER", "Void Conqueror Enderman Skin", "Void ConquerorEnderman");
        register(true, "DYE_BYZANTIUM", "Byzantium Dye");
        register(true, "INFERNO_APEX", "Inferno Apex");
        register(true, "INFERNO_VERTEX", "Inferno Vertex");
        register(false, "DERELICT_ASHE", "Derelict Ashe");
        register(false, "BLAZE_ROD_DISTILLATE", "Blaze Rod Distillate");
        register(false, "CRUDE_GABAGOOL_DISTILLATE", "Gabagool Distillate");
        register(false, "GLOWSTONE_DUST_DISTILLATE", "Glowstone Distillate");
        register(false, "MAGMA_CREAM_DISTILLATE", "Magma Cream Distillate");
        register(false, "NETHER_STALK_DISTILLATE", "Nether Wart Distillate");
        register(false, "ARCHFIEND_DICE", "Archfiend Dice");
        register(false, "ARROW_BUNDLE_MAGMA", "Bundle of Magma Arrows");
        register(false, "KELVIN_INVERTER", "Kelvin Inverter");
        register(false, "MANA_DISINTEGRATOR", "Mana Disintegrator");
        register(true, "SCORCHED_BOOKS", "Scorched Books");
        register(true, "SCORCHED_POWER_CRYSTAL", "Scorched Power Crystal");
        register(true, "HIGH_CLASS_ARCHFIEND_DICE", "High Class Archfiend Dice");
        register(true, "SUBZERO_INVERTER", "Subzero Inverter");
        register(true, "WILSON_ENGINEERING_PLANS", "Wilson's Engineering Plans", "Wilsons Engineering Plans");
        register(false, "ENCHANTED_BLAZE_POWDER", "Enchanted Blaze Powder");
        register(false, "RUNE_FIERY_BURST", "Fiery Burst Rune", "Fiery Burst Rune I");
        register(false, "RUNE_LAVATEARS", "Lavatears Rune", "Lavatears Rune I");
        register(false, "ENCHANTMENT_FIRE_ASPECT_3", "Fire Aspect III Book", "Fire Aspect III", "Enchanted Book (Fire Aspect III)");
        register(false, "ENCHANTMENT_ULTIMATE_REITERATE_1", "Duplex I Book", "Duplex I", "Enchanted Book (Duplex I)");
        register(false, "FLAWED_OPAL_GEM", "Flawed Opal Gemstone");
        register(true, "DYE_FLAME", "Flame Dye");
        register(false, "COVEN_SEAL", "Coven Seal");
        register(true, "BUBBA_BLISTER", "Bubba Blister");
        register(true, "CHOCOLATE_CHIP", "Fang-tastic Chocolate Chip");
        register(true, "GUARDIAN_LUCKY_BLOCK", "Guardian Lucky Block");
        register(true, "MCGRUBBER_BURGER", "McGrubber's Burger", "McGrubbers Burger");
        register(true, "UNFANGED_VAMPIRE_PART", "Unfanged Vampire Part");
        register(false, "RUNE_SOULTWIST", "Soultwist Rune", "Soultwist Rune I");
        register(false, "ENCHANTED_BOOK_BUNDLE_QUANTUM", "Quantum Book Bundle", "Enchanted Book Bundle (Quantum)");
        register(false, "ENCHANTED_BOOK_BUNDLE_THE_ONE", "The One Book Bundle", "Enchanted Book Bundle (The One)");
        register(true, "DYE_SANGRIA", "Sangria Dye");
        register(false, "ASPECT_OF_THE_DRAGON", "Aspect of the Dragons", "Aspect Of The Dragons");
        register(true, "DRAGON_HORN", "Dragon Horn");
        register(false, "DRAGON_CLAW", "Dragon Claw");
        register(true, "PET_ITEM_TIER_BOOST_DROP", "Tier Boost Core");
        register(true, "DYE_PEARLESCENT", "Pearlescent Dye");
        register(true, "MINOS_RELIC", "Minos Relic");
        register(false, "DAEDALUS_STICK", "Daedalus Stick");
        register(false, "HILT_OF_REVELATIONS", "Hilt of Revelations", "Hilt Of Revelations");
        register(false, "ANTIQUE_REMEDIES", "Antique Remedies");
        register(false, "CROCHET_TIGER_PLUSHIE", "Crochet Tiger Plushie");
        register(false, "WASHED_UP_SOUVENIR", "Washed-up Souvenir", "Washed Up Souvenir");
        register(true, "ENCHANTMENT_ULTIMATE_CHIMERA_1", "Chimera I Book", "Chimera I", "Enchanted Book (Chimera I)");
        register(false, "BRAIN_FOOD", "Brain Food");
        register(false, "CRETAN_URN", "Cretan Urn");
        register(true, "FATEFUL_STINGER", "Fateful Stinger");
        register(true, "MANTI_CORE", "Manti-core", "Manti Core");
        register(true, "SHIMMERING_WOOL", "Shimmering Wool");
        register(false, "SHINY_SHARD", "Shiny Token", "Shiny Shard");
        register(true, "SHARD_PARAGON", "Paragon Shard");
        register(false, "SHARD_PRIMORDIAL", "Primordial Shard");
        register(true, "RADIOACTIVE_VIAL", "Radioactive Vial");
        register(true, "ETERNAL_FLAME_RING", "Eternal Flame Ring");
        register(true, "LUCKY_DICE", "Lucky Dice");
        register(false, "GOLDEN_BALL", "Golden Ball");
        register(true, "DIVAN_ALLOY", "Divan's Alloy", "Divans Alloy");
        register(true, "PET_ITEM_QUICK_CLAW", "Quick Claw");
        register(false, "MITHRIL_PLATE", "Mithril Plate");
        register(false, "GEMSTONE_MIXTURE", "Gemstone Mixture");
        register(false, "PRECURSOR_GEAR", "Precursor Gear");
        register(false, "JADERALD", "Jaderald");
        register(false, "FERMENTO", "Fermento");
        register(false, "FERMENTO_ARTIFACT", "Fermento Artifact");
        register(false, "FERMENTO_HELMET", "Fermento Helmet");
        register(false, "FERMENTO_CHESTPLATE", "Fermento Chestplate");
        register(false, "FERMENTO_LEGGINGS", "Fermento Leggings");
        register(false, "FERMENTO_BOOTS", "Fermento Boots");
        register(false, "CROPIE", "Cropie");
        register(false, "SQUASH", "Squash");
        register(false, "BURROWING_SPORES", "Burrowing Spores");
        // Rare crops. Each id here is in FARMING_RARE_CROP_IDS, and each except RAY_OF_HELIOS has
        // a model. Extra spellings such as "Crystallized Moonlight" resolve to the same entry, and
        // farmingRareCropShowcase() then shows its canonical name.
        register(false, "CRYSTALIZED_MOONLIGHT", "Crystalized Moonlight", "Crystallized Moonlight");
        register(false, "CARROT_ZEST", "Carrot Zest");
        register(false, "SALTED_SUNFLOWER_SEEDS", "Salted Sunflower Seeds");
        register(false, "CORNUCOPIA", "Cornucopia");
        register(false, "CANE_KNOT", "Cane Knot");
        register(false, "MELON_JUICE", "Melon Juice");
        register(false, "AGGOURDIAN", "Aggourdian");
        register(false, "CACTUS_FLOWER", "Cactus Flower");
        register(false, "DESIGNER_COFFEE_BEANS", "Designer Coffee Beans", "Designer Coffee");
        register(false, "FEASTFUNGUS", "Feastfungus", "Feast Fungus");
        register(false, "BOTROOT", "Botroot", "Bot Root");
        register(false, "FLORAL_GELATIN", "Floral Gelatin");
        register(false, "DEEPFRIES", "Deepfries", "Deep Fries");
        register(true, "RAY_OF_HELIOS", "Ray of Helios");

        register(true, "RAINBOW_FEATHER", "Rainbow Feather");
        register(true, "FISH_THE_FISH", "Fish the Fish");
        register(true, "DYE_TREASURE", "Treasure Dye");

        // FISH_AFFINITY_TALISMAN and the fishing books CASTER_6, PISCARY_6 and PROSPERITY_1 are in
        // FISHING_INVENTORY_FALLBACK_IDS. They first receive VERY_RARE_DROP in
        // registerGroundDrops() and end with FISHING_RARE_DROP. The other books here keep
        // VERY_RARE_DROP.
        register(false, "FISH_AFFINITY_TALISMAN", "Fish Affinity Talisman");
        register(false, "ENCHANTMENT_ANGLER_6", "Angler VI Book", "Angler VI");
        register(false, "ENCHANTMENT_BLESSING_6", "Blessing VI Book", "Blessing VI");
        register(false, "ENCHANTMENT_CASTER_6", "Caster VI Book", "Caster VI");
        register(false, "ENCHANTMENT_CHARM_1", "Charm I Book", "Charm I");
        register(false, "ENCHANTMENT_FIRE_PROTECTION_6", "Fire Protection VI Book", "Fire Protection VI");
        register(false, "ENCHANTMENT_FRAIL_6", "Frail VI Book", "Frail VI");
        register(false, "ENCHANTMENT_LUCK_OF_THE_SEA_6", "Luck of the Sea VI Book", "Luck of the Sea VI");
        register(false, "ENCHANTMENT_LURE_6", "Lure VI Book", "Lure VI");
        register(false, "ENCHANTMENT_MAGMARIZER_6", "Magmarizer VI Book", "Magmarizer VI");
        register(false, "ENCHANTMENT_MAGNET_6", "Magnet VI Book", "Magnet VI");
        register(false, "ENCHANTMENT_PISCARY_6", "Piscary VI Book", "Piscary VI");
        register(false, "ENCHANTMENT_PROSPERITY_1", "Prosperity I Book", "Prosperity I");
        register(false, "ENCHANTMENT_SPIKED_HOOK_6", "Spiked Hook VI Book", "Spiked Hook VI");
        register(false, "ENCHANTMENT_ULTIMATE_FLASH_1", "Flash I Book", "Flash I");

        // Pet ids carry a ";" and a digit and are matched as whole strings: findById("guardian;3")
        // upper-cases to GUARDIAN;3 and finds the entry, while a bare GUARDIAN finds nothing. The
        // ids ending in 4 get CRAZY_RARE_DROP. Those ending in 3 get VERY_RARE_DROP, except
        // FLYING_FISH;3, which ends as FISHING_RARE_DROP. FLYING_FISH;2 and BABY_YETI;0 get
        // FISHING_RARE_DROP.
        register(false, "FLYING_FISH;2", "Rare Flying Fish Pet", "Flying Fish Pet (Rare)");
        register(false, "GUARDIAN;3", "Epic Guardian Pet", "Guardian Pet (Epic)");
        register(false, "GUARDIAN;4", "Legendary Guardian Pet", "Guardian Pet (Legendary)");
        register(false, "FLYING_FISH;3", "Epic Flying Fish Pet", "Flying Fish Pet (Epic)");
        register(false, "FLYING_FISH;4", "Legendary Flying Fish Pet", "Flying Fish Pet (Legendary)");
        register(false, "SQUID;3", "Epic Squid Pet", "Squid Pet (Epic)");
        register(false, "SQUID;4", "Legendary Squid Pet", "Squid Pet (Legendary)");
        register(false, "BABY_YETI;3", "Epic Baby Yeti Pet", "Baby Yeti Pet (Epic)");
        register(true, "BABY_YETI;4", "Legendary Baby Yeti Pet", "Baby Yeti Pet (Legendary)");
        register(false, "BABY_YETI;0", "Common Baby Yeti Pet", "Baby Yeti Pet (Common)");
        register(false, "MEGALODON;3", "Epic Megalodon Pet", "Megalodon Pet (Epic)");
        register(false, "MEGALODON;4", "Legendary Megalodon Pet", "Megalodon Pet (Legendary)");

        register(false, "WATER_HYDRA_HEAD", "Water Hydra Head");
        register(false, "DIVER_FRAGMENT", "Emperor's Skull", "Emperor Skull");
        register(true, "THE_SHREDDER", "Shredder", "The Shredder");
        register(false, "SHREDDED_LINE", "Shredded Line");
        register(true, "DYE_BONE", "Bone Dye");
        register(false, "BOUNCY_BEACH_BALL", "Bouncy Beach Ball");
        register(true, "GIANT_BOUNCY_BEACH_BALL", "Giant Bouncy Beach Ball");
        register(false, "MANGCORE", "Mangcore");
        register(false, "FLEXBONE", "Flexbone");
        register(false, "PLASMA", "Plasma");
        register(false, "THUNDER_IN_A_BOTTLE", "Thunder in a Bottle");
        register(false, "STORM_IN_A_BOTTLE", "Storm in a Bottle");
        register(true, "HURRICANE_IN_A_BOTTLE", "Hurricane in a Bottle");

        register(false, "GREAT_WHITE_SHARK_TOOTH", "Great White Shark Tooth");
        register(false, "SHARK_FIN", "Shark Fin");
        register(false, "NURSE_SHARK_TOOTH", "Nurse Shark Tooth");
        register(false, "BLUE_SHARK_TOOTH", "Blue Shark Tooth");
        register(false, "TIGER_SHARK_TOOTH", "Tiger Shark Tooth");
        register(true, "DEEP_SEA_ORB", "Deep Sea Orb");
        register(false, "BOBBIN_SCRIPTURES", "Bobbin' Scriptures", "Bobbin Scriptures");
        register(true, "HILT_OF_TRUE_ICE", "True Ice", "Hilt Of True Ice", "Hilt of True Ice");
        register(false, "YETI_ROD", "Yeti Rod");
        register(false, "SNOWFLAKE_THE_FISH", "Flake the Fish");
        register(false, "WALNUT", "Walnut");

        register(false, "MAGMA_LORD_FRAGMENT", "Magma Lord Fragment");
        register(false, "SLUG_BOOTS", "Slug Boots");
        register(false, "BLADE_OF_THE_VOLCANO", "Blade of the Volcano");
        register(false, "PITCHIN_KOI", "Pitchin' Koi", "Pitchin Koi");
        register(false, "PYROCLASTIC_SCALE", "Pyroclastic Scale");
        register(false, "FLAMING_HEART", "Flaming Heart");
        register(false, "ORB_OF_ENERGY", "Orb of Energy");
        register(false, "STAFF_OF_THE_VOLCANO", "Staff of the Volcano");
        register(false, "HORN_OF_TAURUS", "Horn of Taurus");
        register(false, "THUNDER_SHARDS", "Thunder Fragment", "Thunder Shard");
        register(false, "SINGED_POWDER", "Singed Powder");
        register(false, "SCORCHED_CRAB_STICK", "Scorched Crab Stick");
        register(true, "SCUTTLER_SHELL", "Scuttler Shell");
        register(false, "BRIMSTONE_HANDLE", "Brimstone Handle");
        register(true, "BURNT_TEXTS", "Burnt Texts");
        register(true, "CHAIN_END_TIMES", "Chain of the End Times");
        register(false, "STURDY_BONE", "Sturdy Bone");
        register(true, "SEVERED_PINCER", "Severed Pincer");
        register(false, "SEARED_ESCARGOT", "Seared Escargot");

        register(false, "PET_ITEM_LUCKY_CLOVER_DROP", "Lucky Clover Core");
        register(false, "PHANTOM_ROD", "Phantom Rod");
        register(false, "PHANTOM_HOOK", "Spooky Hook", "Phantom Hook");
        // PET_ITEM_VAMPIRE_FANG is in both the fishing fallback set and the CRAZY_RARE_DROP list.
        // That list is applied last, so its ground rarity is CRAZY_RARE_DROP, while
        // isFishingInventoryFallbackDrop() still returns true for it.
        register(true, "PET_ITEM_VAMPIRE_FANG", "Vampire Fang");

        register(false, "BLAZEN_SPHERE", "Blazen Sphere");
        register(true, "DYE_CARMINE", "Carmine Dye");
        register(true, "DYE_AQUAMARINE", "Aquamarine Dye");
        register(true, "DYE_ICEBERG", "Iceberg Dye");
        register(false, "ALLIGATOR_SKIN", "Alligator Skin");
        register(false, "BLUE_RING", "Blue Ring");
        register(true, "OCTOPUS_TENDRIL", "Octopus Tendril");
        register(true, "TITANOBOA_SHED", "Titanoboa Shed");

        register(false, "POISON_SAMPLE", "Poison Sample");
        register(true, "TIKI_MASK", "Tiki Mask");
        register(false, "BROKEN_RADAR", "Broken Radar");
        register(false, "TORN_CLOTH", "Torn Cloth");
        register(false, "PET_ITEM_FORAGING_SKILL_BOOST_EPIC", "Foraging Exp Boost", "Epic Foraging Exp Boost");
        register(false, "MOUND_OF_SEAGRASS", "Mound of Seagrass");
        register(false, "SUBLIME_SILK", "Sublime Silk");
        register(false, "ISOPOD_HUSK", "Isopod Husk");
        register(false, "SOUL_FRAGMENT", "Soul Fragment");
        register(false, "WORM_THE_FISH", "Worm the Fish");
        register(true, "SNAKE_EYES", "Snake Eyes");
        register(true, "TROUBLED_BUBBLE", "Troubled Bubble");
        register(true, "LOTUS_CROWN", "Lotus Crown");

        register(false, "LAPIS_CRYSTAL", "Lapis Crystal");
        register(false, "ROCK_GEMSTONE", "Dwarven Geode", "Rock Gemstone");
        register(true, "SHATTERED_PENDANT", "Shattered Locket");
        register(true, "PERFECT_PLATE", "Perfect Plate");
        register(false, "JUNGLE_HEART", "Jungle Heart");
        register(false, "DIVAN_FRAGMENT", "Divan Fragment");
        register(false, "PICKONIMBUS", "Pickonimbus 2000", "Pickonimbus");
        register(false, "PREHISTORIC_EGG", "Prehistoric Egg");
        register(false, "KUUDRA_MANDIBLE", "Kuudra Mandible");
        register(false, "INFERNO_FUEL_BLOCK", "Inferno Fuel Block");
        register(false, "HEAVY_GABAGOOL", "Heavy Gabagool");
        register(true, "HOLLOW_WAND", "Hollow Wand");
        register(true, "BURNING_KUUDRA_CORE", "Burning Kuudra Core");
        register(true, "FIERY_KUUDRA_CORE", "Fiery Kuudra Core");
        register(true, "INFERNAL_KUUDRA_CORE", "Infernal Kuudra Core");
        register(false, "MOLTEN_NECKLACE", "Molten Necklace");
        register(false, "MOLTEN_BELT", "Molten Belt");
        register(false, "MOLTEN_CLOAK", "Molten Cloak");
        register(false, "MOLTEN_BRACELET", "Molten Bracelet");

        register(true, "WHEEL_OF_FATE", "Wheel of Fate");
        register(false, "RIFT_PRISM", "Rift Prism");
        register(false, "VOLT_CRUX", "Volt Crux");
        register(false, "RUSTY_COIN", "Rusty Coin", "Rusty Coins");
        register(false, "RUSTY_ANCHOR", "Rusty Anchor");
        register(false, "SALT_CUBE", "Salt Cube");
        register(false, "BAYOU_WATER_ORB", "Bayou Water Orb");
        // Must stay after every register() call. ground() keeps only ids already in BY_ID, so an
        // item registered below this line would silently get no ground rarity.
        registerGroundDrops();
    }

    /**
     * No instances are needed, because all state is static and filled during class initialization.
     */
    private DropItemCatalog() {
    }

    /**
     * Resolves a chat-visible name through ItemNameKey.of(), the same key function register()
     * applied to every canonical name and alias, so any registered spelling reaches its entry. An
     * unregistered name yields an empty Optional.
     */
    public static Optional<Entry> find(String chatName) {
        return Optional.ofNullable(BY_ALIAS.get(ItemNameKey.of(chatName)));
    }

    /**
     * Null gives empty. Otherwise the id is upper-cased with Locale.ROOT so the result does not
     * depend on the default locale: "dark_claymore" becomes DARK_CLAYMORE and is found.
     */
    public static Optional<Entry> findById(String id) {
        return Optional.ofNullable(id == null ? null : BY_ID.get(id.toUpperCase(Locale.ROOT)));
    }

    /**
     * Uses the same normalization as findById() but reads only the ground rarity map. A registered
     * id outside every ground() list, such as REVENANT_FLESH or FIRST_MASTER_STAR, gives empty
     * here.
     */
    public static Optional<DropRarity> groundRarity(String id) {
        return Optional.ofNullable(id == null ? null : GROUND_RARITIES.get(id.toUpperCase(Locale.ROOT)));
    }

    /**
     * True exactly when inventoryRarity() yields a value, so its null handling, case normalization
     * and rule order apply unchanged.
     */
    public static boolean isInventoryDetectableDrop(String id) {
        return inventoryRarity(id).isPresent();
    }

    /**
     * Rarity of a catalogued item seen in the inventory: its ground rarity if it has one,
     * otherwise rare crop, otherwise a dungeon chest tier; empty for anything else.
     */
    public static Optional<DropRarity> inventoryRarity(String id) {
        if (id == null) {
            return Optional.empty();
        }
        // Normalizing once lets the entry lookup and all three checks below match mixed-case
        // input; for example, "botroot" becomes BOTROOT.
        String normalized = id.toUpperCase(Locale.ROOT);
        // The BY_ID entry is needed both as the gate and for the dungeon chest flag, so an
        // unregistered id returns empty even if one of the sets lists it.
        Entry entry = BY_ID.get(normalized);
        if (entry == null) {
            return Optional.empty();
        }
        // Ground rarity takes precedence over the crop and chest rules. For example,
        // RADIOACTIVE_VIAL has CRAZY_RARE_DROP from the ground lists and returns here.
        DropRarity ground = GROUND_RARITIES.get(normalized);
        if (ground != null) {
            return Optional.of(ground);
        }
        // BOTROOT has no ground rarity and is a rare crop, so it returns RARE_CROP. RAY_OF_HELIOS
        // does as well, although it has no showcase model.
        if (FARMING_RARE_CROP_IDS.contains(normalized)) {
            return Optional.of(DropRarity.RARE_CROP);
        }
        // Reached only for ids with no ground rarity that are not rare crops. FIFTH_MASTER_STAR,
        // registered with true, gives CRAZY_RARE_DROP; FIRST_MASTER_STAR, registered with false,
        // gives VERY_RARE_DROP.
        if (DUNGEON_CHEST_REWARD_IDS.contains(normalized)) {
            return Optional.of(entry.highValueAnimation()
                    ? DropRarity.CRAZY_RARE_DROP
                    : DropRarity.VERY_RARE_DROP);
        }
        // Registered items that match no rule end here, for example REVENANT_FLESH or
        // ASPECT_OF_THE_DRAGON.
        return Optional.empty();
    }

    public static boolean isHighValueRareDrop(String id) {
        // Looks up the id as given, without upper-casing, so only the stored upper-case form
        // matches. A null or unknown id finds no entry and the method returns false.
        Entry entry = BY_ID.get(id);
        return entry != null && entry.highValueAnimation();
    }

    public static boolean isSlayerDrop(String id) {
        // Plain set membership with no case change and no BY_ID check. It answers for any listed
        // id, whether or not that id is registered.
        return SLAYER_IDS.contains(id);
    }

    public static boolean isDungeonChestReward(String id) {
        // Exact membership test on the dungeon chest set, the same kind of check as
        // isSlayerDrop().
        return DUNGEON_CHEST_REWARD_IDS.contains(id);
    }

    public static boolean isFishingInventoryFallbackDrop(String id) {
        // Returns false for null, then upper-cases with Locale.ROOT, so "walnut" matches WALNUT.
        // The answer comes from the set alone, not from the ground rarity the id ends up with.
        return id != null && FISHING_INVENTORY_FALLBACK_IDS.contains(id.toUpperCase(Locale.ROOT));
    }

    static boolean fishingInventoryFallbackCatalogComplete() {
        // Package-private check that every fallback id has a registered entry. A missing one would
        // lose both its FISHING_RARE_DROP ground rarity and its inventory rarity, because ground()
        // and inventoryRarity() both require the BY_ID entry.
        return FISHING_INVENTORY_FALLBACK_IDS.stream().allMatch(BY_ID::containsKey);
    }

    public static Optional<SkyBlockItem> farmingRareCropShowcase(String chatName) {
        // Resolves the chat name the way find() does and keeps the entry only if its id has a
        // model. It then builds a SkyBlockItem from the entry's id and canonical name, the
        // constant false, "paper" and the mapped model. The chat name "Crystallized Moonlight"
        // yields an item named "Crystalized Moonlight". Anything else, including RAY_OF_HELIOS,
        // yields empty.
        return find(chatName)
                .filter(entry -> FARMING_RARE_CROP_MODELS.containsKey(entry.id()))
                .map(entry -> new SkyBlockItem(entry.id(), entry.canonicalName(), false,
                        "paper", FARMING_RARE_CROP_MODELS.get(entry.id())));
    }

    public static int size() {
        // Counts distinct registered ids. Aliases add nothing to this count, since they live only
        // in BY_ALIAS.
        return BY_ID.size();
    }

    public static List<Entry> randomEntries(int count) {
        // Works on a copy of the values, starting in registration order, so the shuffle never
        // reorders BY_ID itself.
        List<Entry> entries = new ArrayList<>(BY_ID.values());
        // Collections.shuffle uses its default random source, so repeated calls can return
        // different samples.
        Collections.shuffle(entries);
        // The count is clamped to the range 0 through size. A count of -5 gives an empty list, 3
        // gives three distinct entries, and 10000 returns every entry in shuffled order.
        // List.copyOf detaches the unmodifiable result from the working list.
        return List.copyOf(entries.subList(0, Math.min(Math.max(0, count), entries.size())));
    }

    public static List<Entry> randomMarketTestEntries(int count) {
        // Keeps only registered entries whose id is a market test id, in registration order before
        // the shuffle. Market test ids without a registration never appear.
        List<Entry> entries = BY_ID.values().stream()
                .filter(entry -> MARKET_TEST_IDS.contains(entry.id()))
                .collect(Collectors.toCollection(ArrayList::new));
        Collections.shuffle(entries);
        // Clamped as in randomEntries() but against the smaller pool, so a count above the pool
        // size returns the whole pool.
        return List.copyOf(entries.subList(0, Math.min(Math.max(0, count), entries.size())));
    }

    public static List<Entry> randomSlayerEntries(int count) {
        // Filters through isSlayerDrop(), so the pool is the registered entries whose id is in
        // SLAYER_IDS.
        List<Entry> entries = BY_ID.values().stream()
                .filter(entry -> isSlayerDrop(entry.id()))
                .collect(Collectors.toCollection(ArrayList::new));
        Collections.shuffle(entries);
        // Each pool holds every registered entry at most once, so the clamped sample never repeats
        // an entry.
        return List.copyOf(entries.subList(0, Math.min(Math.max(0, count), entries.size())));
    }

    private static void register(boolean highValueAnimation, String id, String canonicalName, String... aliases) {
        // Each call creates a new Entry. If an id were registered twice, the new entry would
        // replace the old one in BY_ID, while the old entry's alias keys would keep pointing at
        // it.
        Entry entry = new Entry(id, canonicalName, highValueAnimation);
        BY_ID.put(id, entry);
        // The canonical name is indexed like any alias, so find() accepts it too. Each put
        // replaces any earlier mapping with the same key.
        BY_ALIAS.put(ItemNameKey.of(canonicalName), entry);
        for (String alias : aliases) {
            BY_ALIAS.put(ItemNameKey.of(alias), entry);
        }
    }

    /**
     * Applies the three ground rarity lists in a fixed order: VERY_RARE_DROP, then
     * FISHING_RARE_DROP, then CRAZY_RARE_DROP. Because ground() overwrites, an id in several lists
     * keeps the rarity of the last list that names it.
     */
    private static void registerGroundDrops() {
        ground(DropRarity.VERY_RARE_DROP,
                "UNDEAD_CATALYST", "BEHEADED_HORROR", "REVENANT_CATALYST", "SHARD_REVENANT",
                "RUNE_ZOMBIE_SLAYER", "RUNE_SNAKE", "ENCHANTMENT_SMITE_6", "SPIDER_CATALYST",
                "TARANTULA_CATALYST", "FLY_SWATTER", "TARANTULA_TALISMAN", "RUNE_BITE",
                "ENCHANTMENT_BANE_OF_ARTHROPODS_6", "VIAL_OF_VENOM", "FURBALL", "RED_CLAW_EGG",
                "RUNE_SPIRIT", "RUNE_COUTURE", "ENCHANTMENT_CRITICAL_6", "ETHERWARP_MERGER",
                "HAZMAT_ENDERMAN", "NULL_ATOM", "SINFUL_DICE", "SUMMONING_EYE",
                "TRANSMISSION_TUNER", "RUNE_ENCHANT", "RUNE_DRAGON", "RUNE_ENDERSNAKE",
                "ENCHANTMENT_MANA_STEAL_1", "ENCHANTMENT_SMARTY_PANTS_1", "INFERNO_APEX",
                "INFERNO_VERTEX", "ARCHFIEND_DICE", "KELVIN_INVERTER", "MANA_DISINTEGRATOR",
                "RUNE_FIERY_BURST", "RUNE_LAVATEARS", "ENCHANTMENT_FIRE_ASPECT_3",
                "ENCHANTMENT_ULTIMATE_REITERATE_1", "BUBBA_BLISTER", "CHOCOLATE_CHIP",
                "GUARDIAN_LUCKY_BLOCK", "MCGRUBBER_BURGER", "UNFANGED_VAMPIRE_PART",
                "RUNE_SOULTWIST", "ENCHANTED_BOOK_BUNDLE_QUANTUM", "ENCHANTED_BOOK_BUNDLE_THE_ONE",
                "FISH_AFFINITY_TALISMAN", "ENCHANTMENT_ANGLER_6", "ENCHANTMENT_BLESSING_6",
                "ENCHANTMENT_CASTER_6", "ENCHANTMENT_CHARM_1", "ENCHANTMENT_FIRE_PROTECTION_6",
                "ENCHANTMENT_FRAIL_6", "ENCHANTMENT_LUCK_OF_THE_SEA_6", "ENCHANTMENT_LURE_6",
                "ENCHANTMENT_MAGMARIZER_6", "ENCHANTMENT_MAGNET_6", "ENCHANTMENT_PISCARY_6",
                "ENCHANTMENT_PROSPERITY_1", "ENCHANTMENT_SPIKED_HOOK_6", "ENCHANTMENT_ULTIMATE_FLASH_1",
                "GUARDIAN;3", "FLYING_FISH;3", "SQUID;3", "BABY_YETI;3", "MEGALODON;3",
                "WATER_HYDRA_HEAD", "DIVER_FRAGMENT", "SHREDDED_LINE", "BOUNCY_BEACH_BALL",
                "MANGCORE", "FLEXBONE", "PLASMA", "THUNDER_IN_A_BOTTLE", "STORM_IN_A_BOTTLE",
                "SHARK_FIN", "NURSE_SHARK_TOOTH", "BLUE_SHARK_TOOTH", "TIGER_SHARK_TOOTH",
                "GREAT_WHITE_SHARK_TOOTH", "BOBBIN_SCRIPTURES", "YETI_ROD", "SNOWFLAKE_THE_FISH",
                "WALNUT", "MAGMA_LORD_FRAGMENT", "SLUG_BOOTS", "BLADE_OF_THE_VOLCANO",
                "PITCHIN_KOI", "PYROCLASTIC_SCALE", "FLAMING_HEART", "ORB_OF_ENERGY",
                "STAFF_OF_THE_VOLCANO", "HORN_OF_TAURUS", "THUNDER_SHARDS", "SINGED_POWDER",
                "SCORCHED_CRAB_STICK", "BRIMSTONE_HANDLE", "STURDY_BONE", "SEARED_ESCARGOT",
                "PET_ITEM_LUCKY_CLOVER_DROP", "PHANTOM_ROD", "PHANTOM_HOOK", "BLAZEN_SPHERE",
                "ALLIGATOR_SKIN", "BLUE_RING", "POISON_SAMPLE", "BROKEN_RADAR",
                "BRAIN_FOOD", "CRETAN_URN", "SHINY_SHARD", "SHARD_PRIMORDIAL");
        // Set.of gives no iteration order, but every id receives the same rarity, so the order
        // does not matter. Ids such as WALNUT and GREAT_WHITE_SHARK_TOOTH, given VERY_RARE_DROP
        // above, become FISHING_RARE_DROP here.
        ground(DropRarity.FISHING_RARE_DROP, FISHING_INVENTORY_FALLBACK_IDS.toArray(String[]::new));

        // Applied last, so these rarities override both earlier lists, as happens for
        // PET_ITEM_VAMPIRE_FANG from the fishing set.
        ground(DropRarity.CRAZY_RARE_DROP,
                "SCYTHE_BLADE", "SHARD_OF_THE_SHREDDED", "WARDEN_HEART", "ENCHANTMENT_SMITE_7",
                "DYE_MATCHA", "DIGESTED_MOSQUITO", "MOSQUITO_BOW", "RUNE_DARKNESS_WITHIN",
                "SHRIVELED_WASP", "ENSNARED_SNAIL", "PRIMORDIAL_EYE", "DYE_BRICK_RED",
                "OVERFLUX_CAPACITOR", "GRIZZLY_BAIT", "DYE_CELESTE",
                "EXCEEDINGLY_RARE_ENDER_ARTIFACT_UPGRADER", "HANDY_BLOOD_CHALICE", "JUDGEMENT_CORE",
                "POCKET_ESPRESSO_MACHINE", "ENCHANTMENT_ENDER_SLAYER_7", "PET_SKIN_ENDERMAN_SLAYER",
                "DYE_BYZANTIUM", "SCORCHED_BOOKS", "SCORCHED_POWER_CRYSTAL",
                "HIGH_CLASS_ARCHFIEND_DICE", "SUBZERO_INVERTER", "WILSON_ENGINEERING_PLANS",
                "DYE_FLAME", "DYE_SANGRIA", "DYE_TREASURE", "THE_SHREDDER", "DYE_BONE",
                "GIANT_BOUNCY_BEACH_BALL", "GUARDIAN;4", "FLYING_FISH;4", "SQUID;4",
                "BABY_YETI;4", "MEGALODON;4", "RADIOACTIVE_VIAL", "ETERNAL_FLAME_RING",
                "HURRICANE_IN_A_BOTTLE", "DEEP_SEA_ORB", "HILT_OF_TRUE_ICE", "SCUTTLER_SHELL",
                "BURNT_TEXTS", "CHAIN_END_TIMES", "SEVERED_PINCER",
                "PET_ITEM_VAMPIRE_FANG", "DYE_CARMINE", "DYE_AQUAMARINE", "DYE_ICEBERG",
                "OCTOPUS_TENDRIL", "TITANOBOA_SHED", "TIKI_MASK", "SNAKE_EYES",
                "TROUBLED_BUBBLE", "FATEFUL_STINGER", "MANTI_CORE", "SHIMMERING_WOOL",
                "RAINBOW_FEATHER", "SHARD_PARAGON");
    }

    private static void ground(DropRarity rarity, String... ids) {
        for (String id : ids) {
            // Ids not yet in BY_ID are skipped without error, so an unregistered or misspelled id
            // simply gets no ground rarity. This is also why registerGroundDrops() must follow
            // every register() call.
            if (BY_ID.containsKey(id)) {
                GROUND_RARITIES.put(id, rarity);
            }
        }
    }

    /**
     * One catalog item: the id as registered, the canonical name that farmingRareCropShowcase()
     * displays, and the flag read by isHighValueRareDrop() and by the dungeon chest branch of
     * inventoryRarity().
     */
    public record Entry(String id, String canonicalName, boolean highValueAnimation) {
    }
}
