/*
 * Estimates an auction item's price from several SkyCofl/Coflnet endpoints queried in parallel.
 * getPrice starts the lowest-BIN, history and aggregate fetches together and merges the history
 * and aggregate price lists. It then hands that list and the lowest BIN to the shared
 * SmartPriceEstimator, along with the configured mode and period. Each fetch turns a non-2xx
 * status, a parse error or a network failure into an empty result. collectPrices pulls numeric
 * fields by key name from whatever JSON shape an endpoint returns.
 */
package dev.wellerex.dropvision.price;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.wellerex.dropvision.DropVision;
import dev.wellerex.dropvision.config.DropVisionConfig;
import dev.wellerex.dropvision.item.SkyBlockItem;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalLong;
import java.util.concurrent.CompletableFuture;

public final class CoflPriceService implements PriceService {
    private final HttpClient httpClient;
    private final DropVisionConfig config;
    private final SmartPriceEstimator estimator;

    public CoflPriceService(HttpClient httpClient, DropVisionConfig config, SmartPriceEstimator estimator) {
        this.httpClient = httpClient;
        this.config = config;
        this.estimator = estimator;
    }

    @Override
    public CompletableFuture<PriceEstimate> getPrice(SkyBlockItem item) {
        // This returns an already completed future, so no request is made while auction pricing is
        // off.
        if (!config.auctionPricingEnabled) return CompletableFuture.completedFuture(PriceEstimate.unknown("Auction pricing disabled"));
        CompletableFuture<OptionalLong> lbin = fetchLowestBin(item);
        CompletableFuture<List<Long>> history = fetchHistory(item);
        CompletableFuture<List<Long>> aggregate = fetchAggregate(item);
        // All three requests are in flight before any result is awaited; thenCombine waits for
        // every one, and the merged list holds history prices before aggregate prices.
        return lbin.thenCombine(history.thenCombine(aggregate, (prices, aggregatePrices) -> {
            List<Long> merged = new ArrayList<>(prices);
            merged.addAll(aggregatePrices);
            return merged;
        }), (lbinValue, prices) -> estimator.estimate(lbinValue, prices,
                config.priceMode, config.historicalPeriodDays, "SkyCofl/Coflnet"))
                .exceptionally(throwable -> {
                    // Each fetch already recovers on its own, so what reaches this handler is an
                    // exception thrown while merging the lists or inside estimator.estimate.
                    DropVision.LOGGER.debug("Cofl price lookup failed for {}", item.id(), throwable);
                    return PriceEstimate.unknown("SkyCofl/Coflnet");
                });
    }

