// Stand-in for Minecraft's SoundEngine: the device stand-in; it reports each sound it would play.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;
import com.mojang.blaze3d.audio.Library;

import java.util.Locale;
import java.util.concurrent.Executors;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundEngine {
    private final Library library = new Library();
    private final ChannelAccess channelAccess = new ChannelAccess(library, Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Sound engine");
        thread.setDaemon(true);
        return thread;
    }));

    public void play(SoundInstance sound) {
        // Pitch is clamped as the game does; volume is the sound's own volume.
        float volume = Math.max(0.0F, Math.min(1.0F, sound.getVolume()));
        float pitch = Math.max(0.5F, Math.min(2.0F, sound.getPitch()));
        System.out.println(String.format(Locale.ROOT, "[sound] %s volume=%.2f pitch=%.2f", sound.getIdentifier(), volume, pitch));
    }

    public void tick() {
        channelAccess.scheduleTick();
    }

    public void stopAll() {
        channelAccess.executeOnChannels(channels -> channels.forEach(Channel::stop));
    }
}
