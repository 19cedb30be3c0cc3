/*
 * Decides from the screen title alone whether an inventory is a reward chest. After whitespace
 * normalization and upper-casing, the title must contain CHEST plus a reward or tier word, equal
 * FREE CHEST or PAID CHEST exactly, or contain both KUUDRA and CHEST.
 */
package dev.wellerex.dropvision.drop;

import dev.wellerex.dropvision.chat.TextNormalizer;

import java.util.Locale;

/**
 * Recognizes SkyBlock reward inventories, such as dungeon and Kuudra chests,
 * by their screen title.
 */
public final class RewardInventoryContext {
    private RewardInventoryContext() {
    }

    public static boolean isKnownRewardScreenTitle(String rawTitle) {
        // Locale.ROOT keeps upper-casing independent of the user's locale.
        String title = TextNormalizer.normalizeWhitespace(rawTitle).toUpperCase(Locale.ROOT);
        boolean dungeonChest = title.contains("CHEST") && (title.contains("REWARD")
                || title.contains("WOOD") || title.contains("GOLD")
                || title.contains("DIAMOND") || title.contains("EMERALD")
                || title.contains("OBSIDIAN") || title.contains("BEDROCK"));
        boolean kuudraChest = title.equals("FREE CHEST") || title.equals("PAID CHEST")
                || (title.contains("KUUDRA") && title.contains("CHEST"));
        return dungeonChest || kuudraChest;
    }

}
