// Stand-in for Minecraft's Component: a styled text tree (own text plus siblings).
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.util.FormattedCharSequence;

/**
 * literal(null) gives empty text here, where Minecraft's throws.
 */
public interface Component extends FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

    MutableComponent plainCopy();

    FormattedCharSequence getVisualOrderText();

    static MutableComponent literal(String text) {
        return new MutableComponent(text == null ? "" : text);
    }

    static MutableComponent empty() {
        return new MutableComponent(null);
    }

    static Component nullToEmpty(String text) {
        return text == null ? empty() : literal(text);
    }
}
