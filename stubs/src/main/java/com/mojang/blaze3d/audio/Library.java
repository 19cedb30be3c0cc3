// Stand-in for Minecraft's audio Library: the pools of playback channels (static buffers, streams).
package com.mojang.blaze3d.audio;

public class Library {
    private final int[] used = new int[Pool.values().length];

    public synchronized Channel acquireChannel(Pool pool) {
        if (used[pool.ordinal()] >= pool.limit) {
            return null;
        }
        used[pool.ordinal()]++;
        return new Channel(pool);
    }

    public synchronized void releaseChannel(Channel channel) {
        used[channel.pool().ordinal()]--;
    }

    public enum Pool {
        /**
         * Fixed here; Minecraft sizes both pools from the device's source count.
         */
        STATIC(247),
        STREAMING(8);

        private final int limit;

        Pool(int limit) {
            this.limit = limit;
        }
    }
}
