/*
 * Drives ItemResolver against a scripted HttpClient and a direct executor, checking the order in
 * which a name is resolved: config override, built-in catalogue, downloaded item metadata, name
 * search, then a placeholder. FakeWeb records every requested path so tests can count network
 * calls. It answers only for path prefixes put into bodies and fails all others. The resolver,
 * client and config are new for each test, so a body or override added partway through a test
 * affects only the resolve calls after it.
 */
package dev.wellerex.dropvision.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.wellerex.dropvision.config.DropVisionConfig;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.ProxySelector;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import org.junit.jupiter.api.Test;

class ItemResolverTest {
    /**
     * Besides the unique FOO_GEM, the list holds two entries named Twin Relic, a bare number and
     * an entry with no id; the load still yields FOO_GEM with its material.
     */
    private static final String ITEMS = """
            {"items": [
              {"id": "FOO_GEM", "name": "Foo Gem", "material": "DIAMOND"},
              {"id": "TWIN_A", "name": "Twin Relic"}, {"id": "TWIN_B", "name": "Twin Relic"}, 7, {"name": "No Id"}
            ]}""";

    /** Answers by the start of the URL path; no answer is a network failure. */
    private static final class FakeWeb extends HttpClient {
        /**
         * Keys are path prefixes, and the first entry whose key starts the request path supplies
         * the body; between overlapping prefixes, HashMap order decides.
         */
        final Map<String, String> bodies = new HashMap<>();
        /**
         * Every request path in call order, including requests that then failed.
         */
        final List<String> asked = new ArrayList<>();

        @Override
        @SuppressWarnings("unchecked")
        public <T> CompletableFuture<HttpResponse<T>> sendAsync(HttpRequest request, HttpResponse.BodyHandler<T> handler) {
            String path = request.uri().getPath();
            asked.add(path);
            // The body is chosen when the request is sent, so a body added later does not change a
            // request already in flight.
            String body = bodies.entrySet().stream().filter(e -> path.startsWith(e.getKey()))
                    .map(Map.Entry::getValue).findFirst().orElse(null);
            // Completes later, as a real client does, on another thread.
            return CompletableFuture.supplyAsync(() -> {
                if (body == null) {
                    // The IOException is wrapped because the supplier cannot throw a checked
                    // exception; the returned future then completes exceptionally.
                    throw new RuntimeException(new IOException("offline"));
                }
                // A dynamic proxy implements HttpResponse: statusCode is 200, body is the matched
                // string whatever the body handler, and every other method returns null.
                return (HttpResponse<T>) Proxy.newProxyInstance(ItemResolverTest.class.getClassLoader(),
                        new Class<?>[] {HttpResponse.class},
                        (proxy, method, args) -> switch (method.getName()) {
                            case "statusCode" -> 200;
                            case "body" -> body;
                            default -> null;
                        });
            }, CompletableFuture.delayedExecutor(10, TimeUnit.MILLISECONDS));
        }

        @Override
        public <T> CompletableFuture<HttpResponse<T>> sendAsync(HttpRequest r, HttpResponse.BodyHandler<T> h,
                HttpResponse.PushPromiseHandler<T> p) {
            // The push-promise handler is ignored.
            return sendAsync(r, h);
        }

        /**
         * Any call to blocking send fails the test, since the resolver is expected to use
         * sendAsync.
         */
        @Override public <T> HttpResponse<T> send(HttpRequest r, HttpResponse.BodyHandler<T> h) { throw new AssertionError(); }
        @Override public Optional<CookieHandler> cookieHandler() { return Optional.empty(); }
        @Override public Optional<Duration> connectTimeout() { return Optional.empty(); }
        @Override public Redirect followRedirects() { return Redirect.NEVER; }
        @Override public Optional<ProxySelector> proxy() { return Optional.empty(); }
        @Override public SSLContext sslContext() { return null; }
        @Override public SSLParameters sslParameters() { return null; }
        @Override public Optional<Authenticator> authenticator() { return Optional.empty(); }
        @Override public Version version() { return Version.HTTP_1_1; }
        @Override public Optional<Executor> executor() { return Optional.empty(); }
    }

    private final FakeWeb web = new FakeWeb();
    private final DropVisionConfig config = new DropVisionConfig();
    /**
     * Runnable::run runs each task handed to the executor at once, on the thread that submits it.
     */
    private final ItemResolver resolver = new ItemResolver(web, Runnable::run, config);

