// Stand-in for Minecraft's KeyMapping: a named key binding whose presses the host reports by key code.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new ConcurrentHashMap<>();

    private final String name;
    private final InputConstants.Type type;
    private final int keyCode;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.type = type;
        this.keyCode = keyCode;
        ALL.put(name, this);
    }

    /** Host side: a key went down; every mapping bound to it counts one click. */
    public static void click(int keyCode) {
        for (KeyMapping mapping : bound(keyCode)) {
            mapping.clickCount++;
        }
    }

    /** Host side: a key is held down or released. */
    public static void set(int keyCode, boolean down) {
        for (KeyMapping mapping : bound(keyCode)) {
            mapping.isDown = down;
        }
    }

    private static List<KeyMapping> bound(int keyCode) {
        List<KeyMapping> result = new ArrayList<>();
        for (KeyMapping mapping : ALL.values()) {
            if (mapping.type == InputConstants.Type.KEYSYM && mapping.keyCode == keyCode) {
                result.add(mapping);
            }
        }
        return result;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return isDown;
    }

    public String getName() {
        return name;
    }

    public record Category(Identifier id) {
        public static final Category MISC = new Category(Identifier.withDefaultNamespace("misc"));
    }
}
