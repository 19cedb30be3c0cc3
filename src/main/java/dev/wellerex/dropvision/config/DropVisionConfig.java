/*
 * Holds the user settings as public mutable fields and keeps them valid through applyDefaults(),
 * which both the constructor and copyFrom() call. applyDefaults() clamps numbers into range,
 * replaces null enums and maps, and snaps the two minimum-value settings onto the
 * MinimumValueScale steps. copyFrom() overwrites every field from another instance, giving the two
 * maps fresh copies, and then runs applyDefaults() again. The remaining methods answer questions
 * for rendering and chat code: whether a rarity is enabled, revealed or announced to party chat,
 * which ARGB colors to draw with, and whether a price estimate passes the minimum display value.
 */
package dev.wellerex.dropvision.config;

import dev.wellerex.dropvision.drop.DropRarity;
import dev.wellerex.dropvision.price.PriceEstimate;
import dev.wellerex.dropvision.price.PriceMode;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class DropVisionConfig {
    /**
     * applyDefaults() overwrites this with 24 whatever value was loaded.
     */
    public int configVersion = 24;
    public boolean enabled = true;
    public boolean groundItemDetection = false;
    public boolean uncataloguedDetection = false;
    /**
     * Snapped by applyDefaults() to the nearest MinimumValueScale step within 0 to 100,000,000.
     */
    public long uncataloguedMinimumValue = 1_000_000L;
    public int maxQueuedDrops = 5;
    public boolean onlyDetectOnHypixel = true;
    public boolean onlyDetectWhileSkyBlock = true;
    public boolean debugMode = false;
    public boolean hideRareDropChatMessages = false;
    public boolean hideRngMeterChatMessages = false;
    /**
     * A rarity with no entry counts as enabled: applyDefaults() fills missing keys with true, and
     * rarityEnabled() defaults to true.
     */
    public Map<DropRarity, Boolean> enabledRarities = new EnumMap<>(DropRarity.class);
    public boolean itemRevealEnabled = true;
    public int itemRevealHoldMillis = 750;
    public boolean partyChatAnnouncementsEnabled = true;
    public boolean partyChatCrazyRareOnly = true;

    public PriceMode priceMode = PriceMode.MEDIAN;
    public int historicalPeriodDays = 7;
    public boolean bazaarPricingEnabled = true;
    public boolean auctionPricingEnabled = true;
    public int priceCacheDurationSeconds = 60;
    public long minimumDisplayValue = 0L;
    public MinimumValueMode minimumValueMode = MinimumValueMode.STACK_TOTAL;

    public int displayDurationMillis = 3000;
    public float textScale = 3.0f;
    public int hudX = 0;
    public int hudY = 80;
    public boolean hudCentered = true;
    public int slayerHudX = 8;
    public int slayerHudY = 8;
    public float slayerHudScale = 1.0f;
    /**
     * Accepts "#" plus six or eight hex digits, or "DEFAULT", ignoring case and surrounding
     * spaces. applyDefaults() stores it upper-cased and replaces invalid text with this default.
     */
    public String itemNameColor = "#F9B943";
    public ItemNameColorMode itemNameColorMode = ItemNameColorMode.MATCH_ITEM;
    public boolean showPrice = true;
    public String priceColor = "#FFA640";
    public PricePlacement pricePlacement = PricePlacement.SAME_LINE;
    public FontWeight fontWeight = FontWeight.REGULAR;
    public boolean textShadow = true;
    public boolean latePriceUpdatesEnabled = true;
    public int latePriceRetryMillis = 5_000;
    public int latePriceRetryAttempts = 3;
    public boolean playSound = true;
    public DropSound dropSound = DropSound.LEVEL_UP;
    public String customSoundName = "";
    public float soundVolume = 0.80f;
    public float soundPitch = 1.0f;
    public boolean coalesceDuplicates = true;
    public Map<String, String> priceItemOverrides = new LinkedHashMap<>();
    public boolean webhookEnabled = false;
    public String webhookUrl = "";
    public long webhookMinimumValue = 50_000_000L;

    /**
     * The declared defaults are already in range, so the main effect here is seeding
     * enabledRarities with every rarity.
     */
    public DropVisionConfig() {
        applyDefaults();
    }

    public void applyDefaults() {
        // Both detection flags are forced off on every normalization, so a true value read from a
        // loaded config does not survive.
        groundItemDetection = false;
        uncataloguedDetection = false;
        if (enabledRarities == null) {
            enabledRarities = new EnumMap<>(DropRarity.class);
        }
        if (priceItemOverrides == null) {
            priceItemOverrides = new LinkedHashMap<>();
        }
        for (DropRarity rarity : DropRarity.values()) {
            enabledRarities.putIfAbsent(rarity, true);
        }
        // Limited to 1..20, so 0 becomes 1 and 50 becomes 20.
        maxQueuedDrops = Math.max(1, Math.min(20, maxQueuedDrops));
        // Only 3, 5 and 7 days are kept; any other value, such as 14, becomes 7.
        historicalPeriodDays = switch (historicalPeriodDays) {
            case 3, 5, 7 -> historicalPeriodDays;
            default -> 7;
        };
        priceCacheDurationSeconds = Math.max(5, priceCacheDurationSeconds);
        // Round-trips through the slider index to land on a step. For example, 1,234,567 gives
        // index round(12.35) = 12, which is 1,200,000. Negative values become 0, and anything
        // above 100,000,000 becomes 100,000,000.
        minimumDisplayValue = MinimumValueScale.valueForIndex(MinimumValueScale.indexForValue(minimumDisplayValue));
        uncataloguedMinimumValue = MinimumValueScale.valueForIndex(MinimumValueScale.indexForValue(uncataloguedMinimumValue));
        webhookMinimumValue = Math.max(0L, webhookMinimumValue);
        displayDurationMillis = Math.max(500, Math.min(10_000, displayDurationMillis));
        itemRevealHoldMillis = Math.max(0, Math.min(10_000, itemRevealHoldMillis));
        textScale = Math.max(1.0f, Math.min(6.0f, textScale));
        slayerHudScale = Math.max(0.50f, Math.min(4.0f, slayerHudScale));
        // Invalid colors fall back to the defaults; valid ones are trimmed and upper-cased, so
        // "default" is stored as "DEFAULT".
        itemNameColor = normalizedColor(itemNameColor, "#F9B943");
        priceColor = normalizedColor(priceColor, "#FFA640");
        if (itemNameColorMode == null) itemNameColorMode = ItemNameColorMode.MATCH_ITEM;
        if (pricePlacement == null) pricePlacement = PricePlacement.SAME_LINE;
        if (fontWeight == null) fontWeight = FontWeight.REGULAR;
        latePriceRetryMillis = Math.max(1_000, Math.min(60_000, latePriceRetryMillis));
        latePriceRetryAttempts = Math.max(0, Math.min(10, latePriceRetryAttempts));
        soundVolume = Math.max(0.0f, Math.min(1.0f, soundVolume));
        soundPitch = Math.max(0.5f, Math.min(2.0f, soundPitch));
        if (priceMode == null) priceMode = PriceMode.MEDIAN;
        if (minimumValueMode == null) minimumValueMode = MinimumValueMode.STACK_TOTAL;
        if (dropSound == null) dropSound = DropSound.LEVEL_UP;
        if (customSoundName == null) customSoundName = "";
        configVersion = 24;
    }

    public boolean itemRevealEnabledFor(DropRarity rarity) {
        return itemRevealEnabled && rarityEnabled(rarity);
    }

    /**
     * Needs the master switch. When crazy-rare-only is set, the rarity must also sit at or after
     * CRAZY_RARE_DROP in DropRarity's declaration order, so reordering that enum changes who is
     * announced.
     */
    public boolean partyChatAnnouncementFor(DropRarity rarity) {
        return partyChatAnnouncementsEnabled
                && (!partyChatCrazyRareOnly || rarity.ordinal() >= DropRarity.CRAZY_RARE_DROP.ordinal());
    }

    /**
     * In MATCH_ITEM mode the caller's item color is returned untouched. In custom mode the hex
     * string is parsed, and "DEFAULT" or unparsable text falls back to the caller's color.
     */
    public int itemNameColor(int fallback) {
        return itemNameColorMode == ItemNameColorMode.MATCH_ITEM ? fallback : resolvedColor(itemNameColor, fallback);
    }

    /**
     * The fallback is the opaque ARGB form of the default "#FFA640".
     */
    public int priceColor() {
        return resolvedColor(priceColor, 0xFFFFA640);
    }

    public boolean valueVisible(PriceEstimate estimate) {
        return valueVisible(estimate, 1);
    }

    /**
     * A minimum of zero or less shows everything, even unknown prices. Otherwise the estimate must
     * be known and have confidence of at least 0.70.
     */
    public boolean valueVisible(PriceEstimate estimate, int quantity) {
        if (minimumDisplayValue <= 0L) return true;
        if (estimate == null || !estimate.known() || estimate.confidence() < 0.70) return false;
        // estimatedPrice is compared as the whole stack's value in both modes; STACK_TOTAL uses
        // the minimum as is.
        if (minimumValueMode == MinimumValueMode.STACK_TOTAL) {
            return estimate.estimatedPrice() >= minimumDisplayValue;
        }
        // A quantity below 1 counts as a single item.
        long count = Math.max(1, quantity);
        // Saturates instead of overflowing. For example, a minimum of 1,000,000 with 5 items needs
        // an estimate of at least 5,000,000.
        long required = minimumDisplayValue > Long.MAX_VALUE / count
                ? Long.MAX_VALUE
                : minimumDisplayValue * count;
        return estimate.estimatedPrice() >= required;
    }

    /**
     * The maps are copied into new instances so later edits to either config do not reach the
     * other. The closing applyDefaults() re-clamps the copied values and clears both detection
     * flags.
     */
    public void copyFrom(DropVisionConfig source) {
        configVersion = source.configVersion;
        enabled = source.enabled;
        groundItemDetection = source.groundItemDetection;
        uncataloguedDetection = source.uncataloguedDetection;
        uncataloguedMinimumValue = source.uncataloguedMinimumValue;
        maxQueuedDrops = source.maxQueuedDrops;
        onlyDetectOnHypixel = source.onlyDetectOnHypixel;
        onlyDetectWhileSkyBlock = source.onlyDetectWhileSkyBlock;
        debugMode = source.debugMode;
        hideRareDropChatMessages = source.hideRareDropChatMessages;
        hideRngMeterChatMessages = source.hideRngMeterChatMessages;
        enabledRarities = new EnumMap<>(source.enabledRarities);
        itemRevealEnabled = source.itemRevealEnabled;
        itemRevealHoldMillis = source.itemRevealHoldMillis;
        partyChatAnnouncementsEnabled = source.partyChatAnnouncementsEnabled;
        partyChatCrazyRareOnly = source.partyChatCrazyRareOnly;
        priceMode = source.priceMode;
        historicalPeriodDays = source.historicalPeriodDays;
        bazaarPricingEnabled = source.bazaarPricingEnabled;
        auctionPricingEnabled = source.auctionPricingEnabled;
        priceCacheDurationSeconds = source.priceCacheDurationSeconds;
        minimumDisplayValue = source.minimumDisplayValue;
        minimumValueMode = source.minimumValueMode;
        displayDurationMillis = source.displayDurationMillis;
        textScale = source.textScale;
        hudX = source.hudX;
        hudY = source.hudY;
        hudCentered = source.hudCentered;
        slayerHudX = source.slayerHudX;
        slayerHudY = source.slayerHudY;
        slayerHudScale = source.slayerHudScale;
        itemNameColor = source.itemNameColor;
        itemNameColorMode = source.itemNameColorMode;
        showPrice = source.showPrice;
        priceColor = source.priceColor;
        pricePlacement = source.pricePlacement;
        fontWeight = source.fontWeight;
        textShadow = source.textShadow;
        latePriceUpdatesEnabled = source.latePriceUpdatesEnabled;
        latePriceRetryMillis = source.latePriceRetryMillis;
        latePriceRetryAttempts = source.latePriceRetryAttempts;
        playSound = source.playSound;
        dropSound = source.dropSound;
        customSoundName = source.customSoundName;
        soundVolume = source.soundVolume;
        soundPitch = source.soundPitch;
        coalesceDuplicates = source.coalesceDuplicates;
        priceItemOverrides = new LinkedHashMap<>(source.priceItemOverrides);
        webhookEnabled = source.webhookEnabled;
        webhookUrl = source.webhookUrl;
        webhookMinimumValue = source.webhookMinimumValue;
        applyDefaults();
    }

    /**
     * Falls back to true for a rarity with no entry.
     */
    public boolean rarityEnabled(DropRarity rarity) {
        return enabledRarities.getOrDefault(rarity, true);
    }

    public void setRarityEnabled(DropRarity rarity, boolean enabled) {
        enabledRarities.put(rarity, enabled);
    }

    /**
     * Passes "DEFAULT" in any case, or "#" followed by exactly six or eight hex digits, after
     * trimming.
     */
    public static boolean isValidColor(String color) {
        if (color == null) return false;
        String value = color.trim();
        if ("DEFAULT".equalsIgnoreCase(value)) return true;
        return value.matches("(?i)^#[0-9a-f]{6}([0-9a-f]{2})?$");
    }

    private static String normalizedColor(String color, String fallback) {
        if (!isValidColor(color)) return fallback;
        return color.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * Turns a color string into a packed ARGB int. "DEFAULT", null, a length other than six or
     * eight digits, or bad hex all yield the fallback, and the leading "#" is optional.
     */
    private static int resolvedColor(String color, int fallback) {
        if (color == null || "DEFAULT".equalsIgnoreCase(color.trim())) return fallback;
        String value = color.trim();
        if (value.startsWith("#")) value = value.substring(1);
        try {
            // Six digits get full alpha ORed in, so "#FFA640" becomes 0xFFFFA640.
            if (value.length() == 6) return 0xFF000000 | Integer.parseUnsignedInt(value, 16);
            // Eight digits are parsed as a long because values with the top bit set, such as
            // 80FFFFFF, exceed int range. The cast keeps all 32 bits, with the first two digits in
            // the top byte.
            if (value.length() == 8) return (int) Long.parseLong(value, 16);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
        return fallback;
    }

}