    private SkyBlockItem resolve(String name) {
        // join waits out the delayed fake response, and orElseThrow fails the test if the resolver
        // gives nothing.
        return resolver.resolve(name).join().orElseThrow();
    }

    @Test
    void offlineNamesGoOverrideThenCatalogueThenPlaceholder() {
        // The formatting code and the doubled space are ignored when the catalogue is matched.
        assertEquals("SUMMONING_EYE", resolve("§5summoning  eye").id());
        assertEquals("Summoning Eye", resolve("summoning eye").displayName());
        // The override key matches the name whatever its case, as SUMMONING EYE below shows. Its
        // value is trimmed but keeps its case, and the display name is the text exactly as given.
        config.priceItemOverrides.put("Summoning Eye", " custom_Eye ");
        SkyBlockItem overridden = resolve("SUMMONING EYE");
        assertEquals("custom_Eye", overridden.id());
        assertEquals("SUMMONING EYE", overridden.displayName());

        // Offline and with no catalogue entry, the search fails and a placeholder comes back: its
        // id is the name upper-cased with underscores, its display name is Wolf Wheel, and it is
        // not market-resolved.
        SkyBlockItem placeholder = resolve("§6Wolf Wheels IV");
        assertEquals("WOLF_WHEELS_IV", placeholder.id());
        assertEquals("Wolf Wheel", placeholder.displayName());
        assertFalse(placeholder.marketResolved());
        resolve("Wolf Wheels IV");
        assertEquals(2, web.asked.stream().filter(p -> p.startsWith("/api/item/search/")).count(),
                "a placeholder is not cached, so the next drop searches again");
    }

    @Test
    void metadataIsRetriedAfterAFailedLoadAndAmbiguousNamesAreSearched() {
        // This first metadata load fails, and the later success shows that a failed load is not
        // kept.
        assertEquals(null, resolve("Foo Gem").material(), "a placeholder while offline");
        web.bodies.put("/v2/resources/skyblock/items", ITEMS);
        // Twin Relic names two metadata entries, so the resolver searches instead; the plus sign
        // is the form encoding of the space.
        web.bodies.put("/api/item/search/Twin+Relic", "[{\"id\": \"TWIN_B\", \"name\": \"Twin Relic\"}]");
        SkyBlockItem gem = resolve("foo gem");
        assertEquals("FOO_GEM", gem.id());
        assertEquals("DIAMOND", gem.material());

        SkyBlockItem twin = resolve("Twin Relic");
        assertEquals("TWIN_B", twin.id());
        assertTrue(twin.marketResolved());
    }

    @Test
    void searchTakesExactOrCloseMatchesOnly() {
        web.bodies.put("/api/item/search/Glimmer+Bead", """
                [{"id": "WITHER_GOGGLES", "name": "Wither Goggles"},
                 {"id": "GLIMMER_BEAD_SHARD", "name": "Glimmer Bead Shard"}]""");
        web.bodies.put("/api/item/search/Glimmer+Sword", "[{\"id\": \"GLIMMER_TOOTH\", \"name\": \"Glimmer Tooth\"}]");
        // The results hold an unrelated item and one whose name extends the query, and only the
        // second is taken.
        assertEquals("GLIMMER_BEAD_SHARD", resolve("Glimmer Bead").id());
        // Glimmer Tooth shares just one of the two words, so it is rejected and the id is built
        // from the name.
        assertEquals("GLIMMER_SWORD", resolve("Glimmer Sword").id(), "half the words is not a match");
    }

    @Test
    void idsAreNormalisedAndShardOrPetIdsNeedNoLoad() {
        // The id is trimmed and upper-cased. A shard id gets the bazaar flag and a fixed material
        // with no download, as the empty request list at the end shows.
        SkyBlockItem shard = resolver.resolveById(" shard_thunder ", "Thunder Shard").join().orElseThrow();
        assertEquals("SHARD_THUNDER", shard.id());
        assertTrue(shard.bazaarItem());
        assertEquals("prismarine_shard", shard.material());
        // A pet id of the form NAME;tier becomes tier name, type and Pet; the given display name x
        // is not used.
        assertEquals("Legendary Baby Yeti Pet", resolver.resolveById("baby_yeti;4", "x").join().orElseThrow().displayName());
        assertTrue(web.asked.isEmpty());
    }
}
