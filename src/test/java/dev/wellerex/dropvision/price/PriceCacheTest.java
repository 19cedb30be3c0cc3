/*
 * Checks PriceCache, which wraps a PriceService and shares both in-flight and finished lookups for
 * each item. The delegate lambda counts calls and answers from the answers queue, or with a
 * 510,000 coin estimate at 0.75 confidence when the queue is empty. Tests can therefore steer each
 * delegate call and count how often the cache reached it.
 */
package dev.wellerex.dropvision.price;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.wellerex.dropvision.item.SkyBlockItem;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.OptionalLong;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class PriceCacheTest {
    private static final SkyBlockItem ITEM = new SkyBlockItem("GIANT_TOOTH", "Giant Tooth", false);
    private final Deque<CompletableFuture<PriceEstimate>> answers = new ArrayDeque<>();
    /**
     * Reset to zero before each phase that counts its own delegate calls.
     */
    private int calls;
    private final PriceService delegate = item -> {
        calls++;
        return answers.isEmpty() ? CompletableFuture.completedFuture(estimate(510_000, 0.75)) : answers.poll();
    };

    private static PriceEstimate estimate(long price, double confidence) {
        return new PriceEstimate(price, OptionalLong.empty(), OptionalLong.empty(), OptionalLong.empty(),
                "test", confidence, 0, Instant.now());
    }

    @Test
    void concurrentLookupsShareOneDelegateCall() {
        // The uncompleted future keeps the first lookup in flight, so the second call must get
        // that same future for the count to stay at 1.
        CompletableFuture<PriceEstimate> pending = new CompletableFuture<>();
        answers.add(pending);
        PriceCache cache = new PriceCache(delegate, Duration.ofHours(1));
        CompletableFuture<PriceEstimate> first = cache.getPrice(ITEM);
        assertSame(first, cache.getPrice(ITEM));
        assertEquals(1, calls);

        pending.complete(estimate(510_000, 0.75));
        assertEquals(510_000, first.join().estimatedPrice());
        cache.getPrice(ITEM).join();
        assertEquals(1, calls, "a trusted price is served from the cache");
        // invalidate drops the entry, so the next lookup goes through to the delegate again.
        cache.invalidate(ITEM);
        cache.getPrice(ITEM).join();
        assertEquals(2, calls);
    }

    @Test
    void onlyTrustedPricesKeepTheConfiguredLifetimeAndFailuresAreNotKept() {
        // With a zero lifetime a trusted price expires at once, while untrusted ones stay 4 seconds.
        PriceCache cache = new PriceCache(delegate, Duration.ZERO);
        cache.getPrice(ITEM).join();
        cache.getPrice(ITEM).join();
        // With a zero lifetime the 0.75 estimate expires at once, so the second lookup calls the
        // delegate again.
        assertEquals(2, calls);

        // A fresh cache for each case stops an entry left by the earlier case from answering, and
        // the same estimate object coming back shows it was stored.
        for (PriceEstimate untrusted : new PriceEstimate[] {estimate(1_000, 0.45), PriceEstimate.unknown("x")}) {
            PriceCache fresh = new PriceCache(delegate, Duration.ZERO);
            calls = 0;
            answers.add(CompletableFuture.completedFuture(untrusted));
            fresh.getPrice(ITEM).join();
            assertSame(untrusted, fresh.getPrice(ITEM).join());
            assertEquals(1, calls);
        }

        PriceCache failing = new PriceCache(delegate, Duration.ofHours(1));
        calls = 0;
        answers.add(CompletableFuture.failedFuture(new IllegalStateException("down")));
        // The failed future is returned to the caller but not stored: the next call reaches the
        // delegate, whose queue is now empty, and gets the default 510,000.
        assertTrue(failing.getPrice(ITEM).isCompletedExceptionally());
        assertEquals(510_000, failing.getPrice(ITEM).join().estimatedPrice());
        assertEquals(2, calls);
    }
}
