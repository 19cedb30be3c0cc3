/*
 * Checks InventoryUpdateBatcher, which delays an inventory update until a quiet period passes.
 * Refreshing it keeps it waiting, but it always fires once the update reaches a maximum age.
 */
package dev.wellerex.dropvision.drop;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class InventoryUpdateBatcherTest {
    @Test
    void firesAfterTheQuietPeriod() {
        // A quiet period of 2 ticks and a maximum age of 5. With nothing dirty, ticks never fire.
        InventoryUpdateBatcher batcher = new InventoryUpdateBatcher(2, 5);
        assertFalse(batcher.tick());
        batcher.markDirty();
        // The first tick after markDirty waits and the second fires, which clears the pending
        // update.
        assertFalse(batcher.tick());
        assertTrue(batcher.tick());
        assertFalse(batcher.hasPendingUpdate());
        // A zero quiet period fires on the first tick.
        InventoryUpdateBatcher immediate = new InventoryUpdateBatcher(0, 5);
        immediate.markDirty();
        assertTrue(immediate.tick());
    }

    @Test
    void aStreamOfPacketsStillFiresAtTheMaximumAge() {
        InventoryUpdateBatcher batcher = new InventoryUpdateBatcher(2, 5);
        batcher.markDirty();
        // Marking dirty on every tick keeps restarting the quiet period, yet the fifth tick fires
        // at the maximum age.
        for (int tick = 1; tick < 5; tick++) {
            assertFalse(batcher.tick(), "tick " + tick);
            batcher.markDirty();
        }
        assertTrue(batcher.tick());
    }
}
