// Stand-in for Minecraft's MutableComponent: literal text with a style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.util.FormattedCharSequence;

/**
 * toString gives the plain text here rather than Minecraft's debug form, setStyle turns null into
 * the empty style where Minecraft would keep null, and getVisualOrderText neither caches nor
 * reorders bidirectional text; it only lists the styled segments in visit order.
 */
public class MutableComponent implements Component {
    /** Null for Component.empty(), which visits nothing of its own. */
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text) {
        this.text = text;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style == null ? Style.EMPTY : style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent withStyle(Style style) {
        return setStyle(style.applyTo(this.style));
    }

    public MutableComponent withStyle(UnaryOperator<Style> modifier) {
        return setStyle(modifier.apply(this.style));
    }

    public MutableComponent withStyle(ChatFormatting formatting) {
        return setStyle(this.style.applyFormat(formatting));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(this.style.applyFormats(formats));
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(this.style.withColor(rgb));
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(text);
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = plainCopy().setStyle(style);
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public <T> Optional<T> visit(ContentConsumer<T> consumer) {
        if (text != null) {
            Optional<T> result = consumer.accept(text);
            if (result.isPresent()) {
                return result;
            }
        }
        for (Component sibling : siblings) {
            Optional<T> result = sibling.visit(consumer);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parentStyle) {
        Style merged = style.applyTo(parentStyle);
        if (text != null) {
            Optional<T> result = consumer.accept(merged, text);
            if (result.isPresent()) {
                return result;
            }
        }
        for (Component sibling : siblings) {
            Optional<T> result = sibling.visit(consumer, merged);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    @Override
    public FormattedCharSequence getVisualOrderText() {
        List<FormattedCharSequence> parts = new ArrayList<>();
        visit((segmentStyle, segment) -> {
            parts.add(FormattedCharSequence.forward(segment, segmentStyle));
            return Optional.empty();
        }, Style.EMPTY);
        return FormattedCharSequence.composite(parts);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent component
                && Objects.equals(text, component.text)
                && style.equals(component.style)
                && siblings.equals(component.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, style, siblings);
    }

    @Override
    public String toString() {
        return getString();
    }
}
