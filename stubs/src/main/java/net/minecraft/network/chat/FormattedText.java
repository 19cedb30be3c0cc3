// Stand-in for Minecraft's FormattedText: text that can be walked segment by segment.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    <T> Optional<T> visit(ContentConsumer<T> consumer);

    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    default String getString() {
        StringBuilder builder = new StringBuilder();
        visit(segment -> {
            builder.append(segment);
            return Optional.empty();
        });
        return builder.toString();
    }

    interface ContentConsumer<T> {
        Optional<T> accept(String segment);
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String segment);
    }
}
