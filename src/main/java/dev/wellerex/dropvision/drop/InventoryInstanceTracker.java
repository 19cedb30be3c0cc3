/*
 * Keeps a set of every item-instance ID seen and, from before-and-after instance counts, reports
 * how much of a gain came from IDs already in the set. The set only grows until clear is called.
 */
package dev.wellerex.dropvision.drop;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Remembers item-instance identities so that otherwise identical stacks can be
 * recognized when they come back into the inventory.
 */
public final class InventoryInstanceTracker {
    private final Set<String> seenInstanceIds = new HashSet<>();

    public void remember(Collection<String> instanceIds) {
        // A null collection, null IDs and blank IDs are all skipped.
        if (instanceIds == null) return;
        for (String instanceId : instanceIds) {
            if (instanceId != null && !instanceId.isBlank()) {
                seenInstanceIds.add(instanceId);
            }
        }
    }

    /** Counts newly introduced quantity of previously seen instances as returned items. */
    public int consumeKnownReturns(Map<String, Integer> previousInstances,
                                   Map<String, Integer> currentInstances,
                                   int gainedQuantity) {
        // A null or empty current map returns 0 and remembers nothing.
        if (currentInstances == null || currentInstances.isEmpty()) return 0;
        Map<String, Integer> before = previousInstances == null
                ? Map.of() : previousInstances;
        int returned = 0;
        for (Map.Entry<String, Integer> entry : currentInstances.entrySet()) {
            String instanceId = entry.getKey();
            // An instance missing from the previous map counts from 0, and a count that went down
            // counts as 0.
            int introduced = Math.max(0, entry.getValue()
                    - before.getOrDefault(instanceId, 0));
            if (introduced > 0 && seenInstanceIds.contains(instanceId)) {
                returned += introduced;
            }
        }
        // All current IDs are remembered after counting, so instances new in this call are counted
        // as returns only in later calls. With previous {a:1}, current {a:3, b:2} and only a seen
        // before, 2 is counted, and b is remembered for later calls.
        remember(currentInstances.keySet());
        // The result never exceeds the reported gain; with 2 counted and a gain of 1, it returns
        // 1.
        return Math.min(Math.max(0, gainedQuantity), returned);
    }

    public void clear() {
        seenInstanceIds.clear();
    }
}
