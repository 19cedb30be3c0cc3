/*
 * Accessor mixin that adds a getter for the sound manager's soundEngine field, and together with
 * SoundEngineAccessor it reaches the channel access.
 */
package dev.wellerex.dropvision.client.mixin;

import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.client.sounds.SoundManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the sound manager's sound engine. */
@Mixin(SoundManager.class)
public interface SoundManagerAccessor {
    @Accessor("soundEngine")
    SoundEngine dropvision$getSoundEngine();
}
