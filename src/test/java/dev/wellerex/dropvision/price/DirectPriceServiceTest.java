/*
 * Checks how DirectPriceService prices an item: the bazaar quick status first, then auction
 * statistics by exact id, then by name search, with the bazaar and auction stages each switchable
 * in the config. FakeHttpClient answers full URLs from bodies and records every request, so the
 * tests check which paths were asked for as well as the price, the source label and the
 * confidence.
 */
package dev.wellerex.dropvision.price;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import dev.wellerex.dropvision.FakeHttpClient;
import dev.wellerex.dropvision.config.DropVisionConfig;
import dev.wellerex.dropvision.item.SkyBlockItem;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DirectPriceServiceTest {
    private static final String BAZAAR = "https://api.hypixel.net/v2/skyblock/bazaar";
    private static final String PRICE = "https://sky.coflnet.com/api/item/price/";
    private final FakeHttpClient http = new FakeHttpClient();
    private final DropVisionConfig config = new DropVisionConfig();
    private final DirectPriceService service = new DirectPriceService(http, config);

    private PriceEstimate price(String id, String name) throws Exception {
        // getPrice is asynchronous, and the 15 second timeout stops a hung future from stalling
        // the run.
        return service.getPrice(new SkyBlockItem(id, name, false)).get(15, TimeUnit.SECONDS);
    }

    @Test
    void bazaarPriceWinsAndAuctionsFillOnlyWhatItLacks() throws Exception {
        // FOO's buy price of 0.4 rounds to 0, so the sell price of 120.6 is used instead and
        // rounds to 121.
        http.bodies.put(BAZAAR, "{\"products\":{\"FOO\":{\"quick_status\":{\"buyPrice\":0.4,\"sellPrice\":120.6}}}}");
        http.bodies.put(PRICE + "FOO", "{\"median\":300}");
        http.bodies.put(PRICE + "BAR", "{\"median\":5000,\"mean\":5200,\"mode\":4900,\"min\":4800}");

        PriceEstimate foo = price("FOO", "Foo");
        assertEquals(121, foo.estimatedPrice(), "a buy price rounding to 0 falls back to the sell price");
        assertEquals("Hypixel Bazaar", foo.priceSource());
        assertEquals(0.9, foo.confidence());
        // Only the bazaar was requested: a bazaar price stops the lookup before the auction price
        // URL for FOO.
        assertEquals(List.of("/v2/skyblock/bazaar"), http.paths());

        // BAR has no bazaar entry, so the median of its auction statistics is taken, with a lower
        // confidence.
        PriceEstimate bar = price("BAR", "Bar");
        assertEquals(5000, bar.estimatedPrice());
        assertEquals("Coflnet exact ID", bar.priceSource());
        assertEquals(0.75, bar.confidence());

        config.auctionPricingEnabled = false;
        int before = http.requests.size();
        // With auctions disabled and no bazaar entry the price is unknown, and the auction URL for
        // BAR is not requested.
        assertFalse(price("BAR", "Bar").known());
        assertFalse(http.paths().subList(before, http.requests.size()).contains("/api/item/price/BAR"));

        config.auctionPricingEnabled = true;
        config.bazaarPricingEnabled = false;
        // With the bazaar off, FOO falls back to its auction median of 300.
        assertEquals(300, price("FOO", "Foo").estimatedPrice());

        config.auctionPricingEnabled = false;
        assertEquals("All price sources disabled", price("FOO", "Foo").priceSource());
    }

    @Test
    void nameSearchThatOnlyResemblesTheItemGivesALowConfidencePrice() throws Exception {
        // The exact-id lookup for SEA_ORB finds no body, so the name search runs, and its single
        // result only resembles the name.
        http.bodies.put("https://sky.coflnet.com/api/item/search/Deep+Sea+Orb?expectedResults=5",
                "[{\"id\":\"DEEP_SEA_ORB_FRAGMENT\",\"name\":\"Deep Sea Orb Fragment\"}]");
        http.bodies.put(PRICE + "DEEP_SEA_ORB_FRAGMENT", "{\"median\":1000}");

        PriceEstimate estimate = price("SEA_ORB", "Deep Sea Orb");
        assertEquals(1000, estimate.estimatedPrice());
        assertEquals("Coflnet fuzzy search", estimate.priceSource());
        // A search match gets 0.45, against 0.75 for an exact id.
        assertEquals(0.45, estimate.confidence());
    }

    @Test
    void auctionStatisticFollowsThePriceModeWithFallbacks() {
        // In AVERAGE mode the mean of 1300.6 rounds to 1301. LOWEST_BIN skips a min of 0 and falls
        // back to the median, but it uses a positive min such as 900.
        String stats = "{\"median\":1200,\"mean\":1300.6,\"mode\":1100,\"min\":0}";
        assertEquals(1200, service.parseCoflnet(stats, "Coflnet exact ID").estimatedPrice());
        config.priceMode = PriceMode.AVERAGE;
        assertEquals(1301, service.parseCoflnet(stats, "Coflnet exact ID").estimatedPrice());
        config.priceMode = PriceMode.LOWEST_BIN;
        assertEquals(1200, service.parseCoflnet(stats, "Coflnet exact ID").estimatedPrice());
        assertEquals(900, service.parseCoflnet("{\"median\":1200,\"min\":900}", "x").estimatedPrice());
        // A median of 0 and a null mean give no usable value, so the estimate is unknown.
        assertFalse(service.parseCoflnet("{\"median\":0,\"mean\":null}", "x").known());
        assertEquals(0.45, service.parseCoflnet(stats, "Coflnet fuzzy search").confidence());
    }

    @Test
    void petIdsAreLookedUpAsPetsWithTheirTier() {
        SkyBlockItem pet = new SkyBlockItem("ENDER_DRAGON;4", "Ender Dragon", false);
        // An id of the form NAME;tier gives two candidates in this order: PET_NAME, then
        // NAME_tier.
        assertEquals(List.of("PET_ENDER_DRAGON", "ENDER_DRAGON_4"), List.copyOf(service.exactIdCandidates(pet)));
        // Only the PET_ candidate gets a Rarity query, and tier 4 maps to LEGENDARY.
        assertEquals(PRICE + "PET_ENDER_DRAGON?Rarity=LEGENDARY",
                service.coflnetPriceUri("PET_ENDER_DRAGON", pet).toString());
        assertEquals(PRICE + "ENDER_DRAGON_4", service.coflnetPriceUri("ENDER_DRAGON_4", pet).toString());
    }
}
