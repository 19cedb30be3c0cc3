/*
 * Accessor mixin that adds a getter for the sound engine's channelAccess field, so client code can
 * reach its channels without reflection.
 */
package dev.wellerex.dropvision.client.mixin;

import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the sound engine's channel access. */
@Mixin(SoundEngine.class)
public interface SoundEngineAccessor {
    @Accessor("channelAccess")
    ChannelAccess dropvision$getChannelAccess();
}
