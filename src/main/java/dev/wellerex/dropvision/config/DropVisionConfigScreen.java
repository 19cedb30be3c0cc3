/*
 * Builds the in-game settings screen for the DropVision configuration: a sidebar of categories, a
 * search box and a scrolling column of setting cards, each pairing a title and description with
 * one control. Each time the screen is built, only the selected category's rows are created; every
 * control writes straight into the shared DropVisionConfig object through a callback. layoutRows
 * then positions and shows or hides those widgets for the current search text and scroll offset,
 * and the render pass draws the card backgrounds using the same geometry. Closing the screen calls
 * applyDefaults, saves through ConfigManager and returns to the parent screen.
 */
package dev.wellerex.dropvision.config;

import dev.wellerex.dropvision.client.DropVisionClient;
import dev.wellerex.dropvision.drop.DropRarity;
import dev.wellerex.dropvision.hud.DropOverlayRenderer;
import dev.wellerex.dropvision.price.PriceMode;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.LongConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Most user actions (category click, reset, sound import) change a field and then call init again,
 * so the widget list is always rebuilt from the current state rather than patched.
 */
public final class DropVisionConfigScreen extends Screen {
    /**
     * Panel size limits in GUI pixels; init clamps the panel between these maxima and hard
     * minimums of 310 by 220.
     */
    private static final int PANEL_MAX_WIDTH = 500;
    private static final int PANEL_MAX_HEIGHT = 400;
    private static final int PANEL_MARGIN = 24;
    private static final int SIDEBAR_WIDTH = 140;
    /**
     * ROW_HEIGHT is the vertical pitch of one setting card; the drawn card is ROW_HEIGHT - 5 tall,
     * leaving a 5 pixel gap between cards.
     */
    private static final int ROW_HEIGHT = 50, CONTROL_WIDTH = 105;

    /**
     * Colours are ARGB ints, so the top byte is alpha; for example 0xF0 makes the panel slightly
     * translucent.
     */
    private static final int PANEL_DARK = 0xF018181E;
    private static final int PANEL_INNER = 0xD0202026;
    private static final int CARD_DARK = 0xE016161C;
    private static final int BORDER_DARK = 0xFF08080E;
    private static final int BORDER_LIGHT = 0xFF28282E;
    private static final int TEXT_MAIN = 0xFFE0E0E0;
    private static final int TEXT_MUTED = 0xFFC0C0C0;
    private static final int ACCENT = 0xFFA0A0A8;

    /**
     * Screen reopened by onClose.
     */
    private final Screen parent;
    private final ConfigManager configManager;
    /**
     * Same object that configManager holds; every control mutates it in place, and nothing is
     * written to disk until onClose or a manager call.
     */
    private final DropVisionConfig config;
    /**
     * Passed on unchanged to the HUD position editor opened by the Drag HUD button.
     */
    private final DropOverlayRenderer previewRenderer;
    /**
     * Rows of the currently selected category only; cleared and refilled on every init.
     */
    private final List<SettingRow> settingRows = new ArrayList<>();
    private Category category = Category.GENERAL;
    /**
     * When non-blank, these replace the default description text of the import and reset rows, so
     * the user sees the result of the last action.
     */
    private String soundStatus = "", resetStatus = "";
    /**
     * First click on the reset row sets this; only a second click while it is true actually
     * resets.
     */
    private boolean resetConfirmationArmed;
    /**
     * Kept outside the EditBox so the query survives the widget rebuild done by init.
     */
    private String searchText = "";
    private EditBox searchField;
    /**
     * Geometry computed in init and reused by layoutRows, rendering, click hit-testing and scroll
     * handling, so init must run before any of them.
     */
    private int panelX, panelY, panelWidth, panelHeight, optionsLeft, optionsRight, optionsTop, optionsBottom;
    /**
     * Pixel offset of the option list, clamped by layoutRows to the range 0 through content height
     * minus viewport height.
     */
    private int optionScroll;

    public DropVisionConfigScreen(Screen parent, ConfigManager configManager, DropOverlayRenderer previewRenderer) {
        super(Component.literal("DropVision"));
        this.parent = parent;
        this.configManager = configManager;
        this.config = configManager.config();
        this.previewRenderer = previewRenderer;
    }

    /**
     * Runs on first open, on resize and whenever this class calls it after a state change; it
     * clears everything first so repeated calls never duplicate widgets or rows.
     */
    @Override
    protected void init() {
        this.clearWidgets();
        this.settingRows.clear();

        // Example: a 480 by 240 screen gives width min(500, 432) = 432, and height min(400, 192) =
        // 192 raised to the 220 floor, so the panel may exceed the margins on small screens.
        panelWidth = Math.max(310, Math.min(PANEL_MAX_WIDTH, this.width - PANEL_MARGIN * 2));
        panelHeight = Math.max(220, Math.min(PANEL_MAX_HEIGHT, this.height - PANEL_MARGIN * 2));
        panelX = (this.width - panelWidth) / 2;
        panelY = (this.height - panelHeight) / 2;
        // The sidebar takes at most a third of the panel; with a 432 wide panel, 432 / 3 = 144 is
        // capped to 140, so options start 154 pixels right of panelX.
        optionsLeft = panelX + Math.min(SIDEBAR_WIDTH, panelWidth / 3) + 14;
        optionsRight = panelX + panelWidth - 9;
        optionsTop = panelY + 54;
        optionsBottom = panelY + panelHeight - 31;
        // The search box is right-aligned in the header and between 80 and 150 pixels wide
        // depending on the space over the options column.
        int searchWidth = Math.max(80, Math.min(150, optionsRight - optionsLeft - 12));
        searchField = new EditBox(font, optionsRight - searchWidth, panelY + 31, searchWidth, 18, Component.literal("Search settings"));
        searchField.setBordered(true);
        searchField.setHint(Component.literal("Search..."));
        searchField.setValue(searchText);
        // Typing resets the scroll to the top and only repositions existing rows; it does not call
        // init, so widgets keep their state and focus.
        searchField.setResponder(value -> { searchText = value; optionScroll = 0; layoutRows(); });
        this.addRenderableWidget(searchField);

        // The positions passed to the category builders are only initial values; layoutRows
        // overwrites every row widget's x, y, width and height right after.
        int contentX, controlX;
        contentX = optionsLeft + 5;
        controlX = contentX;
        int y = optionsTop;
        switch (category) {
            case GENERAL     -> general(contentX, controlX, y);
            case DROPS       -> drops(contentX, controlX, y);
            case APPEARANCE  -> appearance(contentX, controlX, y);
            case PRICE       -> price(contentX, controlX, y);
            case SOUND       -> sound(contentX, controlX, y);
        }
        // Must follow the category builder so settingRows is filled before positions and
        // visibility are computed.
        layoutRows();

        // The two footer buttons are 96 wide with a 6 pixel gap, so 198 pixels fit them flush
        // against optionsRight.
        int buttonsX = optionsRight - 198;
        addActionButton(buttonsX, panelY + panelHeight - 25, "Drag HUD",
                "Move the item + value line with the mouse.",
                () -> Minecraft.getInstance().setScreen(new HudPositionEditorScreen(this, configManager, previewRenderer)));
        addActionButton(buttonsX + 102, panelY + panelHeight - 25, "Done",
                "Save settings and return.", this::onClose);
    }

