/*
 * Tests DropMessageParser and DropDetector. Every banner form maps to its DropRarity, and the item
 * name loses colour codes, brackets and the Magic Find tail. A quantity prefix is split off and
 * the lookup name made singular. Lines that only mention a drop parse to empty. The detector
 * returns nothing while disabled but still offers the parse.
 */
package dev.wellerex.dropvision.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.wellerex.dropvision.config.DropVisionConfig;
import dev.wellerex.dropvision.drop.DetectedDrop;
import dev.wellerex.dropvision.drop.DropRarity;

import java.util.Map;

import org.junit.jupiter.api.Test;

class DropMessageParserTest {
    private final DropMessageParser parser = new DropMessageParser();

    private DetectedDrop parse(String line) {
        // Fails with the line in the message when the parser returns empty, so each caller gets a
        // real drop.
        return parser.parse(line).orElseThrow(() -> new AssertionError("not a drop: " + line));
    }

    @Test
    void everyDropLineFormGivesItsRarityAndBareItemName() {
        // Seven forms, one per rarity, each with its own codes, brackets, separator or suffix.
        // Every one must reduce to the bare name "Summoning Eye" with a quantity of 1.
        Map<String, DropRarity> forms = Map.of(
                "§6§lRARE DROP! §9Summoning Eye §b(+264% §b✯ Magic Find§b)", DropRarity.RARE_DROP,
                "§5§lVERY RARE DROP! §r§5Summoning Eye", DropRarity.VERY_RARE_DROP,
                "§d§lCRAZY RARE DROP!  §r§7(§6Summoning Eye§7) §b(+300% ✯ Magic Find)", DropRarity.CRAZY_RARE_DROP,
                "§d§lPRAY TO RNGESUS DROP! §r§6Summoning Eye", DropRarity.PRAY_TO_RNGESUS,
                "§a§lRARE CROP! §r§fSummoning Eye", DropRarity.RARE_CROP,
                "§c§lINSANE DROP! » Summoning Eye", DropRarity.INSANE_DROP,
                "§6⛃ §lGREAT CATCH! §rYou found a §5Summoning Eye", DropRarity.FISHING_RARE_DROP);
        forms.forEach((line, rarity) -> {
            DetectedDrop drop = parse(line);
            assertEquals(rarity, drop.rarity(), line);
            assertEquals("Summoning Eye", drop.itemName(), line);
            assertEquals("Summoning Eye", drop.lookupName(), line);
            assertEquals(1, drop.quantity(), line);
            assertEquals(line, drop.originalMessage(), "the raw line is kept");
        });
    }

    @Test
    void quantitiesAreSplitFromTheLookupName() {
        // "2x Snake Runes" keeps the count in itemName, while lookupName drops it and becomes
        // "Snake Rune", with quantity 2.
        DetectedDrop plain = parse("RARE DROP! 2x Snake Runes (+120% ✯ Magic Find)");
        assertEquals("2x Snake Runes", plain.itemName());
        assertEquals("Snake Rune", plain.lookupName());
        assertEquals(2, plain.quantity());

        // The prefix is found inside parentheses, and an upper-case X also counts.
        DetectedDrop wrapped = parse("CRAZY RARE DROP! (3X Spider Catalysts)");
        assertEquals("Spider Catalyst", wrapped.lookupName());
        assertEquals(3, wrapped.quantity());

        assertEquals("Runes", parse("RARE DROP! 4x Runes").lookupName(), "a lone plural stays");
        // A count of 0 falls back to a quantity of 1.
        assertEquals(1, parse("RARE DROP! 0x Foo").quantity());
        // An 11-digit count is not taken as a quantity. Quantity falls back to 1, and the prefix
        // stays in the lookup name.
        DetectedDrop huge = parse("RARE DROP! 99999999999x Foo");
        assertEquals(1, huge.quantity());
        assertEquals("99999999999x Foo", huge.lookupName());
    }

    @Test
    void linesThatOnlyMentionADropAreNotDrops() {
        // A banner after a party chat prefix, or in the middle of a sentence, is rejected.
        assertTrue(parser.parse("§9Party §8> §bSteve§f: RARE DROP! Summoning Eye").isEmpty());
        assertTrue(parser.parse("You have 3 RARE DROP! rewards").isEmpty());
        // A banner with no item after it, a bare catch header, and blank text all give empty.
        assertTrue(parser.parse("§6§lRARE DROP!").isEmpty());
        assertTrue(parser.parse("GOOD CATCH!").isEmpty());
        assertTrue(parser.parse("   ").isEmpty());
    }

    @Test
    void detectorDropsResultsWhileTheModIsDisabled() {
        DropVisionConfig config = new DropVisionConfig();
        // The detector reads config.enabled on each call, so changing it after construction takes
        // effect at once.
        DropDetector detector = new DropDetector(parser, config);
        String line = "RARE DROP! Summoning Eye";
        assertTrue(detector.detect(line).isPresent());
        config.enabled = false;
        assertTrue(detector.detect(line).isEmpty());
        assertTrue(detector.parseEvenIfDisabled(line).isPresent(), "chat hiding still needs the parse");
    }
}
