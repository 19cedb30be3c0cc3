/*
 * Plays scripted client sessions in the Crimson Isle and checks what chat-detected drops do: their
 * HUD entries with price and colour, the limit on queued drops, the minimum value and a price that
 * arrives later, hiding of drop chat lines, and party-chat announcements. Each test passes a
 * config JSON and a list of client steps, then asserts on the run's printed lines.
 */
package dev.wellerex.dropvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 2, 6, 7 and 8: chat drops on the HUD, the minimum value and late prices, chat hiding, party chat. */
class ChatDropJobsTest {
    /**
     * The join step: the server address and two quoted lines, the second naming the Crimson Isle
     * area; PricingJobsTest reuses it, so changing it changes both classes.
     */
    static final String JOIN = "join mc.hypixel.net \"§e§lSKYBLOCK\" \"§7⏣ Crimson Isle\"";

    @Test
    void chatDropIsShownPricedColouredGroupedAndBounded() throws Exception {
        // With maxQueuedDrops 1, the four drop lines are expected to give at most two HUD entries:
        // the two Inferno Vertex lines merge, Derelict Ashe waits its turn and Wolf Tooth never
        // appears.
        StandInClient.Run run = StandInClient.playWithConfig(
                "{\"maxQueuedDrops\": 1, \"itemRevealEnabled\": false, \"displayDurationMillis\": 2000}",
                JOIN, "wait 45",
                "chat \"§6§lRARE DROP! §5Inferno Vertex §b(+250 ✯ Magic Find)\"",
                "chat \"§6§lRARE DROP! §5Inferno Vertex §b(+250 ✯ Magic Find)\"",
                "chat \"§6§lRARE DROP! §9Derelict Ashe\"",
                "chat \"§6§lRARE DROP! §9Wolf Tooth\"",
                "wait 50", "hud", "wait 150");
        String out = run.output();
        // Two Inferno Vertex drops are one entry worth both (2 x 412 650), with the chat's item colour.
        assertTrue(run.shows("[hud] + Inferno Vertex (+825.3K)"), out);
        // The colour is ARGB: alpha FF followed by AA00AA, the colour of the §5 code that comes
        // before the name in chat.
        assertTrue(out.matches("(?s).*\\[hud draw\\] text \"Inferno Vertex\" at \\S+ color=#FFAA00AA.*"), out);
        assertTrue(run.shows("[hud] + Derelict Ashe (+2.2K)"), out);
        assertFalse(out.contains("[hud] + Wolf Tooth"), "one drop waits; a further one is dropped\n" + out);
        // There are only two sounds for four drop lines, so not every chat line plays one.
        assertEquals(List.of("[sound] minecraft:entity.player.levelup volume=0.80 pitch=1.00",
                "[sound] minecraft:entity.player.levelup volume=0.80 pitch=1.00"), run.lines("[sound]"), out);
    }

    @Test
    void minimumHidesCheapDropsAndALaterPriceShowsAnUnknownOne() throws Exception {
        // With a minimum of 100 000, Revenant Flesh never reaches the HUD, while Old Tooth,
        // unpriced at first, shows once the override gives it 510.0K, which is above the minimum.
        StandInClient.Run run = StandInClient.playWithConfig(
                "{\"minimumDisplayValue\": 100000, \"itemRevealEnabled\": false}",
                JOIN, "wait 45",
                "chat \"§6§lRARE DROP! §aRevenant Flesh\"",
                "chat \"§6§lRARE DROP! §9Old Tooth\"",
                // Old Tooth is priced nowhere; once its first lookup is done the player maps it to an item.
                "wait 80", "/dp itemoverride GIANT_TOOTH Old Tooth", "wait 240");
        String out = run.output();
        assertTrue(run.shows("[chat] [DropVision] ✓ Price resolved: Old Tooth │ +510.0K"), out);
        // The HUD shows only Old Tooth and then empties, so Revenant Flesh stayed hidden for the
        // whole run.
        assertEquals(List.of("[hud] + Old Tooth (+510.0K)", "[hud] (empty)"), run.lines("[hud]"), out);
    }

    @Test
    void rareDropAndRngMeterChatCanBeHidden() throws Exception {
        // Only the RARE DROP and RNG METER lines are hidden; the INSANE DROP line and the sale
        // line, which these two flags do not cover, stay in chat.
        StandInClient.Run run = StandInClient.playWithConfig(
                "{\"hideRareDropChatMessages\": true, \"hideRngMeterChatMessages\": true, \"itemRevealEnabled\": false}",
                JOIN, "wait 45",
                "chat \"§6§lRARE DROP! §5Inferno Vertex §b(+250 ✯ Magic Find)\"",
                "chat \"§d§lRNG METER! §5Reselected the §5Inferno Apex §dfor §6Kuudra§d!\"",
                "chat \"§6§lINSANE DROP! §6Midas Jewel\"",
                "chat \"§aYou sold Stone for 2 coins!\"",
                "wait 40");
        String out = run.output();
        assertTrue(run.shows("[chat hidden] RARE DROP! Inferno Vertex (+250 ✯ Magic Find)"), out);
        assertTrue(run.shows("[chat hidden] RNG METER! Reselected the Inferno Apex for Kuudra!"), out);
        assertTrue(run.shows("[chat] INSANE DROP! Midas Jewel"), out);
        assertTrue(run.shows("[chat] You sold Stone for 2 coins!"), out);
        assertTrue(run.shows("[hud] + Inferno Vertex"), "a hidden drop line is still a drop\n" + out);
    }

    @Test
    void crazyRareDropIsAnnouncedInPartyChat() throws Exception {
        StandInClient.Run run = StandInClient.playWithConfig("{\"itemRevealEnabled\": false}",
                JOIN, "wait 45",
                "chat \"§d§lCRAZY RARE DROP! §6Scorched Power Crystal\"",
                "chat \"§6§lRARE DROP! §5Inferno Vertex\"",
                "wait 80");
        // Only the crazy rare drop goes to party chat, as /pc followed by the uncoloured chat text
        // and the price; the RARE DROP line sends nothing.
        assertEquals(List.of("[server] /pc CRAZY RARE DROP! Scorched Power Crystal +121.5M"),
                run.lines("[server]"), run.output());
    }
}
