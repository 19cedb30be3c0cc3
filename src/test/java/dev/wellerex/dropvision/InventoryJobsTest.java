/*
 * Checks which inventory gains reach the HUD: gains tied to a drop chat line, a reward chest or
 * fishing; uncatalogued items only after a player action and above the minimum; and catalogued
 * items in fishing-sack hover text. Each test scripts slot, armor, packet, window and chat steps,
 * then compares the distinct names shown on the HUD.
 */
package dev.wellerex.dropvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class InventoryJobsTest {
    private static final String JOIN = "join mc.hypixel.net \"§e§lSKYBLOCK\" \"§7⏣ Dungeon Hub\"";
    /**
     * The JSON is left unclosed: each test appends } or further fields ending in }.
     */
    private static final String QUICK_OVERLAY = "{\"displayDurationMillis\": 500, \"itemRevealEnabled\": false";

    /** Job 3: confirmed chat drops, reward-chest and fishing gains show; commerce, wardrobe and returns do not. */
    @Test
    void inventoryGainsShowOnlyWhenTheyAreDrops() throws Exception {
        // These steps must not show: armor swapped for new items, slot 10 cleared and refilled, an
        // item arriving in a Bazaar window, and one after a Bazaar purchase message. These must
        // show: the Foul Flesh after its chat line, the item in the Obsidian Chest and the one
        // gained while fishing is on.
        StandInClient.Run run = StandInClient.playWithConfig(QUICK_OVERLAY + "}",
                JOIN,
                "slot 10 nether_star id=FOURTH_MASTER_STAR",
                "armor head leather_helmet",
                "armor chest leather_chestplate",
                "wait 45",
                "chat \"§6§lRARE DROP! §9Foul Flesh\"",
                "wait 5",
                "packet inv 3 coal 3 id=FOUL_FLESH",
                "wait 10",
                "open \"Obsidian Chest\"",
                "packet inv 4 player_head id=MIDAS_JEWEL",
                "wait 10",
                "close",
                "wait 10",
                "fishing on",
                "packet inv 5 ghast_tear id=GREAT_WHITE_SHARK_TOOTH",
                "wait 10",
                "fishing off",
                "armor head player_head id=SHADOW_ASSASSIN_HELMET",
                "armor chest leather_chestplate id=SHADOW_ASSASSIN_CHESTPLATE",
                "slot 10 clear",
                "wait 30",
                "slot 10 nether_star id=FOURTH_MASTER_STAR",
                "wait 30",
                "open \"Bazaar ➜ Dungeons\"",
                "packet inv 6 nether_star id=FIRST_MASTER_STAR",
                "wait 10",
                "close",
                "wait 10",
                "chat \"§6[Bazaar] §7Bought §a1§7x §6Second Master Star §7for §6100 coins§7!\"",
                "packet inv 7 nether_star id=SECOND_MASTER_STAR",
                "wait 80");
        String out = run.output();
        // Three Foul Flesh from the inventory, not the one the chat line names.
        assertTrue(run.shows("[hud] + Foul Flesh (+115.2K)"), out);
        assertTrue(run.shows("[hud] + Midas Jewel (+14.0M)"), out);
        assertTrue(run.shows("[hud] + Great White Shark Tooth (+815.3K)"), out);
        // Nothing else reached the overlay: no bought, wardrobe or returned item.
        assertEquals(List.of("Foul Flesh", "Midas Jewel", "Great White Shark Tooth"), shownItems(run), out);
        // One sound plays for each item shown.
        assertEquals(3, run.lines("[sound]").size(), out);
    }

    /** Job 4: an uncatalogued gain is priced only after an action, and shown only above the minimum. */
    @Test
    void uncataloguedGainNeedsContextAndTheMinimum() throws Exception {
        // With a minimum of 1 000 000, the slot 3 Hyperion arrives with no action, and two
        // Enchanted Rotten Flesh later never show.
        StandInClient.Run run = StandInClient.playWithConfig(QUICK_OVERLAY + ", \"minimumDisplayValue\": 1000000}",
                JOIN,
                "wait 45",
                "packet inv 3 diamond_sword id=HYPERION name=\"§6Hyperion\"",
                "wait 60",
                "say \"now mining\"",
                "mine",
                "packet inv 4 diamond_sword id=HYPERION name=\"§6Hyperion\"",
                "packet inv 5 rotten_flesh 2 id=ENCHANTED_ROTTEN_FLESH name=\"§aEnchanted Rotten Flesh\"",
                "wait 60");
        String out = run.output();
        int mining = out.indexOf("[server] now mining");
        // indexOf finds the first Hyperion line, so its place after the mining message proves the
        // slot 3 gain was not shown.
        assertTrue(mining >= 0 && out.indexOf("[hud] + Hyperion (+880.0M)") > mining, out);
        assertEquals(List.of("Hyperion"), shownItems(run), out);
    }

    /** Job 5: catalogued items in a fishing sack's hover text are drops; other sacks are not. */
    @Test
    void fishingSackHoverTextShowsCataloguedItems() throws Exception {
        // The +2 teeth give +1.6M: twice the +815.3K of one tooth in the first test is 1 630.6K,
        // or 1.6M at one decimal.
        StandInClient.Run run = StandInClient.playWithConfig(QUICK_OVERLAY + "}",
                JOIN,
                "wait 45",
                "chat \"§6[Sacks] §a+6 §eitems§e.\" hover \"§aAdded items:\\n §a+2 §5Great White Shark Tooth "
                        + "§8(Fishing Sack)\\n §a+3 §fEnchanted Rotten Flesh §8(Fishing Sack)\\n"
                        + " §a+1 §5Midas Jewel §8(Dungeon Sack)\"",
                "wait 60");
        String out = run.output();
        assertTrue(run.shows("[hud] + Great White Shark Tooth (+1.6M)"), out);
        // Only the tooth shows: neither the Enchanted Rotten Flesh from the same Fishing Sack nor
        // the Midas Jewel from the Dungeon Sack appears.
        assertEquals(List.of("Great White Shark Tooth"), shownItems(run), out);
    }

    private static List<String> shownItems(StandInClient.Run run) {
        // Cuts the "[hud] + " prefix and everything from the first " (", so "[hud] + Foul Flesh
        // (+115.2K)" becomes "Foul Flesh"; distinct keeps the order first seen and merges repeated
        // draws of one entry.
        return run.lines("[hud] + ").stream()
                .map(line -> line.substring("[hud] + ".length()).replaceAll(" \\(.*", ""))
                .distinct().toList();
    }
}
