package dev.wellerex.dropvision.drop;

/**
 * Distinguishes an item the local player can plausibly have dropped from a
 * ground item dropped or thrown by another player.
 */
public final class GroundItemOwnership {
    private static final double MAX_THROW_ORIGIN_HORIZONTAL_DISTANCE = 1.5;
    private static final double MAX_THROW_ORIGIN_VERTICAL_DISTANCE = 1.0;
    private static final double MIN_THROW_HORIZONTAL_SPEED = 0.08;
    private static final double MAX_THROW_HORIZONTAL_SPEED = 0.38;
    private static final double MIN_THROW_DIRECTION_DOT = 0.80;

    private GroundItemOwnership() {}

    /** True when another player is closer than the local player by the given margin. */
    public static boolean otherPlayerClearlyCloser(double localDistanceSquared,
                                                   double otherDistanceSquared,
                                                   double requiredMargin) {
        // Negative squared distances are treated as invalid, and the method returns false.
        if (localDistanceSquared < 0 || otherDistanceSquared < 0) return false;
        double margin = Math.max(0.0, requiredMargin);
        // Real distances are compared, not squares, so the margin is in blocks. Exact ties or gaps
        // within the margin return false from both methods.
        return Math.sqrt(otherDistanceSquared) + margin
                < Math.sqrt(localDistanceSquared);
    }

    /**
     * True only when the local player is closer by the given margin.
     */
    public static boolean localPlayerClearlyCloser(double localDistanceSquared,
                                                   double otherDistanceSquared,
                                                   double requiredMargin) {
        if (localDistanceSquared < 0 || otherDistanceSquared < 0) return false;
        // Negative margins are clamped to 0, so "clearly" never means "slightly farther".
        double margin = Math.max(0.0, requiredMargin);
        return Math.sqrt(localDistanceSquared) + margin
                < Math.sqrt(otherDistanceSquared);
    }

    /**
     * Recognizes a player-thrown item spawn: the item starts near the player's
     * eyes and moves horizontally, at a throw-like speed, in the direction the
     * player is facing.
     */
    public static boolean looksLikePlayerThrow(
            double itemX, double itemY, double itemZ,
            double velocityX, double velocityZ,
            double playerX, double playerEyeY, double playerZ,
            float playerYawDegrees)
    {
        double originDeltaX = itemX - playerX;
        double originDeltaZ = itemZ - playerZ;
        // The horizontal check compares squared distance to 1.5 squared (2.25) and avoids a square
        // root. Vertically the item is expected 0.30 below eye level, within 1.0 either way.
        if (originDeltaX * originDeltaX + originDeltaZ * originDeltaZ
                > MAX_THROW_ORIGIN_HORIZONTAL_DISTANCE
                        * MAX_THROW_ORIGIN_HORIZONTAL_DISTANCE
                || Math.abs(itemY - (playerEyeY - 0.30))
                        > MAX_THROW_ORIGIN_VERTICAL_DISTANCE) return false;

        double horizontalSpeed = Math.sqrt(velocityX * velocityX
                + velocityZ * velocityZ);
        // A speed of zero fails here, before the division below.
        if (horizontalSpeed < MIN_THROW_HORIZONTAL_SPEED
                || horizontalSpeed > MAX_THROW_HORIZONTAL_SPEED)
        {
            return false;
        }
        double yawRadians = Math.toRadians(playerYawDegrees);
        // This is the horizontal facing vector for Minecraft yaw. Yaw 0 faces +Z and gives (0, 1).
        double expectedX = -Math.sin(yawRadians);
        double expectedZ = Math.cos(yawRadians);
        // Dividing by speed gives the cosine of the angle between motion and facing. A value of
        // 0.80 allows about 37 degrees of deviation.
        double directionDot = (velocityX * expectedX
                + velocityZ * expectedZ) / horizontalSpeed;
        return directionDot >= MIN_THROW_DIRECTION_DOT;
    }
}
