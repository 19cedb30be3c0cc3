/*
 * Draws the slayer carry HUD from the tracker's state: three bold lines with the count toward the
 * goal, total bosses and target player, placed and scaled from config. For a short time after the
 * tracker reports a completion, it also draws a large two-line banner centred on screen.
 * renderPreview draws the same layout with fixed sample text, so it can be shown without live
 * tracking.
 */
package dev.wellerex.dropvision.slayer;

import dev.wellerex.dropvision.config.DropVisionConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class SlayerCarryRenderer {
    private final SlayerCarryTracker tracker;
    private final DropVisionConfig config;

    public SlayerCarryRenderer(SlayerCarryTracker tracker, DropVisionConfig config) {
        this.tracker = tracker;
        this.config = config;
    }

    public void render(GuiGraphicsExtractor graphics, DeltaTracker tickCounter) {
        // While tracking is off, nothing is drawn, not even a pending banner.
        if (!this.tracker.enabled()) {
            return;
        }
        Font font = Minecraft.getInstance().font;
        renderLines(
                graphics,
                this.config.slayerHudX,
                this.config.slayerHudY,
                this.config.slayerHudScale,
                "Slayer Carry: " + this.tracker.count() + "/" + this.tracker.goal(),
                "Total Bosses: " + this.tracker.totalBosses(),
                this.tracker.targetPlayer().isBlank() ? "Target: Any T4" : "Target: " + this.tracker.targetPlayer()
        );
        if (!this.tracker.showCompletion(System.currentTimeMillis())) {
            return;
        }
        // The banner shows goal/goal because increment() has already reset count to zero when the
        // goal was reached.
        String first = "SLAYER " + this.tracker.goal() + "/" + this.tracker.goal() + " FINISHED";
        String second = "STARTING NEW";
        graphics.pose().pushMatrix();
        // The origin moves to screen centre, 20 units up, and then scale 3 applies, so the text
        // offsets below are in scaled units; the negative half widths centre each line.
        graphics.pose().translate(graphics.guiWidth() / 2.0F, graphics.guiHeight() / 2.0F - 20.0F);
        graphics.pose().scale(3.0F);
        graphics.text(font, first, -font.width(first) / 2, 0, 0xFFFF5555, true);
        graphics.text(font, second, -font.width(second) / 2, font.lineHeight + 3, 0xFFFFFF55, true);
        graphics.pose().popMatrix();
    }

    public void renderPreview(GuiGraphicsExtractor graphics, int x, int y, float scale) {
        renderLines(graphics, x, y, scale, "Slayer Carry: 3/5", "Total Bosses: 18", "Target: PlayerName");
    }

    /**
     * Lines sit lineHeight + 2 apart in scaled units; the push and pop keep this transform from
     * affecting later drawing.
     */
    private void renderLines(GuiGraphicsExtractor graphics, int x, int y, float scale, String counter, String total, String target) {
        Font font = Minecraft.getInstance().font;
        graphics.pose().pushMatrix();
        graphics.pose().translate(x, y);
        graphics.pose().scale(scale);
        graphics.text(font, Component.literal(counter).withStyle(ChatFormatting.BOLD), 0, 0, 0xFFFF55FF, true);
        graphics.text(font, Component.literal(total).withStyle(ChatFormatting.BOLD), 0, font.lineHeight + 2, 0xFFDDDDDD, true);
        graphics.text(font, Component.literal(target).withStyle(ChatFormatting.BOLD), 0, (font.lineHeight + 2) * 2, 0xFFFFFF55, true);
        graphics.pose().popMatrix();
    }
}
