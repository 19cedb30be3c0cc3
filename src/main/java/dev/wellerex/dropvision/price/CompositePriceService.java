/*
 * Chooses between a Bazaar price source and an auction price source. When Bazaar pricing is
 * enabled, a known Bazaar result is used as is, and only an unknown result triggers the auction
 * lookup. Otherwise only the auction service is asked.
 */
package dev.wellerex.dropvision.price;

import dev.wellerex.dropvision.config.DropVisionConfig;
import dev.wellerex.dropvision.item.SkyBlockItem;

import java.util.concurrent.CompletableFuture;

public final class CompositePriceService implements PriceService {
    private final DropVisionConfig config;
    private final PriceService bazaar;
    private final PriceService auction;

    public CompositePriceService(DropVisionConfig config, PriceService bazaar, PriceService auction) {
        this.config = config;
        this.bazaar = bazaar;
        this.auction = auction;
    }

    @Override
    public CompletableFuture<PriceEstimate> getPrice(SkyBlockItem item) {
        if (config.bazaarPricingEnabled) {
            // Because of thenCompose, the auction request is sent only after the Bazaar lookup has
            // finished.
            return bazaar.getPrice(item).thenCompose(estimate -> estimate.known()
                    ? CompletableFuture.completedFuture(estimate) : auction.getPrice(item));
        }
        return auction.getPrice(item);
    }
}
