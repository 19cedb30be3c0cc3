// Stand-in for Minecraft's GameRenderer: owns the screen effects (item activation) the client ticks and renders.
package net.minecraft.client.renderer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.world.item.ItemStack;

public class GameRenderer {
    private final ScreenEffectRenderer screenEffectRenderer = new ScreenEffectRenderer();
    private final SubmitNodeCollector submitNodeCollector = new SubmitNodeCollector() {
    };

    public void displayItemActivation(ItemStack stack) {
        screenEffectRenderer.displayItemActivation(stack);
    }

    /** The client calls this once a tick. */
    public void tick() {
        screenEffectRenderer.tick();
    }

    /** The client calls this once a frame. */
    public void render(DeltaTracker deltaTracker, boolean advanceGameTime) {
        screenEffectRenderer.renderScreenEffect(false, deltaTracker.getGameTimeDeltaPartialTick(false), submitNodeCollector);
    }
}
