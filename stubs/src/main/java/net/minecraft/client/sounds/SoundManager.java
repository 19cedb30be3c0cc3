// Stand-in for Minecraft's SoundManager: hands sounds to its sound engine.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final SoundEngine soundEngine = new SoundEngine();

    public void play(SoundInstance sound) {
        soundEngine.play(sound);
    }

    /** The client calls this once a tick. */
    public void tick() {
        soundEngine.tick();
    }

    public void stop() {
        soundEngine.stopAll();
    }
}
