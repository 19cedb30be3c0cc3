/*
 * Turns a lowestBin price and a list of recent prices into one PriceEstimate. estimate() first
 * drops null, non-positive and IQR outlier values, then takes the median and rounded mean of what
 * remains, then picks a figure by PriceMode. Each mode falls back to the other figures and finally
 * to zero. Confidence grows with the number of kept samples and with a present lowestBin.
 */
package dev.wellerex.dropvision.price;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.OptionalLong;

public final class SmartPriceEstimator {
    public PriceEstimate estimate(OptionalLong lowestBin, List<Long> recentPrices, PriceMode mode, int samplePeriodDays, String source) {
        List<Long> filtered = this.filterOutliers(recentPrices);
        OptionalLong median = this.median(filtered);
        OptionalLong average = this.average(filtered);
        long estimate = switch (mode) {
            case FIRST_AVAILABLE -> this.firstAvailable(lowestBin, median, average);
            case LOWEST_BIN -> lowestBin.orElse(median.orElse(0L));
            case AVERAGE -> average.orElse(lowestBin.orElse(0L));
            case MEDIAN -> median.orElse(lowestBin.orElse(0L));
            case SMART_ESTIMATE -> this.smart(lowestBin, median, average);
        };
        // Confidence is zero when no price was found; otherwise it is 0.35 plus 0.08 per kept
        // sample plus 0.2 with a lowestBin, capped at 1. Example: 5 samples and a lowestBin give
        // 0.35 + 0.40 + 0.2 = 0.95.
        double confidence = estimate <= 0L ? 0.0D : Math.min(1.0D, 0.35D + filtered.size() * 0.08D + (lowestBin.isPresent() ? 0.2D : 0.0D));
        return new PriceEstimate(estimate, lowestBin, average, median, source, confidence, samplePeriodDays, Instant.now());
    }

    public List<Long> filterOutliers(List<Long> values) {
        // Null and non-positive values are dropped and the rest sorted; with fewer than four left,
        // no outlier filtering is done.
        List<Long> positive = values.stream().filter(value -> value != null && value > 0L).sorted().toList();
        if (positive.size() < 4) {
            return positive;
        }
        long q1 = this.percentile(positive, 0.25D);
        long q3 = this.percentile(positive, 0.75D);
        long iqr = q3 - q1;
        // Fences lie 1.5 IQR beyond the quartiles, and the lower fence is at least 1. Example: 10,
        // 12, 14, 16, 100 give q1 12, q3 16 and fences 6 and 22, so 100 is dropped.
        long lower = Math.max(1L, q1 - Math.round(iqr * 1.5D));
        long upper = q3 + Math.round(iqr * 1.5D);
        List<Long> filtered = positive.stream().filter(value -> value >= lower && value <= upper).toList();
        // If the fences reject every value, the unfiltered sorted list is used instead.
        return filtered.isEmpty() ? positive : filtered;
    }

    private long smart(OptionalLong lowestBin, OptionalLong median, OptionalLong average) {
        if (median.isPresent()) {
            long historical = median.getAsLong();
            if (lowestBin.isPresent()) {
                long lbin = lowestBin.getAsLong();
                // A lowestBin under half the median is ignored in favour of the median; between
                // half and three quarters, the result leans two to one toward the median. Example:
                // median 900 and lowestBin 600 give round((1800 + 600) / 3) = 800.
                if (lbin > 0L && lbin < historical * 0.5D) {
                    return historical;
                }
                if (lbin > 0L && lbin < historical * 0.75D) {
                    return Math.round((historical * 2.0D + lbin) / 3.0D);
                }
            }
            return historical;
        }
        return average.orElse(lowestBin.orElse(0L));
    }

    private long firstAvailable(OptionalLong lowestBin, OptionalLong median, OptionalLong average) {
        return lowestBin.orElse(median.orElse(average.orElse(0L)));
    }

    private OptionalLong median(List<Long> sortedValues) {
        if (sortedValues.isEmpty()) {
            return OptionalLong.empty();
        }
        // The input is copied and sorted again, so an unsorted list still gives the right middle;
        // an even count averages the two middle values, rounded.
        List<Long> sorted = new ArrayList<>(sortedValues);
        Collections.sort(sorted);
        int middle = sorted.size() / 2;
        if (sorted.size() % 2 == 1) {
            return OptionalLong.of(sorted.get(middle));
        }
        return OptionalLong.of(Math.round((sorted.get(middle - 1) + sorted.get(middle)) / 2.0D));
    }

    private OptionalLong average(List<Long> values) {
        if (values.isEmpty()) {
            return OptionalLong.empty();
        }
        return OptionalLong.of(Math.round(values.stream().mapToLong(Long::longValue).average().orElse(0.0D)));
    }

    /**
     * Interpolates linearly between neighbouring ranks; the list must be sorted and non-empty.
     * Example: q1 of five values has index 1.0, so it is the second value exactly.
     */
    private long percentile(List<Long> sorted, double percentile) {
        double index = percentile * (sorted.size() - 1);
        int lower = (int)Math.floor(index);
        int upper = (int)Math.ceil(index);
        if (lower == upper) {
            return sorted.get(lower);
        }
        double fraction = index - lower;
        return Math.round(sorted.get(lower) * (1.0D - fraction) + sorted.get(upper) * fraction);
    }
}