    /**
     * Each row passes a callback that assigns straight into config, so toggling here takes effect
     * before saving.
     */
    private void general(int x, int controlX, int y) {
        row(x, y, "DropVision", "Master switch for detection, chat messages, and the overlay.", toggle(controlX, y + 4, "Enabled", config.enabled, v -> config.enabled = v));
        row(x, y + ROW_HEIGHT, "Party chat drops", "Send “RARITY! item +value” with Hypixel’s /pc command.", toggle(controlX, y + ROW_HEIGHT + 4, "Party chat", config.partyChatAnnouncementsEnabled, v -> config.partyChatAnnouncementsEnabled = v));
        row(x, y + ROW_HEIGHT * 2, "Crazy Rare+ only", "When enabled, party chat skips Rare and Very Rare drops.", toggle(controlX, y + ROW_HEIGHT * 2 + 4, "Party filter", config.partyChatCrazyRareOnly, v -> config.partyChatCrazyRareOnly = v));
        row(x, y + ROW_HEIGHT * 3, "Hypixel only", "Ignore matching messages outside Hypixel.", toggle(controlX, y + ROW_HEIGHT * 3 + 4, "Hypixel", config.onlyDetectOnHypixel, v -> config.onlyDetectOnHypixel = v));
        row(x, y + ROW_HEIGHT * 4, "SkyBlock only", "Require a SkyBlock scoreboard before detecting chat drops.", toggle(controlX, y + ROW_HEIGHT * 4 + 4, "SkyBlock", config.onlyDetectWhileSkyBlock, v -> config.onlyDetectWhileSkyBlock = v));
        row(x, y + ROW_HEIGHT * 5, "Hide rare-drop chat", "Hide Hypixel's Rare, Very Rare, Crazy Rare, and Pray to RNGesus banners after DropVision detects them.", toggle(controlX, y + ROW_HEIGHT * 5 + 4, "Hide drops", config.hideRareDropChatMessages, v -> config.hideRareDropChatMessages = v));
        row(x, y + ROW_HEIGHT * 6, "Hide RNG Meter chat", "Hide Hypixel RNG Meter progress, prompt, selection, and reset messages.", toggle(controlX, y + ROW_HEIGHT * 6 + 4, "Hide meter", config.hideRngMeterChatMessages, v -> config.hideRngMeterChatMessages = v));
        // The slider snaps to whole numbers between 1 and 20; Math.round converts the float back
        // to the int field.
        row(x, y + ROW_HEIGHT * 7, "Drop queue", "Maximum notifications waiting when several drops arrive together.", slider(controlX, y + ROW_HEIGHT * 7 + 4, "Queue", config.maxQueuedDrops, 1, 20, 1, v -> config.maxQueuedDrops = Math.round(v)));
        // After a reset attempt, the row shows the outcome message instead of the default warning.
        String resetText = resetStatus.isBlank()
                ? "Restore every setting and remove the saved preset, custom sound, and legacy DropVision data."
                : resetStatus;
        // The button label follows resetConfirmationArmed, which is why resetAllSettings rebuilds
        // the screen after arming.
        row(x, y + ROW_HEIGHT * 8, "Reset DropVision", resetText,
                actionButton(controlX, y + ROW_HEIGHT * 8 + 4,
                        resetConfirmationArmed ? "Confirm reset" : "Reset all", this::resetAllSettings));
    }

    /**
     * One row per DropRarity constant in declaration order, followed by the two item-reveal rows,
     * so the row count grows with the enum.
     */
    private void drops(int x, int controlX, int y) {
        int row = 0;
        // row++ runs before the toggle's y is computed, so the expression subtracts ROW_HEIGHT
        // back to get the same row's position.
        for (DropRarity rarity : DropRarity.values()) {
            row(x, y + ROW_HEIGHT * row++, rarity.displayName(), "Enable or disable all on-screen handling for this drop type.", enabledToggle(controlX, y + ROW_HEIGHT * row - ROW_HEIGHT + 4, config.rarityEnabled(rarity), value -> config.setRarityEnabled(rarity, value)));
        }
        row(x, y + ROW_HEIGHT * row, "Item totem", "Play Minecraft’s item activation before enabled drop text.", enabledToggle(controlX, y + ROW_HEIGHT * row + 4, config.itemRevealEnabled, v -> config.itemRevealEnabled = v));
        // Hold time runs 0 to 10,000 ms in 250 ms steps; the callback rounds again, so for example
        // 3,380 becomes round(13.52) * 250 = 3,500.
        row(x, y + ROW_HEIGHT * (row + 1), "Totem hold time", "Keep the item centered after its entrance, then play the normal exit.", slider(controlX, y + ROW_HEIGHT * (row + 1) + 4, "Hold (ms)", config.itemRevealHoldMillis, 0, 10_000, 250, v -> config.itemRevealHoldMillis = Math.round(v / 250f) * 250));
    }

