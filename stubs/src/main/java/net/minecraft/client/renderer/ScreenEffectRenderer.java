// Stand-in for Minecraft's ScreenEffectRenderer: the 40-tick item activation animation, reported per frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.world.item.ItemStack;

public class ScreenEffectRenderer {
    private ItemStack itemActivationItem;
    private int itemActivationTicks;

    public void displayItemActivation(ItemStack stack) {
        itemActivationItem = stack;
        itemActivationTicks = 40;
    }

    public void tick() {
        if (itemActivationTicks > 0) {
            itemActivationTicks--;
            if (itemActivationTicks == 0) {
                itemActivationItem = null;
            }
        }
    }

    public void renderScreenEffect(boolean sleeping, float partialTick, SubmitNodeCollector collector) {
        PoseStack poseStack = new PoseStack();
        if (itemActivationItem != null && itemActivationTicks > 0) {
            renderItemActivationAnimation(poseStack, partialTick, collector);
        }
    }

    private void renderItemActivationAnimation(PoseStack poseStack, float partialTick, SubmitNodeCollector collector) {
        // Prints a log line where Minecraft draws the item animation, and the pose stack and
        // collector go unused.
        System.out.println(String.format(Locale.ROOT, "[reveal] %s tick=%d partialTick=%.2f",
                itemActivationItem.getHoverName().getString(), 40 - itemActivationTicks, partialTick));
    }
}
