// Stand-in for Minecraft's TextColor: an RGB value, optionally named after a ChatFormatting colour.
package net.minecraft.network.chat;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    private final String name;

    private TextColor(int value, String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb, null);
    }

    /**
     * Makes a new instance on each call, whereas Minecraft returns one cached instance per colour;
     * equals still treats the two alike.
     */
    public static TextColor fromLegacyFormat(ChatFormatting formatting) {
        return formatting.isColor() ? new TextColor(formatting.getColor(), formatting.getName()) : null;
    }

    public int getValue() {
        return value;
    }

    public String serialize() {
        return name != null ? name : String.format(Locale.ROOT, "#%06X", value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TextColor color && color.value == value && Objects.equals(color.name, name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, name);
    }

    @Override
    public String toString() {
        return serialize();
    }
}
