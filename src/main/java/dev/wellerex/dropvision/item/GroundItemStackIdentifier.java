/*
 * identifyAny cleans the stack's hover name and reads its internal id from the custom-data tag,
 * normalizing family ids from their attributes. The string overload tries a catalog match by id,
 * then accepts an uncatalogued dynamic id paired with the visible name, and finally falls back to
 * a catalog match by name. identify keeps only results that have a catalog entry. instanceId reads
 * the per-object identifier from the same tag, independently of the item id.
 */
package dev.wellerex.dropvision.item;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Identifies SkyBlock items from an item stack's custom data, falling back to its visible name.
 *
 * <p>Dynamic IDs for attribute shards, enchanted books, runes and pets are normalized from
 * their attributes; when that is not possible the bare family ID is not used as an identity.</p>
 */
public final class GroundItemStackIdentifier {
    private GroundItemStackIdentifier() {
    }

    public static Optional<DropItemCatalog.Entry> identify(ItemStack stack) {
        return identifyAny(stack).flatMap(IdentifiedItem::catalogEntry);
    }

    public static Optional<IdentifiedItem> identifyAny(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return Optional.empty();
        String visibleName = cleanVisibleName(stack.getHoverName().getString());
        // A missing internal id becomes an empty string, which the string overload treats as blank
        // and resolves by name alone.
        return identifyAny(internalId(stack).orElse(""), visibleName);
    }

    static Optional<IdentifiedItem> identifyAny(String internalId, String visibleName) {
        // Cleaning again lets package-level callers pass raw names; a cleaned name passes through
        // unchanged.
        visibleName = cleanVisibleName(visibleName);
        if (internalId != null && !internalId.isBlank()) {
            Optional<DropItemCatalog.Entry> catalogEntry = DropItemCatalog.findById(internalId);
            if (catalogEntry.isPresent()) {
                DropItemCatalog.Entry entry = catalogEntry.get();
                // A catalog hit by id takes the catalog's canonical name and ignores the visible
                // name; the id is looked up in its original case and is upper-cased only after
                // this.
                return Optional.of(new IdentifiedItem(entry.id(), entry.canonicalName(), catalogEntry));
            }

            String normalized = internalId.toUpperCase(Locale.ROOT);
            // A dynamic id needs a non-blank visible name because that name becomes the
            // displayName.
            if (isUsableDynamicId(normalized) && !visibleName.isBlank()) {
                return Optional.of(new IdentifiedItem(normalized, visibleName, Optional.empty()));
            }
        }

        return DropItemCatalog.find(visibleName)
                .map(entry -> new IdentifiedItem(entry.id(), entry.canonicalName(), Optional.of(entry)));
    }

    private static boolean isUsableDynamicId(String normalized) {
        // Only upper-case letters, digits and underscores are accepted, optionally followed by ";"
        // and digits, which is the pet form that normalizeDynamicId builds.
        if (!normalized.matches("[A-Z0-9_]+(?:;[0-9]+)?")) return false;

        // Hypixel often represents books/runes/attribute shards as a base ID plus dimensions.
        // Without those dimensions the ID describes a family, not the ground item. Refuse it
        // instead of attaching the family's valuation to every possible enchantment or shard.
        return !normalized.equals("PET")
                && !normalized.equals("ATTRIBUTE_SHARD")
                && !normalized.equals("ENCHANTED_BOOK")
                && !normalized.equals("RUNE");
    }

    private static String cleanVisibleName(String name) {
        if (name == null) return "";
        // Strips a leading level tag such as "[Lvl 100] " in any case and collapses runs of
        // whitespace, so "  [lvl 5]  Some   Pet " becomes "Some Pet".
        return name.replaceAll("(?i)^\\s*\\[Lvl\\s+\\d+]\\s*", "")
                .replaceAll("\\s+", " ")
                .trim();
    }

    static Optional<String> internalId(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null || customData.isEmpty()) return Optional.empty();

