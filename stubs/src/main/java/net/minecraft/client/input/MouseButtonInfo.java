// Stand-in for Minecraft's MouseButtonInfo: which mouse button and modifier keys.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
