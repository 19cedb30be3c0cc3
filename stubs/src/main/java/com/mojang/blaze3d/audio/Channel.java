// Stand-in for Minecraft's audio Channel: one playback voice; play() reports what it would play.
package com.mojang.blaze3d.audio;

import java.util.Locale;

public class Channel {
    private final Library.Pool pool;
    private float volume = 1.0F;
    private float pitch = 1.0F;
    private SoundBuffer buffer;
    private State state = State.INITIAL;

    Channel(Library.Pool pool) {
        this.pool = pool;
    }

    Library.Pool pool() {
        return pool;
    }

    /** Positioning has no effect on what this stand-in reports. */
    public void setRelative(boolean relative) {
    }

    /**
     * Empty; Minecraft's turns off distance attenuation for its source.
     */
    public void disableAttenuation() {
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void attachStaticBuffer(SoundBuffer buffer) {
        this.buffer = buffer;
    }

    public void play() {
        if (buffer == null || buffer.size() < 0) {
            return;
        }
        state = State.PLAYING;
        System.out.println(String.format(Locale.ROOT, "[sound] buffer %d bytes %s volume=%.2f pitch=%.2f",
                buffer.size(), buffer.format(), volume, pitch));
    }

    public void stop() {
        if (state == State.PLAYING) {
            state = State.STOPPED;
        }
    }

    /**
     * Only stop() sets this here; Minecraft's is also true when a sound ends.
     */
    public boolean stopped() {
        return state == State.STOPPED;
    }

    private enum State {
        INITIAL,
        PLAYING,
        STOPPED
    }
}
