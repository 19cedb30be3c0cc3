/*
 * Checks through StandInClient that an item arriving after a trade screen closes is not reported,
 * while one arriving after an ordinary chest is. Both items arrive 40 ticks, or 2 s at 20 ticks
 * per second, after the close. That is inside the 3 s trade hold but past the 1.5 s container
 * hold.
 */
package dev.wellerex.dropvision;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TradeScreenTest {
    /** Closing a trade screen holds gains back for 3 s, another container for 1.5 s. */
    @Test
    void aTradeTitleWithColourCodesSuppressesTheTradedItem() throws Exception {
        StandInClient.Run run = StandInClient.play(
                "join mc.hypixel.net \"§e§lSKYBLOCK\" \"§7⏣ Hub\"",
                "wait 45",
                "fishing on",
                "open \"§aTrade\"",
                "wait 10",
                "close",
                "wait 40",
                "packet inv 5 prismarine_shard id=WATER_HYDRA_HEAD name=\"§5Water Hydra Head\"",
                "wait 60",
                "open \"§7Chest\"",
                "wait 10",
                "close",
                "wait 40",
                "packet inv 6 ghast_tear id=GREAT_WHITE_SHARK_TOOTH name=\"§9Great White Shark Tooth\"",
                "wait 60");
        // The trade title carries a colour code, so the title check must see past formatting for
        // the head to stay hidden.
        assertFalse(run.shows("Water Hydra Head"), run.output());
        // The 2 s gap exceeds the 1.5 s chest hold, so the tooth shows as a HUD gain.
        assertTrue(run.shows("[hud] + Great White Shark Tooth"), run.output());
    }
}
