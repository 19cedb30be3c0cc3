/*
 * Resolves a dropped item's display name, or a SkyBlock item id, to a SkyBlockItem carrying the id
 * and whatever render metadata is known. Name lookups try these sources in order: a configured
 * per-name id override, the DropItemCatalog, the in-memory name cache, the bulk item list fetched
 * from the Hypixel SkyBlock items endpoint, and a Coflnet name search. When all of them miss, an
 * item is synthesized from the name. The bulk load is shared through one future, so concurrent
 * callers wait on the same request, and a failed load clears that future so the next lookup
 * retries. Apart from the fallbacks seeded in the constructor, both caches are concurrent maps
 * filled from HTTP callbacks running on the supplied executor.
 */
package dev.wellerex.dropvision.item;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.wellerex.dropvision.DropVision;
import dev.wellerex.dropvision.chat.TextNormalizer;
import dev.wellerex.dropvision.config.DropVisionConfig;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public final class ItemResolver {
    private static final URI SKYBLOCK_ITEMS = URI.create("https://api.hypixel.net/v2/resources/skyblock/items");

    private final HttpClient httpClient;
    private final Executor executor;
    private final DropVisionConfig config;

    /**
     * Keyed by ItemNameKey.of of a name. It holds the seeded fallbacks, names that are unique in
     * the bulk list, and Coflnet hits stored under both the queried name and the returned name.
     */
    private final Map<String, SkyBlockItem> normalizedNameCache = new ConcurrentHashMap<>();
    /**
     * Keyed by the id string exactly as the bulk list or a fallback gives it; bulk entries replace
     * fallbacks that have the same id.
     */
    private final Map<String, SkyBlockItem> itemsById = new ConcurrentHashMap<>();
    /**
     * Normalized names that were seen with two different ids; once a name is added here,
     * cacheUniqueMetadataName ignores it for the rest of this instance's life.
     */
    private final Set<String> ambiguousMetadataNames = ConcurrentHashMap.newKeySet();
    /**
     * Null until the first ensureLoaded call, and null again after a failed load; volatile so the
     * unlocked fast path in ensureLoaded sees the value written inside the lock.
     */
    private volatile CompletableFuture<Void> loadFuture;

    public ItemResolver(HttpClient httpClient, Executor executor, DropVisionConfig config) {
        this.httpClient = httpClient;
        this.executor = executor;
        this.config = config;
        // Seeding here makes the fallback items resolvable by name and by id before a bulk load
        // succeeds, or if it never does.
        this.seedFallbacks();
    }

    /**
     * Every branch completes with a present Optional; a name that no source recognizes gets a
     * synthesized item with bazaarItem false.
     */
    public CompletableFuture<Optional<SkyBlockItem>> resolve(String displayName) {
        String key = ItemNameKey.of(displayName);
        String override = overrideFor(displayName);
        if (override != null) {
            // An override wins over every other source, but it still waits for the bulk load so
            // that an id present in the list comes back with its render metadata; the display name
            // is used only when the id is unknown.
            return ensureLoaded().thenApply(ignored -> Optional.of(itemForId(override, cleanDisplayName(displayName))));
        }

        Optional<DropItemCatalog.Entry> catalogEntry = DropItemCatalog.find(displayName);
        // Catalog hits are answered before the name cache is consulted: immediately if the catalog
        // id is already in itemsById, otherwise after the load, falling back to the catalog's
        // canonical name.
        if (catalogEntry.isPresent()) {
            SkyBlockItem cachedCatalogItem = itemsById.get(catalogEntry.get().id());
            if (cachedCatalogItem != null) {
                return CompletableFuture.completedFuture(Optional.of(cachedCatalogItem));
            }
            return ensureLoaded().thenApply(ignored -> Optional.of(itemForId(catalogEntry.get().id(), catalogEntry.get().canonicalName())));
        }

        // Names cached by an earlier load or an earlier Coflnet hit are answered without waiting.
        SkyBlockItem cached = normalizedNameCache.get(key);
        if (cached != null) {
            return CompletableFuture.completedFuture(Optional.of(cached));
        }

        return ensureLoaded().thenCompose(ignored -> {
            // Checked again after the load because loadItems may have just added this name.
            SkyBlockItem metadataItem = normalizedNameCache.get(key);
            if (metadataItem != null) {
                return CompletableFuture.completedFuture(Optional.of(metadataItem));
            }
            // Reached only when the name is not overridden, not in the catalog and not a unique
            // bulk-list name. Misses are not cached, so the same unknown name queries Coflnet
            // again on its next lookup.
            return searchCoflnet(displayName).thenApply(found -> {
                if (found.isPresent()) {
                    return found;
                }
                // Synthesized fallback: the key with spaces turned into underscores becomes the id
                // (a key 'foo bar' gives id 'foo_bar'), and the cleaned display name becomes the
                // name.
                return Optional.of(new SkyBlockItem(key.replace(' ', '_'), cleanDisplayName(displayName), false));
            });
        });
    }

    /**
     * Starts the bulk load without waiting on it, so the first resolve is less likely to block on
     * the network.
     */
    public void warmUp() {
        ensureLoaded();
    }

    /**
     * Double-checked: the volatile read skips the lock once a load is in flight or finished, and
     * the second check inside the lock ensures only one request is sent when several threads race.
     */
    private CompletableFuture<Void> ensureLoaded() {
        CompletableFuture<Void> existing = loadFuture;
        if (existing != null) {
            return existing;
        }
        CompletableFuture<Void> loadFuture;
        synchronized (this) {
            if (this.loadFuture == null) {
                HttpRequest request = HttpRequest.newBuilder(SKYBLOCK_ITEMS)
                        .timeout(Duration.ofSeconds(8))
                        .header("Accept", "application/json")
                        .build();

                // The body is parsed on the supplied executor. On any failure (network error,
                // timeout, non-2xx status or bad JSON) the error is logged and the shared future
                // is cleared, so a later call starts a fresh request. The returned future still
                // completes normally with null, so waiting callers carry on with whatever is
                // already cached.
                this.loadFuture = httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                        .thenAcceptAsync(this::loadItems, executor)
                        .exceptionally(throwable -> {
                            DropVision.LOGGER.debug("Failed to load SkyBlock item metadata", throwable);
                            this.loadFuture = null;
                            return null;
                        });
            }
            // Read back inside the lock so that every caller gets the future stored by whichever
            // thread created it.
            loadFuture = this.loadFuture;
        }
        return loadFuture;
    }

    /**
     * Runs after each successful response. Throwing here fails the load future, which ensureLoaded
     * turns into a retryable miss. Elements that are not objects, or that lack either an id or a
     * name, are skipped.
     */
    private void loadItems(HttpResponse<String> response) {
        if (response.statusCode() < 200 || response.statusCode() >= 300) {
            throw new IllegalStateException("Hypixel item metadata HTTP " + response.statusCode());
        }
        JsonObject root = JsonParser.parseString(response.body()).getAsJsonObject();
        JsonArray items = root.getAsJsonArray("items");
        if (items == null) {
            throw new IllegalStateException("Missing items array");
        }
        for (JsonElement element : items) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject item = element.getAsJsonObject();
            String id = string(item, "id");
            String name = string(item, "name");
            String material = string(item, "material");
            Integer legacyDamage = integer(item, "durability");
            String skin = skin(item);
            Integer leatherColor = color(item);
            boolean glowing = bool(item, "glowing");
            String itemModel = string(item, "item_model");
            if (id != null && name != null) {
                // Built with bazaarItem and marketResolved false; each optional field stays null
                // when its JSON key is absent or malformed.
                SkyBlockItem skyBlockItem = new SkyBlockItem(id, name, false, material, legacyDamage, skin, leatherColor, glowing, itemModel, false);
                // put rather than putIfAbsent, so list entries replace seeded fallbacks that have
                // the same id.
                itemsById.put(id, skyBlockItem);
                cacheUniqueMetadataName(name, skyBlockItem);
            }
        }
    }

    // Names shared by several different ids are dropped from the name cache and not cached again.
    private void cacheUniqueMetadataName(String name, SkyBlockItem item) {
        // Example: ids A and B both have names that normalize to 'x'. A is cached first; B's
        // insert finds A, so 'x' is removed and marked ambiguous, and a later C named 'x' is
        // ignored. remove(key, value) only deletes the entry if it still maps to existing.
        String normalized = ItemNameKey.of(name);
        if (ambiguousMetadataNames.contains(normalized)) {
            return;
        }
        SkyBlockItem existing = normalizedNameCache.putIfAbsent(normalized, item);
        if (existing != null && !existing.id().equals(item.id())) {
            normalizedNameCache.remove(normalized, existing);
            ambiguousMetadataNames.add(normalized);
        }
    }

    /**
     * Any JSON primitive counts, so a numeric value comes back as its text; objects and arrays
     * give null.
     */
    private String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() || !element.isJsonPrimitive() ? null : element.getAsString();
    }

    /**
     * Returns null for an absent, null, non-primitive or non-numeric value, so one bad durability
     * never fails the whole load.
     */
    private Integer integer(JsonObject object, String key) {
        JsonElement element = object.get(key);
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return null;
        }
        try {
            return element.getAsInt();
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Accepts the skin either as a plain string or as an object with a value field; anything else
     * gives null.
     */
    private String skin(JsonObject item) {
        JsonElement skin = item.get("skin");
        if (skin == null || skin.isJsonNull()) {
            return null;
        }
        if (skin.isJsonPrimitive()) {
            return skin.getAsString();
        }
        return skin.isJsonObject() ? string(skin.getAsJsonObject(), "value") : null;
    }

    /**
     * Parses an 'r,g,b' string into a packed 0xRRGGBB int, so '255,128,0' gives
     * (255<<16)|(128<<8)|0 = 16744448. A wrong channel count, a non-integer channel or a channel
     * outside 0 to 255 gives null instead of throwing.
     */
    private Integer color(JsonObject item) {
        String color = string(item, "color");
        if (color == null || color.isBlank()) {
            return null;
        }
        String[] channels = color.split(",");
        if (channels.length != 3) {
            return null;
        }
        try {
            int red = Integer.parseInt(channels[0].trim());
            int green = Integer.parseInt(channels[1].trim());
            int blue = Integer.parseInt(channels[2].trim());
            if (red < 0 || red > 255 || green < 0 || green > 255 || blue < 0 || blue > 255) {
                return null;
            }
            return (red << 16) | (green << 8) | blue;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    private boolean bool(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // A missing or null value counts as false.
        return element != null && !element.isJsonNull() && element.getAsBoolean();
    }

    /**
     * Fallbacks for names that must resolve before the bulk list arrives or without it; the shard
     * entries are marked bazaar and given the prismarine_shard material so they can be rendered.
     */
    private void seedFallbacks() {
        addFallback("TARANTULA_TALISMAN", "Tarantula Talisman", false);
        addFallback("SHARD_PARAGON", "Paragon Shard", true, "prismarine_shard");
        addFallback("SHARD_PRIMORDIAL", "Primordial Shard", true, "prismarine_shard");
        addFallback("SHARD_REVENANT", "Revenant Shard", true, "prismarine_shard");
    }

    /**
     * Prefers an explicit id over the name. A null or blank id falls back to name resolution;
     * otherwise the id is trimmed and upper-cased, so ' shard_x ' looks up 'SHARD_X'.
     */
    public CompletableFuture<Optional<SkyBlockItem>> resolveById(String id, String displayName) {
        if (id == null || id.isBlank()) {
            return resolve(displayName);
        }
        String normalizedId = id.trim().toUpperCase(Locale.ROOT);
        SkyBlockItem cached = itemsById.get(normalizedId);
        if (cached != null) {
            return CompletableFuture.completedFuture(Optional.of(cached));
        }
        Optional<DropItemCatalog.Entry> catalogEntry = DropItemCatalog.findById(normalizedId);
        // The name matters only when the id is unknown, and the catalog's canonical name is
        // preferred over the cleaned display name.
        String fallbackName = catalogEntry.map(DropItemCatalog.Entry::canonicalName)
                .orElseGet(() -> cleanDisplayName(displayName));
        // Shard ids are answered at once as bazaar items, without waiting for the bulk load.
        if (normalizedId.startsWith("SHARD_")) {
            return CompletableFuture.completedFuture(Optional.of(new SkyBlockItem(normalizedId, fallbackName, true, "prismarine_shard")));
        }
        // Ids made of uppercase letters, digits and underscores followed by ';' and one digit from
        // 0 to 5, such as 'FOO;3', are answered at once without metadata. Because they carry no
        // material, SkyBlockItemStackFactory builds no stack for them.
        if (normalizedId.matches("[A-Z0-9_]+;[0-5]")) {
            return CompletableFuture.completedFuture(Optional.of(new SkyBlockItem(normalizedId, fallbackName, false)));
        }
        // Other ids wait for the load; an id still absent afterwards, including after a failed
        // load, gets a plain item with the fallback name.
        return ensureLoaded().thenApply(ignored -> Optional.of(itemsById.getOrDefault(normalizedId, new SkyBlockItem(normalizedId, fallbackName, false))));
    }

    private void addFallback(String id, String name, boolean bazaar) {
        addFallback(id, name, bazaar, null);
    }

    private void addFallback(String id, String name, boolean bazaar, String material) {
        SkyBlockItem item = new SkyBlockItem(id, name, bazaar, material);
        // Seeds both maps so the item can be found by its id and by its normalized name.
        itemsById.putIfAbsent(id, item);
        normalizedNameCache.put(ItemNameKey.of(name), item);
    }

    /**
     * Completes empty for a non-2xx status, an empty result list, no candidate reaching 0.82 in
     * bestExactMatch, a match without an id or name, or any exception, including a body that is
     * not a JSON array.
     */
    private CompletableFuture<Optional<SkyBlockItem>> searchCoflnet(String displayName) {
        String query = cleanDisplayName(displayName);
        // The cleaned name is URL-encoded into the path, and at most five results are requested.
        URI uri = URI.create("https://sky.coflnet.com/api/item/search/" +
                URLEncoder.encode(query, StandardCharsets.UTF_8) +
                "?expectedResults=5");
        HttpRequest request = HttpRequest.newBuilder(uri)
                .timeout(Duration.ofSeconds(8))
                .header("Accept", "application/json")
                .build();

        return httpClient.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .<Optional<SkyBlockItem>>thenApplyAsync(response -> {
                    if (response.statusCode() < 200 || response.statusCode() >= 300) {
                        return Optional.empty();
                    }
                    JsonArray results = JsonParser.parseString(response.body()).getAsJsonArray();
                    if (results.isEmpty()) {
                        return Optional.<SkyBlockItem>empty();
                    }
                    JsonObject result = bestExactMatch(results, query);
                    if (result == null) {
                        return Optional.empty();
                    }
                    String id = string(result, "id");
                    String name = string(result, "name");
                    if (id == null || name == null) {
                        return Optional.empty();
                    }
                    // Shard detection uses the case-insensitive id prefix, the same check as
                    // itemForId; every Coflnet hit is marked marketResolved.
                    boolean shard = id.toUpperCase(Locale.ROOT).startsWith("SHARD_");
                    SkyBlockItem item = new SkyBlockItem(id, name, shard, shard ? "prismarine_shard" : null, true);
                    // Cached under both the caller's raw name and the returned name, so either
                    // spelling hits the cache next time.
                    normalizedNameCache.put(ItemNameKey.of(displayName), item);
                    normalizedNameCache.put(ItemNameKey.of(name), item);
                    return Optional.of(item);
                }, executor)
                .exceptionally(throwable -> {
                    DropVision.LOGGER.debug("Coflnet item search failed for {}", displayName, throwable);
                    return Optional.empty();
                });
    }

    /**
     * Returns the first candidate whose name, or whose id with underscores read as spaces, has the
     * same key as the query. Otherwise it returns the highest-scoring candidate, with earlier
     * candidates winning ties, but only if that score reaches 0.82: a containment match (0.84)
     * passes, while a half-shared-word match (0.5) does not.
     */
    private JsonObject bestExactMatch(JsonArray results, String query) {
        String expected = ItemNameKey.of(query);
        JsonObject best = null;
        double bestScore = 0.0D;
        for (JsonElement element : results) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject candidate = element.getAsJsonObject();
            String name = string(candidate, "name");
            String id = string(candidate, "id");
            if (name != null && ItemNameKey.of(name).equals(expected) ||
                    id != null && ItemNameKey.of(id.replace('_', ' ')).equals(expected)) {
                return candidate;
            }
            // Each candidate is scored by the better of its name and its id.
            double score = Math.max(similarity(expected, name == null ? "" : ItemNameKey.of(name)),
                    similarity(expected, id == null ? "" : ItemNameKey.of(id.replace('_', ' '))));
            if (score > bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return bestScore >= 0.82D ? best : null;
    }

    /**
     * Scores two keys from 0 to 1. Equal keys score 1, and keys where one contains the other once
     * spaces are removed score 0.84; otherwise the score is 2 × shared words divided by total
     * words. Example: 'tarantula talisman' against 'tarantula' scores 0.84 by containment, while
     * 'wolf tooth' against 'golden tooth' gives 2*1/(2+2) = 0.5.
     */
    private double similarity(String expected, String candidate) {
        if (expected.isBlank() || candidate.isBlank()) {
            return 0.0D;
        }
        if (expected.equals(candidate)) {
            return 1.0D;
        }
        String expectedCompact = expected.replace(" ", "");
        String candidateCompact = candidate.replace(" ", "");
        if (expectedCompact.contains(candidateCompact) || candidateCompact.contains(expectedCompact)) {
            return 0.84D;
        }
        Set<String> expectedTokens = new HashSet<>(List.of(expected.split(" ")));
        Set<String> candidateTokens = new HashSet<>(List.of(candidate.split(" ")));
        // Dropping the empty string discards the tokens that doubled or edge spaces produce.
        expectedTokens.remove("");
        candidateTokens.remove("");
        Set<String> shared = new HashSet<>(expectedTokens);
        shared.retainAll(candidateTokens);
        // Math.max keeps the divisor at least 1.
        return (2.0D * shared.size()) / Math.max(1, expectedTokens.size() + candidateTokens.size());
    }

    /**
     * Scans config.priceItemOverrides in turn, comparing normalized keys, and returns the first
     * matching entry with a non-blank value, trimmed; null means there is no override.
     */
    private String overrideFor(String displayName) {
        String expected = ItemNameKey.of(displayName);
        for (Map.Entry<String, String> entry : config.priceItemOverrides.entrySet()) {
            if (ItemNameKey.of(entry.getKey()).equals(expected) && entry.getValue() != null && !entry.getValue().isBlank()) {
                return entry.getValue().trim();
            }
        }
        return null;
    }

    /**
     * Prefers the loaded entry so its metadata is kept. Otherwise a shard-prefixed id becomes a
     * bazaar item with the prismarine_shard material, and any other id becomes a bare non-bazaar
     * item.
     */
    private SkyBlockItem itemForId(String id, String fallbackName) {
        SkyBlockItem known = itemsById.get(id);
        if (known != null) {
            return known;
        }
        if (id != null && id.toUpperCase(Locale.ROOT).startsWith("SHARD_")) {
            return new SkyBlockItem(id, fallbackName, true, "prismarine_shard");
        }
        return new SkyBlockItem(id, fallbackName, false);
    }

    /**
     * Turns a chat display name into a search query. Parentheses and other non-alphanumeric
     * characters become spaces, a trailing word made only of the letters I, V, X, L, C, D and M is
     * dropped, and whitespace is collapsed; for example 'Revenant Catalysts IV' becomes 'Revenant
     * Catalysts' before singularizing.
     */
    private String cleanDisplayName(String displayName) {
        String cleaned = TextNormalizer.normalizeWhitespace(displayName)
                .replaceAll("[()]", " ")
                .replaceAll("[^\\p{Alnum}\\s]", " ")
                .replaceAll("\\b[IVXLCDM]+\\b$", "")
                .replaceAll("\\s+", " ")
                .trim();
        return singularizeCommonPlural(cleaned);
    }

    /**
     * Only these four word endings are singularized, case-insensitively and only at the end of the
     * name; the replacement is always capitalized, so 'runes' becomes 'Rune'.
     */
    private String singularizeCommonPlural(String name) {
        return name
                .replaceAll("(?i)\\bWheels$", "Wheel")
                .replaceAll("(?i)\\bRunes$", "Rune")
                .replaceAll("(?i)\\bTalismans$", "Talisman")
                .replaceAll("(?i)\\bCatalysts$", "Catalyst");
    }
}
