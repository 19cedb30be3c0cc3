/*
 * Checks the display settings in DropVisionConfig. It covers the minimum-value gate, with its
 * confidence threshold and its two modes, and the snapping of stored minimums to slider steps in
 * applyDefaults. It also covers party-chat filtering by rarity and how colour strings are
 * validated, normalised and resolved. Each test changes public fields on one config object in
 * order, so a setting made early in a method still holds for the assertions after it.
 */
package dev.wellerex.dropvision.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.wellerex.dropvision.drop.DropRarity;
import dev.wellerex.dropvision.price.PriceEstimate;

import java.time.Instant;
import java.util.OptionalLong;

import org.junit.jupiter.api.Test;

class DropVisionConfigTest {
    /**
     * JUnit builds a new test instance for every method, so each test starts from default
     * settings.
     */
    private final DropVisionConfig config = new DropVisionConfig();

    /**
     * Only the estimate and the confidence vary here: the three optional prices are empty and the
     * next numeric argument is zero.
     */
    private static PriceEstimate price(long coins, double confidence) {
        return new PriceEstimate(coins, OptionalLong.empty(), OptionalLong.empty(), OptionalLong.empty(),
                "test", confidence, 0, Instant.now());
    }

    @Test
    void minimumNeedsATrustedPriceOfTheStackOrOfEachItem() {
        // With the default minimum, even an unknown price is shown.
        assertTrue(config.valueVisible(PriceEstimate.unknown("none"), 1), "no minimum shows everything");

        config.minimumDisplayValue = 1_000_000L;
        assertFalse(config.valueVisible(null, 1));
        assertFalse(config.valueVisible(PriceEstimate.unknown("none"), 1));
        // A price well above the minimum still fails at confidence 0.45; the next assertion shows
        // that 0.70 is enough.
        assertFalse(config.valueVisible(price(5_000_000, 0.45), 1), "a fuzzy price is not trusted");
        assertTrue(config.valueVisible(price(1_000_000, 0.70), 1));
        assertFalse(config.valueVisible(price(999_999, 0.9), 1));
        // In the default mode, 2M for a stack of three is compared as a whole against 1M, so it
        // passes.
        assertTrue(config.valueVisible(price(2_000_000, 0.9), 3), "stack total compares the whole price");

        config.minimumValueMode = MinimumValueMode.EACH_ITEM;
        // Here the minimum applies to each item, so three items need 3M: 2M fails and exactly 3M
        // passes.
        assertFalse(config.valueVisible(price(2_000_000, 0.9), 3));
        assertTrue(config.valueVisible(price(3_000_000, 0.9), 3));
        // A quantity of 0 is treated as 1, so 1M meets a 1M minimum.
        assertTrue(config.valueVisible(price(1_000_000, 0.9), 0), "a quantity below 1 counts as 1");
    }

    @Test
    void storedMinimumSnapsToTheSliderSteps() {
        // Pairs of stored value and snapped value. 1,234,567 goes to the nearest step, 1.2M; 5.4M
        // goes to 5M and 12.6M to 13M. 46M rounds up to 50M, 900M clamps to the top step of 100M,
        // and -5 clamps to 0.
        long[][] cases = {{1_234_567, 1_200_000}, {5_400_000, 5_000_000}, {12_600_000, 13_000_000},
                {46_000_000, 50_000_000}, {900_000_000, 100_000_000}, {-5, 0}};
        for (long[] entry : cases) {
            config.minimumDisplayValue = entry[0];
            // applyDefaults is what snaps the stored minimum.
            config.applyDefaults();
            assertEquals(entry[1], config.minimumDisplayValue, "stored " + entry[0]);
        }
    }

    @Test
    void partyChatAnnouncesCrazyRareAndAboveUnlessWidened() {
        // By default only crazy-rare and rarer drops are announced, so very rare drops and rare
        // crops are not.
        assertFalse(config.partyChatAnnouncementFor(DropRarity.VERY_RARE_DROP));
        assertFalse(config.partyChatAnnouncementFor(DropRarity.RARE_CROP));
        assertTrue(config.partyChatAnnouncementFor(DropRarity.CRAZY_RARE_DROP));
        assertTrue(config.partyChatAnnouncementFor(DropRarity.INSANE_DROP));
        // Turning off the crazy-rare-only switch widens announcements down to RARE_DROP.
        config.partyChatCrazyRareOnly = false;
        assertTrue(config.partyChatAnnouncementFor(DropRarity.RARE_DROP));
        // The master switch overrides every rarity, even INSANE_DROP.
        config.partyChatAnnouncementsEnabled = false;
        assertFalse(config.partyChatAnnouncementFor(DropRarity.INSANE_DROP));
    }

    @Test
    void acceptsDefaultAndSixOrEightHexDigitsAfterAHash() {
        // Valid forms are DEFAULT in any case, and # followed by six or eight hex digits in either
        // case, each with surrounding spaces allowed.
        for (String valid : new String[] {"DEFAULT", " default ", "#a1B2c3", " #80FF0000 "}) {
            assertTrue(DropVisionConfig.isValidColor(valid), valid);
        }
        // Rejected: null, empty, hex without the #, five, seven or nine digits, non-hex digits and
        // colour names.
        for (String invalid : new String[] {null, "", "A1B2C3", "#12345", "#1234567", "#123456789", "#GG0000", "red"}) {
            assertFalse(DropVisionConfig.isValidColor(invalid), String.valueOf(invalid));
        }
    }

    @Test
    void storedColoursAreNormalizedOrFallBackToTheirDefaults() {
        config.itemNameColor = " #00ff00 ";
        // Seven hex digits make this colour invalid.
        config.priceColor = "#00ff001";
        config.applyDefaults();
        // The valid colour is trimmed and upper-cased, and the invalid price colour falls back to
        // its default.
        assertEquals("#00FF00", config.itemNameColor);
        assertEquals("#FFA640", config.priceColor);
    }

    @Test
    void customColoursResolveWithAlphaAndDefaultKeepsTheFallback() {
        config.itemNameColor = "#80FF0000";
        // In the default mode the caller's item colour wins even though a custom colour is stored.
        assertEquals(0xFF123456, config.itemNameColor(0xFF123456), "item colour mode keeps the item's own");
        config.itemNameColorMode = ItemNameColorMode.CUSTOM;
        // The eight-digit form keeps its own alpha byte, 0x80.
        assertEquals(0x80FF0000, config.itemNameColor(0xFF123456));
        config.itemNameColor = "DEFAULT";
        assertEquals(0xFF123456, config.itemNameColor(0xFF123456));
        config.priceColor = "#00FF00";
        // A six-digit colour is given full alpha, FF.
        assertEquals(0xFF00FF00, config.priceColor());
    }
}
