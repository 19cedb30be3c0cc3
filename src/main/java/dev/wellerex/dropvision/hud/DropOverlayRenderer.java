/*
 * Draws the active drop notification as a green "+ " prefix and item name, with the price in gray
 * parentheses either on the same line or centered on a second line. render takes the active drop
 * and its elapsed time from the overlay. renderDrop applies the showcase, rarity and value filters
 * from config and picks the anchor point. renderSimpleText then lays the text out around that
 * anchor under a pushed, translated and scaled pose. The configured font weight drives both the
 * width measurements and the overdraw passes, and renderPreview sends a fixed sample drop through
 * the same layout without the filters.
 */
package dev.wellerex.dropvision.hud;

import dev.wellerex.dropvision.config.DropVisionConfig;
import dev.wellerex.dropvision.config.FontWeight;
import dev.wellerex.dropvision.config.PricePlacement;
import dev.wellerex.dropvision.drop.DetectedDrop;
import dev.wellerex.dropvision.drop.DisplayDrop;
import dev.wellerex.dropvision.drop.DropRarity;
import dev.wellerex.dropvision.price.PriceEstimate;

import java.time.Instant;
import java.util.Locale;
import java.util.OptionalLong;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class DropOverlayRenderer {
    private static final String ITEM_PREFIX = "+ ";
    private static final int ITEM_PREFIX_GREEN = 0xFF55FF55;
    private static final int PRICE_PARENTHESES_GRAY = 0xFFAAAAAA;

    private final DropOverlay overlay;
    private final DropVisionConfig config;

    public DropOverlayRenderer(DropOverlay overlay, DropVisionConfig config) {
        this.overlay = overlay;
        this.config = config;
    }

    public void render(GuiGraphicsExtractor context, DeltaTracker tickCounter) {
        // Nothing is drawn when the overlay has no active drop, and tickCounter is not used.
        overlay.active().ifPresent(drop -> renderDrop(context, drop, overlay.activeElapsedMillis()));
    }

    public void renderPreview(GuiGraphicsExtractor context, int x, int y) {
        // The preview skips renderDrop, so the showcase, rarity and value filters never hide it;
        // its lookup is completed here so priceText takes the estimate branch instead of showing
        // "...".
        DisplayDrop preview = new DisplayDrop(new DetectedDrop(DropRarity.CRAZY_RARE_DROP, "Tarantula Talisman", "Preview")
                .withColors(0x00000000, 0xFFFF55FF));
        preview.completePriceLookup(new PriceEstimate(24_000_000, OptionalLong.of(24_000_000),
                OptionalLong.of(24_000_000), OptionalLong.of(24_000_000), "Preview", 1.0, 7, Instant.now()));
        renderSimpleText(context, preview, x, y);
    }

    private void renderDrop(GuiGraphicsExtractor context, DisplayDrop drop, long elapsedMillis) {
        // The checks run in order, and the first failing one hides the drop for this frame.
        if (overlay.shouldHideTextForItemShowcase(drop, elapsedMillis)) {
            return;
        }
        if (!config.rarityEnabled(drop.detectedDrop().rarity())) {
            return;
        }
        // A drop whose lookup has not produced an estimate passes null, so the config alone
        // decides whether unpriced drops stay visible.
        if (!config.valueVisible(drop.priceEstimate().orElse(null), drop.totalQuantity())) {
            return;
        }

        // In both cases x is the horizontal center of the text, because renderSimpleText draws
        // every line at negative offsets around the translated origin.
        int x = config.hudCentered ? context.guiWidth() / 2 : config.hudX;
        renderSimpleText(context, drop, x, config.hudY);
    }

    private void renderSimpleText(GuiGraphicsExtractor context, DisplayDrop drop, int x, int y) {
        Font font = Minecraft.getInstance().font;
        DetectedDrop detected = drop.detectedDrop();
        String item = displayItemName(detected);
        // The "+" is added to every price text, so pending and unpriced drops read "+..." and
        // "+Unknown".
        String price = "+" + priceText(drop);
        // An item color of 0 is treated as unset and replaced with opaque white before the config
        // gets a chance to override it.
        int itemColor = config.itemNameColor(detected.itemColor() == 0 ? 0xFFFFFFFF : detected.itemColor());
        int priceColor = config.priceColor();

        // Translating before scaling makes the scale pivot on the anchor, so widths measured in
        // unscaled font units scale along with the text; popMatrix at the end keeps this transform
        // out of later HUD drawing.
        context.pose().pushMatrix();
        context.pose().translate(x, y);
        context.pose().scale(config.textScale);

        Component prefix = weightedText(ITEM_PREFIX);
        Component itemText = weightedText(item);
        int prefixWidth = font.width(prefix);
        // The weight adjustment is added once for the prefix and name together, since they are
        // centered as one run.
        int itemWidth = prefixWidth + font.width(itemText) + visualWidthAdjustment();
        // The 3 extra pixels only space the second-line price away from the name.
        int lineHeight = font.lineHeight + 3;

        if (config.showPrice && config.pricePlacement == PricePlacement.SAME_LINE) {
            int gap = font.width(" ");
            int priceWidth = priceWidth(font, price);
            int totalWidth = itemWidth + gap + priceWidth;
            // Example: itemWidth 80, gap 4 and priceWidth 40 give a total of 124 and startX -62,
            // so the name covers -62 to 18 and the price starts at 22 and ends at 62.
            int startX = -totalWidth / 2;

            drawItemName(context, font, prefix, itemText, prefixWidth, startX, itemColor);
            drawPrice(context, font, price, startX + itemWidth + gap, 0, priceColor);
        } else {
            // This branch covers both a hidden price and the separate-line placement, and each
            // line is centered on its own width.
            drawItemName(context, font, prefix, itemText, prefixWidth, -itemWidth / 2, itemColor);
            if (config.showPrice) {
                drawPrice(context, font, price, -priceWidth(font, price) / 2, lineHeight, priceColor);
            }
        }

        context.pose().popMatrix();
    }

    static String displayItemName(DetectedDrop drop) {
        // A quantity above one uses lookupName, while a quantity of zero or one uses itemName.
        return drop.quantity() > 1 ? drop.lookupName() : drop.itemName();
    }

    private int priceWidth(Font font, String price) {
        // The parenthesized price is measured as one run plus the weight adjustment; this is the
        // width the centering math uses, while drawPrice places the three parts separately.
        return weightedWidth(font, weightedText("(" + price + ")"));
    }

    private void drawItemName(
            GuiGraphicsExtractor context,
            Font font,
            Component prefix,
            Component itemText,
            int prefixWidth,
            int x,
            int itemColor
    ) {
        drawWeightedText(context, font, prefix, x, 0, ITEM_PREFIX_GREEN);
        drawWeightedText(context, font, itemText, x + prefixWidth, 0, itemColor);
    }

    private void drawPrice(GuiGraphicsExtractor context, Font font, String price, int x, int y, int priceColor) {
        Component open = weightedText("(");
        Component value = weightedText(price);
        Component close = weightedText(")");
        drawWeightedText(context, font, open, x, y, PRICE_PARENTHESES_GRAY);
        // Each part advances by its plain font width, without the weight adjustment.
        int valueX = x + font.width(open);
        drawWeightedText(context, font, value, valueX, y, priceColor);
        drawWeightedText(context, font, close, valueX + font.width(value), y, PRICE_PARENTHESES_GRAY);
    }

    private Component weightedText(String value) {
        // A null fontWeight falls back to REGULAR, and visualWidthAdjustment and drawWeightedText
        // use the same fallback so measuring and drawing agree.
        FontWeight weight = config.fontWeight == null ? FontWeight.REGULAR : config.fontWeight;
        return weight.bold() ? Component.literal(value).withStyle(ChatFormatting.BOLD) : Component.literal(value);
    }

    private int weightedWidth(Font font, Component text) {
        return font.width(text) + visualWidthAdjustment();
    }

    private int visualWidthAdjustment() {
        FontWeight weight = config.fontWeight == null ? FontWeight.REGULAR : config.fontWeight;
        return weight.widthAdjustment();
    }

    private void drawWeightedText(GuiGraphicsExtractor context, Font font, Component text, int x, int y, int color) {
        FontWeight weight = config.fontWeight == null ? FontWeight.REGULAR : config.fontWeight;
        // Extra unshadowed passes at shifted offsets thicken the glyphs. The final pass carries
        // the shadow on top. With zero extra passes, the text is drawn once.
        for (int pass = weight.extraPasses(); pass > 0; pass--) {
            context.pose().pushMatrix();
            // Each pass pushes its own matrix, so the offsets never accumulate across passes.
            context.pose().translate(weight.overdrawOffset(pass), 0F);
            context.text(font, text, x, y, color, false);
            context.pose().popMatrix();
        }
        // The final draw sits at the unshifted position and is the only one that can carry a
        // shadow.
        context.text(font, text, x, y, color, config.textShadow);
    }

    private String priceText(DisplayDrop drop) {
        if (drop.priceEstimate().isEmpty()) {
            // With no estimate, the text is "Unknown" once the lookup has finished and "..." while
            // it is still pending.
            return drop.priceLookupComplete() ? "Unknown" : "...";
        }
        PriceEstimate estimate = drop.priceEstimate().get();
        // An estimate that is present but not known also shows "Unknown".
        return estimate.known() ? formatCoins(estimate.estimatedPrice()) : "Unknown";
    }

    public String formatCoins(long coins) {
        // Locale.ROOT keeps the decimal point a dot, and %.1f rounds, so 24,000,000 gives "24.0M",
        // 1,500 gives "1.5K" and 999,990 gives "1000.0K"; values below 1,000, including negatives,
        // are printed in full.
        if (coins >= 1_000_000_000L) {
            return String.format(Locale.ROOT, "%.1fB", coins / 1_000_000_000.0);
        }
        if (coins >= 1_000_000L) {
            return String.format(Locale.ROOT, "%.1fM", coins / 1_000_000.0);
        }
        if (coins >= 1_000L) {
            return String.format(Locale.ROOT, "%.1fK", coins / 1_000.0);
        }
        return Long.toString(coins);
    }
}
