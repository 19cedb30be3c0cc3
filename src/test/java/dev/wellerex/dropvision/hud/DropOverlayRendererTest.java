/*
 * Checks what DropOverlayRenderer draws for the active drop. A recording GuiGraphicsExtractor
 * captures the drawn text pieces and colours: the price slot follows the lookup state, the name
 * colour follows the colour mode, and drops hidden by rarity or value draw nothing.
 */
package dev.wellerex.dropvision.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.wellerex.dropvision.config.DropVisionConfig;
import dev.wellerex.dropvision.config.ItemNameColorMode;
import dev.wellerex.dropvision.drop.DetectedDrop;
import dev.wellerex.dropvision.drop.DropRarity;
import dev.wellerex.dropvision.price.PriceEstimate;

import java.time.Instant;
import java.util.List;
import java.util.OptionalLong;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.junit.jupiter.api.Test;

class DropOverlayRendererTest {
    private final DropVisionConfig config = new DropVisionConfig();
    /**
     * The overlay and the renderer share one config, so a setting changed in a test affects both
     * queueing and drawing.
     */
    private final DropOverlay overlay = new DropOverlay(config);
    private final DropOverlayRenderer renderer = new DropOverlayRenderer(overlay, config);
    /**
     * The second colour given to the drop is the name colour expected in the default mode.
     */
    private final DetectedDrop drop = new DetectedDrop(DropRarity.RARE_DROP, "Summoning Eye", "chat")
            .withColors(0, 0xFFAA00AA);

    private GuiGraphicsExtractor draw() {
        // Each call renders the current state onto a new 854×480 canvas whose texts() and drawn()
        // record what was drawn.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(854, 480);
        renderer.render(graphics, null);
        return graphics;
    }

    private static PriceEstimate price(long coins, double confidence) {
        return new PriceEstimate(coins, OptionalLong.empty(), OptionalLong.empty(), OptionalLong.empty(),
                "test", confidence, 7, Instant.EPOCH);
    }

    @Test
    void priceTextFollowsTheLookup() {
        overlay.enqueue(drop);
        // The drop is drawn in five pieces, with index 3 the price, which shows "+..." while the
        // lookup is pending.
        assertEquals(List.of("+ ", "Summoning Eye", "(", "+...", ")"), draw().texts());
        overlay.completePrice(drop, PriceEstimate.unknown("none"));
        // An unknown price shows "+Unknown", and 1,500,000 coins shows "+1.5M".
        assertEquals("+Unknown", draw().texts().get(3));
        overlay.completePrice(drop, price(1_500_000, 1.0));
        assertEquals("+1.5M", draw().texts().get(3));
    }

    @Test
    void itemColourComesFromChatUnlessAFixedColourIsChosen() {
        overlay.enqueue(drop);
        // Index 1 is the item name, drawn in the drop's own colour in the default mode.
        assertEquals(0xFFAA00AA, draw().drawn().get(1).color());
        config.itemNameColorMode = ItemNameColorMode.CUSTOM;
        config.itemNameColor = "#123456";
        // A custom six-digit colour is drawn opaque.
        assertEquals(0xFF123456, draw().drawn().get(1).color());
    }

    @Test
    void hiddenRaritiesAndValuesDrawNothing() {
        overlay.enqueue(drop);
        config.minimumDisplayValue = 1_000_000;
        // Under a minimum, a pending price hides the drop. A 2M price at confidence 0.5 still
        // hides it, and a disabled rarity hides it even with no minimum.
        assertTrue(draw().texts().isEmpty(), "pending price under a minimum");
        overlay.completePrice(drop, price(2_000_000, 0.5));
        assertTrue(draw().texts().isEmpty(), "low confidence");
        config.minimumDisplayValue = 0;
        config.setRarityEnabled(DropRarity.RARE_DROP, false);
        assertTrue(draw().texts().isEmpty());
    }
}