    /**
     * Appearance rows mix cycle buttons, colour text fields, toggles and a scale slider, all bound
     * to fields of config.
     */
    private void appearance(int x, int controlX, int y) {
        row(x, y, "Item name color", "Copy the dropped item's own name color, or use your custom color below.", itemColorModeButton(controlX, y + 4));
        // The colour field only writes to config when the text passes
        // DropVisionConfig.isValidColor; see colorField.
        row(x, y + ROW_HEIGHT, "Custom item color", "Used in Custom mode. Enter DEFAULT, #RRGGBB, or #AARRGGBB.", colorField(controlX, y + ROW_HEIGHT + 4, config.itemNameColor, value -> config.itemNameColor = value));
        row(x, y + ROW_HEIGHT * 2, "Font weight", "Choose Regular, Semibold, Bold, Extra Bold, or Heavy for the item and value text.", fontWeightButton(controlX, y + ROW_HEIGHT * 2 + 4));
        row(x, y + ROW_HEIGHT * 3, "Show price", "Append the live item value in gray parentheses; for example: (+3.5M).", toggle(controlX, y + ROW_HEIGHT * 3 + 4, "Price", config.showPrice, v -> config.showPrice = v));
        row(x, y + ROW_HEIGHT * 4, "Price color", "Color of the amount inside the gray parentheses. Enter DEFAULT, #RRGGBB, or #AARRGGBB.", colorField(controlX, y + ROW_HEIGHT * 4 + 4, config.priceColor, value -> config.priceColor = value));
        row(x, y + ROW_HEIGHT * 5, "Price position", "Place the parenthesized price beside the item name or on the line below it.", pricePlacementButton(controlX, y + ROW_HEIGHT * 5 + 4));
        row(x, y + ROW_HEIGHT * 6, "Text shadow", "Keep Minecraft’s small readability shadow behind all overlay text.", toggle(controlX, y + ROW_HEIGHT * 6 + 4, "Shadow", config.textShadow, v -> config.textShadow = v));
        // Scale is 1.0 to 6.0 in 0.1 steps; multiplying by 10, rounding and dividing keeps one
        // decimal, so 3.47 is stored as 3.5.
        row(x, y + ROW_HEIGHT * 7, "Text size", "Scale the complete drop text without animating it.", slider(controlX, y + ROW_HEIGHT * 7 + 4, "Scale", config.textScale, 1.0f, 6.0f, 0.1f, v -> config.textScale = Math.round(v * 10f) / 10f));
        row(x, y + ROW_HEIGHT * 8, "Keep centered", "Anchor the text to the horizontal centre. Drag HUD disables this.", toggle(controlX, y + ROW_HEIGHT * 8 + 4, "Centered", config.hudCentered, v -> config.hudCentered = v));
    }

    /**
     * Pricing rows: two source toggles, the mode cycle, the minimum-value slider and its mode,
     * display time and grouping.
     */
    private void price(int x, int controlX, int y) {
        row(x, y, "Bazaar prices", "Use Hypixel Bazaar values when the dropped item is traded there.", toggle(controlX, y + 4, "Bazaar", config.bazaarPricingEnabled, v -> config.bazaarPricingEnabled = v));
        row(x, y + ROW_HEIGHT, "Auction prices", "Use Coflnet values for auction items and runes.", toggle(controlX, y + ROW_HEIGHT + 4, "Auction", config.auctionPricingEnabled, v -> config.auctionPricingEnabled = v));
        row(x, y + ROW_HEIGHT * 2, "Price strategy", "Choose the auction statistic used for the displayed value.", enumButton(controlX, y + ROW_HEIGHT * 2 + 4, "Mode", config.priceMode, PriceMode.values(), v -> config.priceMode = v));
        // Uses the dedicated slider that maps positions to MinimumValueScale steps instead of a
        // linear range.
        row(x, y + ROW_HEIGHT * 3, "Minimum item value", "Only show drops meeting this value using the stack mode below. All values also allows unknown prices.", minimumValueSlider(controlX, y + ROW_HEIGHT * 3 + 4, config.minimumDisplayValue, v -> config.minimumDisplayValue = v));
        row(x, y + ROW_HEIGHT * 4, "Minimum applies to", "Choose the complete stack value or require every item to meet the minimum.", minimumValueModeButton(controlX, y + ROW_HEIGHT * 4 + 4));
        // Display time is 500 to 10,000 ms; dividing by 100, rounding and multiplying stores whole
        // hundreds, for example 1,234 becomes 1,200.
        row(x, y + ROW_HEIGHT * 5, "Visible time", "How long the item and price stay visible after any item activation.", slider(controlX, y + ROW_HEIGHT * 5 + 4, "Time (ms)", config.displayDurationMillis, 500, 10_000, 100, v -> config.displayDurationMillis = Math.round(v / 100f) * 100));
        row(x, y + ROW_HEIGHT * 6, "Group drops", "Combine rapid identical drops and add their values together.", toggle(controlX, y + ROW_HEIGHT * 6 + 4, "Group", config.coalesceDuplicates, v -> config.coalesceDuplicates = v));
    }

    /**
     * Sound rows; the import row's description switches between a status message, the imported
     * file name and a prompt.
     */
    private void sound(int x, int controlX, int y) {
        row(x, y, "Drop sound", "Play the selected sound when an enabled drop begins.", enabledToggle(controlX, y + 4, config.playSound, v -> config.playSound = v));
        row(x, y + ROW_HEIGHT, "Sound catalog", "Choose a vanilla sound or the last imported OGG.", soundButton(controlX, y + ROW_HEIGHT + 4));
        row(x, y + ROW_HEIGHT * 2, "Preview sound", "Play the current sound without waiting for a drop.", actionButton(controlX, y + ROW_HEIGHT * 2 + 4, "Play", DropVisionClient::previewDropSound));
        // A pending status message wins; otherwise the row shows the imported name, or the import
        // prompt when no custom sound name is stored.
        String soundText = soundStatus.isBlank()
                ? (config.customSoundName.isBlank() ? "Select and copy a custom .ogg file into DropVision." : "Imported: " + config.customSoundName)
                : soundStatus;
        row(x, y + ROW_HEIGHT * 3, "Import custom OGG", soundText, actionButton(controlX, y + ROW_HEIGHT * 3 + 4, "Choose .ogg", this::importCustomSound));
        // Volume and pitch both keep one decimal using the same times-ten rounding as the text
        // scale.
        row(x, y + ROW_HEIGHT * 4, "Sound volume", "Volume of catalog and imported sounds.", slider(controlX, y + ROW_HEIGHT * 4 + 4, "Volume", config.soundVolume, 0.0f, 1.0f, 0.1f, v -> config.soundVolume = Math.round(v * 10f) / 10f));
        row(x, y + ROW_HEIGHT * 5, "Sound pitch", "Pitch of catalog and imported sounds.", slider(controlX, y + ROW_HEIGHT * 5 + 4, "Pitch", config.soundPitch, 0.5f, 2.0f, 0.1f, v -> config.soundPitch = Math.round(v * 10f) / 10f));
    }

