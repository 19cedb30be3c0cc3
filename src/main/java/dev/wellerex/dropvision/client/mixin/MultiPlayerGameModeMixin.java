/*
 * Mixin hooks on the client game mode that report player actions at the start of each handled
 * method. Attacks, starting or continuing to break a block, item use and piercing attacks all
 * record world acquisition activity. Only the plain attack also passes its target to the slayer
 * tracker. Because the hooks inject at HEAD, the reports fire before vanilla runs, including for
 * actions that vanilla later rejects. None of the hooks cancel the call or change its result.
 */
package dev.wellerex.dropvision.client.mixin;

import dev.wellerex.dropvision.client.DropVisionClient;

import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.PiercingWeapon;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Records player attacks for Slayer tracking and player world interactions. */
@Mixin(MultiPlayerGameMode.class)
abstract class MultiPlayerGameModeMixin {
    @Inject(method = "attack", at = @At("HEAD"))
    private void dropvision$trackSlayerHit(Player player, Entity target, CallbackInfo ci) {
        // The target is forwarded before vanilla attack handling runs.
        DropVisionClient.slayerTracker().attacked(target);
        DropVisionClient.recordWorldAcquisitionActivity();
    }

    @Inject(method = "startDestroyBlock", at = @At("HEAD"))
    private void dropvision$trackStartedBlockAction(
            BlockPos position,
            Direction direction,
            CallbackInfoReturnable<Boolean> cir) {
        DropVisionClient.recordWorldAcquisitionActivity();
    }

    @Inject(method = "continueDestroyBlock", at = @At("HEAD"))
    private void dropvision$trackContinuedBlockAction(
            BlockPos position,
            Direction direction,
            CallbackInfoReturnable<Boolean> cir) {
        DropVisionClient.recordWorldAcquisitionActivity();
    }

    /**
     * Item use counts as world activity whatever the hand or outcome, and the returnable callback
     * is never set.
     */
    @Inject(method = "useItem", at = @At("HEAD"))
    private void dropvision$trackWorldItemUse(
            Player player,
            InteractionHand hand,
            CallbackInfoReturnable<InteractionResult> cir) {
        DropVisionClient.recordWorldAcquisitionActivity();
    }

    @Inject(method = "piercingAttack", at = @At("HEAD"))
    private void dropvision$trackPiercingAttack(PiercingWeapon weapon, CallbackInfo ci) {
        DropVisionClient.recordWorldAcquisitionActivity();
    }
}
