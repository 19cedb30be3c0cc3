/*
 * Clicks, types, scrolls and drags through the settings screen, the drop HUD editor and the Slayer
 * Carry HUD editor at the 854x480 layout, then checks the printed screens, sounds and saved
 * config. Every coordinate comes from that layout, so moving a row, category or button means
 * changing the clicks here. One test instead runs the client in a separate JVM under script(1), so
 * the OGG file dialog can read from a terminal.
 */
package dev.wellerex.dropvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/** GUI 854x480: settings panel 177..677 x 40..440, one 50 px setting row each, controls at x 342..439. */
class ScreenJobsTest {
    private static final String SETTINGS = "[screen] title \"DropVision\" (DropVisionConfigScreen, 854x480)";

    /** The output split at each printed screen. */
    private static List<String> screens(StandInClient.Run run) {
        // The lookahead split keeps each "[screen] title" or "[screen] (none)" header at the start
        // of its block, and the filter drops the text before the first screen; each block runs on
        // to the next header, so any lines printed in between land in it.
        return Arrays.stream(run.output().split("(?=\\[screen\\] (title |\\(none\\)))"))
                .filter(block -> block.startsWith("[screen]")).toList();
    }

    private static String config(StandInClient.Run run) throws Exception {
        return Files.readString(run.configDir().resolve("dropvision.json"));
    }

    @Test
    void settingsScreenEditsEveryKindOfSettingAndDoneSavesThem() throws Exception {
        // Clicks at x 390 hit the control column and clicks at x 250 pick a category; rows sit 50
        // px apart at y 124, 174, 224 and so on, and y 389 reaches Reset all only after the scroll
        // of -5.
        StandInClient.Run run = StandInClient.play(
                "key rshift", "wait 2", "screen",
                "click 518 425", "wait 1", "screen", "key escape", "wait 1",             // Drag HUD and back
                "click 390 174", "scroll 500 250 -5", "click 390 389", "screen",         // Party chat off; Reset all
                "click 390 389", "screen",                                              // Confirm reset
                "click 390 224",                                                        // Party filter off
                "click 250 138", "click 390 124", "click 390 174", "key end",            // Appearance
                "key backspace", "key backspace", "key backspace", "key backspace",
                "key backspace", "key backspace", "key backspace",
                "type \"#00ff00\"", "type \"1\"", "screen",
                "click 590 80", "type \"scale\"", "click 399 124", "screen",             // search, Text size
                "click 660 80", "key backspace", "key backspace", "key backspace", "key backspace", "key backspace",
                "click 250 174", "click 390 174", "click 390 324", "click 390 374",      // Sound, Volume, Pitch
                "click 390 224",                                                        // Play
                "click 620 425", "wait 1", "screen");                                   // Done
        String out = run.output();
        List<String> screens = screens(run);
        // The seven screens, in order: settings, HUD position, armed reset, after the confirmed
        // reset, Appearance after the colour edit, the filtered search, and none after Done.
        assertEquals(7, screens.size(), out);

        for (String category : List.of("General", "Drop Types", "Appearance", "Price", "Sound")) {
            assertTrue(screens.get(0).contains("[screen] text \"" + category + "\" at "), category);
        }
        assertTrue(screens.get(0).startsWith(SETTINGS) && screens.get(0).contains("\"Party chat: On\""), out);
        assertTrue(screens.get(1).startsWith("[screen] title \"DropVision HUD Position\""), out);
        // The first click only arms the reset; scrolled down, it now sits at y 380.
        assertTrue(screens.get(2).contains("widget(MoulAction) 342,380 97x18 \"Confirm reset\""), out);
        // Arming the reset does not undo the earlier Party chat toggle; only the confirmed reset
        // does.
        assertTrue(screens.get(2).contains("\"Party chat: Off\""), out);
        assertTrue(screens.get(3).contains("\"Party chat: On\"") && screens.get(3).contains("\"Reset all\""), out);
        // Invalid colour text is drawn red and is not stored.
        assertTrue(screens.get(4).contains("\"Color: Custom\""), out);
        // Seven backspaces clear the old colour value, and then "#00ff00" plus "1" gives the
        // invalid "#00ff001", drawn in red 4 px inside the control; the saved "#00FF00" is the
        // valid value typed before the extra 1, in upper case.
        assertTrue(screens.get(4).contains("[screen] text \"#00ff001\" at 346,170 color=#FFFF5555"), out);
        // With the filter set to "scale", Text size is the first row, so its 18 px slider spans y
        // 115 to 133 around the row centre at 124.
        assertTrue(screens.get(5).contains("slider(NamedSlider) 342,115 97x18 \"Scale: 4.0\""), out);
        assertFalse(screens.get(5).contains("[screen] text \"Font weight\""), out);
        assertEquals(List.of("[sound] minecraft:entity.experience_orb.pickup volume=0.50 pitch=1.20"),
                run.lines("[sound]"), out);
        assertTrue(screens.get(6).startsWith("[screen] (none)"), out);

        String saved = config(run);
        // partyChatAnnouncementsEnabled is true because the reset came after its toggle, while
        // partyChatCrazyRareOnly is false because its toggle came after the reset.
        for (String field : List.of("\"partyChatAnnouncementsEnabled\": true", "\"partyChatCrazyRareOnly\": false",
                "\"itemNameColorMode\": \"CUSTOM\"", "\"itemNameColor\": \"#00FF00\"", "\"textScale\": 4.0",
                "\"dropSound\": \"EXPERIENCE_ORB\"", "\"soundVolume\": 0.5", "\"soundPitch\": 1.2")) {
            assertTrue(saved.contains(field), field + "\n" + saved);
        }
    }

