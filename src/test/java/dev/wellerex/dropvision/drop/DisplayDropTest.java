/*
 * Checks DisplayDrop. Repeated price lookups for one shown drop are merged into a saturating
 * total, and quantities from grouped drops are summed with each counted as at least one.
 */
package dev.wellerex.dropvision.drop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.wellerex.dropvision.price.PriceEstimate;

import java.time.Instant;
import java.util.OptionalLong;

import org.junit.jupiter.api.Test;

class DisplayDropTest {
    private static DetectedDrop drop(int quantity) {
        return new DetectedDrop(DropRarity.RARE_DROP, "Foo", "Foo", quantity, "");
    }

    private static PriceEstimate price(long coins, OptionalLong lowestBin, double confidence) {
        return new PriceEstimate(coins, lowestBin, OptionalLong.empty(), OptionalLong.empty(), "test",
                confidence, 7, Instant.EPOCH);
    }

    @Test
    void coalescedPricesAddUpAndUnknownNeverReplacesKnown() {
        DisplayDrop display = new DisplayDrop(drop(1));
        assertFalse(display.priceLookupComplete());
        // An unknown result marks the lookup complete but supplies no price.
        display.completePriceLookup(PriceEstimate.unknown("none"));
        assertTrue(display.priceLookupComplete());
        display.completePriceLookup(price(100, OptionalLong.empty(), 0.9));
        // 100 plus MAX_VALUE - 50 would overflow, so the total saturates at Long.MAX_VALUE. The
        // later unknown does not clear the total.
        display.completePriceLookup(price(Long.MAX_VALUE - 50, OptionalLong.of(7), 0.6));
        display.completePriceLookup(PriceEstimate.unknown("none"));

        PriceEstimate total = display.priceEstimate().orElseThrow();
        assertEquals(Long.MAX_VALUE, total.estimatedPrice(), "saturates");
        // The lowest BIN comes from the only price that had one, and averagePrice stays empty
        // because no price gave one. The confidence matches the less sure price, 0.6.
        assertEquals(OptionalLong.of(7), total.lowestBin());
        assertEquals(OptionalLong.empty(), total.averagePrice());
        assertEquals(0.6, total.confidence());
    }

    @Test
    void quantitiesCountAtLeastOneAndSaturate() {
        // Quantities 0 and -3 each count as 1, plus 5 gives 7. Adding Integer.MAX_VALUE saturates
        // rather than wrapping.
        DisplayDrop display = new DisplayDrop(drop(0));
        assertEquals(1, display.totalQuantity());
        display.coalesce(drop(-3));
        display.coalesce(drop(5));
        assertEquals(7, display.totalQuantity());
        display.coalesce(drop(Integer.MAX_VALUE));
        assertEquals(Integer.MAX_VALUE, display.totalQuantity());
    }
}
