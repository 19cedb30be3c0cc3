/*
 * Lets the user place the drop HUD by dragging a preview. A left press inside the preview box
 * starts a drag, dragging moves hudX/hudY to the pointer, and releasing applies the final position
 * and saves. It edits the live config object from ConfigManager, so moves take effect at once. The
 * Center button changes fields without saving, and closing saves and returns to the parent screen.
 */
package dev.wellerex.dropvision.config;

import dev.wellerex.dropvision.hud.DropOverlayRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public final class HudPositionEditorScreen extends Screen {
    private final Screen parent;
    private final ConfigManager configManager;
    private final DropVisionConfig config;
    private final DropOverlayRenderer renderer;
    /**
     * True only between a left press inside the preview and the matching left release.
     */
    private boolean dragging;

    public HudPositionEditorScreen(Screen parent, ConfigManager configManager, DropOverlayRenderer renderer) {
        super(Component.literal("DropVision HUD Position"));
        this.parent = parent;
        this.configManager = configManager;
        this.config = configManager.config();
        this.renderer = renderer;
    }

    @Override
    protected void init() {
                addRenderableWidget(Button.builder(Component.literal("Center"), ignored -> {
            // Centers horizontally on the current screen width and restores the declared default Y
            // of 80.
            config.hudX = width / 2;
            config.hudY = 80;
            config.hudCentered = true;
        }).bounds(width / 2 - 106, height - 28, 96, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Done"), ignored -> onClose())
                .bounds(width / 2 + 10, height - 28, 96, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(0, 0, width, height, 0xCC10151D);
        graphics.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);
        graphics.centeredText(font, Component.literal("Drag the preview. Release to save."), width / 2, 28, 0xFFDDDDDD);
        // Backdrop spans 220 by 62 around the anchor. insidePreview() tests a slightly larger box,
        // ±120 and −14..+62, so presses just outside the shading still start a drag.
        graphics.fill(config.hudX - 110, config.hudY - 8, config.hudX + 110, config.hudY + 54, 0x44000000);
                renderer.renderPreview(graphics, config.hudX, config.hudY);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        if (click.button() == 0 && insidePreview(click.x(), click.y())) {
            dragging = true;
            return true;
        }
        return super.mouseClicked(click, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double offsetX, double offsetY) {
        if (dragging && click.button() == 0) {
            move(click.x(), click.y());
            return true;
        }
        return super.mouseDragged(click, offsetX, offsetY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // The release point is applied before saving, so the stored position matches where the
        // button was let go.
        if (dragging && click.button() == 0) {
            dragging = false;
            move(click.x(), click.y());
            configManager.save();
            return true;
        }
        return super.mouseReleased(click);
    }

    /**
     * Clamps X to 0..width and Y to 0..height−50, keeping room below for the preview. A pointer at
     * the bottom edge therefore gives height−50. Any manual move clears hudCentered.
     */
    private void move(double mouseX, double mouseY) {
        config.hudX = Math.max(0, Math.min(width, (int) Math.round(mouseX)));
        config.hudY = Math.max(0, Math.min(height - 50, (int) Math.round(mouseY)));
        config.hudCentered = false;
    }

    private boolean insidePreview(double mouseX, double mouseY) {
        return mouseX >= config.hudX - 120
                && mouseX <= config.hudX + 120
                && mouseY >= config.hudY - 14
                && mouseY <= config.hudY + 62;
    }

    @Override
    public void onClose() {
        // Saving here also persists changes from the Center button, which does not save by itself.
        configManager.save();
        Minecraft.getInstance().setScreen(parent);
    }

}
