/*
 * Resolves a SkyBlock item's price from the Hypixel Bazaar feed first. When that yields nothing
 * and auction pricing is on, it falls back to Coflnet price endpoints. The Bazaar feed is fetched
 * as one snapshot of all products, shared by every lookup on an instance and reused for five
 * seconds. Coflnet lookups try a list of normalized ID candidates in order, then fall back to a
 * name search whose best match may be priced with lower confidence. Every Coflnet request passes
 * through a static counter cap and one scheduler thread with a shared start-time limiter, so all
 * instances in the process share that budget.
 */
package dev.wellerex.dropvision.price;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.wellerex.dropvision.config.DropVisionConfig;
import dev.wellerex.dropvision.item.ItemNameKey;
import dev.wellerex.dropvision.item.SkyBlockItem;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DirectPriceService implements PriceService {
  private static final URI BAZAAR = URI.create("https://api.hypixel.net/v2/skyblock/bazaar");
  /**
   * Spacing handed to the shared limiter between successive Coflnet request starts.
   */
  private static final long COFLNET_REQUEST_SPACING_MILLIS = 1_000L;
  /**
   * Upper bound on Coflnet requests that are waiting or in progress at once; sendCoflnet fails
   * fast beyond it.
   */
  private static final int MAX_QUEUED_COFLNET_REQUESTS = 30;
  private static final RequestStartLimiter COFLNET_RATE_LIMITER =
      new RequestStartLimiter(COFLNET_REQUEST_SPACING_MILLIS);
  /**
   * Counts Coflnet requests admitted by sendCoflnet and not yet completed, across every instance.
   */
  private static final AtomicInteger COFLNET_QUEUED = new AtomicInteger();
  private static final ScheduledExecutorService COFLNET_SCHEDULER =
      Executors.newSingleThreadScheduledExecutor(runnable -> {
    Thread thread = new Thread(runnable, "DropVision Coflnet limiter");
    // Daemon, so pending scheduled requests do not keep the JVM alive at shutdown.
    thread.setDaemon(true);
    return thread;
  });

  private final HttpClient httpClient;
  private final DropVisionConfig config;
  /**
   * Latest Bazaar snapshot request, possibly still pending, and null until the first lookup. It is
   * read without the lock in bazaarSnapshot and replaced only inside the synchronized refresh.
   */
  private volatile java.util.concurrent.CompletableFuture<BazaarSnapshot> bazaarSnapshot;

  public DirectPriceService(HttpClient httpClient) {
    this(httpClient, new DropVisionConfig());
  }

  public DirectPriceService(HttpClient httpClient, DropVisionConfig config) {
    this.httpClient = httpClient;
    this.config = config;
  }

  @Override
  public java.util.concurrent.CompletableFuture<PriceEstimate> getPrice(SkyBlockItem item) {
    // With both sources off, no request is made and the estimate is unknown.
    if (!config.bazaarPricingEnabled && !config.auctionPricingEnabled) {
      return java.util.concurrent.CompletableFuture.completedFuture(
          PriceEstimate.unknown("All price sources disabled"));
    }
    if (!config.bazaarPricingEnabled) {
      return fetchCoflnet(item);
    }
    // A known Bazaar price is returned even when auction pricing is enabled; Coflnet is tried only
    // when the Bazaar result is unknown.
    return fetchBazaar(item).thenCompose(
        bazaar -> !bazaar.known() && config.auctionPricingEnabled
            ? fetchCoflnet(item)
            : java.util.concurrent.CompletableFuture.completedFuture(bazaar));
  }

  private java.util.concurrent.CompletableFuture<PriceEstimate> fetchBazaar(SkyBlockItem item) {
    return bazaarSnapshot()
        .thenApply(snapshot -> snapshot.products == null
            ? PriceEstimate.unknown(snapshot.source)
            : parseBazaar(item, snapshot.products, snapshot.source));
  }

  private java.util.concurrent.CompletableFuture<BazaarSnapshot> bazaarSnapshot() {
    var existing = bazaarSnapshot;
    if (existing != null) {
      // Waits for any stored request, even one still running. It then reuses that snapshot if it
      // is under five seconds old, or asks for a refresh.
      return existing.thenCompose(snapshot -> snapshot.isFresh()
          ? java.util.concurrent.CompletableFuture.completedFuture(snapshot)
          : refreshBazaarSnapshot());
    }
    return refreshBazaarSnapshot();
  }

  private synchronized java.util.concurrent.CompletableFuture<BazaarSnapshot>
      refreshBazaarSnapshot() {
    // Under the lock, the stored future is reused only if it has already completed with a snapshot
    // under five seconds old. Anything else, including a request still in flight, is replaced by a
    // new one.
    if (bazaarSnapshot != null && bazaarSnapshot.isDone()) {
      BazaarSnapshot current = bazaarSnapshot.getNow(null);
      if (current != null && current.isFresh()) {
        return bazaarSnapshot;
      }
    }
    HttpRequest request = HttpRequest.newBuilder(BAZAAR)
        .timeout(Duration.ofSeconds(6))
        .header("Accept", "application/json")
        .build();
    bazaarSnapshot = httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
        .thenApply(response -> {
          if (response.statusCode() < 200 || response.statusCode() >= 300) {
            return BazaarSnapshot.unknown("Hypixel Bazaar HTTP " + response.statusCode());
          }
          JsonObject root = JsonParser.parseString(response.body()).getAsJsonObject();
          JsonObject products = root.getAsJsonObject("products");
          return products == null
              ? BazaarSnapshot.unknown("Hypixel Bazaar")
              : new BazaarSnapshot(products, "Hypixel Bazaar", java.time.Instant.now());
        })
        .exceptionally(ignored -> BazaarSnapshot.unknown("Hypixel Bazaar"));
    return bazaarSnapshot;
  }

  /**
   * Parses a raw Bazaar response body, while fetchBazaar uses the cached products object through
   * the private overload.
   */
  PriceEstimate parseBazaar(SkyBlockItem item, String body, String source) {
    JsonObject root = JsonParser.parseString(body).getAsJsonObject();
    JsonObject products = root.getAsJsonObject("products");
    return parseBazaar(item, products, source);
  }

  private PriceEstimate parseBazaar(SkyBlockItem item, JsonObject products, String source) {
    if (products == null) return PriceEstimate.unknown(source);
    // Candidates are tried in insertion order, so a PET_ form comes before the raw ID. Products
    // lacking quick_status or with no positive price are skipped.
    for (String candidate : exactIdCandidates(item)) {
      if (!products.has(candidate)) continue;
      JsonObject product = products.getAsJsonObject(candidate);
      JsonObject quick = product.getAsJsonObject("quick_status");
      if (quick == null) continue;
      long buy = rounded(quick.get("buyPrice"));
      long sell = rounded(quick.get("sellPrice"));
      // The instant-buy price wins over instant-sell. For example, buyPrice 0 and sellPrice 10.4
      // round to 0 and 10, giving a unit price of 10.
      long unitPrice = buy > 0 ? buy : sell;
      if (unitPrice > 0) {
        OptionalLong instantBuy = buy > 0 ? OptionalLong.of(buy) : OptionalLong.empty();
        OptionalLong instantSell = sell > 0 ? OptionalLong.of(sell) : OptionalLong.empty();
        // The buy value fills both the second and third slots, and a Bazaar estimate carries a
        // fixed confidence of 0.9.
        return new PriceEstimate(unitPrice, instantBuy, instantBuy, instantSell,
            source, 0.9, 0, java.time.Instant.now());
      }
    }
    return PriceEstimate.unknown(source);
  }

  private java.util.concurrent.CompletableFuture<PriceEstimate> fetchCoflnet(SkyBlockItem item) {
    // Exact-ID candidates are tried one by one; the display-name search runs only when all of them
    // fail or price nothing.
    return fetchCoflnetCandidate(item, exactIdCandidates(item).iterator())
        .thenCompose(exact -> exact.known()
            ? java.util.concurrent.CompletableFuture.completedFuture(exact)
            : searchCoflnetThenFetch(item));
  }

  /**
   * Walks the candidate iterator recursively. Non-2xx responses, unknown parses and exceptions
   * (including a full queue or bad JSON) each move on to the next ID, and running out of IDs
   * yields an unknown Coflnet estimate.
   */
  private java.util.concurrent.CompletableFuture<PriceEstimate> fetchCoflnetCandidate(
      SkyBlockItem item, Iterator<String> candidates) {
    if (!candidates.hasNext()) {
      return java.util.concurrent.CompletableFuture.completedFuture(PriceEstimate.unknown("Coflnet"));
    }
    String id = candidates.next();
    HttpRequest request = HttpRequest.newBuilder(coflnetPriceUri(id, item))
        .timeout(Duration.ofSeconds(6))
        .header("Accept", "application/json")
        .build();
    return sendCoflnet(request)
        .thenCompose(response -> {
          if (response.statusCode() < 200 || response.statusCode() >= 300) {
            return fetchCoflnetCandidate(item, candidates);
          }
          PriceEstimate parsed = parseCoflnet(response.body(), "Coflnet exact ID");
          return parsed.known()
              ? java.util.concurrent.CompletableFuture.completedFuture(parsed)
              : fetchCoflnetCandidate(item, candidates);
        })
        .exceptionallyCompose(ignored -> fetchCoflnetCandidate(item, candidates));
  }

  PriceEstimate parseCoflnet(String body, String source) {
    JsonObject root = JsonParser.parseString(body).getAsJsonObject();
    long median = rounded(root.get("median"));
    long mean = rounded(root.get("mean"));
    long mode = rounded(root.get("mode"));
    long lowestBin = rounded(root.get("min"));
    // The price mode decides which statistic is preferred, with the rest as fallbacks in order.
    // For example, LOWEST_BIN with min 0 and median 1200 gives 1200. MEDIAN, SMART_ESTIMATE and
    // FIRST_AVAILABLE all prefer the median here.
    long estimate = switch (config.priceMode) {
      case LOWEST_BIN -> firstPositive(lowestBin, median, mean, mode);
      case AVERAGE -> firstPositive(mean, median, mode, lowestBin);
      case MEDIAN, SMART_ESTIMATE, FIRST_AVAILABLE -> firstPositive(median, mean, mode, lowestBin);
    };
    if (estimate <= 0) return PriceEstimate.unknown(source);
    // Median and mean are each attached only when positive, and the second slot is left empty.
    OptionalLong stableMedian = median > 0 ? OptionalLong.of(median) : OptionalLong.empty();
    OptionalLong stableMean = mean > 0 ? OptionalLong.of(mean) : OptionalLong.empty();
    // Any source label containing "fuzzy" lowers confidence from 0.75 to 0.45. That keeps the
    // estimate below PriceCache's 0.70 threshold for the long TTL.
    double confidence = source.toLowerCase(java.util.Locale.ROOT).contains("fuzzy") ? 0.45 : 0.75;
    return new PriceEstimate(estimate, OptionalLong.empty(), stableMean, stableMedian, source,
        confidence, 0, java.time.Instant.now());
  }

  private java.util.concurrent.CompletableFuture<PriceEstimate> searchCoflnetThenFetch(SkyBlockItem item) {
    // Punctuation and a trailing uppercase Roman numeral are stripped first, and a name that
    // cleans to nothing skips the request.
    String search = cleanSearch(item.displayName());
    if (search.isBlank()) {
      return java.util.concurrent.CompletableFuture.completedFuture(PriceEstimate.unknown("Coflnet"));
    }
    URI searchUri = URI.create("https://sky.coflnet.com/api/item/search/"
        + URLEncoder.encode(search, StandardCharsets.UTF_8)
        + "?expectedResults=5");
    HttpRequest request = HttpRequest.newBuilder(searchUri)
        .timeout(Duration.ofSeconds(6))
        .header("Accept", "application/json")
        .build();
    // Any failure here, including a full queue or malformed JSON, ends as an unknown "Coflnet
    // search" estimate rather than trying more results.
    return sendCoflnet(request).thenCompose(response -> {
          if (response.statusCode() < 200 || response.statusCode() >= 300) {
            return java.util.concurrent.CompletableFuture.completedFuture(PriceEstimate.unknown("Coflnet search"));
          }
          com.google.gson.JsonElement element = JsonParser.parseString(response.body());
          if (!element.isJsonArray() || element.getAsJsonArray().isEmpty()) {
            return java.util.concurrent.CompletableFuture.completedFuture(PriceEstimate.unknown("Coflnet search"));
          }
          JsonObject best = bestSearchResult(element.getAsJsonArray(), item);
          if (best == null) {
            return java.util.concurrent.CompletableFuture.completedFuture(PriceEstimate.unknown("Coflnet search"));
          }
          com.google.gson.JsonElement id = best.get("id");
          if (id == null || id.isJsonNull()) {
            return java.util.concurrent.CompletableFuture.completedFuture(PriceEstimate.unknown("Coflnet search"));
          }
          // A match is labelled exact when its ID hits a candidate or its name key equals the
          // item's; otherwise it is fuzzy, which lowers confidence later.
          String source = exactSearchResult(best, item)
              ? "Coflnet exact search"
              : "Coflnet fuzzy search";
          return fetchCoflnetCandidate(item, java.util.Set.of(id.getAsString()).iterator(), source);
        })
        .exceptionally(ignored -> PriceEstimate.unknown("Coflnet search"));
  }

  /**
   * Snapshot of the shared counter, covering requests from every instance.
   */
  public static int queuedCoflnetRequests() { return COFLNET_QUEUED.get(); }

  /**
   * Same walk as the two-argument overload, but the caller's source label is used for both parsing
   * and the final unknown result.
   */
  private java.util.concurrent.CompletableFuture<PriceEstimate> fetchCoflnetCandidate(
      SkyBlockItem item, Iterator<String> candidates, String source) {
    if (!candidates.hasNext()) return java.util.concurrent.CompletableFuture.completedFuture(PriceEstimate.unknown(source));
    String id = candidates.next();
    HttpRequest request = HttpRequest.newBuilder(coflnetPriceUri(id, item))
        .timeout(Duration.ofSeconds(6))
        .header("Accept", "application/json")
        .build();
    return sendCoflnet(request).thenCompose(response -> {
          if (response.statusCode() < 200 || response.statusCode() >= 300) {
            return fetchCoflnetCandidate(item, candidates, source);
          }
          PriceEstimate parsed = parseCoflnet(response.body(), source);
          return parsed.known()
              ? java.util.concurrent.CompletableFuture.completedFuture(parsed)
              : fetchCoflnetCandidate(item, candidates, source);
        })
        .exceptionallyCompose(ignored -> fetchCoflnetCandidate(item, candidates, source));
  }

  URI coflnetPriceUri(String id, SkyBlockItem item) {
    String encodedId = URLEncoder.encode(id, StandardCharsets.UTF_8);
    String base = "https://sky.coflnet.com/api/item/price/" + encodedId;
    // Rarity comes from the item's own ID suffix, while the path uses the candidate ID. For
    // example, item ENDER_DRAGON;4 with candidate PET_ENDER_DRAGON gives
    // .../price/PET_ENDER_DRAGON?Rarity=LEGENDARY, while candidate ENDER_DRAGON_4 gets no query.
    String rarity = petRarity(item == null ? null : item.id());
    return URI.create(rarity.isBlank() || id == null || !id.toUpperCase(Locale.ROOT).startsWith("PET_")
        ? base
        : base + "?Rarity=" + rarity);
  }

  private String petRarity(String itemId) {
    if (itemId == null) return "";
    // Matches IDs of the form NAME;digit, with the digit from 0 to 5, case-insensitively; "0"
    // falls to the default and maps to COMMON.
    Matcher matcher = Pattern.compile("^[A-Z0-9_]+;([0-5])$", Pattern.CASE_INSENSITIVE)
        .matcher(itemId.trim());
    if (!matcher.matches()) return "";
    return switch (matcher.group(1)) {
      case "1" -> "UNCOMMON";
      case "2" -> "RARE";
      case "3" -> "EPIC";
      case "4" -> "LEGENDARY";
      case "5" -> "MYTHIC";
      default -> "COMMON";
    };
  }

  private boolean exactSearchResult(JsonObject candidate, SkyBlockItem item) {
    com.google.gson.JsonElement idElement = candidate.get("id");
    String candidateId = idElement == null || idElement.isJsonNull()
        ? ""
        : normalizeCandidate(idElement.getAsString());
    // The result's ID is checked against the full candidate set, which also holds display-name
    // forms, before falling back to comparing name keys.
    if (candidates(item).contains(candidateId)) return true;
    com.google.gson.JsonElement nameElement = candidate.get("name");
    String candidateName = nameElement == null || nameElement.isJsonNull()
        ? ""
        : nameElement.getAsString();
    return ItemNameKey.of(candidateName).equals(ItemNameKey.of(item.displayName()));
  }

  private CompletableFuture<HttpResponse<String>> sendCoflnet(HttpRequest request) {
    // The counter is incremented first and then checked, so concurrent callers cannot both slip
    // under the limit; a rejected call undoes its own increment. For example, a 31st concurrent
    // request fails with "queue full".
    if (COFLNET_QUEUED.incrementAndGet() > MAX_QUEUED_COFLNET_REQUESTS) {
      COFLNET_QUEUED.decrementAndGet();
      return CompletableFuture.failedFuture(
          new IllegalStateException("Coflnet request queue full"));
    }
    CompletableFuture<HttpResponse<String>> future = new CompletableFuture<>();
    scheduleCoflnet(request, future, 0, 0L);
    // The decrement runs on any completion, success or failure, so each admitted request frees its
    // slot once.
    future.whenComplete((ignored, unused) -> COFLNET_QUEUED.decrementAndGet());
    return future;
  }

  private void scheduleCoflnet(
      HttpRequest request,
      CompletableFuture<HttpResponse<String>> future,
      int retries,
      long delayMillis) {
    long now = System.currentTimeMillis();
    // The shared limiter returns the start time to use, given now and the requested extra delay,
    // and the scheduler waits the non-negative difference.
    long scheduledAt = COFLNET_RATE_LIMITER.reserve(now, delayMillis);
    long delay = Math.max(0L, scheduledAt - now);
    COFLNET_SCHEDULER.schedule(() -> httpClient
        .sendAsync(request, HttpResponse.BodyHandlers.ofString())
        .whenComplete((response, throwable) -> {
          if (throwable != null) {
            // Transport failures are not retried; they fail the caller's future directly.
            future.completeExceptionally(throwable);
            return;
          }
          // A 429 is retried at most twice (at retries 0 and 1). A third 429 is completed as a
          // normal response, which callers treat as non-2xx.
          if (response.statusCode() == 429 && retries < 2) {
            // Retry-After is read as whole seconds, so "3" gives 3000 ms. A missing or non-numeric
            // value, such as an HTTP date, falls back to 10 seconds.
            long retryDelayMillis = response.headers().firstValue("Retry-After")
                .flatMap(value -> {
                  try {
                    return Optional.of(Long.parseLong(value.trim()) * 1_000L);
                  } catch (NumberFormatException ignored) {
                    return Optional.empty();
                  }
                })
                .orElse(10_000L);
            // The retry passes through the limiter again with that delay, keeping the same future
            // and the same queue slot.
            scheduleCoflnet(request, future, retries + 1, retryDelayMillis);
            return;
          }
          future.complete(response);
        }), delay, TimeUnit.MILLISECONDS);
  }

  private JsonObject bestSearchResult(JsonArray results, SkyBlockItem item) {
    java.util.Set<String> candidateIds = candidates(item);
    String expectedName = ItemNameKey.of(item.displayName());
    JsonObject best = null;
    double bestScore = 0;
    // An ID hit or an exact name-key match returns at once. Otherwise the highest-scoring result
    // is kept, and because the comparison is strict, ties go to the earlier result.
    for (var element : results) {
      if (!element.isJsonObject()) continue;
      JsonObject candidate = element.getAsJsonObject();
      com.google.gson.JsonElement idElement = candidate.get("id");
      if (idElement == null || idElement.isJsonNull()) continue;
      String candidateId = idElement.getAsString();
      String normalizedId = normalizeCandidate(candidateId);
      if (candidateIds.contains(normalizedId)) return candidate;
      com.google.gson.JsonElement nameElement = candidate.get("name");
      String candidateName = nameElement == null || nameElement.isJsonNull()
          ? ""
          : nameElement.getAsString();
      String normalizedName = ItemNameKey.of(candidateName);
      if (normalizedName.equals(expectedName)) return candidate;
      double score = similarity(expectedName, normalizedName);
      if (score > bestScore) {
        bestScore = score;
        best = candidate;
      }
    }
    // Fuzzy matches need a score of 0.82 or more, so a substring match (0.84) passes. Token
    // overlap needs a high share: 3 shared tokens out of 3 and 4 gives 6/7 ≈ 0.857, but 2 of 3 and
    // 3 gives 4/6 ≈ 0.667.
    return bestScore >= 0.82 ? best : null;
  }

  private double similarity(String expected, String candidate) {
    if (expected.isBlank() || candidate.isBlank()) return 0;
    if (expected.equals(candidate)) return 1;
    String expectedCompact = expected.replace(" ", "");
    String candidateCompact = candidate.replace(" ", "");
    // Spaces are removed before the containment test, so "ender dragon" and "enderdragon egg"
    // score 0.84.
    if (expectedCompact.contains(candidateCompact) || candidateCompact.contains(expectedCompact)) {
      return 0.84;
    }
    java.util.Set<String> expectedTokens = new java.util.HashSet<>(
        List.of(expected.split(" ")));
    java.util.Set<String> candidateTokens = new java.util.HashSet<>(
        List.of(candidate.split(" ")));
    expectedTokens.remove("");
    candidateTokens.remove("");
    java.util.Set<String> intersection = new java.util.HashSet<>(expectedTokens);
    intersection.retainAll(candidateTokens);
    // Dice coefficient over space-separated tokens; for example, "golden tooth" against "golden
    // claw" gives 2×1/4 = 0.5.
    return 2.0 * intersection.size()
        / Math.max(1, expectedTokens.size() + candidateTokens.size());
  }

  /**
   * Widens the exact-ID set with forms derived from the display name, used only to recognise
   * search results.
   */
  private java.util.Set<String> candidates(SkyBlockItem item) {
    java.util.Set<String> candidates = exactIdCandidates(item);
    addCandidate(candidates, item.displayName());
    addRuneAlias(candidates, item.displayName());
    addCandidate(candidates, singularizeCommonPlural(item.displayName()));
    return candidates;
  }

  java.util.Set<String> exactIdCandidates(SkyBlockItem item) {
    java.util.Set<String> candidates = new java.util.LinkedHashSet<>();
    if (item.id() != null) {
      // A pet ID such as ENDER_DRAGON;4 adds PET_ENDER_DRAGON first; the raw ID itself then
      // normalizes to ENDER_DRAGON_4.
      Matcher pet = Pattern.compile("^([A-Z0-9_]+);[0-5]$", Pattern.CASE_INSENSITIVE)
          .matcher(item.id().trim());
      if (pet.matches()) addCandidate(candidates, "PET_" + pet.group(1));
    }
    addCandidate(candidates, item.id());
    addRuneAlias(candidates, item.id());
    addCandidate(candidates, singularizeCommonPlural(item.id()));
    return candidates;
  }

  private void addCandidate(java.util.Set<String> candidates, String value) {
    String normalized = normalizeCandidate(value);
    if (!normalized.isBlank()) {
      candidates.add(normalized);
    }
  }

  private String normalizeCandidate(String value) {
    if (value == null || value.isBlank()) return "";
    // For example, "Enchanted Book (Sharpness)" becomes ENCHANTED_BOOK_SHARPNESS, and a trailing "
    // - Bazaar" is dropped before that.
    return value.toUpperCase(java.util.Locale.ROOT)
        .replaceAll("\\s+-\\s+BAZAAR$", "")
        .replaceAll("[()]", " ")
        .replaceAll("[^A-Z0-9]+", "_")
        .replaceAll("^_+|_+$", "");
  }

  private void addRuneAlias(java.util.Set<String> candidates, String value) {
    if (value == null || value.isBlank()) return;
    String id = value.toUpperCase(java.util.Locale.ROOT)
        .replaceAll("\\s+-\\s+BAZAAR$", "")
        .replaceAll("[()]", " ")
        .replaceAll("[^A-Z0-9]+", "_")
        .replaceAll("^_+|_+$", "");
    // For example, "Snow Rune" normalizes to SNOW_RUNE and adds RUNE_SNOW; values already starting
    // with RUNE_ are left alone.
    if (id.endsWith("_RUNE") && !id.startsWith("RUNE_")) {
      candidates.add("RUNE_" + id.substring(0, id.length() - "_RUNE".length()));
    }
  }

  private String cleanSearch(String value) {
    if (value == null) return "";
    // Only an uppercase Roman numeral that ends the string is removed, so "Protection IV" becomes
    // "Protection" after trimming. A few plural endings are then made singular, e.g. "Spirit
    // Talismans" becomes "Spirit Talisman".
    return value.replaceAll("[()]", " ")
        .replaceAll("[^\\p{Alnum}\\s]", " ")
        .replaceAll("\\b[IVXLCDM]+\\b$", "")
        .replaceAll("\\s+", " ")
        .trim()
        // Singularize common plural endings.
        .replaceAll("(?i)\\bWheels$", "Wheel")
        .replaceAll("(?i)\\bRunes$", "Rune")
        .replaceAll("(?i)\\bTalismans$", "Talisman")
        .replaceAll("(?i)\\bCatalysts$", "Catalyst");
  }

  private String singularizeCommonPlural(String value) {
    if (value == null) return null;
    // The \b before the plural word applies only after a non-word character such as a space. So
    // "Speed Runes" becomes "Speed Rune", but an underscore-joined value like SPEED_RUNES is
    // unchanged.
    return value.replaceAll("(?i)\\bWHEELS$", "WHEEL")
        .replaceAll("(?i)\\bWheels$", "Wheel")
        .replaceAll("(?i)\\bRUNES$", "RUNE")
        .replaceAll("(?i)\\bRunes$", "Rune")
        .replaceAll("(?i)\\bTALISMANS$", "TALISMAN")
        .replaceAll("(?i)\\bTalismans$", "Talisman")
        .replaceAll("(?i)\\bCATALYSTS$", "CATALYST")
        .replaceAll("(?i)\\bCatalysts$", "Catalyst");
  }

  private long rounded(com.google.gson.JsonElement element) {
    // Missing or JSON-null values count as 0, which callers treat as absent; fractions round half
    // up, so 10.5 becomes 11.
    return element == null || element.isJsonNull() ? 0L : Math.round(element.getAsDouble());
  }

  private long firstPositive(long... values) {
    // Returns 0 when no argument is positive, and parseCoflnet treats that as unknown.
    for (long value : values) if (value > 0L) return value;
    return 0L;
  }

  /**
   * A null products object marks an unknown snapshot, and source carries the label or HTTP status
   * reported in the estimate.
   */
  private record BazaarSnapshot(
      JsonObject products, String source, java.time.Instant fetchedAt) {
    private static BazaarSnapshot unknown(String source) {
      return new BazaarSnapshot(null, source, java.time.Instant.now());
    }

    private boolean isFresh() {
      // A snapshot stays fresh for five seconds after fetchedAt, whether it holds data or an
      // error.
      return fetchedAt.plusSeconds(5).isAfter(java.time.Instant.now());
    }
  }
}
