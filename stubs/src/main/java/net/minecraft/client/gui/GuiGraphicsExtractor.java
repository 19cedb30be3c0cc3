// Stand-in for Minecraft's GuiGraphicsExtractor: a frame's draw context recording text and fills at screen positions.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final int guiWidth;
    private final int guiHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    /**
     * Nothing is rendered in this stub; each fill or text call only appends a Draw record, which
     * the host reads back through drawn() and texts().
     */
    private final List<Draw> drawn = new ArrayList<>();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fillGradient(x1, y1, x2, y2, color, color);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        Vector2f from = pose.transformPosition(Math.min(x1, x2), Math.min(y1, y2), new Vector2f());
        Vector2f to = pose.transformPosition(Math.max(x1, x2), Math.max(y1, y2), new Vector2f());
        drawn.add(new Draw(Draw.Kind.FILL, from.x, from.y, to.x, to.y, null, colorFrom, colorTo, false, scale()));
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text != null) {
            record(text, font.width(text), font, x, y, color, shadow);
        }
    }

    public void text(Font font, Component text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        if (text != null) {
            // Only the plain string of the component is recorded, so its styling is lost in the
            // record, though the width still counts bold glyphs.
            record(text.getString(), font.width(text), font, x, y, color, shadow);
        }
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        StringBuilder builder = new StringBuilder();
        text.accept((position, style, codePoint) -> {
            builder.appendCodePoint(codePoint);
            return true;
        });
        record(builder.toString(), font.width(text), font, x, y, color, shadow);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color);
    }

    /** Text with a zero alpha is not drawn, as in the game. */
    private void record(String text, int width, Font font, int x, int y, int color, boolean shadow) {
        if ((color >>> 24) == 0) {
            return;
        }
        Vector2f from = pose.transformPosition(x, y, new Vector2f());
        Vector2f to = pose.transformPosition(x + width, y + font.lineHeight, new Vector2f());
        drawn.add(new Draw(Draw.Kind.TEXT, from.x, from.y, to.x, to.y, text, color, color, shadow, scale()));
    }

    private float scale() {
        return (float) Math.hypot(pose.m00(), pose.m01());
    }

    /** Host side: everything drawn into this context, in drawing order. */
    public List<Draw> drawn() {
        return List.copyOf(drawn);
    }

    /** Host side: only the drawn texts, in drawing order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Draw draw : drawn) {
            if (draw.kind() == Draw.Kind.TEXT) {
                texts.add(draw.text());
            }
        }
        return texts;
    }

    /** One recorded draw in screen pixels; for text, (x2, y2) is the far corner of its line box. */
    public record Draw(Kind kind, float x, float y, float x2, float y2, String text, int color, int color2,
            boolean shadow, float scale) {
        public enum Kind {
            TEXT,
            FILL
        }

        @Override
        public String toString() {
            if (kind == Kind.TEXT) {
                return String.format(Locale.ROOT, "text \"%s\" at %.0f,%.0f color=#%08X%s%s", text, x, y, color,
                        shadow ? " shadow" : "", scale == 1.0F ? "" : String.format(Locale.ROOT, " scale=%.2f", scale));
            }
            return String.format(Locale.ROOT, "fill %.0f,%.0f..%.0f,%.0f color=#%08X%s", x, y, x2, y2, color,
                    color2 == color ? "" : String.format(Locale.ROOT, "..#%08X", color2));
        }
    }
}