    private CompletableFuture<List<Long>> fetchAggregate(SkyBlockItem item) {
        URI uri = URI.create("https://sky.coflnet.com/api/item/price/" + encode(item.id()));
        HttpRequest request = HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(8)).header("Accept", "application/json").build();
        return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    if (response.statusCode() < 200 || response.statusCode() >= 300) return List.<Long>of();
                    List<Long> values = new ArrayList<>();
                    // Every object at any depth with a positive median, mean, avg or average
                    // number contributes each such value, so one response can add several entries.
                    collectPrices(JsonParser.parseString(response.body()), values, List.of("median", "mean", "avg", "average"));
                    return values;
                }).exceptionally(ignored -> List.of());
    }

    private CompletableFuture<OptionalLong> fetchLowestBin(SkyBlockItem item) {
        URI uri = URI.create("https://sky.coflnet.com/api/auctions/tag/" + encode(item.id()) + "/active/bin");
        HttpRequest request = HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(8)).header("Accept", "application/json").build();
        return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    if (response.statusCode() < 200 || response.statusCode() >= 300) return OptionalLong.empty();
                    List<Long> bins = new ArrayList<>();
                    collectPrices(JsonParser.parseString(response.body()), bins, List.of("startingBid", "price"));
                    // The minimum is taken over whatever filterOutliers keeps; if nothing is kept,
                    // min returns an empty OptionalLong.
                    List<Long> filtered = estimator.filterOutliers(bins);
                    return filtered.stream().mapToLong(Long::longValue).min();
                }).exceptionally(ignored -> OptionalLong.empty());
    }

    private CompletableFuture<List<Long>> fetchHistory(SkyBlockItem item) {
        URI recentUri = URI.create("https://sky.coflnet.com/api/auctions/tag/" + encode(item.id()) + "/recent/overview");
        URI soldUri = URI.create("https://sky.coflnet.com/api/auctions/tag/" + encode(item.id()) + "/sold");
        HttpRequest recentRequest = HttpRequest.newBuilder(recentUri).timeout(Duration.ofSeconds(8)).header("Accept", "application/json").build();
        HttpRequest soldRequest = HttpRequest.newBuilder(soldUri).timeout(Duration.ofSeconds(8)).header("Accept", "application/json").build();
        // Both history requests are sent before either is awaited, and each falls back to an empty
        // list on its own, so a failed sold lookup still leaves the recent prices.
        CompletableFuture<List<Long>> recent = httpClient.sendAsync(recentRequest, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    if (response.statusCode() < 200 || response.statusCode() >= 300) return List.<Long>of();
                    List<Long> values = new ArrayList<>();
                    collectPrices(JsonParser.parseString(response.body()), values, List.of("price"));
                    return values;
                }).exceptionally(ignored -> List.of());
        CompletableFuture<List<Long>> sold = httpClient.sendAsync(soldRequest, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> {
                    if (response.statusCode() < 200 || response.statusCode() >= 300) return List.<Long>of();
                    List<Long> values = new ArrayList<>();
                    collectPrices(JsonParser.parseString(response.body()), values, List.of("highestBidAmount", "startingBid", "price"));
                    return values;
                }).exceptionally(ignored -> List.of());
        // In the merged list, recent prices come first, followed by sold prices.
        return recent.thenCombine(sold, (recentPrices, soldPrices) -> {
            List<Long> merged = new ArrayList<>(recentPrices);
            merged.addAll(soldPrices);
            return merged;
        });
    }

    /**
     * Runs a depth-first search for one positive number. A bare number is returned directly. In an
     * object, the listed keys are checked in order before any nested value, and arrays are scanned
     * element by element. The first hit ends the search.
     */
    private OptionalLong findFirstLong(JsonElement element, String... keys) {
        if (element == null || element.isJsonNull()) return OptionalLong.empty();
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
            // A value that rounds to 0 or less, such as 0.4 or any negative number, counts as no
            // result, and the search moves on.
            long value = Math.round(element.getAsDouble());
            return value > 0L ? OptionalLong.of(value) : OptionalLong.empty();
        }
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            for (String key : keys) {
                JsonElement value = object.get(key);
                if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                    long price = Math.round(value.getAsDouble());
                    if (price > 0L) return OptionalLong.of(price);
                }
            }
            for (JsonElement value : object.asMap().values()) {
                OptionalLong nested = findFirstLong(value, keys);
                if (nested.isPresent()) return nested;
            }
        }
        if (element.isJsonArray()) {
            for (JsonElement value : element.getAsJsonArray()) {
                OptionalLong nested = findFirstLong(value, keys);
                if (nested.isPresent()) return nested;
            }
        }
        return OptionalLong.empty();
    }

    /**
     * Unlike findFirstLong, this gathers every match and ignores bare numbers that are not inside
     * an object. Example: [{"startingBid":100,"price":120}] with keys startingBid and price adds
     * both 100 and 120 from the one element.
     */
    private void collectPrices(JsonElement element, List<Long> values, List<String> keys) {
        if (element == null || element.isJsonNull()) return;
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (JsonElement child : array) collectPrices(child, values, keys);
            return;
        }
        if (!element.isJsonObject()) return;
        JsonObject object = element.getAsJsonObject();
        for (String key : keys) {
            JsonElement value = object.get(key);
            if (value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                long price = Math.round(value.getAsDouble());
                // Only positive rounded values are kept; 0.4 rounds to 0 and is dropped.
                if (price > 0L) values.add(price);
            }
        }
        // After the keyed fields, every nested object or array is searched as well, including one
        // stored under a matched key whose value is not a number.
        for (JsonElement child : object.asMap().values()) {
            if (child.isJsonObject() || child.isJsonArray()) collectPrices(child, values, keys);
        }
    }

    private String encode(String id) {
        // This uses form encoding, so a space in an id becomes "+" and other reserved characters
        // become percent escapes.
        return URLEncoder.encode(id, StandardCharsets.UTF_8);
    }
}
