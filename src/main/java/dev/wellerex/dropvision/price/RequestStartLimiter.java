/*
 * Hands out request start times spaced at least spacingMillis apart, so each caller can wait until
 * its own reserved slot.
 */
package dev.wellerex.dropvision.price;

final class RequestStartLimiter {
    private final long spacingMillis;
    private long nextStartMillis;

    RequestStartLimiter(long spacingMillis) {
        this.spacingMillis = Math.max(0L, spacingMillis);
    }

    /**
     * Example with spacing 500: reserve(1000, 0) returns 1000, then reserve(1100, 0) returns 1500
     * and moves the next free slot to 2000.
     */
    synchronized long reserve(long nowMillis, long minimumDelayMillis) {
        long earliest = saturatedAdd(nowMillis, Math.max(0L, minimumDelayMillis));
        long scheduled = Math.max(Math.max(0L, nowMillis), Math.max(this.nextStartMillis, earliest));
        this.nextStartMillis = saturatedAdd(scheduled, this.spacingMillis);
        return scheduled;
    }

    private long saturatedAdd(long value, long increment) {
        return increment > 0L && value > Long.MAX_VALUE - increment ? Long.MAX_VALUE : value + increment;
    }
}
