/*
 * Couples the vanilla item activation overlay to ItemRevealController. Before each tick, the
 * controller sees the remaining activation ticks and can cancel the tick, which freezes that
 * countdown. During rendering, the partial tick handed to the activation animation is replaced
 * with the controller's value.
 */
package dev.wellerex.dropvision.client.mixin;

import dev.wellerex.dropvision.hud.ItemRevealController;

import net.minecraft.client.renderer.ScreenEffectRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets the item reveal hold the vanilla item activation timer and adjust the
 * partial tick passed to its animation.
 */
@Mixin(ScreenEffectRenderer.class)
abstract class ScreenEffectRendererMixin {
    @Shadow
    private int itemActivationTicks;

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void dropvision$holdItemReveal(CallbackInfo ci) {
        // Cancelling at HEAD skips the entire vanilla tick method, not only the countdown
        // decrement.
        if (ItemRevealController.shouldHold(itemActivationTicks)) {
            ci.cancel();
        }
    }

    @ModifyArg(
            method = "renderScreenEffect",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/ScreenEffectRenderer;renderItemActivationAnimation"
                            + "(Lcom/mojang/blaze3d/vertex/PoseStack;FLnet/minecraft/client/renderer/SubmitNodeCollector;)V"),
            index = 1)
    private float dropvision$animateHeldItem(float partialTick) {
        // Index 1 selects the float partial tick argument of renderItemActivationAnimation.
        return ItemRevealController.animateHeldPartialTick(partialTick);
    }
}
