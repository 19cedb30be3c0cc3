/*
 * Tests ChatMessageHider.shouldHide with its inputs formed from each line: the
 * whitespace-normalized text plus the parser's optional drop for the raw line. Settings come from
 * a default DropVisionConfig. The tests pin which lines each hide setting covers and show that the
 * enabled flag overrides both.
 */
package dev.wellerex.dropvision.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.wellerex.dropvision.config.DropVisionConfig;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ChatMessageHiderTest {
    private final DropMessageParser parser = new DropMessageParser();
    /**
     * JUnit creates a new instance for each test method, so every test starts from default
     * settings.
     */
    private final DropVisionConfig config = new DropVisionConfig();

    /**
     * The text is normalized for the hide check, but the raw line is what gets parsed.
     */
    private boolean hidden(String line) {
        String normalized = TextNormalizer.normalizeWhitespace(line);
        return ChatMessageHider.shouldHide(normalized, parser.parse(line), config);
    }

    @Test
    void rareDropHidingCoversTheFourRareBannersOnly() {
        // Four rare banners must hide; the crop banner, the insane banner and the sale line must
        // stay visible with hiding on.
        Map<String, Boolean> lines = Map.of(
                "§6§lRARE DROP! §9Summoning Eye", true,
                "§5§lVERY RARE DROP! Summoning Eye", true,
                "§d§lCRAZY RARE DROP! (Summoning Eye)", true,
                "§d§lPRAY TO RNGESUS DROP! Summoning Eye", true,
                "§a§lRARE CROP! Summoning Eye", false,
                "§c§lINSANE DROP! Summoning Eye", false,
                "§eYou sold Summoning Eye for 10 coins", false);
        // Checked before the flag is set, so this proves hiding is off by default.
        assertFalse(hidden("§6§lRARE DROP! §9Summoning Eye"), "off by default");
        config.hideRareDropChatMessages = true;
        lines.forEach((line, hide) -> assertEquals(hide, hidden(line), line));
        assertFalse(hidden("§d§lRNG Meter §7- §d1,234 Stored XP"), "the meter has its own setting");
    }

    @Test
    void rngMeterLinesAreHiddenInAnyCaseOnlyWithTheirSetting() {
        config.hideRngMeterChatMessages = true;
        assertTrue(hidden("§d§lRNG Meter §7- §d1,234 Stored XP"));
        // This line spells "rng meter" in lower case, so the meter check must ignore case.
        assertTrue(hidden("§eYou reset your rng meter!"));
        // The meter flag alone does not hide rare drops.
        assertFalse(hidden("§6§lRARE DROP! §9Summoning Eye"));
    }

    @Test
    void nothingIsHiddenWhileTheModIsDisabled() {
        config.hideRareDropChatMessages = true;
        config.hideRngMeterChatMessages = true;
        // Turning enabled off wins even with both hide flags on.
        config.enabled = false;
        assertFalse(hidden("§6§lRARE DROP! §9Summoning Eye"));
        assertFalse(hidden("§d§lRNG Meter §7- §d1,234 Stored XP"));
    }
}
