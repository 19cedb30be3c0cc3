// Stand-in for Minecraft's FormattedCharSequence: styled code points fed to a sink in order.
package net.minecraft.util;

import java.util.List;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    /** Returns false when the sink stopped early. */
    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence codepoint(int codePoint, Style style) {
        return sink -> sink.accept(0, style, codePoint);
    }

    /**
     * Positions here count code points and lone surrogates pass through as is; Minecraft gives the
     * char index and turns lone surrogates into U+FFFD.
     */
    static FormattedCharSequence forward(String text, Style style) {
        return text.isEmpty() ? EMPTY : sink -> {
            int position = 0;
            for (int index = 0; index < text.length(); ) {
                int codePoint = text.codePointAt(index);
                if (!sink.accept(position++, style, codePoint)) {
                    return false;
                }
                index += Character.charCount(codePoint);
            }
            return true;
        };
    }

    static FormattedCharSequence composite(List<FormattedCharSequence> parts) {
        List<FormattedCharSequence> copy = List.copyOf(parts);
        return switch (copy.size()) {
            case 0 -> EMPTY;
            case 1 -> copy.get(0);
            default -> sink -> {
                for (FormattedCharSequence part : copy) {
                    if (!part.accept(sink)) {
                        return false;
                    }
                }
                return true;
            };
        };
    }

    static FormattedCharSequence composite(FormattedCharSequence... parts) {
        return composite(List.of(parts));
    }
}
