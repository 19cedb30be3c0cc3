package dev.wellerex.dropvision.drop;

/**
 * Coalesces multiple inventory packets that belong to one SkyBlock transaction.
 * A short quiet period avoids processing chained swaps prematurely, while a
 * maximum age guarantees that continuous packet churn cannot postpone a scan
 * forever.
 */
public final class InventoryUpdateBatcher {
    private final int quietTicks;
    private final int maximumDelayTicks;

    private boolean dirty;
    private int quietTicksRemaining;
    private int dirtyAgeTicks;

    public InventoryUpdateBatcher(int quietTicks, int maximumDelayTicks) {
        this.quietTicks = Math.max(0, quietTicks);
        // Kept at 1 or more, so a pending update always fires by that tick.
        this.maximumDelayTicks = Math.max(1, maximumDelayTicks);
    }

    public void markDirty() {
        if (!dirty) {
            // Age counts from the first mark. Later marks reset the quiet timer but not the age.
            dirtyAgeTicks = 0;
        }
        dirty = true;
        quietTicksRemaining = quietTicks;
    }

    /** Returns whether the coalesced update should be processed this tick. */
    public boolean tick() {
        if (!dirty) {
            return false;
        }
        dirtyAgeTicks++;
        if (quietTicksRemaining > 0) {
            quietTicksRemaining--;
        }
        // For example, with quiet 3 and max 10 this fires 3 ticks after the last mark, or on the
        // 10th tick after the first mark. With quiet 0 it fires on the next tick.
        if (quietTicksRemaining > 0 && dirtyAgeTicks < maximumDelayTicks) {
            return false;
        }
        clear();
        return true;
    }

    public boolean hasPendingUpdate() {
        return dirty;
    }

    public void clear() {
        dirty = false;
        quietTicksRemaining = 0;
        dirtyAgeTicks = 0;
    }
}
