/*
 * Checks that a crazy rare drop's reveal, on by default here, empties the drawn chat for a while
 * before chat is drawn again, and that the HUD entry appears only after chat was hidden.
 */
package dev.wellerex.dropvision;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ChatDuringRevealTest {
    @Test
    void chatIsNotDrawnWhileACrazyRareRevealHidesTheDropText() throws Exception {
        StandInClient.Run run = StandInClient.play(
                "join mc.hypixel.net \"§e§lSKYBLOCK\" \"§7⏣ Hub\"",
                "wait 45",
                "chat \"§d§lCRAZY RARE DROP! §6Warden Heart\"",
                "wait 140");
        String output = run.output();
        // Each search starts from the previous hit, so the three indexes prove the order: drop,
        // hidden, back.
        int drop = output.indexOf("[chat] CRAZY RARE DROP! Warden Heart");
        int hidden = output.indexOf("[chat drawn] 0 lines", drop);
        int back = output.indexOf("[chat drawn] 2 lines", hidden);
        assertTrue(drop >= 0 && hidden > drop && back > hidden, output);
        assertTrue(output.indexOf("[hud] + Warden Heart (+110.0M)") > hidden, output);
    }
}
