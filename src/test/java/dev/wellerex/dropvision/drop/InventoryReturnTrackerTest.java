/*
 * Checks InventoryReturnTracker. It matches item gains against recent losses of the same item,
 * oldest loss first, splitting a loss across gains, and only within a time window after the loss.
 */
package dev.wellerex.dropvision.drop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class InventoryReturnTrackerTest {
    @Test
    void matchesTheSameItemsLossesOldestFirstAndSplitsThem() {
        InventoryReturnTracker tracker = new InventoryReturnTracker(30_000L);
        tracker.recordLoss("FOUL_FLESH", 3, 0L);
        tracker.recordLoss("FOUL_FLESH", 2, 10L);
        // A gain of another item matches nothing.
        assertEquals(0, tracker.consumeReturned("MIDAS_JEWEL", 4, 20L));
        // Four gained take all 3 from the first loss and 1 from the second.
        assertEquals(4, tracker.consumeReturned("FOUL_FLESH", 4, 20L));
        // One unit of the second loss is left, so only one of five gained comes back.
        assertEquals(1, tracker.consumeReturned("FOUL_FLESH", 5, 20L));
        assertEquals(0, tracker.consumeReturned("FOUL_FLESH", 1, 20L));
    }

    @Test
    void matchesOnlyInsideTheWindowAndNeverBeforeTheLoss() {
        InventoryReturnTracker tracker = new InventoryReturnTracker(30_000L);
        tracker.recordLoss("A", 1, 0L);
        // The window includes its end: a gain 30,000 ms after the loss matches, and 30,001 does
        // not.
        assertEquals(1, tracker.consumeReturned("A", 1, 30_000L));
        tracker.recordLoss("A", 1, 0L);
        assertEquals(0, tracker.consumeReturned("A", 1, 30_001L));
        tracker.recordLoss("A", 1, 5_000L);
        // A gain stamped before the loss at 5,000 never matches it.
        assertEquals(0, tracker.consumeReturned("A", 1, 4_999L));
    }
}
