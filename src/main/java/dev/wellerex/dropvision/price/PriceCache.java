/*
 * Wraps another PriceService with a cache keyed by item ID and merges concurrent requests for the
 * same ID. Those lookups share one delegate call through the in-flight map. The result is stored
 * for the configured TTL when it is known with confidence of at least 0.70, or for four seconds
 * otherwise. Failed lookups are not cached.
 */
package dev.wellerex.dropvision.price;

import dev.wellerex.dropvision.item.SkyBlockItem;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PriceCache implements PriceService {
  private static final Duration UNKNOWN_TTL = Duration.ofSeconds(4);
  private static final int MAX_CACHE_ENTRIES = 2_048;
  private final PriceService delegate;
  private final Map<String, Entry> cache = new ConcurrentHashMap<>();
  private final Map<String, java.util.concurrent.CompletableFuture<PriceEstimate>> inFlight =
      new ConcurrentHashMap<>();
  /**
   * Volatile so setTtl applies to later completions; existing entries keep their expiry.
   */
  private volatile Duration ttl;

  public PriceCache(PriceService delegate, Duration ttl) {
    this.delegate = delegate;
    this.ttl = ttl;
  }

  public void setTtl(Duration ttl) { this.ttl = ttl; }

  public void invalidate(SkyBlockItem item) {
    if (item != null) cache.remove(item.id());
  }

  public int size() { return cache.size(); }

  @Override
  public java.util.concurrent.CompletableFuture<PriceEstimate> getPrice(SkyBlockItem item) {
    var cached = cache.get(item.id());
    java.time.Instant now = java.time.Instant.now();
    if (cached != null && now.isBefore(cached.expiresAt)) {
      return java.util.concurrent.CompletableFuture.completedFuture(cached.estimate);
    }
    // The conditional remove keeps an entry that another thread has written meanwhile.
    if (cached != null) cache.remove(item.id(), cached);

    var pending = new java.util.concurrent.CompletableFuture<PriceEstimate>();
    // The first caller registers its future; later callers for the same ID get that same future
    // until it completes.
    var existing = inFlight.putIfAbsent(item.id(), pending);
    if (existing != null) return existing;

    try {
      delegate.getPrice(item).whenComplete((estimate, throwable) -> {
        if (throwable != null) {
          pending.completeExceptionally(throwable);
        } else {
          // For example, a Coflnet fuzzy-search estimate at 0.45 confidence is kept for only four
          // seconds.
          Duration cacheDuration = estimate.known() && estimate.confidence() >= 0.70
              ? ttl
              : UNKNOWN_TTL;
          putBounded(item.id(), new Entry(estimate, java.time.Instant.now().plus(cacheDuration)));
          pending.complete(estimate);
        }
        inFlight.remove(item.id(), pending);
      });
    } catch (Throwable failure) {
      pending.completeExceptionally(failure);
      inFlight.remove(item.id(), pending);
    }
    return pending;
  }

  private void putBounded(String itemId, Entry entry) {
    // Only a new key at capacity triggers eviction: expired entries are purged first, then the
    // entry expiring soonest is removed.
    if (cache.size() >= MAX_CACHE_ENTRIES && !cache.containsKey(itemId)) {
      java.time.Instant now = java.time.Instant.now();
      cache.entrySet().removeIf(candidate -> !now.isBefore(candidate.getValue().expiresAt));
      if (cache.size() >= MAX_CACHE_ENTRIES) {
        cache.entrySet().stream()
            .min(Map.Entry.comparingByValue(
                java.util.Comparator.comparing(Entry::expiresAt)))
            .ifPresent(oldest -> cache.remove(oldest.getKey(), oldest.getValue()));
      }
    }
    cache.put(itemId, entry);
  }

  private record Entry(PriceEstimate estimate, java.time.Instant expiresAt) {}
}
