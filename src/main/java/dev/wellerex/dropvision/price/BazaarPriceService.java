/*
 * Looks up an item's price on the Hypixel Bazaar by fetching the full product listing on every
 * call and picking out one product. getPrice sends the request, and parse checks the status and
 * walks from products to quick_status. The product is chosen by findProduct, which tries the keys
 * that productCandidates and addCandidate derive from the item's id and display name. Any failure,
 * including a malformed body, ends as an unknown estimate rather than a failed future.
 */
package dev.wellerex.dropvision.price;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.wellerex.dropvision.item.SkyBlockItem;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.OptionalLong;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public final class BazaarPriceService implements PriceService {
    private static final URI BAZAAR = URI.create("https://api.hypixel.net/v2/skyblock/bazaar");
    private final HttpClient httpClient;

    public BazaarPriceService(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public CompletableFuture<PriceEstimate> getPrice(SkyBlockItem item) {
        HttpRequest request = HttpRequest.newBuilder(BAZAAR)
                .timeout(Duration.ofSeconds(8))
                .header("Accept", "application/json")
                .build();
        // Exceptions thrown inside parse, such as a body that is not a JSON object, are also
        // caught by exceptionally and become the plain "Hypixel Bazaar" unknown.
        return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> parse(item, response))
                .exceptionally(ignored -> PriceEstimate.unknown("Hypixel Bazaar"));
    }

    private PriceEstimate parse(SkyBlockItem item, HttpResponse<String> response) {
        if (response.statusCode() < 200 || response.statusCode() >= 300) {
            return PriceEstimate.unknown("Hypixel Bazaar HTTP " + response.statusCode());
        }
        JsonObject root = JsonParser.parseString(response.body()).getAsJsonObject();
        JsonObject products = root.getAsJsonObject("products");
        if (products == null) return PriceEstimate.unknown("Hypixel Bazaar");
        JsonObject product = findProduct(products, item);
        if (product == null) return PriceEstimate.unknown("Hypixel Bazaar");
        JsonObject quickStatus = product.getAsJsonObject("quick_status");
        if (quickStatus == null) return PriceEstimate.unknown("Hypixel Bazaar");
        long sellPrice = rounded(quickStatus.get("sellPrice"));
        long buyPrice = rounded(quickStatus.get("buyPrice"));
        // The buy price is preferred over the sell price; if both are missing or round to zero,
        // the estimate is 0.
        long estimate = buyPrice > 0L ? buyPrice : sellPrice;
        OptionalLong instantBuy = buyPrice > 0L ? OptionalLong.of(buyPrice) : OptionalLong.empty();
        OptionalLong instantSell = sellPrice > 0L ? OptionalLong.of(sellPrice) : OptionalLong.empty();
        return new PriceEstimate(estimate, instantBuy, instantBuy, instantSell, "Hypixel Bazaar", 0.85, 0, Instant.now());
    }

    private JsonObject findProduct(JsonObject products, SkyBlockItem item) {
        // Candidates are tried in insertion order, so a match on the item id wins over a match on
        // the display name.
        for (String candidate : productCandidates(item)) {
            if (products.has(candidate) && products.get(candidate).isJsonObject()) {
                return products.getAsJsonObject(candidate);
            }
        }
        return null;
    }

    private List<String> productCandidates(SkyBlockItem item) {
        // The LinkedHashSet drops duplicate keys but keeps their order; the two replace variants
        // usually normalize to a key that is already present.
        Set<String> candidates = new LinkedHashSet<>();
        addCandidate(candidates, item.id());
        addCandidate(candidates, item.displayName());
        if (item.displayName() != null) {
            addCandidate(candidates, item.displayName().replace(" - bazaar", ""));
            addCandidate(candidates, item.displayName().replace(" - Bazaar", ""));
        }
        return new ArrayList<>(candidates);
    }

    private void addCandidate(Set<String> candidates, String value) {
        if (value == null || value.isBlank()) return;
        // Upper case with underscores, as Bazaar product ids are keyed
        String normalized = value.toUpperCase(Locale.ROOT)
                .replaceAll("\\s+-\\s+BAZAAR$", "")
                .replaceAll("[^A-Z0-9]+", "_")
                .replaceAll("^_+|_+$", "");
        // Example: "Enchanted Diamond - Bazaar" becomes "ENCHANTED DIAMOND - BAZAAR", loses the
        // suffix and ends as "ENCHANTED_DIAMOND". Each run of other characters collapses to one
        // underscore, and underscores at the ends are trimmed. A value made only of symbols, such
        // as "!!", normalizes to empty and is not added.
        if (!normalized.isBlank()) candidates.add(normalized);
    }

    private long rounded(JsonElement element) {
        // Missing or JSON-null fields count as 0, and halves round up, so 4.5 becomes 5.
        return element == null || element.isJsonNull() ? 0L : Math.round(element.getAsDouble());
    }
}
