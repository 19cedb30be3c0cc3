/*
 * Runs a full-screen editor for the Slayer carry overlay's position and scale. A left-button press
 * inside the preview starts a drag, drag events move the overlay's corner by the stored cursor
 * offset, and release saves once. The four buttons change scale, reset or close. Every edit writes
 * straight into the shared config fields that the render pass reads next frame, then calls
 * manager.save().
 */
package dev.wellerex.dropvision.config;

import dev.wellerex.dropvision.slayer.SlayerCarryRenderer;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Drag/resize editor for the Slayer carry overlay. */
public final class SlayerHudEditorScreen extends Screen
{
    /**
     * config is taken once from manager.config(). Edits change its fields in place, and
     * manager.save() is called after them.
     */
    private final Screen parent; private final ConfigManager manager;
    private final DropVisionConfig config;
    private final SlayerCarryRenderer renderer;
    /**
     * The drag offsets hold the cursor's distance from the overlay's top-left corner at press
     * time, so the preview keeps its grip point instead of jumping to the cursor.
     */
    private boolean dragging; private double dragOffsetX, dragOffsetY;

    public SlayerHudEditorScreen(Screen parent, ConfigManager manager,
                          SlayerCarryRenderer renderer)
    {
        super(Component.literal("Slayer Carry HUD Editor"));
        this.parent = parent; this.manager = manager;
        this.config = manager.config(); this.renderer = renderer;
    }

    @Override protected void init()
    {
        // The button row sits 28 px above the bottom edge. The buttons span -158..-86, -80..-8,
        // -2..70 and 76..158 around the centre, with 6 px gaps, so the row is 316 px wide and
        // centred.
        int y = this.height - 28;
        this.addRenderableWidget(Button.builder(Component.literal("Size -"), b ->
                resize(-0.1f)).bounds(this.width / 2 - 158, y, 72, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Size +"), b ->
                resize(0.1f)).bounds(this.width / 2 - 80, y, 72, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Reset"), b ->
                reset()).bounds(this.width / 2 - 2, y, 72, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("Done"), b ->
                this.onClose()).bounds(this.width / 2 + 76, y, 82, 20).build());
    }

    @Override public void extractRenderState(GuiGraphicsExtractor graphics, int mx,
                                             int my, float delta)
    {
        // The backdrop is filled first so the title, preview and buttons all draw on top of it.
        graphics.fill(0, 0, this.width, this.height, 0xCC10151D);
        graphics.centeredText(this.font, this.title, this.width / 2, 12, 0xFFFFFFFF);
        // Locale.ROOT keeps a dot as the decimal separator; a scale of 1.5 shows as "1.5x".
        graphics.centeredText(this.font, Component.literal(
                "Drag the preview anywhere · Scale: "
                        + String.format(Locale.ROOT, "%.1fx", config.slayerHudScale)),
                this.width / 2, 28, 0xFFDDDDDD);
        int width = previewWidth(), height = previewHeight();
        // The dark box is 4 px larger than the estimated preview size on every side. Its size
        // comes from previewWidth/previewHeight, not from what the renderer actually draws.
        graphics.fill(config.slayerHudX - 4, config.slayerHudY - 4,
                config.slayerHudX + width + 4, config.slayerHudY + height + 4,
                0x66000000);
        renderer.renderPreview(graphics, config.slayerHudX, config.slayerHudY,
                config.slayerHudScale);
        // super runs last so the buttons draw above the preview.
        super.extractRenderState(graphics, mx, my, delta);
    }

    @Override public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick)
    {
        // The hit test runs before super, so where the preview overlaps a button the press starts
        // a drag instead of pressing the button.
        if (click.button() == 0 && this.inside(click.x(), click.y()))
        {
            this.dragging = true;
            this.dragOffsetX = click.x() - config.slayerHudX;
            this.dragOffsetY = click.y() - config.slayerHudY;
            return true;
        }
        return super.mouseClicked(click, doubleClick);
    }

    @Override public boolean mouseDragged(MouseButtonEvent click, double dragX,
                                          double dragY)
    {
        if (this.dragging && click.button() == 0)
        {
            // With the overlay at (40,20) and a press at (50,30), the offset is (10,10). Dragging
            // to (100,80) then asks move for (90,70), which move clamps.
            this.move(click.x() - this.dragOffsetX,
                    click.y() - this.dragOffsetY);
            return true;
        }
        return super.mouseDragged(click, dragX, dragY);
    }

    @Override public boolean mouseReleased(MouseButtonEvent click)
    {
        if (this.dragging && click.button() == 0)
        {
            this.dragging = false;
            // Saving happens once per drag on release, not on every drag event.
            manager.save();
            return true;
        }
        return super.mouseReleased(click);
    }

    private boolean inside(double x, double y)
    {
        int w = previewWidth(), h = previewHeight();
        // The hit area is inclusive and reaches 6 px past the preview, 2 px beyond the drawn
        // backdrop.
        return x >= config.slayerHudX - 6 && x <= config.slayerHudX + w + 6
                && y >= config.slayerHudY - 6 && y <= config.slayerHudY + h + 6;
    }

    private int previewWidth()
    {
        // The width is the widest of three fixed sample lines, scaled and rounded. A widest line
        // of 90 px at scale 1.5 gives 135.
        int content = Math.max(Math.max(this.font.width("Slayer Carry: 3/5"),
                this.font.width("Total Bosses: 18")),
                this.font.width("Target: PlayerName"));
        return Math.round(content * config.slayerHudScale);
    }

    private int previewHeight()
    {
        // The height is three lines plus 4 px, scaled. With a lineHeight of 9 at scale 2.0 it is
        // (27 + 4) * 2 = 62.
        return Math.round((this.font.lineHeight * 3 + 4)
                * config.slayerHudScale);
    }

    private void move(double x, double y)
    {
        // X is rounded, then clamped to [0, width - 10], and Y to [0, height - 40]. A drop at y =
        // -5 stores 0, and if the upper bound is negative, max(0, …) still yields 0.
        config.slayerHudX = Math.max(0, Math.min(this.width - 10, (int)Math.round(x)));
        config.slayerHudY = Math.max(0, Math.min(this.height - 40, (int)Math.round(y)));
    }

    private void resize(float delta)
    {
        // The scale stays within 0.5..4.0. A press of Size + at 3.95 stores 4.0, and Size - at
        // 0.55 stores 0.5.
        config.slayerHudScale = Math.max(0.5f, Math.min(4.0f,
                config.slayerHudScale + delta));
        manager.save();
    }

    private void reset()
    {
        // Reset restores the fixed position (8,8) and scale 1.0 and saves at once.
        config.slayerHudX = 8; config.slayerHudY = 8;
        config.slayerHudScale = 1.0f; manager.save();
    }

    @Override public void onClose()
    {
        // Saving before returning to the parent means edits persist even when the screen is left
        // without the Done button.
        manager.save();
        Minecraft.getInstance().setScreen(parent);
    }
}
