// Stand-in for Minecraft's DyedItemColor: the RGB dye of leather items.
package net.minecraft.world.item.component;

public record DyedItemColor(int rgb) {
}
