/*
 * Lists the drop rarities announced in chat, each with its bracketed chat title, a display name
 * and a packed int color, and derives a config key from the constant name.
 */
package dev.wellerex.dropvision.drop;

import java.util.Locale;

/**
 * SkyBlock drop rarities extracted from Hypixel chat announcements.
 */
public enum DropRarity {
    RARE_DROP("RARE DROP", "Rare Drop", 0xFF55FFFF),
    VERY_RARE_DROP("VERY RARE DROP", "Very Rare Drop", 0xFFFF55FF),
    /**
     * This shares its chat title with RARE_DROP, so chatTitle alone cannot tell the two apart,
     * while configKey can.
     */
    FISHING_RARE_DROP("RARE DROP", "Fishing Rare Drop", 0xFFFFAA00),
    RARE_CROP("RARE CROP", "Rare Crop", 0xFF55FF55),
    CRAZY_RARE_DROP("CRAZY RARE DROP", "Crazy Rare Drop", 0xFFFFAA00),
    PRAY_TO_RNGESUS("PRAY TO RNGESUS", "Pray to RNGesus", 0xFFFF55AA),
    INSANE_DROP("INSANE DROP", "Insane Drop", 0xFFFF5555);

    private final String chatTitle;
    private final String displayName;
    private final int color;

    DropRarity(String chatTitle, String displayName, int color) {
        this.chatTitle = chatTitle;
        this.displayName = displayName;
        this.color = color;
    }

    /** Bracketed Hypixel chat title, without the surrounding brackets. */
    public String chatTitle() {
        return chatTitle;
    }

    /** Stable config key, distinct for each rarity. */
    public String configKey() {
        // The key is the lower-cased constant name, such as "very_rare_drop".
        return name().toLowerCase(Locale.ROOT);
    }

    public String displayName() {
        return displayName;
    }

    public int color() {
        return color;
    }
}
