/*
 * Checks when WebhookNotifier posts a drop and what it sends, with FakeHttpClient capturing the
 * requests instead of sending them. A post needs the webhook enabled, a usable http URL, a known
 * price and a value at or above the minimum. The body is a JSON object whose content field holds
 * the rarity in bold, the item name, the coins, the price source and any context.
 */
package dev.wellerex.dropvision.notify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import dev.wellerex.dropvision.FakeHttpClient;
import dev.wellerex.dropvision.config.DropVisionConfig;
import dev.wellerex.dropvision.drop.DetectedDrop;
import dev.wellerex.dropvision.drop.DropRarity;
import dev.wellerex.dropvision.price.PriceEstimate;

import java.net.http.HttpRequest;
import java.time.Instant;
import java.util.OptionalLong;

import org.junit.jupiter.api.Test;

class WebhookNotifierTest {
    private final FakeHttpClient http = new FakeHttpClient();
    private final DropVisionConfig config = new DropVisionConfig();
    private final WebhookNotifier notifier = new WebhookNotifier(http, config);
    private final DetectedDrop drop = new DetectedDrop(DropRarity.CRAZY_RARE_DROP, "Scorched Power Crystal", "chat");

    /**
     * Only the coins vary between calls; the source text, the 0.75 confidence and the empty
     * optional fields stay fixed.
     */
    private static PriceEstimate price(long coins) {
        return new PriceEstimate(coins, OptionalLong.empty(), OptionalLong.empty(), OptionalLong.empty(),
                "Coflnet exact ID", 0.75, 0, Instant.now());
    }

    private static String content(HttpRequest request) {
        return JsonParser.parseString(FakeHttpClient.body(request)).getAsJsonObject().get("content").getAsString();
    }

    @Test
    void postsADropWorthTheMinimumAsJsonContent() {
        config.webhookEnabled = true;
        // The spaces around the URL are trimmed before use, as the request URI shows.
        config.webhookUrl = " http://127.0.0.1:8788/x ";
        // The first drop carries a context, which is appended after the source; the second has
        // none, so its line ends at the source.
        notifier.notify(drop.withContext("⏣ Crimson Isle"), price(50_000_000));
        notifier.notify(drop, price(60_000_000));

        assertEquals(2, http.requests.size());
        HttpRequest first = http.requests.get(0);
        assertEquals("POST", first.method());
        assertEquals("http://127.0.0.1:8788/x", first.uri().toString());
        assertEquals("application/json", first.headers().firstValue("Content-Type").orElseThrow());
        // Coins are printed as the plain number with no digit grouping.
        assertEquals("**Crazy Rare Drop** — Scorched Power Crystal\n50000000 coins · Coflnet exact ID · ⏣ Crimson Isle",
                content(first));
        assertEquals("**Crazy Rare Drop** — Scorched Power Crystal\n60000000 coins · Coflnet exact ID",
                content(http.requests.get(1)));
    }

    @Test
    void sendsNothingBelowTheMinimumForUnknownPricesOrUnusableUrls() {
        config.webhookUrl = "http://127.0.0.1:8788/x";
        // The webhook is still disabled here, so nothing is sent however high the value.
        notifier.notify(drop, price(90_000_000));
        config.webhookEnabled = true;
        // The default minimum is met by 50,000,000 in the test above but not by one coin less.
        notifier.notify(drop, price(49_999_999));
        config.webhookMinimumValue = 0;
        // With the minimum at zero, an unknown price is still not sent.
        notifier.notify(drop, PriceEstimate.unknown("Coflnet"));
        // A blank URL, a non-http scheme, a missing scheme and a host with a space are each
        // rejected.
        for (String url : new String[] {"", "ftp://127.0.0.1/x", "127.0.0.1/x", "http://bad host/x"}) {
            config.webhookUrl = url;
            notifier.notify(drop, price(90_000_000));
        }
        // The failure message lists any paths that were sent.
        assertTrue(http.requests.isEmpty(), http.paths().toString());
    }
}
