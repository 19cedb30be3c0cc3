// Stand-in for Minecraft's SoundInstance: one sound to play with its volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

public interface SoundInstance {
    Identifier getIdentifier();

    float getVolume();

    float getPitch();

    boolean isRelative();
}
