// Stand-in for Fabric API's HudElementRegistry: HUD elements by id, drawn in registration order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    static {
        // Only the chat layer is present as a vanilla element in this stub, whereas Fabric API
        // exposes each vanilla HUD layer by its id.
        ELEMENTS.put(VanillaHudElements.CHAT, (context, tickCounter) -> Minecraft.getInstance().gui.getChat().render(context));
    }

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

    public static synchronized void replaceElement(Identifier id, Function<HudElement, HudElement> replacer) {
        HudElement element = ELEMENTS.get(id);
        if (element == null) {
            throw new IllegalArgumentException("No HUD element with id " + id + " is registered");
        }
        ELEMENTS.put(id, Objects.requireNonNull(replacer.apply(element), "replacement"));
    }

    /** Host side: draws the registered elements whose id passes the filter, first registered first. */
    public static void renderAll(GuiGraphicsExtractor context, DeltaTracker tickCounter, Predicate<Identifier> filter) {
        List<HudElement> elements = new ArrayList<>();
        synchronized (HudElementRegistry.class) {
            ELEMENTS.forEach((id, element) -> {
                if (filter.test(id)) elements.add(element);
            });
        }
        for (HudElement element : elements) {
            element.render(context, tickCounter);
        }
    }
}
