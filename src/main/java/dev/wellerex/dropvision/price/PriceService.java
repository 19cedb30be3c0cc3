/*
 * Asynchronous lookup that completes with a PriceEstimate for a given SkyBlock item.
 */
package dev.wellerex.dropvision.price;

import dev.wellerex.dropvision.item.SkyBlockItem;

import java.util.concurrent.CompletableFuture;

public interface PriceService {
    CompletableFuture<PriceEstimate> getPrice(SkyBlockItem item);
}
