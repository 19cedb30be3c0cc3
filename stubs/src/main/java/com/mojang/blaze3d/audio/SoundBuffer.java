// Stand-in for Minecraft's SoundBuffer: decoded PCM samples and their format, until discarded.
package com.mojang.blaze3d.audio;

import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

public class SoundBuffer {
    private ByteBuffer data;
    private final AudioFormat format;

    public SoundBuffer(ByteBuffer data, AudioFormat format) {
        this.data = data;
        this.format = format;
    }

    /** The byte count, or -1 once discarded. */
    synchronized int size() {
        return data == null ? -1 : data.remaining();
    }

    AudioFormat format() {
        return format;
    }

    public synchronized void discardAlBuffer() {
        data = null;
    }
}