        return internalId(customData.copyTag());
    }

    static Optional<String> internalId(CompoundTag tag) {
        // Without an ExtraAttributes compound, the root tag itself is searched, and an id found
        // there also acts as the fallback.
        CompoundTag extra = tag.getCompound("ExtraAttributes").orElse(tag);
        String id = extra.getStringOr("id", tag.getStringOr("id", "")).trim();
        if (id.isBlank()) return Optional.empty();

        String normalized = normalizeDynamicId(id, extra);
        // The blank check keeps the raw id if normalization ever yields an empty string.
        return Optional.of(normalized.isBlank() ? id : normalized);
    }

    /** Reads Hypixel's per-object identifier (uuid or uniqueId), lower-cased. */
    public static Optional<String> instanceId(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return Optional.empty();
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null || customData.isEmpty()) return Optional.empty();
        return instanceId(customData.copyTag());
    }

    static Optional<String> instanceId(CompoundTag tag) {
        CompoundTag extra = tag.getCompound("ExtraAttributes").orElse(tag);
        String value = extra.getStringOr("uuid", "").trim();
        // uuid wins over uniqueId, and the value is lower-cased so differently cased copies match.
        if (value.isBlank()) value = extra.getStringOr("uniqueId", "").trim();
        return value.isBlank() ? Optional.empty() : Optional.of(value.toLowerCase(Locale.ROOT));
    }

    private static String normalizeDynamicId(String rawId, CompoundTag extra) {
        if (rawId.equalsIgnoreCase("ATTRIBUTE_SHARD")) {
            CompoundTag attributes = extra.getCompound("attributes").orElse(null);
            // Only a shard with exactly one attribute is renamed, to SHARD_ plus that key; with
            // none or several, ATTRIBUTE_SHARD is kept and isUsableDynamicId rejects it.
            if (attributes != null && attributes.size() == 1) {
                String shardId = attributes.keySet().iterator().next();
                return "SHARD_" + shardId.toUpperCase(Locale.ROOT);
            }
        }

        if (rawId.equalsIgnoreCase("ENCHANTED_BOOK")) {
            CompoundTag enchantments = extra.getCompound("enchantments").orElse(null);
            if (enchantments != null && !enchantments.isEmpty()) {
                // Only the first key the iterator yields is used, and a missing level defaults to
                // 1, so key "sharpness" at level 5 gives ENCHANTMENT_SHARPNESS_5.
                String enchantmentId = enchantments.keySet().iterator().next();
                int level = enchantments.getIntOr(enchantmentId, 1);
                return "ENCHANTMENT_" + enchantmentId.toUpperCase(Locale.ROOT) + "_" + level;
            }
        }

        if (rawId.equalsIgnoreCase("RUNE")) {
            CompoundTag runes = extra.getCompound("runes").orElse(null);
            if (runes != null && !runes.isEmpty()) {
                String runeId = runes.keySet().iterator().next();
                return "RUNE_" + runeId.toUpperCase(Locale.ROOT);
            }
        }

        if (rawId.equalsIgnoreCase("PET")) {
            String petInfo = extra.getStringOr("petInfo", "");
            try {
                // Empty, malformed or non-object petInfo throws a RuntimeException, which is
                // caught below and leaves the id as the PET family id.
                JsonObject pet = JsonParser.parseString(petInfo).getAsJsonObject();
                String type = pet.has("type") ? pet.get("type").getAsString() : "";
                String tier = pet.has("tier") ? pet.get("tier").getAsString() : "";
                // Any tier not listed, including COMMON or a blank tier, maps to 0, so type "wolf"
                // with tier "EPIC" gives "WOLF;3".
                int rarity = switch (tier.toUpperCase(Locale.ROOT)) {
                    case "UNCOMMON" -> 1;
                    case "RARE" -> 2;
                    case "EPIC" -> 3;
                    case "LEGENDARY" -> 4;
                    case "MYTHIC" -> 5;
                    default -> 0;
                };
                // A pet without a type keeps PET, which isUsableDynamicId then refuses.
                if (type.isBlank()) return rawId;
                return type.toUpperCase(Locale.ROOT) + ";" + rarity;
            } catch (RuntimeException ignored) {
                return rawId;
            }
        }

        return rawId;
    }

    /**
     * catalogEntry is empty only for dynamic ids accepted without a catalog match, and in that
     * case displayName is the cleaned visible name.
     */
    public record IdentifiedItem(
            String id,
            String displayName,
            Optional<DropItemCatalog.Entry> catalogEntry
    ) {
    }
}
