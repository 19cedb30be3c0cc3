// Stand-in for Minecraft's EquipmentSlot.
package net.minecraft.world.entity;

import java.util.Locale;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD, BODY, SADDLE;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Ignores case here; Minecraft matches the lowercase name exactly.
     */
    public static EquipmentSlot byName(String name) {
        for (EquipmentSlot slot : values()) {
            if (slot.getName().equalsIgnoreCase(name)) {
                return slot;
            }
        }
        throw new IllegalArgumentException("Invalid slot '" + name + "'");
    }
}