    /**
     * The description is used three ways: as the widget tooltip, as search text and as the wrapped
     * card text drawn in the render pass.
     */
    private void row(int x, int y, String title, String description, AbstractWidget widget) {
        widget.setTooltip(Tooltip.create(Component.literal(description)));
        this.addRenderableWidget(widget);
        settingRows.add(new SettingRow(title, description, widget));
    }

    /**
     * Lays out only rows that match the search, stacking them without gaps, so filtered rows leave
     * no holes in the list.
     */
    private void layoutRows() {
        if (settingRows.isEmpty()) return;
        // Search matches are counted first so the scroll limit reflects only the rows that will be
        // shown.
        int visibleRows = (int) settingRows.stream().filter(this::matchesSearch).count();
        int viewport = Math.max(1, optionsBottom - optionsTop);
        // Example: a 400 high panel gives a viewport of 400 - 85 = 315; nine matching rows need
        // 450, so scrolling is limited to 135 pixels.
        int maxScroll = Math.max(0, visibleRows * ROW_HEIGHT - viewport);
        // Clamping here also corrects offsets pushed out of range by mouseScrolled or by a
        // shrinking search result.
        optionScroll = Math.max(0, Math.min(maxScroll, optionScroll));
        int visibleIndex = 0;
        int cardX = optionsLeft + 5;
        int cardWidth = Math.max(120, optionsRight - optionsLeft - 10);
        int valueWidth = Math.max(70, cardWidth / 3);
        // The first third of each card (at least 70 pixels) holds the title and centred control;
        // descriptions go in the remaining space.
        for (SettingRow row : settingRows) {
            // Non-matching widgets are hidden so they neither draw nor receive clicks.
            if (!matchesSearch(row)) { row.widget.visible = false; continue; }
            // visibleIndex counts only matching rows, so a row's slot is its position among the
            // filtered results.
            int cardY = optionsTop + visibleIndex++ * ROW_HEIGHT - optionScroll;
            int controlWidth = Math.max(62, Math.min(CONTROL_WIDTH, valueWidth - 12));
            row.widget.setX(cardX + (valueWidth - controlWidth) / 2);
            row.widget.setY(cardY + 21);
            row.widget.setWidth(controlWidth);
            row.widget.setHeight(18);
            // A row is shown only when its whole 45 pixel card fits inside the viewport; partly
            // scrolled cards hide their control rather than clip it.
            row.widget.visible = cardY >= optionsTop && cardY + ROW_HEIGHT - 5 <= optionsBottom;
        }
    }

