// Stand-in for Minecraft's EditBox: a one-line text field with cursor, max length and change responder.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int displayPos;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        onValueChange();
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            cursorPos = Math.min(cursorPos, value.length());
            onValueChange();
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void insertText(String text) {
        StringBuilder allowed = new StringBuilder();
        text.codePoints().filter(EditBox::isAllowedChatCharacter).forEach(allowed::appendCodePoint);
        int room = maxLength - value.length();
        if (room <= 0 || allowed.isEmpty()) {
            return;
        }
        String inserted = allowed.length() > room ? allowed.substring(0, room) : allowed.toString();
        value = value.substring(0, cursorPos) + inserted + value.substring(cursorPos);
        cursorPos += inserted.length();
        onValueChange();
    }

    public void deleteChars(int count) {
        int target = Math.max(0, Math.min(value.length(), cursorPos + count));
        int from = Math.min(cursorPos, target);
        int to = Math.max(cursorPos, target);
        if (from == to) {
            return;
        }
        value = value.substring(0, from) + value.substring(to);
        cursorPos = from;
        onValueChange();
    }

    private void onValueChange() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    private static boolean isAllowedChatCharacter(int codepoint) {
        return codepoint != '\u00a7' && codepoint >= ' ' && codepoint != 127;
    }

    private boolean canConsumeInput() {
        return visible && isFocused();
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput() || !isAllowedChatCharacter(event.codepoint())) {
            return false;
        }
        insertText(Character.toString(event.codepoint()));
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        // Only these keys are handled in this stub, while the game's field also has Shift
        // selection, Ctrl word moves, select all, and copy, cut and paste.
        switch (event.key()) {
            case InputConstants.KEY_BACKSPACE -> deleteChars(-1);
            case InputConstants.KEY_DELETE -> deleteChars(1);
            // The cursor moves and deletions count chars in this stub, so a surrogate pair takes
            // two steps, while the game's field steps by code point.
            case InputConstants.KEY_LEFT -> cursorPos = Math.max(0, cursorPos - 1);
            case InputConstants.KEY_RIGHT -> cursorPos = Math.min(value.length(), cursorPos + 1);
            case InputConstants.KEY_HOME -> cursorPos = 0;
            case InputConstants.KEY_END -> cursorPos = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // The cursor goes to the character boundary nearest the click within the shown text.
        int offset = (int) Math.floor(event.x()) - textX();
        int position = displayPos;
        while (position < value.length() && font.width(value.substring(displayPos, position + 1)) <= offset) {
            position++;
        }
        cursorPos = position;
    }

    private int textX() {
        return bordered ? getX() + 4 : getX();
    }

    private int innerWidth() {
        return bordered ? getWidth() - 8 : getWidth();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (bordered) {
            graphics.fill(getX(), getY(), getRight(), getBottom(), isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1, 0xFF000000);
        }
        int textY = bordered ? getY() + (getHeight() - 8) / 2 : getY();
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.text(font, hint, textX(), textY, 0xFF707070);
            return;
        }
        // The shown part scrolls so the cursor stays inside the field.
        displayPos = Math.min(displayPos, cursorPos);
        while (font.width(value.substring(displayPos, cursorPos)) > innerWidth()) {
            displayPos++;
        }
        String shown = value.substring(displayPos);
        while (!shown.isEmpty() && font.width(shown) > innerWidth()) {
            shown = shown.substring(0, shown.length() - 1);
        }
        // No cursor or selection highlight is drawn in this stub, unlike the game's field, which
        // draws a blinking cursor.
        graphics.text(font, shown, textX(), textY, textColor);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, Component.literal(getMessage().getString() + ": " + value));
    }
}
