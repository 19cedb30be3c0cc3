// Stand-in for Minecraft's chat window: keeps the received lines and draws the recent ones on the HUD.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

public class ChatComponent {
    private static final long VISIBLE_MILLIS = 10_000L;
    private static final int VISIBLE_LINES = 10;

    private record Line(Component message, long addedMillis) {
    }

    private final List<Line> lines = new ArrayList<>();

    public synchronized void addMessage(Component message) {
        lines.add(new Line(message, System.currentTimeMillis()));
    }

    /** Draws the last lines received in the past ten seconds above the bottom-left corner, newest lowest. */
    public synchronized void render(GuiGraphicsExtractor graphics) {
        Minecraft client = Minecraft.getInstance();
        long now = System.currentTimeMillis();
        int y = graphics.guiHeight() - 40;
        for (int i = lines.size() - 1; i >= 0 && i >= lines.size() - VISIBLE_LINES; i--) {
            Line line = lines.get(i);
            if (now - line.addedMillis() > VISIBLE_MILLIS) break;
            graphics.text(client.font, line.message(), 4, y, 0xFFFFFFFF, true);
            y -= client.font.lineHeight;
        }
    }
}