    /**
     * Case-insensitive AND search: every whitespace-separated token must occur somewhere in the
     * row's text.
     */
    private boolean matchesSearch(SettingRow row) {
        String query = searchText == null ? "" : searchText.trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) return true;
        // The current category's label and description are included, so a query such as sound
        // matches every row of the Sound category.
        String searchable = (row.title + " " + row.description + " " + category.label + " " + category.description).toLowerCase(Locale.ROOT);
        // A query of only spaces is already treated as empty above, because it trims to an empty
        // string.
        for (String token : query.split("\\s+")) {
            if (!searchable.contains(token)) return false;
        }
        return true;
    }

    /**
     * Widget factories; every control starts CONTROL_WIDTH by 20, and layoutRows resizes it
     * afterwards.
     */
    private AbstractWidget toggle(int x, int y, String label, boolean value, BooleanConsumer consumer) { return new MoulToggle(x, y, CONTROL_WIDTH, 20, label, value, consumer); }
    private AbstractWidget enabledToggle(int x, int y, boolean value, BooleanConsumer consumer) { return new MoulToggle(x, y, CONTROL_WIDTH, 20, "Enabled", value, consumer); }
    /**
     * Generic enum cycles show the constant's name(), unlike the specific cycles below, which use
     * each enum's label method.
     */
    private <T extends Enum<T>> AbstractWidget enumButton(int x, int y, String label, T initial, T[] values, ValueConsumer<T> consumer) { return new MoulCycle<>(x, y, CONTROL_WIDTH, 20, label, initial, List.of(values), value -> value.name(), consumer); }
    /**
     * The specific cycles read the current config field as the start value and assign the chosen
     * constant back on each click.
     */
    private AbstractWidget soundButton(int x, int y) { return new MoulCycle<>(x, y, CONTROL_WIDTH, 20, "Sound", config.dropSound, List.of(DropSound.values()), DropSound::label, value -> config.dropSound = value); }
    private AbstractWidget itemColorModeButton(int x, int y) { return new MoulCycle<>(x, y, CONTROL_WIDTH, 20, "Color", config.itemNameColorMode, List.of(ItemNameColorMode.values()), ItemNameColorMode::label, value -> config.itemNameColorMode = value); }
    private AbstractWidget fontWeightButton(int x, int y) { return new MoulCycle<>(x, y, CONTROL_WIDTH, 20, "Weight", config.fontWeight, List.of(FontWeight.values()), FontWeight::label, value -> config.fontWeight = value); }
    private AbstractWidget pricePlacementButton(int x, int y) { return new MoulCycle<>(x, y, CONTROL_WIDTH, 20, "Price", config.pricePlacement, List.of(PricePlacement.values()), PricePlacement::label, value -> config.pricePlacement = value); }
    private AbstractWidget minimumValueModeButton(int x, int y) { return new MoulCycle<>(x, y, CONTROL_WIDTH, 20, "Apply", config.minimumValueMode, List.of(MinimumValueMode.values()), MinimumValueMode::label, value -> config.minimumValueMode = value); }
    /**
     * Seeds the slider with the stored minimum; note that the slider's constructor immediately
     * writes the snapped value back through the consumer.
     */
    private AbstractWidget minimumValueSlider(int x, int y, long current, LongConsumer consumer) { return new MinimumValueSlider(x, y, CONTROL_WIDTH, 20, current, consumer); }

    /**
     * Produces the slider caption for a minimum coin value.
     */
    private String formatMinimumValue(long value) {
        // Zero or negative means no minimum, matching the row's note that unknown prices are
        // allowed at this setting.
        if (value <= 0) return "All values";
        // Millions that are not whole show one decimal, for example 2,500,000 becomes 2.5M+, while
        // 3,000,000 falls through to 3M+.
        if (value >= 1_000_000L && value % 1_000_000L != 0L) return String.format(Locale.ROOT, "%.1fM+", value / 1_000_000d);
        if (value >= 1_000_000L) return String.format(Locale.ROOT, "%.0fM+", value / 1_000_000d);
        // Values under a million show whole thousands, for example 250,000 becomes 250K+.
        return String.format(Locale.ROOT, "%.0fK+", value / 1_000d);
    }

    /**
     * Two-step destructive action: the first call only arms and rebuilds so the button reads
     * Confirm reset; the second performs the reset.
     */
    private void resetAllSettings() {
        // While unarmed, nothing is deleted; the warning text replaces the row description until
        // the next click.
        if (!resetConfirmationArmed) {
            resetConfirmationArmed = true;
            resetStatus = "Click Confirm reset to permanently remove all saved DropVision settings and files.";
            init();
            return;
        }
        // On success, the UI returns to the General tab with no search, no scroll and no sound
        // status so the rebuilt screen reflects defaults.
        try {
            configManager.resetAll();
            category = Category.GENERAL;
            searchText = "";
            optionScroll = 0;
            soundStatus = "";
            resetConfirmationArmed = false;
            resetStatus = "Reset complete. DropVision is using its default settings.";
        } catch (IOException exception) {
            // A failed reset disarms too, so another attempt again needs two clicks; the exception
            // message is shown in the row.
            resetConfirmationArmed = false;
            resetStatus = "Reset failed: " + exception.getMessage();
        }
        // Rebuilding is needed in both outcomes so the new status text and the Reset all label
        // appear.
        init();
    }
    /**
     * Generic click button for row actions such as Play, Choose .ogg and reset.
     */
    private AbstractWidget actionButton(int x, int y, String label, Runnable action) { return new MoulAction(x, y, CONTROL_WIDTH, 20, label, action); }
    /**
     * Text field for a colour value; the text colour previews the typed value, and any text that
     * fails validation turns red without touching config.
     */
    private EditBox colorField(int x, int y, String initial, ValueConsumer<String> consumer) {
        EditBox box = new EditBox(font, x, y, CONTROL_WIDTH, 20, Component.literal("Hex color"));
        // Nine characters is exactly the length of #AARRGGBB, the longest accepted form.
        box.setMaxLength(9); box.setValue(initial); box.setTextColor(previewColor(initial));
        box.setResponder(value -> {
            // Accepted values are trimmed and upper-cased before being stored, so config always
            // holds the normalised form.
            if (DropVisionConfig.isValidColor(value)) {
                String normalized = value.trim().toUpperCase(Locale.ROOT); consumer.accept(normalized); box.setTextColor(previewColor(normalized));
            } else box.setTextColor(0xFFFF5555);
        });
        return box;
    }
    /**
     * Turns a colour string into an ARGB int for the text preview; DEFAULT or null preview as
     * opaque white.
     */
    private int previewColor(String value) {
        // Other values fall through to hex parsing after the hash is removed.
        if (value == null || "DEFAULT".equalsIgnoreCase(value.trim())) return 0xFFFFFFFF;
        String clean = value.trim().replace("#", "");
        // Eight hex digits carry their own alpha and are parsed as long then cast so values above
        // 0x7FFFFFFF keep their bits; six digits get full alpha, so #55AAFF becomes 0xFF55AAFF.
        try { return clean.length() == 8 ? (int) Long.parseLong(clean, 16) : 0xFF000000 | Integer.parseUnsignedInt(clean, 16); }
        catch (NumberFormatException ignored) { return 0xFFFF5555; }
    }
    /**
     * Linear slider over a float range, snapped to step by NamedSlider.
     */
    private AbstractSliderButton slider(int x, int y, String label, float value, float min, float max, float step, FloatConsumer consumer) { return new NamedSlider(x, y, CONTROL_WIDTH, 20, label, value, min, max, step, consumer); }
    /**
     * Footer buttons differ from row buttons: they are fixed at 96 wide, are not part of
     * settingRows and are never moved by layoutRows or hidden by search.
     */
    private void addActionButton(int x, int y, String label, String description, Runnable action) { AbstractWidget button = new MoulAction(x, y, 96, 20, label, action); button.setTooltip(Tooltip.create(Component.literal(description))); this.addRenderableWidget(button); }

    /**
     * Opens a native file dialog filtered to .ogg, copies the choice through ConfigManager and
     * shows the result in the import row.
     */
    private void importCustomSound() {
        String selected;
        // The filter pattern is a native UTF-8 string on the LWJGL stack; it must stay allocated
        // until the dialog returns, which happens inside this block.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer filters = stack.mallocPointer(1); filters.put(stack.UTF8("*.ogg")).flip();
            selected = TinyFileDialogs.tinyfd_openFileDialog("Import DropVision sound", null, filters, "OGG audio", false);
        }
        // A cancelled dialog returns null, in which case nothing changes and no rebuild happens.
        if (selected == null || selected.isBlank()) return;
        try {
            // The manager's returned name is shown in the status; any exception becomes an Import
            // failed message instead of escaping the screen.
            String imported = configManager.importCustomSound(Path.of(selected));
            soundStatus = "Imported " + imported + ". Use Preview sound to test it.";
        } catch (Exception exception) { soundStatus = "Import failed: " + exception.getMessage(); }
        // Rebuild so the import row's description shows the new status.
        this.init();
    }

    /**
     * Draws the backdrop, panels, sidebar and cards each frame before letting Screen draw the
     * widgets on top.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Full-screen gradient dims the game behind the panel.
        graphics.fillGradient(0, 0, this.width, this.height, 0xD0101010, 0xE0101010);
        graphics.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, PANEL_DARK);
        graphics.fill(panelX + 4, panelY + 5, panelX + panelWidth - 5, panelY + 25, PANEL_INNER);
        graphics.centeredText(this.font, Component.literal("DropVision Config"), panelX + panelWidth / 2, panelY + 11, 0xFFA0A0A0);

        // The sidebar ends 10 pixels before the options column; the same value is recomputed in
        // mouseClicked for hit testing.
        int sidebarRight = optionsLeft - 10;
        drawInsetPanel(graphics, panelX + 4, panelY + 29, sidebarRight, panelY + panelHeight - 5);
        drawInsetPanel(graphics, optionsLeft - 5, panelY + 29, optionsRight + 5, panelY + panelHeight - 5);

        // Sidebar entries start at optionsTop + 8 and are 18 apart; mouseClicked uses identical
        // numbers, so changing one requires changing the other.
        int y = optionsTop + 8;
        for (Category value : Category.values()) {
            boolean selected = value == category;
            if (selected) {
                graphics.fill(panelX + 10, y - 4, sidebarRight - 6, y + 10, 0x80303038);
                graphics.fill(panelX + 10, y - 4, panelX + 12, y + 10, ACCENT);
            }
            // Labels are centred between the highlight's left and right edges, matching the
            // clickable area.
            graphics.centeredText(this.font, Component.literal(value.label), (panelX + 10 + sidebarRight - 6) / 2, y, selected ? 0xFFFFFFFF : 0xFFA0A0A0);
            y += 18;
        }

        graphics.text(this.font, Component.literal(category.label), optionsLeft, panelY + 36, TEXT_MAIN, true);
        // Card geometry repeats layoutRows so the drawn cards line up with the widgets placed
        // there.
        int cardX = optionsLeft + 5;
        int cardWidth = Math.max(120, optionsRight - optionsLeft - 10);
        int valueWidth = Math.max(70, cardWidth / 3);
        int visibleIndex = 0;
        // Same filtering and stacking as layoutRows; after the loop visibleIndex equals the number
        // of matching rows, which sizes the scrollbar.
        for (SettingRow row : settingRows) {
            if (!matchesSearch(row)) continue;
            int cardY = optionsTop + visibleIndex++ * ROW_HEIGHT - optionScroll;
            // Cards that do not fully fit are skipped, matching the widget visibility rule in
            // layoutRows.
            if (cardY < optionsTop || cardY + ROW_HEIGHT - 5 > optionsBottom) continue;
            graphics.fill(cardX, cardY, cardX + cardWidth, cardY + ROW_HEIGHT - 5, CARD_DARK);
            graphics.centeredText(this.font, Component.literal(row.title), cardX + valueWidth / 2, cardY + 7, TEXT_MAIN);
            int descriptionX = cardX + valueWidth + 5;
            int descriptionWidth = Math.max(20, cardWidth - valueWidth - 10);
            // Descriptions wrap to the width left after the title column and are cut to three
            // lines so they stay inside the 45 pixel card.
            List<FormattedCharSequence> lines = this.font.split(Component.literal(row.description), descriptionWidth);
            // Each line advances by the font line height plus one pixel of spacing.
            for (int line = 0; line < Math.min(3, lines.size()); line++) {
                graphics.text(this.font, lines.get(line), descriptionX, cardY + 7 + line * (this.font.lineHeight + 1), TEXT_MUTED);
            }
        }
        // Scrollbar is drawn before the widgets so controls appear above it.
        renderOptionScrollbar(graphics, visibleIndex);
        // Calling super last draws the widgets, including the search box, over the cards.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    /**
     * Draws a sunken box: dark top and left edges, light right and bottom edges.
     */
    private void drawInsetPanel(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom) {
        graphics.fill(left, top, right, bottom, PANEL_INNER);
        graphics.fill(left, top, left + 1, bottom, BORDER_DARK);
        graphics.fill(left + 1, top, right, top + 1, BORDER_DARK);
        graphics.fill(right - 1, top + 1, right, bottom, BORDER_LIGHT);
        graphics.fill(left + 1, bottom - 1, right - 1, bottom, BORDER_LIGHT);
    }

    /**
     * Draws a thin track and thumb only when the matching rows overflow the viewport.
     */
    private void renderOptionScrollbar(GuiGraphicsExtractor graphics, int visibleRows) {
        int viewport = optionsBottom - optionsTop;
        int content = visibleRows * ROW_HEIGHT;
        // No scrollbar when everything fits, which also avoids dividing by zero below.
        if (content <= viewport) return;
        int trackX = optionsRight - 2;
        // Thumb height is proportional to the visible share, at least 18; example: viewport 315
        // and content 450 give 315 * 315 / 450 = 220.
        int thumbHeight = Math.max(18, viewport * viewport / content);
        int maxScroll = content - viewport;
        int thumbTravel = viewport - thumbHeight;
        // Offset maps linearly onto the travel; continuing the example, maxScroll 135 and travel
        // 95 put the thumb 95 pixels down when fully scrolled.
        int thumbY = optionsTop + (maxScroll == 0 ? 0 : optionScroll * thumbTravel / maxScroll);
        graphics.fill(trackX, optionsTop, trackX + 1, optionsBottom, 0xFF303038);
        graphics.fill(trackX - 1, thumbY, trackX + 2, thumbY + thumbHeight, 0xFFA0A0A0);
    }

    /**
     * Handles category switching itself; all other clicks go to the widgets through super.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only button 0 is checked against the sidebar; other buttons go straight to the widgets.
        if (event.button() == 0) {
            int sidebarRight = optionsLeft - 10; int y = optionsTop + 8;
            for (Category value : Category.values()) {
                // Each entry's clickable box spans y - 4 to y + 10, the same rectangle drawn as
                // the selection highlight.
                if (event.x() >= panelX + 10 && event.x() <= sidebarRight - 6 && event.y() >= y - 4 && event.y() <= y + 10) {
                    // Switching category resets the scroll and rebuilds so settingRows holds the
                    // new category's controls; the search text is kept.
                    category = value; optionScroll = 0; init(); return true;
                }
                y += 18;
            }
        }
        // Falls through when no sidebar entry was hit.
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Scrolls the option list when the pointer is over it; elsewhere the event goes to the default
     * handling.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Hit area is the options viewport only, so scrolling over the sidebar does not move the
        // list.
        if (mouseX >= optionsLeft && mouseX <= optionsRight && mouseY >= optionsTop && mouseY <= optionsBottom) {
            // Each wheel notch moves 30 pixels; a positive amount decreases the offset and moves
            // the list back toward the top, and layoutRows clamps the result.
            optionScroll -= (int) Math.round(verticalAmount * 30.0);
            layoutRows();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Used by the Done button and by Screen's own close handling.
     */
    @Override
    public void onClose() {
        // applyDefaults runs on the config before saving, then the parent screen is restored.
        config.applyDefaults();
        configManager.save();
        Minecraft.getInstance().setScreen(parent);
    }

    /**
     * Declaration order sets both the sidebar drawing order and the hit-test order in
     * mouseClicked.
     */
    private enum Category {
        GENERAL("General", "Detection and Hypixel party-chat announcements."),
        DROPS("Drop Types", "Enable or disable each recognized drop type."),
        APPEARANCE("Appearance", "Configure the centred item and value lines."),
        PRICE("Price", "Market value sources and display timing."),
        SOUND("Sound", "Choose, preview, or import a drop sound.");
        private final String label, description;
        Category(String l, String d) { label = l; description = d; }
    }
    /**
     * Snapshot of one card's text plus its control; the text feeds search and drawing, and the
     * widget is moved by layoutRows.
     */
    private record SettingRow(String title, String description, AbstractWidget widget) {}
    /**
     * Primitive callbacks so the lambdas in the builders can take boolean and float directly.
     */
    @FunctionalInterface private interface BooleanConsumer { void accept(boolean value); }
    @FunctionalInterface private interface ValueConsumer<T> { void accept(T value); }
    @FunctionalInterface private interface FloatConsumer { void accept(float value); }
    /**
     * Two-state switch with a sliding knob; each click flips the local value and immediately
     * pushes it through the consumer.
     */
    private static final class MoulToggle extends AbstractWidget {
        private final String label; private final BooleanConsumer consumer; private boolean value;
        /**
         * The message is what narration reads; the drawn face shows only ON or OFF.
         */
        private MoulToggle(int x, int y, int w, int h, String label, boolean value, BooleanConsumer consumer) { super(x, y, w, h, Component.empty()); this.label = label; this.value = value; this.consumer = consumer; updateMessage(); }
        private void updateMessage() { setMessage(Component.literal(label + ": " + (value ? "On" : "Off"))); }
        /**
         * Flip first, then notify, then refresh the message so narration matches the new state.
         */
        @Override public void onClick(MouseButtonEvent event, boolean doubleClick) { value = !value; consumer.accept(value); updateMessage(); }
        @Override protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
            int left = getX(), top = getY() + 2, right = left + getWidth(), bottom = top + getHeight() - 4;
            int accent = isHoveredOrFocused() ? 0xFF909098 : BORDER_LIGHT;
            g.fill(left, top, right, bottom, BORDER_DARK);
            g.fill(left + 1, top + 1, right - 1, bottom - 1, 0xFF24242A);
            if (value) g.fill(left + 2, top + 2, right - 2, bottom - 2, 0xFF4A4A52);
            g.fill(left, top, right, top + 1, accent);
            // Knob covers about half the inner width, at least 10; with an 80 pixel widget it is
            // (80 - 6) / 2 = 37 wide.
            int knobWidth = Math.max(10, (getWidth() - 6) / 2);
            // Off puts the knob at the left inset, on puts it flush against the right inset.
            int knobX = value ? right - knobWidth - 3 : left + 3;
            g.fill(knobX, top + 3, knobX + knobWidth, bottom - 3, value ? ACCENT : 0xFF707078);
            g.centeredText(Minecraft.getInstance().font, Component.literal(value ? "ON" : "OFF"), left + getWidth() / 2, top + 4, value ? 0xFFFFFFFF : 0xFFB0B0B0);
        }
        @Override protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
    }
    /**
     * Cycles through a fixed list of values, showing the current one formatted between arrow
     * glyphs.
     */
    private static final class MoulCycle<T> extends AbstractWidget {
        private final String label; private final List<T> values; private final Function<T, String> formatter; private final ValueConsumer<T> consumer; private int index;
        /**
         * If the start value is not in the list, indexOf gives -1 and the index falls back to the
         * first entry.
         */
        private MoulCycle(int x, int y, int w, int h, String label, T initial, List<T> values, Function<T, String> formatter, ValueConsumer<T> consumer) { super(x, y, w, h, Component.empty()); this.label = label; this.values = values; this.formatter = formatter; this.consumer = consumer; index = Math.max(0, values.indexOf(initial)); updateMessage(); }
        private T value() { return values.get(index); }
        private void updateMessage() { setMessage(Component.literal(label + ": " + formatter.apply(value()))); }
        /**
         * A click reported with button 1 steps backward and any other steps forward; floorMod
         * wraps, so stepping back from 0 in a list of 4 lands on 3.
         */
        @Override public void onClick(MouseButtonEvent event, boolean doubleClick) { int direction = event.button() == 1 ? -1 : 1; index = Math.floorMod(index + direction, values.size()); consumer.accept(value()); updateMessage(); }
        @Override protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
            int left = getX(), top = getY() + 1, right = left + getWidth(), bottom = top + getHeight() - 2;
            g.fill(left, top, right, bottom, BORDER_DARK);
            g.fill(left + 1, top + 1, right - 1, bottom - 1, isHoveredOrFocused() ? 0xFF34343C : 0xFF24242A);
            g.text(Minecraft.getInstance().font, Component.literal("<"), left + 4, top + 4, TEXT_MUTED);
            g.text(Minecraft.getInstance().font, Component.literal(">"), right - 9, top + 4, TEXT_MUTED);
            g.centeredText(Minecraft.getInstance().font, Component.literal(formatter.apply(value())), left + getWidth() / 2, top + 4, TEXT_MAIN);
        }
        @Override protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
    }
    /**
     * Plain labelled button that runs its action on click.
     */
    private static final class MoulAction extends AbstractWidget {
        private final Runnable action;
        private MoulAction(int x, int y, int w, int h, String label, Runnable action) { super(x, y, w, h, Component.literal(label)); this.action = action; }
        /**
         * The action may rebuild the whole screen through init, so nothing should touch this
         * widget after it runs.
         */
        @Override public void onClick(MouseButtonEvent event, boolean doubleClick) { action.run(); }
        @Override protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
            int left = getX(), top = getY() + 1, right = left + getWidth(), bottom = top + getHeight() - 2;
            g.fill(left, top, right, bottom, BORDER_DARK);
            g.fill(left + 1, top + 1, right - 1, bottom - 1, isHoveredOrFocused() ? 0xFF3C3C44 : BORDER_LIGHT);
            g.fill(left + 1, top + 1, right - 1, top + 2, isHoveredOrFocused() ? ACCENT : 0xFF484850);
            g.centeredText(Minecraft.getInstance().font, getMessage(), left + getWidth() / 2, top + 4, TEXT_MAIN);
        }
        @Override protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }
    }
    /**
     * Linear slider that maps the inherited 0..1 position onto min..max and snaps to step.
     */
    private static final class NamedSlider extends AbstractSliderButton {
        private final String label; private final float min, max, step; private final FloatConsumer consumer;
        /**
         * Start position is (current - min) / (max - min); for a scale of 3.5 on 1..6 that is 2.5
         * / 5 = 0.5.
         */
        private NamedSlider(int x, int y, int w, int h, String label, float current, float min, float max, float step, FloatConsumer consumer) { super(x, y, w, h, Component.empty(), (current - min) / (max - min)); this.label = label; this.min = min; this.max = max; this.step = step; this.consumer = consumer; updateMessage(); }
        @Override protected void updateMessage() { setMessage(Component.literal(label + ": " + formatValue(value()))); }
        /**
         * Sends the snapped value, not the raw position, so config only receives step multiples.
         */
        @Override protected void applyValue() { consumer.accept(value()); updateMessage(); }
        @Override public void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
            int left = getX(), top = getY() + 1, right = left + getWidth(), bottom = top + getHeight() - 2;
            g.fill(left, top, right, bottom, BORDER_DARK);
            g.fill(left + 1, top + 1, right - 1, bottom - 1, isHoveredOrFocused() ? 0xFF34343C : 0xFF24242A);
            int fillRight = left + 2 + (int) Math.round((getWidth() - 4) * value);
            g.fill(left + 2, bottom - 4, fillRight, bottom - 2, ACCENT);
            g.fill(Math.max(left + 2, fillRight - 1), top + 2, Math.min(right - 2, fillRight + 2), bottom - 2, 0xFFC8C8D0);
            g.centeredText(Minecraft.getInstance().font, getMessage(), left + getWidth() / 2, top + 4, TEXT_MAIN);
        }
        /**
         * Example: position 0.5 on 1..6 gives raw 3.5, then round(3.5 / 0.1) * 0.1 = 3.5; a step
         * of zero or less skips snapping.
         */
        private float value() { float raw = (float) (min + value * (max - min)); return step <= 0 ? raw : Math.round(raw / step) * step; }
        /**
         * Fractional steps show one decimal, whole steps show a rounded integer, and values of a
         * million or more show as whole millions with M.
         */
        private String formatValue(float value) { if (value >= 1_000_000f) return String.format(Locale.ROOT, "%.0fM", value / 1_000_000f); return step > 0 && step < 1 ? String.format(Locale.ROOT, "%.1f", value) : Long.toString(Math.round(value)); }
    }

    // Snaps to the 83 discrete steps of MinimumValueScale.
    private final class MinimumValueSlider extends AbstractSliderButton {
        /**
         * Inner (non-static) class so it can reuse the screen's formatMinimumValue for its
         * caption.
         */
        private final LongConsumer consumer;
        /**
         * The inherited position is the stored value's scale index divided by
         * MinimumValueScale.MAX_INDEX.
         */
        private MinimumValueSlider(int x, int y, int w, int h, long current, LongConsumer consumer) {
            super(x, y, w, h, Component.empty(), MinimumValueScale.indexForValue(current) / (double) MinimumValueScale.MAX_INDEX); this.consumer = consumer;
            // Writes the snapped value back immediately, so a stored minimum between scale steps
            // is replaced by its step value as soon as the Price tab opens.
            consumer.accept(selectedValue()); updateMessage();
        }
        @Override protected void updateMessage() { setMessage(Component.literal(formatMinimumValue(selectedValue()))); }
        /**
         * After each drag or click, the position is snapped to the nearest index so the handle
         * jumps between discrete steps.
         */
        @Override protected void applyValue() {
            // Reassigning value to index / MAX_INDEX is what moves the drawn handle onto the step.
            int index = selectedIndex(); value = index / (double) MinimumValueScale.MAX_INDEX; consumer.accept(MinimumValueScale.valueForIndex(index)); updateMessage();
        }
        @Override public void extractWidgetRenderState(GuiGraphicsExtractor g, int mx, int my, float dt) {
            int left = getX(), top = getY() + 1, right = left + getWidth(), bottom = top + getHeight() - 2;
            g.fill(left, top, right, bottom, BORDER_DARK);
            g.fill(left + 1, top + 1, right - 1, bottom - 1, isHoveredOrFocused() ? 0xFF34343C : 0xFF24242A);
            int fillRight = left + 2 + (int) Math.round((getWidth() - 4) * value);
            g.fill(left + 2, bottom - 4, fillRight, bottom - 2, ACCENT);
            g.fill(Math.max(left + 2, fillRight - 1), top + 2, Math.min(right - 2, fillRight + 2), bottom - 2, 0xFFC8C8D0);
            g.centeredText(Minecraft.getInstance().font, getMessage(), left + getWidth() / 2, top + 4, TEXT_MAIN);
        }
        /**
         * Rounds the position to the nearest index and clamps it to 0 through MAX_INDEX in case
         * the position lies outside 0..1.
         */
        private int selectedIndex() { return Math.max(0, Math.min(MinimumValueScale.MAX_INDEX, (int) Math.round(value * MinimumValueScale.MAX_INDEX))); }
        /**
         * The coin value for the current step, used both for the caption and for the value sent on
         * construction.
         */
        private long selectedValue() { return MinimumValueScale.valueForIndex(selectedIndex()); }
    }
}
