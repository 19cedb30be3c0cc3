// Stand-in for Minecraft's SimpleSoundInstance: a fixed sound, e.g. a UI sound heard at the listener.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final Identifier location;
    private final float volume;
    private final float pitch;
    private final boolean relative;

    public SimpleSoundInstance(Identifier location, float volume, float pitch, boolean relative) {
        this.location = location;
        this.volume = volume;
        this.pitch = pitch;
        this.relative = relative;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
        return forUI(sound, pitch, 0.25F);
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.location(), volume, pitch, true);
    }

    @Override
    public Identifier getIdentifier() {
        return location;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public float getPitch() {
        return pitch;
    }

    @Override
    public boolean isRelative() {
        return relative;
    }
}
