/*
 * Runs a command script on another thread while the test thread edits dropvision.json by hand
 * partway through. It then checks the command guide, the settings screen opened twice, export,
 * reload, import and the debug toggles, and compares the result with both files. The script's wait
 * 80 leaves time for that edit between export and reload.
 */
package dev.wellerex.dropvision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class CommandJobsTest {
    @Test
    void configurationCommandsActOnTheFilesAndSaySo() throws Exception {
        Path dir = Files.createTempDirectory("dropvision-run");
        // supplyAsync accepts no checked exceptions, so a failure is wrapped here and comes back
        // out of playing.get() as an ExecutionException.
        CompletableFuture<StandInClient.Run> playing = CompletableFuture.supplyAsync(() -> {
            try {
                return StandInClient.playIn(dir,
                        "/dp help",
                        "/dp", "wait 2", "screen", "key escape",
                        "/dp exportconfig",
                        // the player edits dropvision.json by hand meanwhile (below)
                        "wait 80",
                        "/dp reload",
                        "/dp debug",
                        "/dp debug",
                        "/dp importconfig",
                        "/dropvision debug",
                        "/dropvision config", "wait 2", "screen");
            } catch (Exception exception) {
                throw new IllegalStateException(exception);
            }
        });
        // The loop polls until export has written the preset, so the hand edit lands between
        // export and reload; stopping when the run ends keeps a failed export from hanging the
        // test.
        Path preset = dir.resolve("dropvision-preset.json");
        while (!Files.exists(preset) && !playing.isDone()) Thread.sleep(20);
        Files.writeString(dir.resolve("dropvision.json"), "{\"debugMode\": true}");
        StandInClient.Run run = playing.get();
        String out = run.output();

        assertTrue(run.shows("━━━ COMMAND GUIDE ━━━"), out);
        assertTrue(run.shows("[chat]   /dp reload │ Reload dropvision.json"), out);
        assertTrue(run.shows("[chat]   /dp help │ Show this command table"), out);
        assertTrue(run.shows("/dropvision and /dp are identical."), out);
        // There are two screens: one from /dp and one from /dropvision config.
        assertEquals(2, run.lines("[screen] title \"DropVision\" (DropVisionConfigScreen").size(), out);
        assertEquals(2, run.lines("[chat] [DropVision] » Opening configuration.").size(), out);
        assertTrue(run.shows("Exported preset to dropvision-preset.json."), out);
        assertTrue(run.shows("Configuration reloaded."), out);
        assertTrue(run.shows("Imported dropvision-preset.json."), out);
        // reload read the hand edit (on -> off), import brought back the exported "off" (-> on)
        assertEquals(List.of("disabled.", "enabled.", "enabled."), run.lines("[chat]").stream()
                .filter(line -> line.contains("Debug logging "))
                .map(line -> line.substring(line.lastIndexOf(' ') + 1)).toList(), out);
        // The final file holds debugMode true from the last toggle, while the preset still holds
        // the false value exported before the hand edit.
        assertTrue(Files.readString(dir.resolve("dropvision.json")).contains("\"debugMode\": true"));
        assertTrue(Files.readString(preset).contains("\"debugMode\": false"));
    }
}
