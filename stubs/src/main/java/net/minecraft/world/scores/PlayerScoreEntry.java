// Stand-in for Minecraft's PlayerScoreEntry: one score holder's value and optional display text.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public record PlayerScoreEntry(String owner, int value, Component display) {
    /** Holders whose name starts with '#' are not shown. */
    public boolean isHidden() {
        return owner.startsWith("#");
    }

    public Component ownerName() {
        return Component.literal(owner);
    }
}
