package dev.wellerex.dropvision.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DropVisionConfigColorTest {
    @Test
    void acceptsDefaultAndSixOrEightHexDigitsAfterAHash() {
        for (String valid : new String[] {"DEFAULT", " default ", "#a1B2c3", " #80FF0000 "}) {
            assertTrue(DropVisionConfig.isValidColor(valid), valid);
        }
        for (String invalid : new String[] {null, "", "A1B2C3", "#12345", "#1234567", "#123456789", "#GG0000", "red"}) {
            assertFalse(DropVisionConfig.isValidColor(invalid), String.valueOf(invalid));
        }
    }

    @Test
    void storedColoursAreNormalizedOrFallBackToTheirDefaults() {
        DropVisionConfig config = new DropVisionConfig();
        config.itemNameColor = " #00ff00 ";
        config.priceColor = "#00ff001";
        config.applyDefaults();
        assertEquals("#00FF00", config.itemNameColor);
        assertEquals("#FFA640", config.priceColor);
    }

    @Test
    void customColoursResolveWithAlphaAndDefaultKeepsTheFallback() {
        DropVisionConfig config = new DropVisionConfig();
        config.itemNameColor = "#80FF0000";
        assertEquals(0xFF123456, config.itemNameColor(0xFF123456), "item colour mode keeps the item's own");
        config.itemNameColorMode = ItemNameColorMode.CUSTOM;
        assertEquals(0x80FF0000, config.itemNameColor(0xFF123456));
        config.itemNameColor = "DEFAULT";
        assertEquals(0xFF123456, config.itemNameColor(0xFF123456));
        config.priceColor = "#00FF00";
        assertEquals(0xFF00FF00, config.priceColor());
    }
}
