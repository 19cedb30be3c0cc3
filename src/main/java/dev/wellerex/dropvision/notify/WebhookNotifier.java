/*
 * Posts a single JSON message describing a detected drop to the configured webhook when the drop's
 * known price reaches the configured minimum. notify checks the config and the estimate first,
 * then sends the request asynchronously through the shared HttpClient without waiting for it, so
 * the caller never sees the delivery result, which is only logged at debug level.
 */
package dev.wellerex.dropvision.notify;

import com.google.gson.JsonObject;

import dev.wellerex.dropvision.DropVision;
import dev.wellerex.dropvision.config.DropVisionConfig;
import dev.wellerex.dropvision.drop.DetectedDrop;
import dev.wellerex.dropvision.price.PriceEstimate;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

public final class WebhookNotifier {
    private final HttpClient httpClient;
    private final DropVisionConfig config;

    public WebhookNotifier(HttpClient httpClient, DropVisionConfig config) {
        this.httpClient = httpClient;
        this.config = config;
    }

    public void notify(DetectedDrop drop, PriceEstimate estimate) {
        if (!config.webhookEnabled || config.webhookUrl == null || config.webhookUrl.isBlank()) return;
        // Unknown prices are never sent, and the comparison is inclusive: with a minimum of
        // 1000000, an estimate of exactly 1000000 is posted while 999999 is dropped.
        if (!estimate.known() || estimate.estimatedPrice() < config.webhookMinimumValue) return;
        try {
            URI url = URI.create(config.webhookUrl.trim());
            // A URL without a scheme, such as a bare host name, has a null scheme and is dropped
            // here as well.
            if (!"https".equalsIgnoreCase(url.getScheme()) && !"http".equalsIgnoreCase(url.getScheme())) return;
            JsonObject payload = new JsonObject();
            // The context segment is appended only when it is non-blank, so the second line
            // otherwise ends at the price source.
            payload.addProperty("content", "**" + drop.rarity().displayName() + "** — " + drop.itemName()
                    + "\n" + estimate.estimatedPrice() + " coins · " + estimate.priceSource()
                    + (drop.context().isBlank() ? "" : " · " + drop.context()));
            HttpRequest request = HttpRequest.newBuilder(url).header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(payload.toString(), StandardCharsets.UTF_8)).build();
            httpClient.sendAsync(request, HttpResponse.BodyHandlers.discarding())
                    .thenAccept(response -> {
                        if (response.statusCode() < 200 || response.statusCode() >= 300) {
                            DropVision.LOGGER.debug("DropVision webhook returned HTTP {}", response.statusCode());
                        }
                    })
                    .exceptionally(throwable -> {
                        DropVision.LOGGER.debug("DropVision webhook failed", throwable);
                        // Returning null completes the chain normally, so a failed delivery does
                        // not leave an exceptionally completed future behind.
                        return null;
                    });
        } catch (IllegalArgumentException exception) {
            // URI.create throws this for a malformed URL, so a bad setting costs one debug line
            // for each qualifying drop instead of an exception reaching the caller.
            DropVision.LOGGER.debug("Invalid DropVision webhook URL");
        }
    }
}
