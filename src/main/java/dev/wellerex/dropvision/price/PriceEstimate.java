/*
 * Immutable price result for one item: a chosen estimate plus the optional statistics behind it,
 * with its source, confidence and fetch time.
 */
package dev.wellerex.dropvision.price;

import java.time.Instant;
import java.util.OptionalLong;

public record PriceEstimate(
        long estimatedPrice,
        OptionalLong lowestBin,
        OptionalLong averagePrice,
        OptionalLong medianPrice,
        String priceSource,
        double confidence,
        int samplePeriodDays,
        Instant fetchedAt
) {
    public static PriceEstimate unknown(String source) {
        return new PriceEstimate(0L, OptionalLong.empty(), OptionalLong.empty(), OptionalLong.empty(), source, 0.0D, 0, Instant.now());
    }

    /**
     * A price counts as known only when positive; unknown() builds one at zero.
     */
    public boolean known() {
        return this.estimatedPrice > 0L;
    }
}
