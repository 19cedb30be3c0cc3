/*
 * Plays the drop sound chosen in the config, either as a built-in game sound or as an imported OGG
 * file read from a fixed path. Built-in sounds go straight to the game's sound manager as UI
 * sounds. The imported OGG is decoded off the client thread into a static buffer. It is then
 * played on a channel obtained through the sound engine accessors, and a timer estimated from the
 * PCM length stops the channel and frees the buffer. A static check, kept apart from playback,
 * rejects OGG files that decode to no audio or to more than 32 MB of PCM.
 */
package dev.wellerex.dropvision.sound;

import com.mojang.blaze3d.audio.Channel;
import com.mojang.blaze3d.audio.Library;
import com.mojang.blaze3d.audio.SoundBuffer;

import dev.wellerex.dropvision.DropVision;
import dev.wellerex.dropvision.client.mixin.SoundEngineAccessor;
import dev.wellerex.dropvision.client.mixin.SoundManagerAccessor;
import dev.wellerex.dropvision.config.DropSound;
import dev.wellerex.dropvision.config.DropVisionConfig;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.JOrbisAudioStream;

public final class DropSoundPlayer {
    private final DropVisionConfig config;
    private final Path customSoundPath;

    public DropSoundPlayer(DropVisionConfig config, Path customSoundPath) {
        this.config = config;
        this.customSoundPath = customSoundPath;
    }

    /**
     * Gated by the config's sound toggle, unlike the preview, which plays regardless.
     */
    public void playDropSound() {
        if (config.playSound) playSelected();
    }

    public void previewSelected() {
        playSelected();
    }

    public boolean customSoundAvailable() {
        return Files.isRegularFile(customSoundPath);
    }

    private void playSelected() {
        // A null config value falls back to the level-up sound.
        DropSound selected = config.dropSound == null ? DropSound.LEVEL_UP : config.dropSound;
        if (selected.custom()) {
            playCustom();
        } else {
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(selected.soundEvent(), config.soundPitch, config.soundVolume));
        }
    }

    private void playCustom() {
        if (!customSoundAvailable()) {
            DropVision.LOGGER.warn("DropVision custom sound is selected but no imported OGG exists");
            return;
        }
        // Decoding runs on the common pool; any failure from decoding or playing is logged and
        // swallowed.
        CompletableFuture.supplyAsync(() -> decode(customSoundPath)).thenAccept(this::playDecoded).exceptionally(throwable -> {
            DropVision.LOGGER.warn("Could not play imported DropVision sound", throwable);
            return null;
        });
    }

    private DecodedSound decode(Path path) {
        try (InputStream input = Files.newInputStream(path); JOrbisAudioStream stream = new JOrbisAudioStream(input)) {
            ByteBuffer samples = stream.readAll();
            AudioFormat format = stream.getFormat();
            int byteCount = samples.remaining();
            return new DecodedSound(new SoundBuffer(samples, format), durationMillis(byteCount, format, config.soundPitch));
        } catch (IOException exception) {
            // Wrapped unchecked so it can leave the async supplier and reach the logging handler.
            throw new IllegalStateException("Invalid or unreadable OGG", exception);
        }
    }

    private void playDecoded(DecodedSound decoded) {
        Minecraft client = Minecraft.getInstance();
        // Channel creation must happen on the client thread, so the work is handed to it.
        client.execute(() -> {
            ChannelAccess channels = ((SoundEngineAccessor) ((SoundManagerAccessor) client.getSoundManager()).dropvision$getSoundEngine()).dropvision$getChannelAccess();
            channels.createHandle(Library.Pool.STATIC).thenAccept(handle -> {
                // No free static channel was given, so the buffer is released at once.
                if (handle == null) {
                    decoded.buffer().discardAlBuffer();
                    return;
                }
                handle.execute(channel -> {
                    // Relative, with no attenuation, so it plays at full configured volume
                    // wherever the listener stands.
                    channel.setRelative(true);
                    channel.disableAttenuation();
                    channel.setVolume(config.soundVolume);
                    channel.setPitch(config.soundPitch);
                    channel.attachStaticBuffer(decoded.buffer());
                    channel.play();
                });
                // Stop the channel once playback should be over, then release the buffer shortly after
                CompletableFuture.delayedExecutor(decoded.durationMillis() + 250L, TimeUnit.MILLISECONDS).execute(() -> {
                    handle.execute(Channel::stop);
                    // The buffer is discarded on the channel thread after the stop has had time to
                    // take effect.
                    CompletableFuture.delayedExecutor(250L, TimeUnit.MILLISECONDS).execute(() -> channels.executeOnChannels(__ -> decoded.buffer().discardAlBuffer()));
                });
            });
        });
    }

    /**
     * Example: 44100 Hz with 4-byte frames gives 176400 bytes per second, so 352800 bytes at pitch
     * 1 last 2000 ms and at pitch 2 last 1000 ms. Pitch below 0.5 counts as 0.5, the divisor is
     * kept at least 1, and the result never drops below 100 ms.
     */
    private long durationMillis(int bytes, AudioFormat format, float pitch) {
        double bytesPerSecond = Math.max(1, format.getFrameRate() * format.getFrameSize());
        return Math.max(100, Math.round(bytes * 1_000D / bytesPerSecond / Math.max(0.5F, pitch)));
    }

    public static void validateOgg(Path path) throws IOException {
        try (InputStream input = Files.newInputStream(path); JOrbisAudioStream stream = new JOrbisAudioStream(input)) {
            long decodedBytes = 0;
            while (true) {
                // Reads in 64 KiB chunks; an empty chunk marks the end of the stream.
                ByteBuffer chunk = stream.read(64 * 1024);
                if (!chunk.hasRemaining()) break;
                decodedBytes += chunk.remaining();
                // The limit is checked while reading, so an oversized file fails before it is
                // fully decoded.
                if (decodedBytes > 32 * 1024 * 1024) throw new IOException("The decoded sound is too long (32 MB PCM limit)");
            }
            if (decodedBytes == 0) throw new IOException("The OGG contains no playable audio");
        }
    }

    private record DecodedSound(SoundBuffer buffer, long durationMillis) { }
}
