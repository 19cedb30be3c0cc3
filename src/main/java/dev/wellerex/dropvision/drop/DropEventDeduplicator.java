/*
 * Decides whether an item observation is new or a second sighting of an occurrence already
 * reported by a different source. Events are kept per item key in arrival order. A new observation
 * joins the first stored event that lacks its source and lies within the matching window;
 * otherwise it becomes a new event. Events are dropped once older than the retention window, and
 * all public methods synchronize on the instance.
 */
package dev.wellerex.dropvision.drop;

import java.util.ArrayDeque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/** Suppresses repeated observations of the same item occurrence from different sources. */
public final class DropEventDeduplicator
{
    /**
     * Once an item holds 128 events, the oldest are removed before a new one is added.
     */
    private static final int MAX_EVENTS_PER_ITEM = 128;

    private final long matchingWindowMillis;
    private final long retentionWindowMillis;
    private final Map<String, ArrayDeque<ObservedEvent>> pendingByItem = new HashMap<>();
    private long lastFullPruneMillis = Long.MIN_VALUE;

    public DropEventDeduplicator(long matchingWindowMillis)
    {
        this(matchingWindowMillis, matchingWindowMillis);
    }

    public DropEventDeduplicator(long matchingWindowMillis,
            long retentionWindowMillis)
    {
        // A negative window becomes 0. Retention is never shorter than matching, so an event stays
        // stored as long as it can still match.
        this.matchingWindowMillis = Math.max(0L, matchingWindowMillis);
        this.retentionWindowMillis = Math.max(this.matchingWindowMillis,
                retentionWindowMillis);
    }

    public synchronized boolean accept(String itemKey, Source source,
            long nowMillis)
    {
        return acceptObserved(itemKey, source, nowMillis, nowMillis);
    }

    /**
     * Matches observations by the time they occurred while pruning by the time
     * they are processed.
     */
    public synchronized boolean acceptObserved(String itemKey, Source source,
            long observedAtMillis, long processedAtMillis)
    {
        // A null or blank key is always accepted and never stored, so it can never be treated as a
        // duplicate.
        if (itemKey == null || itemKey.isBlank())
        {
            return true;
        }
        // Full-map housekeeping runs at most once per second, or when the
        // clock moves backwards.
        if (lastFullPruneMillis == Long.MIN_VALUE
                || processedAtMillis < lastFullPruneMillis
                || processedAtMillis - lastFullPruneMillis >= 1_000L)
        {
            // The sweep prunes every item's queue and removes keys whose queue is left empty,
            // keeping the map from growing with stale items.
            pendingByItem.entrySet().removeIf(entry -> {
                prune(entry.getValue(), processedAtMillis);
                return entry.getValue().isEmpty();
            });
            lastFullPruneMillis = processedAtMillis;
        }

        ArrayDeque<ObservedEvent> events = pendingByItem.computeIfAbsent(
                itemKey, ignored -> new ArrayDeque<>());
        // This item's queue is pruned on every call, even between full sweeps.
        prune(events, processedAtMillis);
        for (ObservedEvent event : events)
        {
            // With a 500 ms window, CHAT at 1000 followed by GROUND at 1300 is 300 ms apart, so
            // GROUND joins that event and returns false. A second CHAT at 1100 finds CHAT already
            // recorded and becomes a new event.
            if (!event.sources.containsKey(source)
                    && timeDistance(event.observedAtMillis, observedAtMillis)
                            <= this.matchingWindowMillis)
            {
                // Two sightings from the same source count as separate equal
                // drops, not the same occurrence seen by two mechanisms.
                event.sources.put(source, Boolean.TRUE);
                return false;
            }
        }

        while (events.size() >= MAX_EVENTS_PER_ITEM)
        {
            events.removeFirst();
        }
        ObservedEvent event = new ObservedEvent(observedAtMillis);
        event.sources.put(source, Boolean.TRUE);
        events.addLast(event);
        return true;
    }

    public synchronized void clear()
    {
        pendingByItem.clear();
        lastFullPruneMillis = Long.MIN_VALUE;
    }

    private void prune(ArrayDeque<ObservedEvent> events, long nowMillis)
    {
        // Events observed later than nowMillis are kept. Otherwise an event is removed once
        // nowMillis - observedAt exceeds retention; with retention 500, an event at 1000 survives
        // at 1500 and is gone at 1501.
        events.removeIf(event -> nowMillis >= event.observedAtMillis
                && nowMillis - event.observedAtMillis
                        > retentionWindowMillis);
    }

    private long timeDistance(long first, long second)
    {
        return first >= second ? first - second : second - first;
    }

    /**
     * Sources that can report the same occurrence; each event records which of them have seen it.
     */
    public enum Source { CHAT, GROUND, PICKUP, INVENTORY }

    private static final class ObservedEvent
    {
        private final long observedAtMillis;
        private final EnumMap<Source, Boolean> sources = new EnumMap<>(Source.class);

        private ObservedEvent(long observedAtMillis)
        {
            this.observedAtMillis = observedAtMillis;
        }
    }
}
