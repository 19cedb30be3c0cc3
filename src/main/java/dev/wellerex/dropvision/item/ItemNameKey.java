package dev.wellerex.dropvision.item;

import dev.wellerex.dropvision.chat.TextNormalizer;

/**
 * The key item names are compared by: § codes stripped, spaces collapsed to single spaces and
 * case folded, as TextNormalizer.normalizeForMatch does for chat matching.
 */
public final class ItemNameKey {
    private ItemNameKey() {
    }

    public static String of(String name) {
        return TextNormalizer.normalizeForMatch(name);
    }
}
