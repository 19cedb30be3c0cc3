/*
 * Checks that joining a server prints the greeting with detection state, rarity count and pricing
 * sources, and that the run leaves a dropvision.json in its config dir.
 */
package dev.wellerex.dropvision;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class GreetingTest {
    @Test
    void greetsOnJoiningAWorldAndCreatesTheConfig() throws Exception {
        StandInClient.Run run = StandInClient.play(
                "join mc.hypixel.net \"§e§lSKYBLOCK\" \"§7⏣ Hub\"",
                "wait 5");
        assertTrue(run.shows("[chat] [DropVision] v1.0.0 loaded  |  Detection ON · 7/7 rarities · Bazaar + Auction pricing  |  /dp gui"), run.output());
        assertTrue(Files.isRegularFile(run.configDir().resolve("dropvision.json")));
    }
}
