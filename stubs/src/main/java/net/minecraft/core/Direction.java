// Stand-in for Minecraft's Direction: the six block faces.
package net.minecraft.core;

import java.util.Locale;

/**
 * byName ignores case here; Minecraft's matches exactly.
 */
public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static Direction byName(String name) {
        for (Direction direction : values()) {
            if (direction.getName().equalsIgnoreCase(name)) {
                return direction;
            }
        }
        return null;
    }
}
