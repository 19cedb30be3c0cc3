/*
 * Builds a vanilla ItemStack that looks like a SkyBlock item, for display. createForShowcase
 * requires a material, and also a skin when the material is skull_item, then maps the legacy
 * material name and legacy damage to a current registry id. It then stamps the SkyBlock id into
 * custom data and applies the item model, head texture, dye color and glint where the metadata has
 * them. A missing material, an id the registry does not know, or a head profile that fails to
 * build yields an empty Optional rather than a placeholder stack.
 */
package dev.wellerex.dropvision.item;

import com.google.common.collect.ImmutableMultimap;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ResolvableProfile;

public final class SkyBlockItemStackFactory {
    private SkyBlockItemStackFactory() {
    }

    public static Optional<ItemStack> createForShowcase(SkyBlockItem item) {
        if (!hasRenderableMetadata(item)) {
            return Optional.empty();
        }
        // Unknown ids come back as AIR, which is treated as failure. For example, material
        // 'water_lily' maps to 'lily_pad' and looks up minecraft:lily_pad.
        Item minecraftItem = BuiltInRegistries.ITEM.get(Identifier.withDefaultNamespace(minecraftId(item)))
                .map(reference -> reference.value())
                .orElse(Items.AIR);
        if (minecraftItem == Items.AIR) {
            return Optional.empty();
        }

        ItemStack stack = new ItemStack(minecraftItem);
        // Skipped when the id is null or blank.
        applySkyBlockIdentity(stack, item);
        // An item model that fails to parse is skipped, and the stack still renders as its base
        // item.
        itemModel(item).ifPresent(model -> stack.set(DataComponents.ITEM_MODEL, model));
        // Only player heads get the skin; a skin on any other material is ignored.
        if (minecraftItem == Items.PLAYER_HEAD && item.skin() != null && !item.skin().isBlank()) {
            try {
                Property texture = new Property("textures", item.skin());
                PropertyMap properties = new PropertyMap(ImmutableMultimap.of("textures", texture));
                GameProfile profile = new GameProfile(
                        UUID.nameUUIDFromBytes(("dropvision:" + item.skin()).getBytes(StandardCharsets.UTF_8)),
                        "DropVision",
                        properties
                );
                stack.set(DataComponents.PROFILE, ResolvableProfile.createResolved(profile));
            } catch (RuntimeException ignored) {
                return Optional.empty();
            }
        }
        if (item.leatherColor() != null) {
            // A packed 0xRRGGBB value as produced by ItemResolver.color, for example 16744448 for
            // 255,128,0.
            stack.set(DataComponents.DYED_COLOR, new DyedItemColor(item.leatherColor()));
        }
        if (item.glowing()) {
            // Only forces the glint on; false leaves the stack's default rather than forcing it
            // off.
            stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        }
        return Optional.of(stack);
    }

    private static void applySkyBlockIdentity(ItemStack stack, SkyBlockItem item) {
        if (item.id() == null || item.id().isBlank()) {
            return;
        }
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(skyBlockIdentity(item)));
    }

    /**
     * Produces the tag {ExtraAttributes:{id:<item id>}}; it is static and package-private so it
     * can be used without building a stack.
     */
    static CompoundTag skyBlockIdentity(SkyBlockItem item) {
        CompoundTag attributes = new CompoundTag();
        attributes.putString("id", item.id());

        CompoundTag root = new CompoundTag();
        root.put("ExtraAttributes", attributes);
        return root;
    }

    /**
     * Empty for a null item, a missing or blank model, or a model string that Identifier.tryParse
     * rejects.
     */
    static Optional<Identifier> itemModel(SkyBlockItem item) {
        if (item == null || item.itemModel() == null || item.itemModel().isBlank()) {
            return Optional.empty();
        }
        return Optional.ofNullable(Identifier.tryParse(item.itemModel()));
    }

    /**
     * True when a material is present, except that skull_item also needs a non-blank skin:
     * 'skull_item' without a skin gives false, while 'stone' without a skin gives true.
     */
    static boolean hasRenderableMetadata(SkyBlockItem item) {
        if (item == null || item.material() == null || item.material().isBlank()) {
            return false;
        }
        return !"skull_item".equalsIgnoreCase(item.material()) || item.skin() != null && !item.skin().isBlank();
    }

    /**
     * ink_sack and raw_fish take their modern id from legacy damage, matched case-insensitively;
     * every other material goes through the name table.
     */
    private static String minecraftId(SkyBlockItem item) {
        if ("ink_sack".equalsIgnoreCase(item.material())) {
            return inkSackToMinecraftId(item.legacyDamage());
        }
        if ("raw_fish".equalsIgnoreCase(item.material())) {
            return rawFishToMinecraftId(item.legacyDamage());
        }
        return legacyMaterialToMinecraftId(item.material());
    }

    /**
     * Renames legacy material names whose modern id differs; any name not listed is treated as
     * already modern and is only lower-cased.
     */
    private static String legacyMaterialToMinecraftId(String material) {
        return switch (material.toLowerCase(Locale.ROOT)) {
            case "skull_item" -> "player_head";
            case "water_lily" -> "lily_pad";
            case "ink_sack" -> "black_dye";
            case "grilled_pork" -> "cooked_porkchop";
            case "raw_fish" -> "cod";
            case "nether_stalk" -> "nether_wart";
            case "trap_door" -> "oak_trapdoor";
            case "mycel" -> "mycelium";
            case "gold_axe" -> "golden_axe";
            case "gold_sword" -> "golden_sword";
            case "gold_pickaxe" -> "golden_pickaxe";
            case "gold_spade" -> "golden_shovel";
            case "gold_hoe" -> "golden_hoe";
            case "wood_sword" -> "wooden_sword";
            case "wood_pickaxe" -> "wooden_pickaxe";
            case "wood_axe" -> "wooden_axe";
            case "wood_spade" -> "wooden_shovel";
            case "wood_hoe" -> "wooden_hoe";
            default -> material.toLowerCase(Locale.ROOT);
        };
    }

    /**
     * Legacy damage picks the dye: 4 gives blue_dye, while null, 0 or any value outside 1 to 15
     * gives black_dye.
     */
    private static String inkSackToMinecraftId(Integer legacyDamage) {
        if (legacyDamage == null) {
            return "black_dye";
        }
        return switch (legacyDamage) {
            case 1 -> "red_dye";
            case 2 -> "green_dye";
            case 3 -> "brown_dye";
            case 4 -> "blue_dye";
            case 5 -> "purple_dye";
            case 6 -> "cyan_dye";
            case 7 -> "light_gray_dye";
            case 8 -> "gray_dye";
            case 9 -> "pink_dye";
            case 10 -> "lime_dye";
            case 11 -> "yellow_dye";
            case 12 -> "light_blue_dye";
            case 13 -> "magenta_dye";
            case 14 -> "orange_dye";
            case 15 -> "white_dye";
            default -> "black_dye";
        };
    }

    /**
     * Fish follow the same scheme: 1 gives salmon, 2 tropical_fish and 3 pufferfish, while null or
     * any other value gives cod.
     */
    private static String rawFishToMinecraftId(Integer legacyDamage) {
        if (legacyDamage == null) {
            return "cod";
        }
        return switch (legacyDamage) {
            case 1 -> "salmon";
            case 2 -> "tropical_fish";
            case 3 -> "pufferfish";
            default -> "cod";
        };
    }
}
