/*
 * Drives the webhook, price check, price override and test-drop commands through scripted sessions
 * in the Crimson Isle, then checks chat, party chat, webhook and HUD output and the saved config.
 * The override test runs twice in one config dir to show that the override lasts from one run to
 * the next.
 */
package dev.wellerex.dropvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Jobs 9 to 12: webhook, price check, price overrides, test drops. */
class PricingJobsTest {
    private static final String JOIN = ChatDropJobsTest.JOIN;

    @Test
    void webhookPostsDropsWorthItsMinimumUntilDisabled() throws Exception {
        // With the webhook set, the crazy rare drop is posted and the RARE DROP Inferno Vertex is
        // not; after disabling, Radioactive Vial still reaches party chat but not the webhook.
        StandInClient.Run run = StandInClient.playWithConfig("{\"itemRevealEnabled\": false}",
                JOIN, "wait 45",
                "/dp webhook http://127.0.0.1:8788/x",
                "chat \"§d§lCRAZY RARE DROP! §6Scorched Power Crystal\"",
                "chat \"§6§lRARE DROP! §5Inferno Vertex\"",
                "wait 80",
                "/dp webhook disable",
                "chat \"§d§lCRAZY RARE DROP! §6Radioactive Vial\"",
                "wait 80");
        String out = run.output();
        assertTrue(run.shows("[chat] [DropVision] ✓ Webhook notifications enabled for high-value drops."), out);
        // The webhook carries the exact coin count, 121500000, where chat shows 121.5M, along with
        // the price source and the area.
        assertEquals(List.of("[webhook] {\"content\":\"**Crazy Rare Drop** — Scorched Power Crystal\\n"
                + "121500000 coins · Coflnet exact ID · ⏣ Crimson Isle\"}"), run.lines("[webhook]"), out);
        assertTrue(run.shows("[server] /pc CRAZY RARE DROP! Radioactive Vial +250.0M"), "the last drop was priced\n" + out);
        String saved = Files.readString(run.configDir().resolve("dropvision.json"));
        // Disabling keeps the URL in the file and only sets webhookEnabled to false.
        assertTrue(saved.contains("\"webhookEnabled\": false") && saved.contains("http://127.0.0.1:8788/x"), saved);
    }

    @Test
    void priceCheckResolvesCatalogueAndSearchedNamesAndReportsUnknownOnes() throws Exception {
        // There are three checks: a catalogue name, a name found by search, and one found nowhere.
        StandInClient.Run run = StandInClient.play(JOIN, "wait 5",
                "/dp pricecheck Giant Tooth", "wait 60",
                "/dp pricecheck Hyperion", "wait 60",
                "/dp pricecheck zzqx blorp", "wait 80");
        // subList(1, 13) skips the first chat line and takes three checks of four lines each; the
        // unknown name is still made into an ID, upper case with the space turned into an
        // underscore, so zzqx blorp becomes ZZQX_BLORP.
        assertEquals(List.of(
                "[chat] [DropVision] ━━━ PRICE CHECK ━━━", "[chat]   Requested │ Giant Tooth",
                "[chat]   Resolved │ Giant Tooth │ GIANT_TOOTH", "[chat]   Price │ 510.0K coins │ Coflnet exact ID",
                "[chat] [DropVision] ━━━ PRICE CHECK ━━━", "[chat]   Requested │ Hyperion",
                "[chat]   Resolved │ Hyperion │ HYPERION", "[chat]   Price │ 880.0M coins │ Coflnet exact ID",
                "[chat] [DropVision] ━━━ PRICE CHECK ━━━", "[chat]   Requested │ zzqx blorp",
                "[chat]   Resolved │ zzqx blorp │ ZZQX_BLORP", "[chat] [DropVision] ! Price unknown · Coflnet search"),
                run.lines("[chat]").subList(1, 13), run.output());
    }

    @Test
    void savedOverrideResolvesItsChatNameUntilRemoved() throws Exception {
        // The first run only saves the override; the second reuses its config dir, so the override
        // is read back from dropvision.json.
        StandInClient.Run first = StandInClient.play(JOIN, "wait 5", "/dp itemoverride GIANT_TOOTH Old Tooth", "wait 5");
        assertTrue(first.shows("[chat] [DropVision] ✓ Price override saved: Old Tooth → GIANT_TOOTH"), first.output());

        // The second removeoverride finds nothing and warns; the price check after it falls back
        // to the ID built from the name, OLD_TOOTH.
        StandInClient.Run run = StandInClient.playIn(first.configDir(), JOIN, "wait 5",
                "/dp pricecheck Old Tooth", "wait 60",
                "/dp removeoverride Old Tooth",
                "/dp removeoverride Old Tooth",
                "/dp pricecheck Old Tooth", "wait 80");
        String out = run.output();
        assertTrue(run.shows("[chat]   Resolved │ Giant Tooth │ GIANT_TOOTH"), out);
        assertTrue(run.shows("[chat]   Price │ 510.0K coins │ Coflnet exact ID"), out);
        assertTrue(run.shows("[chat] [DropVision] ✓ Removed the price override for Old Tooth."), out);
        assertTrue(run.shows("[chat] [DropVision] ! No price override exists for Old Tooth."), out);
        assertTrue(run.shows("[chat]   Resolved │ Old Tooth │ OLD_TOOTH"), out);
        assertFalse(Files.readString(run.configDir().resolve("dropvision.json")).contains("GIANT_TOOTH"));
    }

    @Test
    void testDropsShowFivePricedCatalogueItemsOrWarnWhenNoDropTypeIsOn() throws Exception {
        // /dp test should show five distinct priced entries, with one sound for each.
        StandInClient.Run run = StandInClient.playWithConfig(
                "{\"itemRevealEnabled\": false, \"displayDurationMillis\": 500}",
                JOIN, "wait 5", "/dp test", "wait 300");
        String out = run.output();
        assertTrue(out.matches("(?s).*\\[chat\\] \\[DropVision\\] » Resolving five of \\d+ catalog drops with live prices\\..*"), out);
        List<String> shown = run.lines("[hud] +");
        assertEquals(5, shown.size(), out);
        assertEquals(5, shown.stream().distinct().count(), out);
        // A price is either a whole number such as +950 or a number with one decimal and K, M or
        // B, such as +510.0K.
        assertTrue(shown.stream().allMatch(line -> line.matches("\\[hud\\] \\+ [A-Z][\\w' ]+ \\(\\+\\d+(\\.\\d[KMB])?\\)")), out);
        assertEquals(5, run.lines("[sound]").size(), out);

        // All seven drop types are off, so /dp test has nothing to pick and warns instead.
        String off = "{\"enabledRarities\": {\"RARE_DROP\": false, \"VERY_RARE_DROP\": false, \"FISHING_RARE_DROP\": false,"
                + " \"RARE_CROP\": false, \"CRAZY_RARE_DROP\": false, \"PRAY_TO_RNGESUS\": false, \"INSANE_DROP\": false}}";
        StandInClient.Run none = StandInClient.playWithConfig(off, JOIN, "wait 5", "/dp test", "wait 40");
        assertTrue(none.shows("[chat] [DropVision] ! No drop types are enabled. Enable at least one Drop Type before using /dp test."),
                none.output());
        assertTrue(none.lines("[hud] +").isEmpty(), none.output());
    }
}
