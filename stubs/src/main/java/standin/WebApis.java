// Stand-in for the web APIs DropVision calls (Hypixel item list and Bazaar, Coflnet item search and price) and a webhook receiver.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class WebApis implements AutoCloseable {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private final List<JsonObject> items = new ArrayList<>();
    private final HttpsServer https;
    private final HttpServer webhook;

    private WebApis(JsonArray data, HttpsServer https, HttpServer webhook) {
        data.forEach(item -> items.add(item.getAsJsonObject()));
        this.https = https;
        this.webhook = webhook;
    }

    /** Serves api.hypixel.net and sky.coflnet.com on 127.0.0.1:443 and the webhook receiver on standin.webhookPort. */
    public static WebApis start(Path keystore) {
        int webhookPort = Integer.getInteger("standin.webhookPort", 8788);
        try (InputStream data = WebApis.class.getResourceAsStream("webapi-data.json");
             InputStream store = Files.newInputStream(keystore)) {
            JsonArray items = JsonParser.parseReader(new InputStreamReader(data, UTF_8)).getAsJsonObject().getAsJsonArray("items");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(store, PASSWORD);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            HttpServer webhook;
            try {
                webhook = HttpServer.create(new InetSocketAddress("127.0.0.1", webhookPort), 0);
            } catch (IOException e) {
                https.stop(0);
                throw e;
            }
            WebApis apis = new WebApis(items, https, webhook);
            https.createContext("/", apis::answer);
            webhook.createContext("/", apis::receive);
            https.setExecutor(Executors.newVirtualThreadPerTaskExecutor());
            webhook.setExecutor(Executors.newVirtualThreadPerTaskExecutor());
            https.start();
            webhook.start();
            return apis;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("Cannot start the stand-in web APIs (port 443 needs root)", e);
        }
    }

    @Override
    public void close() {
        https.stop(0);
        webhook.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        String path = exchange.getRequestURI().getRawPath();
        JsonElement body = null;
        try {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (!"GET".equals(exchange.getRequestMethod())) {
                body = null;
            } else if (host.equals("api.hypixel.net") && path.equals("/v2/resources/skyblock/items")) {
                body = itemList();
            } else if (host.equals("api.hypixel.net") && path.equals("/v2/skyblock/bazaar")) {
                body = bazaar();
            } else if (host.equals("sky.coflnet.com") && path.startsWith("/api/item/search/")) {
                body = search(decode(path.substring("/api/item/search/".length())), Integer.parseInt(query.getOrDefault("expectedResults", "5")));
            } else if (host.equals("sky.coflnet.com") && path.startsWith("/api/item/price/")) {
                body = price(decode(path.substring("/api/item/price/".length())), query.get("Rarity"));
            }
        } catch (IllegalArgumentException e) {
            send(exchange, 400, error("Bad request: " + e.getMessage()));
            return;
        }
        send(exchange, body == null ? 404 : 200, body == null ? error("Not found: " + path) : body);
    }

    private JsonObject itemList() {
        JsonArray list = new JsonArray();
        for (JsonObject item : items) {
            if (item.has("itemsApi") && !item.get("itemsApi").getAsBoolean()) continue;
            JsonObject out = new JsonObject();
            // Only these seven fields are copied out, while Hypixel's item list also carries
            // further fields per item, such as category and npc_sell_price.
            for (String key : List.of("id", "name", "material", "durability", "color", "glowing", "tier")) {
                if (item.has(key)) out.add(key, item.get(key));
            }
            if (item.has("texture")) {
                String textures = "{\"textures\":{\"SKIN\":{\"url\":\"http://textures.minecraft.net/texture/" + item.get("texture").getAsString() + "\"}}}";
                JsonObject skin = new JsonObject();
                skin.addProperty("value", Base64.getEncoder().encodeToString(textures.getBytes(UTF_8)));
                out.add("skin", skin);
            }
            list.add(out);
        }
        JsonObject root = success();
        root.add("items", list);
        return root;
    }

    private JsonObject bazaar() {
        JsonObject products = new JsonObject();
        for (JsonObject item : items) {
            if (!item.has("bazaar")) continue;
            String id = item.get("id").getAsString();
            JsonArray prices = item.getAsJsonArray("bazaar");
            // quick_status carries only productId, buyPrice and sellPrice, and a product has no
            // sell_summary or buy_summary, while Hypixel's bazaar endpoint also sends volumes,
            // weekly movement and order counts and the order-book summaries.
            JsonObject quick = new JsonObject();
            quick.addProperty("productId", id);
            quick.add("buyPrice", prices.get(0));
            quick.add("sellPrice", prices.get(1));
            JsonObject product = new JsonObject();
            product.addProperty("product_id", id);
            product.add("quick_status", quick);
            products.add(id, product);
        }
        JsonObject root = success();
        root.add("products", products);
        return root;
    }

    /** Items ranked by how well their name matches: equal, starts with, contains, then the share of query words found. */
    private JsonArray search(String query, int limit) {
        String wanted = query.trim().toLowerCase(Locale.ROOT);
        JsonArray results = new JsonArray();
        items.stream().filter(item -> matchScore(item, wanted) > 0)
                .sorted(Comparator.comparingInt((JsonObject item) -> -matchScore(item, wanted))
                        .thenComparingInt(item -> name(item).length()).thenComparing(WebApis::name))
                .limit(Math.max(1, limit))
                .forEach(item -> {
                    // Each result carries only name and id, while Coflnet's search results carry
                    // more fields, such as type and iconUrl, and Coflnet ranks them in its own
                    // way.
                    JsonObject result = new JsonObject();
                    result.add("name", item.get("name"));
                    result.add("id", item.get("id"));
                    results.add(result);
                });
        return results;
    }

    private static int matchScore(JsonObject item, String wanted) {
        String name = name(item).toLowerCase(Locale.ROOT);
        if (wanted.isEmpty()) return 0;
        if (name.equals(wanted)) return 1000;
        if (name.startsWith(wanted)) return 500;
        if (name.contains(wanted)) return 300;
        String[] words = wanted.split("\\s+");
        return (int) (100 * Arrays.stream(words).filter(name::contains).count() / words.length);
    }

    private static String name(JsonObject item) {
        return item.get("name").getAsString();
    }

    /** Statistics over the item's auction sales (of one rarity if asked); null for an unknown id. */
    private JsonObject price(String id, String rarity) {
        JsonObject item = items.stream().filter(candidate -> candidate.get("id").getAsString().equals(id)).findFirst().orElse(null);
        if (item == null) return null;
        // The statistics here cover every sale listed for the item in webapi-data.json, while
        // Coflnet aggregates only recent sales.
        List<Long> sales = new ArrayList<>();
        JsonElement auctions = item.get("auctions");
        if (auctions != null && auctions.isJsonArray()) {
            String tier = item.has("tier") ? item.get("tier").getAsString() : "";
            if (rarity == null || rarity.equalsIgnoreCase(tier)) auctions.getAsJsonArray().forEach(sale -> sales.add(sale.getAsLong()));
        } else if (auctions != null) {
            auctions.getAsJsonObject().entrySet().stream()
                    .filter(entry -> rarity == null || entry.getKey().equalsIgnoreCase(rarity))
                    .forEach(entry -> entry.getValue().getAsJsonArray().forEach(sale -> sales.add(sale.getAsLong())));
        }
        sales.sort(null);
        int count = sales.size();
        TreeMap<Long, Integer> counts = new TreeMap<>();
        sales.forEach(sale -> counts.merge(sale, 1, Integer::sum));
        long mode = counts.entrySet().stream().max(Comparator.comparing((Map.Entry<Long, Integer> entry) -> entry.getValue())
                .thenComparing(entry -> -entry.getKey())).map(Map.Entry::getKey).orElse(0L);
        JsonObject stats = new JsonObject();
        stats.addProperty("median", count == 0 ? 0 : count % 2 == 1 ? sales.get(count / 2)
                : Math.round((sales.get(count / 2 - 1) + sales.get(count / 2)) / 2.0));
        stats.addProperty("mean", Math.round(sales.stream().mapToLong(Long::longValue).average().orElse(0)));
        stats.addProperty("mode", mode);
        stats.addProperty("volume", count);
        stats.addProperty("min", count == 0 ? 0 : sales.get(0));
        stats.addProperty("max", count == 0 ? 0 : sales.get(count - 1));
        return stats;
    }

    private void receive(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            System.out.println("[webhook] " + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            exchange.sendResponseHeaders(204, -1);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) query.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
        }
        return query;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, UTF_8);
    }

    private static JsonObject success() {
        JsonObject root = new JsonObject();
        root.addProperty("success", true);
        root.addProperty("lastUpdated", System.currentTimeMillis());
        return root;
    }

    private static JsonObject error(String cause) {
        JsonObject root = new JsonObject();
        root.addProperty("success", false);
        root.addProperty("cause", cause);
        return root;
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Standalone use: java -cp ... standin.WebApis <keystore.p12>; runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        WebApis apis = start(Path.of(args[0]));
        Runtime.getRuntime().addShutdownHook(new Thread(apis::close));
        System.err.println("Stand-in web APIs on https://127.0.0.1:443, webhook on http://127.0.0.1:"
                + Integer.getInteger("standin.webhookPort", 8788));
        Thread.currentThread().join();
    }
}
