/*
 * Tests SackPickupParser on sack hover text, given either as one string or as separate segments.
 * The text becomes Pickup records of item, count and sack.
 */
package dev.wellerex.dropvision.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.wellerex.dropvision.chat.SackPickupParser.Pickup;

import java.util.List;

import org.junit.jupiter.api.Test;

class SackPickupParserTest {
    private final SackPickupParser parser = new SackPickupParser();

    @Test
    void onlyAddedSackEntriesCountWithThousandsSeparators() {
        // Only "+1,234 Enchanted Raw Fish", read as 1234, is kept. The line before the header, the
        // "(Some Chest)" entry, the +0 entry and everything under "Removed items:" are dropped.
        String hover = """
                Ignored +9 Foo (Fishing Sack)
                Added items:
                  +1,234 Enchanted Raw Fish (Fishing Sack)
                  +3 Lily Pad (Some Chest)
                  +0 Sponge (Fishing Sack)
                Removed items:
                  +5 Sponge (Fishing Sack)
                This message can be disabled in the settings.
                """;
        assertEquals(List.of(new Pickup("Enchanted Raw Fish", 1234, "Fishing Sack")), parser.parse(hover));
    }

    @Test
    void entriesSplitOverSegmentsAreJoined() {
        // Entries may be split anywhere: inside one segment, between name and bracket, or across a
        // line break before the bracket.
        List<String> segments = List.of(
                "Added items: +2 ", "Shark Fin", " (Fishing Sack)\n",
                "+7 Lily Pad\n", "(Fishing Sack)\n",
                "+4 Magmafish (Lava Fishing Sack)");
        assertEquals(List.of(
                new Pickup("Shark Fin", 2, "Fishing Sack"),
                new Pickup("Lily Pad", 7, "Fishing Sack"),
                new Pickup("Magmafish", 4, "Lava Fishing Sack")), parser.parseSegments(segments));
    }

    @Test
    void aHalfReadEntryIsNotCompletedByRemovedLines() {
        // The half-read "+2 Shark Fin" is dropped at the Removed header, so the later bracket
        // cannot complete it. The removed entry is ignored too.
        List<String> segments = List.of("Added items:\n", "+2", "Shark Fin",
                "Removed items:\n", "(Fishing Sack)", "+1 Sponge (Fishing Sack)");
        assertTrue(parser.parseSegments(segments).isEmpty());
        // A null input gives an empty list rather than an exception.
        assertTrue(parser.parse(null).isEmpty());
    }
}
