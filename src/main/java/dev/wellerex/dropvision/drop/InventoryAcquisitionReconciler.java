/*
 * Works out how much of an inventory gain is items coming back rather than new acquisitions. It
 * first matches remembered item instances, then draws the rest from a ledger of recent losses of
 * the same item. Callers record losses and instance IDs as they see them, then call
 * consumeReturned for each gain.
 */
package dev.wellerex.dropvision.drop;

import java.util.Collection;
import java.util.Map;

/**
 * Combines Minecraft item-instance identity with a short-lived quantity ledger.
 * The identity path matches returned items precisely; the quantity path
 * handles materials that can merge into existing stacks.
 */
public final class InventoryAcquisitionReconciler {
    private final InventoryInstanceTracker instanceTracker =
            new InventoryInstanceTracker();
    private final InventoryReturnTracker quantityTracker;

    public InventoryAcquisitionReconciler(long quantityMatchWindowMillis) {
        this.quantityTracker = new InventoryReturnTracker(quantityMatchWindowMillis);
    }

    public void recordLoss(String itemId, int quantity, long nowMillis) {
        quantityTracker.recordLoss(itemId, quantity, nowMillis);
    }

    public void rememberInstances(Collection<String> instanceIds) {
        instanceTracker.remember(instanceIds);
    }

    public ReturnMatch consumeReturned(String itemId,
                                       Map<String, Integer> previousInstances,
                                       Map<String, Integer> currentInstances,
                                       int gainedQuantity,
                                       long nowMillis) {
        // A negative gain is treated as 0.
        int gained = Math.max(0, gainedQuantity);
        int knownInstances = instanceTracker.consumeKnownReturns(
                previousInstances, currentInstances, gained);
        if (knownInstances > 0) {
            // Instance matches also consume the same amount from the loss ledger, so those units
            // cannot be matched a second time through quantity. The returned count is not used.
            quantityTracker.consumeReturned(itemId, knownInstances, nowMillis);
        }
        // Only the gain left after instance matches is matched against recent losses. With a gain
        // of 5 and 2 known instances, 3 is offered. If the ledger yields 1, the result is (2,1)
        // and its total is 3.
        int recentQuantity = quantityTracker.consumeReturned(
                itemId, gained - knownInstances, nowMillis);
        return new ReturnMatch(knownInstances, recentQuantity);
    }

    public void clear() {
        instanceTracker.clear();
        // Both trackers are reset together so the identity and quantity records stay in step.
        quantityTracker.clear();
    }

    /** Exact identity matches plus same-item quantity matches. */
    public record ReturnMatch(int knownInstanceQuantity, int recentLossQuantity) {
        public int totalReturned() {
            return knownInstanceQuantity + recentLossQuantity;
        }
    }
}
