/*
 * Tests TextNormalizer's three forms: spacing-cleaned display text, a bare item name, and an
 * upper-case match key.
 */
package dev.wellerex.dropvision.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TextNormalizerTest {
    @Test
    void formattingCodesAndOddSpacesAreRemoved() {
        // Codes such as §6, §L and §r are removed in either case, but §z stays. Non-breaking
        // spaces and tabs collapse to one space, and null gives empty.
        assertEquals("Foo Bar §zBaz", TextNormalizer.normalizeWhitespace(" §6§LFoo§r\u00A0 \t Bar §zBaz "));
        assertEquals("", TextNormalizer.normalizeWhitespace(null));
    }

    @Test
    void itemNamesLoseDecorationButKeepInnerMarks() {
        assertEquals("Spirit-Bone Fragment", TextNormalizer.normalizeItemName("✦ ★ §5Spirit-Bone Fragment!* -"));
    }

    @Test
    void matchFormFoldsWidthAndCase() {
        // Fullwidth letters fold to ASCII and double spaces collapse.
        assertEquals("RARE DROP! FOO", TextNormalizer.normalizeForMatch("ＲＡＲＥ  drop! §afoo"));
    }
}
