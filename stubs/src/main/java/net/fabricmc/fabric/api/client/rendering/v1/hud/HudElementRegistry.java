// Stand-in for Fabric API's HudElementRegistry: HUD elements by id, drawn in registration order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {
    }

    public static synchronized void addLast(Identifier id, HudElement element) {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(element, "element");
        if (ELEMENTS.containsKey(id)) {
            throw new IllegalArgumentException("A HUD element with id " + id + " is already registered");
        }
        ELEMENTS.put(id, element);
    }

    /** Host side: draws every registered element, first registered first. */
    public static void renderAll(GuiGraphicsExtractor context, DeltaTracker tickCounter) {
        HudElement[] elements;
        synchronized (HudElementRegistry.class) {
            elements = ELEMENTS.values().toArray(new HudElement[0]);
        }
        for (HudElement element : elements) {
            element.render(context, tickCounter);
        }
    }
}
