// Stand-in host: prints the open screen as a player would read it: its title, each widget (kind,
// position and size, message, edit box value) and every text the screen draws, as "[screen]" lines.
package standin;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

final class ScreenPrinter {
    private ScreenPrinter() {
    }

    static void print(Screen screen, int mouseX, int mouseY) {
        if (screen == null) {
            System.out.println("[screen] (none)");
            return;
        }
        System.out.println("[screen] title \"" + screen.getTitle().getString() + "\" ("
                + screen.getClass().getSimpleName() + ", " + screen.width + "x" + screen.height + ")");
        for (GuiEventListener child : screen.children()) {
            System.out.println("[screen] " + describe(child, screen.getFocused() == child));
        }
        Minecraft client = Minecraft.getInstance();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(client.guiWidth(), client.guiHeight());
        screen.extractRenderState(graphics, mouseX, mouseY, 0.0F);
        for (GuiGraphicsExtractor.Draw draw : graphics.drawn()) {
            if (draw.kind() == GuiGraphicsExtractor.Draw.Kind.TEXT) {
                System.out.println("[screen] " + draw);
            }
        }
    }

    private static String describe(GuiEventListener child, boolean focused) {
        if (!(child instanceof AbstractWidget widget)) {
            return "listener " + child.getClass().getSimpleName();
        }
        StringBuilder line = new StringBuilder(kind(widget));
        line.append(String.format(Locale.ROOT, " %d,%d %dx%d \"%s\"", widget.getX(), widget.getY(),
                widget.getWidth(), widget.getHeight(), widget.getMessage() == null ? "" : widget.getMessage().getString()));
        if (widget instanceof EditBox box) {
            line.append(" value=\"").append(box.getValue()).append('"');
        }
        if (!widget.visible) {
            line.append(" hidden");
        } else if (!widget.active) {
            line.append(" inactive");
        }
        if (focused) {
            line.append(" focused");
        }
        return line.toString();
    }

    /** The stand-in widget kind, plus the mod's own class when it is a subclass. */
    private static String kind(AbstractWidget widget) {
        String kind = widget instanceof EditBox ? "editbox"
                : widget instanceof AbstractSliderButton ? "slider"
                : widget instanceof Button ? "button"
                : "widget";
        Class<?> type = widget.getClass();
        boolean own = type.getName().startsWith("net.minecraft.");
        String name = type.getSimpleName().isEmpty() ? type.getName().substring(type.getName().lastIndexOf('.') + 1)
                : type.getSimpleName();
        return own ? kind : kind + "(" + name + ")";
    }
}
