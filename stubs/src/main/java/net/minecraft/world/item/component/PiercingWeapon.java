// Stand-in for Minecraft's PiercingWeapon component (spear-style attacks).
package net.minecraft.world.item.component;

public record PiercingWeapon(boolean dealsKnockback, boolean dismounts) {
}
