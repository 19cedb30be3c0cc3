/*
 * Maps slider indexes 0..82 to values and back on a piecewise scale. Steps are 100,000 up to 5
 * million, then 1 million up to 30 million, then 10 million up to 100 million. Out-of-range input
 * is clamped, and indexForValue rounds to the nearest step.
 */
package dev.wellerex.dropvision.config;

final class MinimumValueScale {
    static final long MAX_VALUE = 100_000_000L;
    static final int MAX_INDEX = 82;

    private MinimumValueScale() {
    }

    /**
     * Example: index 60 gives 5,000,000 + 10 × 1,000,000 = 15,000,000.
     */
    static long valueForIndex(int rawIndex) {
        int index = Math.max(0, Math.min(MAX_INDEX, rawIndex));
        if (index <= 50) return index * 100_000L;
        if (index <= 75) return 5_000_000L + (index - 50L) * 1_000_000L;
        return 30_000_000L + (index - 75L) * 10_000_000L;
    }

    static int indexForValue(long rawValue) {
        long value = Math.max(0L, Math.min(MAX_VALUE, rawValue));
        if (value <= 5_000_000L) return (int) Math.round(value / 100_000.0);
        if (value <= 30_000_000L) return 50 + (int) Math.round((value - 5_000_000L) / 1_000_000.0);
        return 75 + (int) Math.round((value - 30_000_000L) / 10_000_000.0);
    }
}
