// Stand-in host helper: turns a typed line with legacy section-sign codes into a styled Component.
package standin;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public final class LegacyText {
    private LegacyText() {
    }

    /** Each run of text between codes becomes one sibling carrying the style in force there. */
    public static MutableComponent parse(String line) {
        MutableComponent root = Component.empty();
        if (line == null) {
            return root;
        }
        Style style = Style.EMPTY;
        StringBuilder run = new StringBuilder();
        for (int index = 0; index < line.length(); index++) {
            char character = line.charAt(index);
            if (character == ChatFormatting.PREFIX_CODE && index + 1 < line.length()) {
                ChatFormatting formatting = ChatFormatting.getByCode(line.charAt(index + 1));
                if (formatting != null) {
                    flush(root, run, style);
                    style = style.applyLegacyFormat(formatting);
                    index++;
                    continue;
                }
            }
            run.append(character);
        }
        flush(root, run, style);
        return root;
    }

    /** Same as {@link #parse(String)}, with hover text (also legacy-coded) on the whole line. */
    public static MutableComponent parse(String line, String hover) {
        MutableComponent component = parse(line);
        if (hover != null) {
            component.setStyle(component.getStyle().withHoverEvent(new HoverEvent.ShowText(parse(hover))));
        }
        return component;
    }

    private static void flush(MutableComponent root, StringBuilder run, Style style) {
        if (run.length() > 0) {
            root.append(Component.literal(run.toString()).setStyle(style));
            run.setLength(0);
        }
    }
}
