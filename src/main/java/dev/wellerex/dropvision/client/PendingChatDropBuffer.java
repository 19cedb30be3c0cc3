/*
 * Holds drops detected from chat for a short delay so that an inventory-side confirmation can
 * claim them first. add queues an entry under a string key and sets its ready time to now plus
 * waitMillis. confirmInventory removes every queued entry for that key and returns the oldest one.
 * It also blocks further adds for that key for another waitMillis. drainReady returns the entries
 * whose delay has passed, in insertion order. Times are milliseconds supplied by the caller, and
 * each time-based call first prunes expired priority windows.
 */
package dev.wellerex.dropvision.client;

import dev.wellerex.dropvision.drop.DetectedDrop;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class PendingChatDropBuffer {
    private final long waitMillis;
    private final int maximumSize;
    private final ArrayDeque<Entry> entries = new ArrayDeque<>();
    private final Map<String, Long> inventoryPriorityUntil = new HashMap<>();

    public PendingChatDropBuffer(long waitMillis, int maximumSize) {
        // A negative wait is clamped to zero, so entries become ready at once, and the capacity is
        // at least one.
        this.waitMillis = Math.max(0L, waitMillis);
        this.maximumSize = Math.max(1, maximumSize);
    }

    public boolean add(
            String key,
            DetectedDrop drop,
            long nowMillis) {
        if (key == null || key.isBlank() || drop == null) {
            return false;
        }
        pruneInventoryConfirmations(nowMillis);
        // A key confirmed by inventory is refused while its window lasts, and the window end is
        // inclusive. For example, with a wait of 500 and a confirmation at 1000, an add at 1500 is
        // rejected but an add at 1501 is accepted.
        if (nowMillis <= inventoryPriorityUntil.getOrDefault(key, Long.MIN_VALUE)) {
            return false;
        }
        // The oldest entries are evicted so the queue never exceeds maximumSize.
        while (entries.size() >= maximumSize) {
            entries.removeFirst();
        }
        entries.addLast(new Entry(key, drop, saturatedAdd(nowMillis, waitMillis)));
        return true;
    }

    public Optional<DetectedDrop> confirmInventory(
            String key,
            long nowMillis) {
        pruneInventoryConfirmations(nowMillis);
        inventoryPriorityUntil.put(
                key,
                saturatedAdd(nowMillis, waitMillis));
        DetectedDrop first = null;
        Iterator<Entry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next();
            if (!entry.key().equals(key)) {
                continue;
            }
            if (first == null) {
                first = entry.drop();
            }
            iterator.remove();
        }
        return Optional.ofNullable(first);
    }

    public List<DetectedDrop> drainReady(long nowMillis) {
        pruneInventoryConfirmations(nowMillis);
        List<DetectedDrop> ready = new ArrayList<>();
        Iterator<Entry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Entry entry = iterator.next();
            if (nowMillis < entry.readyAtMillis()) {
                continue;
            }
            ready.add(entry.drop());
            iterator.remove();
        }
        return List.copyOf(ready);
    }

    public void clear() {
        entries.clear();
        inventoryPriorityUntil.clear();
    }

    int size() {
        return entries.size();
    }

    private long saturatedAdd(long left, long right) {
        // right is never negative, so the subtraction cannot overflow, and a very large wait
        // clamps to Long.MAX_VALUE instead of wrapping into the past.
        return left > Long.MAX_VALUE - right
                ? Long.MAX_VALUE
                : left + right;
    }

    private void pruneInventoryConfirmations(long nowMillis) {
        inventoryPriorityUntil.entrySet()
                .removeIf(entry -> nowMillis > entry.getValue());
    }

    private record Entry(
            String key,
            DetectedDrop drop,
            long readyAtMillis) {
    }
}
