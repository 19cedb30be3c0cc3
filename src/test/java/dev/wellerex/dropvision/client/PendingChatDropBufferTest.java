/*
 * Tests PendingChatDropBuffer, which holds chat drops keyed by item id for a wait (1,250 ms here)
 * up to a capacity. drainReady releases entries whose wait has passed. confirmInventory takes the
 * earliest held copy of an id; when none is held, it instead refuses later chat copies of that id
 * for one wait.
 */
package dev.wellerex.dropvision.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.wellerex.dropvision.drop.DetectedDrop;
import dev.wellerex.dropvision.drop.DropRarity;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class PendingChatDropBufferTest {
    private static final DetectedDrop FLESH = drop("Foul Flesh");
    private static final DetectedDrop JEWEL = drop("Midas Jewel");

    @Test
    void chatDropIsReleasedAfterTheWaitUnlessTheInventoryClaimsItFirst() {
        // Flesh added at 0 is due at 1,250, and Jewel added at 100 is due at 1,350, so nothing is
        // ready at 1,249.
        PendingChatDropBuffer buffer = new PendingChatDropBuffer(1_250L, 8);
        assertTrue(buffer.add("FOUL_FLESH", FLESH, 0L));
        assertTrue(buffer.add("MIDAS_JEWEL", JEWEL, 100L));
        assertEquals(List.of(), buffer.drainReady(1_249L));
        // Confirming Flesh at 1,000 removes it, so nothing drains at 1,250 and Jewel alone drains
        // at 1,350.
        assertEquals(Optional.of(FLESH), buffer.confirmInventory("FOUL_FLESH", 1_000L));
        assertEquals(List.of(), buffer.drainReady(1_250L));
        assertEquals(List.of(JEWEL), buffer.drainReady(1_350L));
    }

    @Test
    void aConfirmedItemRefusesChatCopiesUntilItsWindowEnds() {
        PendingChatDropBuffer buffer = new PendingChatDropBuffer(1_250L, 8);
        // The inventory saw the item before the chat line arrived.
        assertEquals(Optional.empty(), buffer.confirmInventory("FOUL_FLESH", 0L));
        // The block runs from 0 through 1,250 inclusive. A copy at 1,251 is accepted, and other
        // ids are never affected.
        assertFalse(buffer.add("FOUL_FLESH", FLESH, 1_250L));
        assertTrue(buffer.add("MIDAS_JEWEL", JEWEL, 1_250L));
        assertTrue(buffer.add("FOUL_FLESH", FLESH, 1_251L));
    }

    @Test
    void confirmationTakesTheEarliestCopyAndAFullBufferDropsTheOldest() {
        PendingChatDropBuffer buffer = new PendingChatDropBuffer(1_250L, 2);
        DetectedDrop later = drop("Foul Flesh");
        buffer.add("FOUL_FLESH", FLESH, 0L);
        buffer.add("FOUL_FLESH", later, 10L);
        // Reference check: the copy added at 0 is returned. Nothing is left at 5,000, so the copy
        // added at 10 is gone as well.
        assertTrue(buffer.confirmInventory("FOUL_FLESH", 20L).get() == FLESH);
        assertEquals(List.of(), buffer.drainReady(5_000L));
        DetectedDrop third = drop("Inferno Vertex");
        // With capacity 2, adding C evicts A, the oldest. Jewel and the third drop then drain in
        // insertion order.
        buffer.add("A", FLESH, 6_000L);
        buffer.add("B", JEWEL, 6_000L);
        buffer.add("C", third, 6_000L);
        assertEquals(List.of(JEWEL, third), buffer.drainReady(8_000L));
    }

    private static DetectedDrop drop(String name) {
        return new DetectedDrop(DropRarity.RARE_DROP, name, "RARE DROP! " + name);
    }
}
