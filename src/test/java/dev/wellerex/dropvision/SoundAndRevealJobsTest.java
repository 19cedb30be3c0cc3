/*
 * Two sessions through StandInClient check what a rare-drop chat line triggers. The first seeds a
 * config directory with a vanilla sound, volume, pitch and an imported OGG. It switches to that
 * OGG in the settings screen between two drops and expects exactly two sound lines, in order. The
 * second uses default settings and reads the item reveal's tick and partialTick trace to check the
 * held frame.
 */
package dev.wellerex.dropvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class SoundAndRevealJobsTest {
    /**
     * Both sessions join the same island scoreboard, and the 45-tick wait after joining comes
     * before any drop line.
     */
    private static final String JOIN = "join mc.hypixel.net \"§e§lSKYBLOCK\" \"§7⏣ Crimson Isle\"";

    @Test
    void dropStartsTheChosenSoundThenTheImportedOggThroughTheSoundChannels() throws Exception {
        Path dir = Files.createTempDirectory("dropvision-run");
        // Item reveal is off here, so the reveal trace does not run alongside the two sound lines
        // the drops start.
        Files.writeString(dir.resolve("dropvision.json"), "{\"dropSound\": \"TOTEM\", \"soundVolume\": 0.5,"
                + " \"soundPitch\": 1.5, \"itemRevealEnabled\": false, \"customSoundName\": \"beep.ogg\"}");
        // The OGG is copied as dropvision-custom.ogg, while customSoundName keeps the name
        // beep.ogg.
        Files.copy(Path.of(getClass().getResource("/beep.ogg").toURI()), dir.resolve("dropvision-custom.ogg"));
        StandInClient.Run run = StandInClient.playIn(dir, JOIN, "wait 45",
                "chat \"§6§lRARE DROP! §6Inferno Vertex\"", "wait 40",
                // Sound category, four steps from Totem to Imported OGG, Done
                "/dp", "wait 2", "click 250 174",
                "click 390 174", "click 390 174", "click 390 174", "click 390 174", "click 620 425",
                "chat \"§6§lRARE DROP! §aDerelict Ashe\"", "wait 100");
        String out = run.output();
        List<String> sounds = run.lines("[sound]");
        assertEquals(2, sounds.size(), out);
        // The first drop plays the chosen vanilla event with the file's 0.5 volume and 1.5 pitch,
        // printed to two decimals.
        assertEquals("[sound] minecraft:item.totem.use volume=0.50 pitch=1.50", sounds.get(0));
        // beep.ogg is 0.25 s of 22.05 kHz mono: decoded to 16-bit PCM in a static buffer.
        assertEquals("[sound] buffer 11024 bytes PCM_SIGNED 22050.0 Hz, 16 bit, mono, 2 bytes/frame,"
                + " little-endian volume=0.50 pitch=1.50", sounds.get(1));
    }

    @Test
    void itemRevealHoldsAtTickTwentyWithASwayingPartialTick() throws Exception {
        StandInClient.Run run = StandInClient.play(JOIN, "wait 45",
                "chat \"§6§lRARE DROP! §6Inferno Vertex\"", "wait 100");
        String out = run.output();
        // Off the held frame the partial tick stays 0.00, from tick 1 through at least tick 39.
        assertTrue(run.shows("[reveal] Player Head tick=1 partialTick=0.00"), out);
        assertTrue(run.shows("[reveal] Player Head tick=39 partialTick=0.00"), out);
        // The default hold is 750 ms, about 15 ticks on the held frame.
        List<Double> held = run.lines("[reveal] Player Head tick=20 ").stream()
                .map(line -> Double.parseDouble(line.substring(line.indexOf("partialTick=") + 12))).toList();
        // At least 8 samples, some above 1.3 and some below 0.7, show the value swings both ways
        // rather than holding still.
        assertTrue(held.size() >= 8, out);
        assertTrue(held.stream().anyMatch(value -> value > 1.3), out);
        assertTrue(held.stream().anyMatch(value -> value < 0.7), out);
        // Exactly one tick=21 line means the reveal leaves the hold once and does not replay it.
        assertEquals(1, run.lines("[reveal] Player Head tick=21 ").size(), out);
    }
}
