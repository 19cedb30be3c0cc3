/*
 * Checks DropEventDeduplicator, which folds sightings of one item key from different sources into
 * one drop. It matches within a time window in either direction. A repeat from the same source
 * counts as a new drop, and empty or null keys never match.
 */
package dev.wellerex.dropvision.drop;

import static dev.wellerex.dropvision.drop.DropEventDeduplicator.Source.CHAT;
import static dev.wellerex.dropvision.drop.DropEventDeduplicator.Source.GROUND;
import static dev.wellerex.dropvision.drop.DropEventDeduplicator.Source.INVENTORY;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DropEventDeduplicatorTest {
    @Test
    void anotherSourceWithinTheWindowIsTheSameOccurrence() {
        // The window is 500 ms.
        DropEventDeduplicator dedup = new DropEventDeduplicator(500);
        assertTrue(dedup.accept("EYE", CHAT, 1_000));
        // An inventory sighting 400 ms after the chat line is the same drop.
        assertFalse(dedup.accept("EYE", INVENTORY, 1_400), "chat confirmed by inventory");
        // A second chat line is accepted even inside the window, and the next inventory sighting
        // at 1,460 matches it.
        assertTrue(dedup.accept("EYE", CHAT, 1_450), "a second chat line is a second drop");
        assertFalse(dedup.accept("EYE", INVENTORY, 1_460));
        assertTrue(dedup.accept("OTHER", INVENTORY, 1_460));
        // 3,000 is more than 500 ms after every earlier sighting.
        assertTrue(dedup.accept("EYE", INVENTORY, 3_000), "outside the window");
        assertTrue(dedup.accept("", CHAT, 3_000));
        // Empty and null keys are always accepted.
        assertTrue(dedup.accept(null, INVENTORY, 3_000), "no key is never matched");
    }

    @Test
    void anEarlierObservationMatchesWhenTheClockGoesBack() {
        DropEventDeduplicator dedup = new DropEventDeduplicator(500);
        assertTrue(dedup.accept("EYE", CHAT, 2_000));
        // The ground sighting is 300 ms before the chat line, which is still inside the window.
        assertFalse(dedup.accept("EYE", GROUND, 1_700));
        // clear forgets every recorded event.
        dedup.clear();
        assertTrue(dedup.accept("EYE", INVENTORY, 2_000));
    }

    @Test
    void retentionKeepsEventsForObservationsProcessedLate() {
        // The second argument keeps events for 2,000 ms. acceptObserved takes the observed time
        // 1,300 and the processing time 2,500, so the chat event at 1,000 is still there to match.
        // With the default retention it has been pruned, and the late inventory sighting counts as
        // new.
        DropEventDeduplicator kept = new DropEventDeduplicator(500, 2_000);
        assertTrue(kept.accept("EYE", CHAT, 1_000));
        assertFalse(kept.acceptObserved("EYE", INVENTORY, 1_300, 2_500));

        DropEventDeduplicator pruned = new DropEventDeduplicator(500);
        assertTrue(pruned.accept("EYE", CHAT, 1_000));
        assertTrue(pruned.acceptObserved("EYE", INVENTORY, 1_300, 2_500));
    }
}
