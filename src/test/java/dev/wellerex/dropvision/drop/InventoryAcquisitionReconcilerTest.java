package dev.wellerex.dropvision.drop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class InventoryAcquisitionReconcilerTest {
    private static final long LATER = 10_000_000L;

    @Test
    void knownInstanceReturnsWithoutExpiryAndUsesUpTheMatchingLoss() {
        InventoryAcquisitionReconciler reconciler = new InventoryAcquisitionReconciler(30_000L);
        reconciler.rememberInstances(List.of("u1"));
        reconciler.recordLoss("HYPERION", 1, 0L);
        assertEquals(new InventoryAcquisitionReconciler.ReturnMatch(1, 0),
                reconciler.consumeReturned("HYPERION", Map.of(), Map.of("u1", 1), 1, 10L));
        // The loss was used by the identity match: a new instance is a real gain.
        assertEquals(0, reconciler.consumeReturned("HYPERION", Map.of("u1", 1),
                Map.of("u1", 1, "u2", 1), 1, 20L).totalReturned());
        // Seen once, u2 is known from then on, long after the quantity window.
        assertEquals(new InventoryAcquisitionReconciler.ReturnMatch(1, 0),
                reconciler.consumeReturned("HYPERION", Map.of("u1", 1), Map.of("u1", 1, "u2", 1), 1, LATER));
    }

    @Test
    void splitsAGainBetweenKnownInstancesAndRecentLosses() {
        InventoryAcquisitionReconciler reconciler = new InventoryAcquisitionReconciler(30_000L);
        reconciler.rememberInstances(List.of("u1"));
        reconciler.recordLoss("ROD", 2, 0L);
        // Three gained: u1 is known, one of the two without ids matches the loss left over.
        InventoryAcquisitionReconciler.ReturnMatch match =
                reconciler.consumeReturned("ROD", Map.of(), Map.of("u1", 1), 3, 10L);
        assertEquals(new InventoryAcquisitionReconciler.ReturnMatch(1, 1), match);
        // Known instances never exceed the gain.
        reconciler.rememberInstances(List.of("u9"));
        assertEquals(2, reconciler.consumeReturned("ROD", Map.of(), Map.of("u9", 5), 2, 20L)
                .knownInstanceQuantity());
    }
}
