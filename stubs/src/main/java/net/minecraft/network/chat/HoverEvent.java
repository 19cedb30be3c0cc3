// Stand-in for Minecraft's HoverEvent: only the show-text form carries data here.
package net.minecraft.network.chat;

public interface HoverEvent {
    Action action();

    enum Action {
        SHOW_TEXT
    }

    record ShowText(Component value) implements HoverEvent {
        @Override
        public Action action() {
            return Action.SHOW_TEXT;
        }
    }
}
