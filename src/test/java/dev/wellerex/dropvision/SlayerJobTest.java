/*
 * Runs a scripted slayer session through StandInClient and checks the chat replies and HUD lines
 * it prints. The script sets a carry goal of two and a target player, then spawns three bosses
 * credited to that player. The second boss is voided by a death message. The session then tries
 * undo, widens the target to any player, and turns the tracker off.
 */
package dev.wellerex.dropvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SlayerJobTest {
    /** Job 14: goal and target commands, counted kills, a voided kill, the HUD, the banner, undo and toggle. */
    @Test
    void countsTargetsBossesTowardTheGoal() throws Exception {
        // The goal and target commands run before any boss spawns, and the target player is added
        // as an entity first.
        List<String> lines = new ArrayList<>(List.of(
                "player Carrier",
                "join mc.hypixel.net \"§e§lSKYBLOCK\" \"§7⏣ Void Sepulture\"",
                "pos 0 64 0",
                "/slayer 2",
                "/slayer Bob",
                "entity add player 5 3 64 0 Bob"));
        // Bosses get ids 10, 20 and 30. Each has a name stand at id+1 and a "Spawned by" stand at
        // id+3, so no ids collide across passes: 11, 13, 21, 23, 31 and 33.
        for (int boss = 10; boss <= 30; boss += 10) {
            lines.add("entity add enderman " + boss + " 5 64 5");
            lines.add("entity add armor_stand " + (boss + 1) + " 5 66 5 \"§c☠ §bVoidgloom Seraph IV §a50M§c❤\"");
            lines.add("entity add armor_stand " + (boss + 3) + " 5 65 5 \"§7Spawned by: §bBob\"");
            lines.add("wait 30");
            // The death line arrives inside the 30-tick wait, while boss 20 is still alive and
            // before its removal.
            if (boss == 20) lines.add("chat \"§cBob was killed by Voidgloom Seraph.\"");
            lines.add("entity remove " + boss);
            lines.add("wait 10");
        }
        lines.addAll(List.of("/slayer undo", "/dp slayer player any", "wait 2", "/slayer toggle", "wait 2"));
        StandInClient.Run run = StandInClient.play(lines.toArray(String[]::new));
        String out = run.output();
        assertTrue(run.shows("[chat] [DropVision] ✓ Slayer carry goal set to 2."), out);
        assertTrue(run.shows("[chat] [DropVision] ✓ Slayer tracker now counts only Bob's T4."), out);
        assertTrue(run.shows("[hud] Slayer Carry: 0/2\n[hud] Total Bosses: 0\n[hud] Target: Bob"), out);
        assertTrue(run.shows("[hud] Slayer Carry: 1/2\n[hud] Total Bosses: 1"), out);
        // Bob's death voids the second boss, so the third completes the goal.
        assertTrue(run.shows("[hud] SLAYER 2/2 FINISHED\n[hud] STARTING NEW"), out);
        // Three bosses spawn but only two are counted, so a total of 3 must never appear.
        assertFalse(run.shows("Total Bosses: 3"), out);
        // Undo right after the goal wrapped the count steps back to goal - 1.
        assertTrue(run.shows("Slayer carry count: 1/2 · 1 total bosses."), out);
        assertTrue(run.shows("[hud] Target: Any T4"), out);
        assertTrue(run.shows("Slayer carry tracker disabled."), out);
        // After toggling off, the last HUD line must be the empty marker, so disabling clears the
        // overlay.
        List<String> hud = run.lines("[hud]");
        assertEquals("[hud] (empty)", hud.get(hud.size() - 1), out);
    }
}
