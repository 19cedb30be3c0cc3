/*
 * Mixin hooks on the client packet listener that notify DropVisionClient after a slot packet, a
 * container content packet or a player inventory packet has been handled. Each hook injects at
 * TAIL, so it runs at the end of the vanilla handler body after the inventory has been updated. A
 * handler path that returns earlier skips the hook.
 */
package dev.wellerex.dropvision.client.mixin;

import dev.wellerex.dropvision.client.DropVisionClient;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundSetPlayerInventoryPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Notifies the client after each handled inventory update packet. */
@Mixin(ClientPacketListener.class)
abstract class ClientPacketListenerMixin {
    @Inject(method = "handleContainerSetSlot", at = @At("TAIL"))
    private void dropvision$recordSlotPacket(ClientboundContainerSetSlotPacket packet, CallbackInfo ci) {
        // The packet contents are ignored, and only the fact that an update happened is reported.
        DropVisionClient.recordInventoryPacket();
    }

    @Inject(method = "handleContainerContent", at = @At("TAIL"))
    private void dropvision$recordContentPacket(ClientboundContainerSetContentPacket packet, CallbackInfo ci) {
        DropVisionClient.recordInventoryPacket();
    }

    @Inject(method = "handleSetPlayerInventory", at = @At("TAIL"))
    private void dropvision$recordPlayerInventoryPacket(ClientboundSetPlayerInventoryPacket packet, CallbackInfo ci) {
        DropVisionClient.recordInventoryPacket();
    }
}
