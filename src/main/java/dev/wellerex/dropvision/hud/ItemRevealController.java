/*
 * The hold state is static and shared by every caller. begin arms a hold. The first shouldHold
 * call at HOLD_AT_TICKS starts the clock, later calls keep holding until the requested time has
 * passed, and then the hold disarms. animateHeldPartialTick only changes the value once a hold has
 * started and while it is still armed.
 */
package dev.wellerex.dropvision.hud;

/**
 * Holds the item reveal animation at {@link #HOLD_AT_TICKS} for a requested duration and
 * supplies a swaying partial tick while it is held.
 */
public final class ItemRevealController {
    public static final long VANILLA_ANIMATION_MILLIS = 2_000L;
    public static final int HOLD_AT_TICKS = 20;

    private static long requestedHoldMillis;
    /**
     * -1 marks a hold that is armed but has not reached its target tick yet.
     */
    private static long holdStartedAtMillis = -1L;
    private static boolean armed;

    private ItemRevealController() {
    }

    public static void begin(long holdMillis) {
        // Negative durations clamp to 0, and a zero duration leaves the controller unarmed, so
        // nothing is held.
        requestedHoldMillis = Math.max(0L, holdMillis);
        holdStartedAtMillis = -1L;
        armed = requestedHoldMillis > 0L;
    }

    public static boolean shouldHold(int activationTicks) {
        return shouldHold(activationTicks, System.currentTimeMillis());
    }

    public static float animateHeldPartialTick(float partialTick) {
        return animateHeldPartialTick(partialTick, System.currentTimeMillis());
    }

    static float animateHeldPartialTick(float partialTick, long nowMillis) {
        if (!armed || holdStartedAtMillis < 0L || requestedHoldMillis <= 0L) {
            return partialTick;
        }

        // Example: a 3,000 ms hold gives 2 swings, and at 375 ms the fraction is 0.125, the
        // envelope is about 0.383 and the inner sine is 1, so the result is about 1.325; results
        // stay between 0.15 and 1.85 and begin and end at 1.0.
        double fraction = Math.clamp((double) (nowMillis - holdStartedAtMillis) / requestedHoldMillis, 0.0, 1.0);
        double swings = Math.max(1L, Math.round(requestedHoldMillis / 1_500.0));
        double envelope = Math.sin(Math.PI * fraction);
        double oscillation = 0.85 * envelope * Math.sin(Math.PI * 2.0 * swings * fraction);
        return (float) (1.0 + oscillation);
    }

    static boolean shouldHold(int activationTicks, long nowMillis) {
        if (!armed || activationTicks != HOLD_AT_TICKS) return false;
        // The first call that matches the target tick starts the timer, so the hold is measured
        // from that point rather than from begin.
        if (holdStartedAtMillis < 0L) holdStartedAtMillis = nowMillis;
        if (nowMillis - holdStartedAtMillis < requestedHoldMillis) return true;

        // Do not hold a second time if the client revisits the same transition value.
        armed = false;
        return false;
    }

    static void reset() {
        requestedHoldMillis = 0L;
        holdStartedAtMillis = -1L;
        armed = false;
    }
}