    /** The real tiny file dialog falls back to console input, so the client runs on a pseudo-terminal. */
    @Test
    void chooseOggImportsTheFileFromTheDialogAndItPlaysAsImportedOgg() throws Exception {
        // The test is skipped, not failed, where script(1) is missing.
        Assumptions.assumeTrue(Files.isExecutable(Path.of("/usr/bin/script")), "needs script(1) for a terminal");
        Path dir = Files.createTempDirectory("dropvision-run");
        Path ogg = Path.of(getClass().getResource("/beep.ogg").toURI());
        // The script opens settings, picks the Sound category, clicks the row at y 274 to open the
        // dialog, steps the sound row eight times, then clicks Play.
        Path lines = Files.writeString(dir.resolve("play.txt"), String.join("\n",
                "/dp", "wait 2", "click 250 174", "click 390 274", "wait 2", "screen",
                "click 390 174", "click 390 174", "click 390 174", "click 390 174",
                "click 390 174", "click 390 174", "click 390 174", "click 390 174",
                "click 390 224", "wait 40") + "\n");
        // Enter for "press enter to continue", then the path at "Open file from ...".
        Path terminal = Files.writeString(dir.resolve("terminal.txt"), "\n" + ogg + "\n");
        // The class path is the compiled classes plus the entries in target/classpath.txt, so that
        // file must exist before this test runs.
        String classPath = "target/classes" + File.pathSeparator
                + Files.readString(Path.of("target", "classpath.txt")).trim();
        String command = String.join(" ", Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dstandin.configDir=" + dir, "-cp", classPath, "standin.Client", lines.toString());
        // script -q -f -c runs the command on a pseudo-terminal and writes its typescript to
        // /dev/null; the terminal file becomes the dialog's console input.
        Process process = new ProcessBuilder("script", "-qfc", command, "/dev/null")
                .redirectInput(terminal.toFile()).redirectError(dir.resolve("stderr.txt").toFile()).start();
        // Reading to end of stream blocks until the child closes its output, so the 120 s limit
        // only bounds the exit that follows.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(120, TimeUnit.SECONDS), out);

        assertTrue(out.contains("[screen] text \"Imported beep.ogg. Use Preview\""), out);
        Matcher played = Pattern.compile("\\[sound\\] buffer \\d+ bytes .* volume=0\\.80 pitch=1\\.00").matcher(out);
        assertTrue(played.find(), out);
        // importCustomSound copies the chosen file to dropvision-custom.ogg and stores its file
        // name, so the sizes match and customSoundName is beep.ogg.
        assertEquals(Files.size(ogg), Files.size(dir.resolve("dropvision-custom.ogg")));
        assertTrue(Files.readString(dir.resolve("dropvision.json")).contains("\"customSoundName\": \"beep.ogg\""));
    }

    @Test
    void hudEditorDragMovesTheOverlaySavesOnReleaseAndCenters() throws Exception {
        // The drag goes from 50,100 through 200,150 and is released at 300,200; /dp reload then
        // shows whether the release point was saved.
        StandInClient.Run run = StandInClient.playWithConfig("{\"itemRevealEnabled\": false}",
                "join mc.hypixel.net \"§e§lSKYBLOCK\" \"§7⏣ Crimson Isle\"",
                "/dp gui", "wait 2", "click 50 100", "drag 200 150", "release 300 200",
                "/dp reload", "wait 1", "screen", "key escape", "wait 45",
                "chat \"§6§lRARE DROP! §6Inferno Vertex\"", "wait 40", "hud",
                "/dp gui", "wait 2", "click 400 462", "click 480 462", "wait 1", "screen");
        String out = run.output();
        assertTrue(run.shows("Opening the HUD position editor."), out);
        // Saved on release: the reload keeps the preview at the release point.
        assertTrue(run.shows("[screen] text \"+ \" at 39,200 color=#FF55FF55 shadow scale=3.00"), out);
        // A drop is now drawn around x 300 at y 200 instead of the screen centre (427).
        Matcher drawn = Pattern.compile("\\[hud draw\\] text .* at (-?\\d+),(\\d+) ").matcher(out);
        // Every drawn HUD text must sit at y 200, and the midpoint of the leftmost and rightmost x
        // must be within 20 of 300; for example, 262 and 340 give 301.
        int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE;
        while (drawn.find()) {
            assertEquals("200", drawn.group(2), out);
            left = Math.min(left, Integer.parseInt(drawn.group(1)));
            right = Math.max(right, Integer.parseInt(drawn.group(1)));
        }
        assertTrue(left < right && Math.abs((left + right) / 2 - 300) < 20, out);
        assertTrue(screens(run).getLast().startsWith("[screen] (none)"), out);
        String saved = config(run);
        // After the last two clicks, hudX is 427, half of the 854 px width, with hudCentered true
        // and hudY 80.
        assertTrue(saved.contains("\"hudX\": 427,") && saved.contains("\"hudY\": 80,")
                && saved.contains("\"hudCentered\": true"), saved);
    }

    @Test
    void slayerHudEditorSavesEveryDragResizeAndReset() throws Exception {
        // Two Size + clicks give 1.2x and one Size - gives 1.1x, a step of 0.1; each /dp reload
        // before a screen shows that the step was already saved.
        StandInClient.Run run = StandInClient.play(
                "/slayer gui", "wait 2",
                "click 20 15", "drag 212 207", "release 212 207",
                "click 360 462", "click 360 462", "/dp reload", "wait 1", "screen",     // Size + twice
                "click 290 462", "/dp reload", "wait 1", "screen",                     // Size -
                "click 440 462", "/dp reload", "wait 1", "screen",                     // Reset
                "click 20 15", "drag 412 107", "click 540 462", "wait 1", "screen");   // drag, Done
        String out = run.output();
        List<String> screens = screens(run);
        assertTrue(run.shows("Opening the Slayer Carry HUD editor."), out);
        assertTrue(screens.get(0).contains("Scale: 1.2x"), out);
        assertTrue(screens.get(0).contains("[screen] text \"Slayer Carry: 3/5\" at 200,200 "), out);
        assertTrue(screens.get(1).contains("Scale: 1.1x"), out);
        assertTrue(screens.get(2).contains("Scale: 1.0x"), out);
        assertTrue(screens.get(2).contains("[screen] text \"Slayer Carry: 3/5\" at 8,8 "), out);
        assertTrue(screens.get(3).startsWith("[screen] (none)"), out);
        String saved = config(run);
        // The last drag has no release and ends with Done, yet the file holds 400,100: the reset
        // position 8,8 moved by the drag from 20,15 to 412,107, which is 392 and 92.
        assertTrue(saved.contains("\"slayerHudX\": 400,") && saved.contains("\"slayerHudY\": 100,"), saved);
    }
}
