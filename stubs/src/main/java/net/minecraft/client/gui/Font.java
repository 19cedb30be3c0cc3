// Stand-in for Minecraft's Font: fixed-width glyphs (6 px, bold 7 px, line height 9) with width and line wrapping.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /**
     * Every glyph is 6 px wide in this stub (7 when bold), while the game takes each glyph's
     * advance from the loaded font, so widths and line breaks differ from the game's.
     */
    public static final int GLYPH_WIDTH = 6;

    public final int lineHeight = 9;

    private static int glyphWidth(Style style) {
        return style.isBold() ? GLYPH_WIDTH + 1 : GLYPH_WIDTH;
    }

    public int width(String text) {
        if (text == null) {
            return 0;
        }
        List<Glyph> glyphs = new ArrayList<>();
        decompose(text, Style.EMPTY, glyphs);
        return width(glyphs);
    }

    public int width(FormattedText text) {
        return width(glyphs(text));
    }

    public int width(FormattedCharSequence text) {
        int[] width = {0};
        text.accept((position, style, codePoint) -> {
            width[0] += glyphWidth(style);
            return true;
        });
        return width[0];
    }

    /** Wraps at spaces (dropped at the break) and newlines; a word wider than the line is cut. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<Glyph> glyphs = glyphs(text);
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        while (start < glyphs.size()) {
            int end = start;
            int width = 0;
            int lastSpace = -1;
            while (end < glyphs.size() && glyphs.get(end).codePoint != '\n') {
                int glyph = glyphWidth(glyphs.get(end).style);
                if (width + glyph > maxWidth && end > start) {
                    break;
                }
                if (glyphs.get(end).codePoint == ' ') {
                    lastSpace = end;
                }
                width += glyph;
                end++;
            }
            int lineEnd;
            int next;
            if (end >= glyphs.size()) {
                lineEnd = end;
                next = end;
            } else if (glyphs.get(end).codePoint == '\n' || glyphs.get(end).codePoint == ' ') {
                lineEnd = end;
                next = end + 1;
            } else if (lastSpace > start) {
                lineEnd = lastSpace;
                next = lastSpace + 1;
            } else {
                lineEnd = end;
                next = end;
            }
            lines.add(sequence(List.copyOf(glyphs.subList(start, lineEnd))));
            start = next;
        }
        return lines;
    }

    private static FormattedCharSequence sequence(List<Glyph> glyphs) {
        return sink -> {
            for (int index = 0; index < glyphs.size(); index++) {
                if (!sink.accept(index, glyphs.get(index).style, glyphs.get(index).codePoint)) {
                    return false;
                }
            }
            return true;
        };
    }

    private static int width(List<Glyph> glyphs) {
        int width = 0;
        for (Glyph glyph : glyphs) {
            width += glyphWidth(glyph.style);
        }
        return width;
    }

    private static List<Glyph> glyphs(FormattedText text) {
        List<Glyph> glyphs = new ArrayList<>();
        text.visit((style, segment) -> {
            decompose(segment, style, glyphs);
            return Optional.empty();
        }, Style.EMPTY);
        return glyphs;
    }

    /** Legacy section-sign codes take no width and change the style of the glyphs after them. */
    private static void decompose(String text, Style style, List<Glyph> glyphs) {
        Style current = style;
        for (int index = 0; index < text.length(); ) {
            int codePoint = text.codePointAt(index);
            if (codePoint == ChatFormatting.PREFIX_CODE && index + 1 < text.length()) {
                ChatFormatting formatting = ChatFormatting.getByCode(text.charAt(index + 1));
                if (formatting != null) {
                    current = formatting == ChatFormatting.RESET ? style : current.applyLegacyFormat(formatting);
                }
                index += 2;
                continue;
            }
            glyphs.add(new Glyph(codePoint, current));
            index += Character.charCount(codePoint);
        }
    }

    private record Glyph(int codePoint, Style style) {
    }
}
