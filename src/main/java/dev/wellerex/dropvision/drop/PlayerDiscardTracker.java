/*
 * Holds a queue of discards made on the inventory screen, in recording order, and answers whether
 * a later item-entity removal matches one of them by item id (ignoring case) and quantity. Every
 * call first prunes records older than the window. A successful match removes that record, so one
 * discard can pair with only one entity.
 */
package dev.wellerex.dropvision.drop;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Matches an explicit inventory-screen discard with the near-simultaneous
 * removal of the item entity it creates. Consuming the first compatible pending
 * record avoids duplicate matches, and old records expire after the match window.
 */
public final class PlayerDiscardTracker {
    private final long matchWindowMillis;
    private final ArrayDeque<Discard> pending = new ArrayDeque<>();

    public PlayerDiscardTracker(long matchWindowMillis) {
        this.matchWindowMillis = Math.max(0L, matchWindowMillis);
    }

    public void record(String itemId, int quantity, long nowMillis) {
        // Pruning runs before validation, so even rejected calls expire old records.
        prune(nowMillis);
        if (itemId == null || itemId.isBlank() || quantity <= 0) {
            return;
        }
        pending.addLast(new Discard(itemId, quantity, nowMillis));
    }

    public boolean consume(String itemId, int entityQuantity, long nowMillis) {
        prune(nowMillis);
        if (itemId == null || entityQuantity <= 0) {
            return false;
        }
        Iterator<Discard> iterator = pending.iterator();
        while (iterator.hasNext()) {
            Discard discard = iterator.next();
            // The entity may carry more than was discarded. A discard of 3 matches an entity of 5
            // but not one of 2, and the first compatible record wins.
            if (discard.itemId.equalsIgnoreCase(itemId) && entityQuantity >= discard.quantity) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    public void clear() {
        pending.clear();
    }

    private void prune(long nowMillis) {
        // Only age is checked here. A record dated after now gives a negative difference and is
        // kept.
        while (!pending.isEmpty() && nowMillis - pending.peekFirst().recordedAtMillis > matchWindowMillis) {
            pending.removeFirst();
        }
    }

    private record Discard(String itemId, int quantity, long recordedAtMillis) {
    }
}
