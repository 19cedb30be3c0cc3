// Stand-in for Minecraft's ChannelAccess: hands out channels and runs work on them on the sound executor.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;
import com.mojang.blaze3d.audio.Library;

import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.stream.Stream;

public class ChannelAccess {
    private final Set<ChannelHandle> channels = ConcurrentHashMap.newKeySet();
    private final Library library;
    private final Executor executor;

    public ChannelAccess(Library library, Executor executor) {
        this.library = library;
        this.executor = executor;
    }

    /** Completes with null when the pool has no free channel. */
    public CompletableFuture<ChannelHandle> createHandle(Library.Pool pool) {
        return CompletableFuture.supplyAsync(() -> {
            Channel channel = library.acquireChannel(pool);
            if (channel == null) {
                return null;
            }
            ChannelHandle handle = new ChannelHandle(channel);
            channels.add(handle);
            return handle;
        }, executor);
    }

    public void executeOnChannels(Consumer<Stream<Channel>> action) {
        executor.execute(() -> action.accept(channels.stream().map(handle -> handle.channel).filter(Objects::nonNull)));
    }

    /** Releases the channels that have stopped; the sound engine calls it every tick. */
    public void scheduleTick() {
        executor.execute(() -> {
            // Only stopped channels are released here, whereas Minecraft also refills the buffers
            // of each streaming channel on this tick.
            for (ChannelHandle handle : channels) {
                if (handle.channel != null && handle.channel.stopped()) {
                    library.releaseChannel(handle.channel);
                    handle.channel = null;
                    channels.remove(handle);
                }
            }
        });
    }

    public class ChannelHandle {
        private Channel channel;

        ChannelHandle(Channel channel) {
            this.channel = channel;
        }

        public void execute(Consumer<Channel> action) {
            executor.execute(() -> {
                if (channel != null) {
                    action.accept(channel);
                }
            });
        }
    }
}
