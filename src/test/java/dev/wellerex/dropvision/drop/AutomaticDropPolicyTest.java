/*
 * Checks the rules for automatic drops. Any one of four signals admits an inventory gain. A drop's
 * value counts only with a known price of confidence at least 0.70. Value is then checked against
 * a per-unit minimum that scales with quantity, and a total minimum that does not.
 */
package dev.wellerex.dropvision.drop;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.wellerex.dropvision.price.PriceEstimate;

import java.time.Instant;
import java.util.OptionalLong;

import org.junit.jupiter.api.Test;

class AutomaticDropPolicyTest {
    @Test
    void anyOneSignalAdmitsAnInventoryGain() {
        // With all four signals false the gain is refused; each signal on its own admits it.
        assertFalse(AutomaticDropPolicy.inventoryObservationAllowed(false, false, false, false));
        assertTrue(AutomaticDropPolicy.inventoryObservationAllowed(true, false, false, false));
        assertTrue(AutomaticDropPolicy.inventoryObservationAllowed(false, true, false, false));
        assertTrue(AutomaticDropPolicy.inventoryObservationAllowed(false, false, true, false));
        assertTrue(AutomaticDropPolicy.inventoryObservationAllowed(false, false, false, true));
    }

    @Test
    void onlyAKnownPriceOfConfidence070CanPass() {
        DetectedDrop drop = drop(1);
        // A null or unknown price never passes, even with both minimums at zero. Confidence 0.69
        // fails and 0.70 passes.
        assertFalse(AutomaticDropPolicy.valueVisible(drop, null, 0L, 0L));
        assertFalse(AutomaticDropPolicy.valueVisible(drop, PriceEstimate.unknown("none"), 0L, 0L));
        assertFalse(AutomaticDropPolicy.valueVisible(drop, price(10_000L, 0.69d), 0L, 0L));
        assertTrue(AutomaticDropPolicy.valueVisible(drop, price(10_000L, 0.70d), 0L, 0L));
    }

    @Test
    void unitMinimumScalesWithQuantityAndTotalMinimumDoesNot() {
        // Five items with a unit minimum of 1,000 need 5,000 in total, and 4,999 fails. A total
        // minimum of 5,000 asks the same 5,000 whatever the quantity.
        assertTrue(AutomaticDropPolicy.valueVisible(drop(5), price(5_000L, 0.9d), 1_000L, 0L));
        assertFalse(AutomaticDropPolicy.valueVisible(drop(5), price(4_999L, 0.9d), 1_000L, 0L));
        assertTrue(AutomaticDropPolicy.valueVisible(drop(5), price(5_000L, 0.9d), 0L, 5_000L));
        assertFalse(AutomaticDropPolicy.valueVisible(drop(5), price(4_999L, 0.9d), 0L, 5_000L));
        // A quantity below one counts as one.
        assertTrue(AutomaticDropPolicy.valueVisible(drop(0), price(1_000L, 0.9d), 1_000L, 0L));
        // An overflowing requirement saturates instead of wrapping to a negative number.
        long half = Long.MAX_VALUE / 2 + 1;
        // half is 2^62, so twice it would wrap to Long.MIN_VALUE. Saturated, the requirement is
        // Long.MAX_VALUE, so MAX_VALUE - 1 fails and MAX_VALUE passes.
        assertFalse(AutomaticDropPolicy.valueVisible(drop(2), price(Long.MAX_VALUE - 1, 0.9d), half, 0L));
        assertTrue(AutomaticDropPolicy.valueVisible(drop(2), price(Long.MAX_VALUE, 0.9d), half, 0L));
    }

    private static DetectedDrop drop(int quantity) {
        return new DetectedDrop(DropRarity.RARE_DROP, "Hyperion", "Hyperion", quantity, "test");
    }

    /**
     * A fixed instant at the epoch keeps the estimate free of the wall clock.
     */
    private static PriceEstimate price(long coins, double confidence) {
        return new PriceEstimate(coins, OptionalLong.empty(), OptionalLong.empty(), OptionalLong.empty(),
                "test", confidence, 7, Instant.EPOCH);
    }
}
