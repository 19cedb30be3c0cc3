/*
 * Keeps a time-ordered list of recent losses for each item id, so that a later gain of the same
 * item can be cancelled against them and reported as returned rather than new. recordLoss appends
 * to the list and consumeReturned drains it oldest first. Both prune expired entries before they
 * act.
 */
package dev.wellerex.dropvision.drop;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Tracks small item losses and suppresses near-simultaneous gains caused by
 * SkyBlock inventory swaps instead of treating them as drops.
 */
public final class InventoryReturnTracker {
    private final long matchWindowMillis;
    private final Map<String, ArrayDeque<Loss>> lossesByItem = new HashMap<>();

    public InventoryReturnTracker(long matchWindowMillis) {
        // A negative window is clamped to zero, which matches only losses recorded at the very
        // same millisecond as the gain.
        this.matchWindowMillis = Math.max(0L, matchWindowMillis);
    }

    public void recordLoss(String itemId, int quantity, long nowMillis) {
        if (itemId == null || itemId.isBlank() || quantity <= 0) {
            return;
        }
        ArrayDeque<Loss> losses = lossesByItem.computeIfAbsent(itemId, ignored -> new ArrayDeque<>());
        // Expired losses are pruned before appending, which keeps the deque short and in recording
        // order.
        prune(losses, nowMillis);
        losses.addLast(new Loss(quantity, nowMillis));
    }

    /**
     * Consumes a qualifying recent loss.
     *
     * @return the gained quantity that should be ignored, or zero when the gain
     *         should still be treated as real drop context
     */
    public int consumeReturned(String itemId, int gainedQuantity, long nowMillis) {
        if (itemId == null || itemId.isBlank() || gainedQuantity <= 0) {
            return 0;
        }
        ArrayDeque<Loss> losses = lossesByItem.get(itemId);
        if (losses == null) {
            return 0;
        }
        prune(losses, nowMillis);

        int remainingGain = gainedQuantity;
        // Oldest losses are used first. With losses of 3 then 5 and a gain of 4, the 3 is used up
        // and removed, the 5 drops to 4, and 4 is returned.
        while (remainingGain > 0 && !losses.isEmpty()) {
            Loss loss = losses.peekFirst();
            int matched = Math.min(remainingGain, loss.remainingQuantity);
            remainingGain -= matched;
            loss.remainingQuantity -= matched;
            if (loss.remainingQuantity == 0) {
                losses.removeFirst();
            }
        }
        // Dropping the empty deque keeps the map free of items that have no live losses.
        if (losses.isEmpty()) {
            lossesByItem.remove(itemId);
        }
        return gainedQuantity - remainingGain;
    }

    public void clear() {
        lossesByItem.clear();
    }

    private void prune(ArrayDeque<Loss> losses, long nowMillis) {
        // A loss is discarded when it is dated after now or is older than the window. The loop
        // stops at the first head that is still in range.
        while (!losses.isEmpty()
                && (nowMillis < losses.peekFirst().recordedAtMillis
                || nowMillis - losses.peekFirst().recordedAtMillis > matchWindowMillis)) {
            losses.removeFirst();
        }
    }

    private static final class Loss {
        /**
         * Partial matches lower this value in place. The loss stays queued until it reaches zero.
         */
        private int remainingQuantity;
        private final long recordedAtMillis;

        private Loss(int remainingQuantity, long recordedAtMillis) {
            this.remainingQuantity = remainingQuantity;
            this.recordedAtMillis = recordedAtMillis;
        }
    }
}
