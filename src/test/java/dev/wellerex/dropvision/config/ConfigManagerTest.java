/*
 * Tests ConfigManager against a temporary config directory. Load writes defaults and reloads into
 * the same DropVisionConfig object, and unreadable JSON falls back to defaults that are written
 * back. Presets export and import, a custom OGG is checked and copied, and resetAll restores
 * defaults and deletes the files. Each test starts with a new manager and the four known files
 * deleted.
 */
package dev.wellerex.dropvision.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigManagerTest {
    private static Path dir;
    private ConfigManager manager;

    @BeforeAll
    static void configDir() throws Exception {
        // The property is set before getConfigDir is called; dir then holds the directory the
        // loader reports, and every file check uses it.
        System.setProperty("standin.configDir", Files.createTempDirectory("dropvision-config").toString());
        dir = FabricLoader.getInstance().getConfigDir();
    }

    @BeforeEach
    void setUp() throws Exception {
        // The directory is shared by the whole class, so clearing these files keeps the tests
        // independent of run order.
        for (String name : new String[] {"dropvision.json", "dropvision-preset.json", "dropvision-custom.ogg", "fake.ogg"}) {
            Files.deleteIfExists(dir.resolve(name));
        }
        manager = new ConfigManager();
    }

    @Test
    void loadWritesDefaultsThenReloadsIntoTheSameObject() throws Exception {
        // The object is captured before load so the test can show that load fills it in place
        // instead of replacing it.
        DropVisionConfig shared = manager.config();
        manager.load();
        Path file = dir.resolve("dropvision.json");
        assertTrue(Files.isRegularFile(file));

        shared.debugMode = true;
        manager.save();
        // Changed after saving, so only a reload from disk can bring true back.
        shared.debugMode = false;
        manager.load();
        assertSame(shared, manager.config());
        assertTrue(shared.debugMode);

        // Broken JSON makes load reset the same object to defaults and rewrite the file with them.
        Files.writeString(file, "{ not json");
        manager.load();
        assertFalse(shared.debugMode);
        assertTrue(Files.readString(file).contains("\"debugMode\": false"));
    }

    @Test
    void presetExportsAndImports() throws Exception {
        // No preset file exists yet, so the import reports false.
        assertFalse(manager.importPreset());
        manager.config().webhookUrl = "http://127.0.0.1/hook";
        Path preset = manager.exportPreset();
        assertEquals("dropvision-preset.json", preset.getFileName().toString());

        manager.config().webhookUrl = "";
        assertTrue(manager.importPreset());
        assertEquals("http://127.0.0.1/hook", manager.config().webhookUrl);
        // Importing also saves, so the main config file gains the imported URL.
        assertTrue(Files.readString(dir.resolve("dropvision.json")).contains("127.0.0.1/hook"));

        // A JSON array is not a config object, so the import reports false.
        Files.writeString(preset, "[]");
        assertFalse(manager.importPreset());
    }

    @Test
    void importsARealOggAndRejectsOtherFiles() throws Exception {
        Path ogg = Path.of(getClass().getResource("/beep.ogg").toURI());
        // The import returns the source file name, records it in customSoundName and stores a copy
        // of the same size.
        assertEquals("beep.ogg", manager.importCustomSound(ogg));
        assertEquals("beep.ogg", manager.config().customSoundName);
        assertEquals(Files.size(ogg), Files.size(manager.customSoundPath()));

        Path text = Files.writeString(dir.resolve("fake.ogg"), "not audio");
        // A text file named .ogg throws, and the name from the earlier import is kept.
        assertThrows(Exception.class, () -> manager.importCustomSound(text));
        assertEquals("beep.ogg", manager.config().customSoundName);
    }

    @Test
    void resetAllRestoresDefaultsAndDeletesFiles() throws Exception {
        Path ogg = Path.of(getClass().getResource("/beep.ogg").toURI());
        manager.importCustomSound(ogg);
        // A non-default scale, a preset file and a sound file give resetAll something to undo.
        manager.config().textScale = 1.5f;
        manager.exportPreset();

        manager.resetAll();
        // Compared with a freshly built config, so the test follows whatever the default scale is.
        assertEquals(new DropVisionConfig().textScale, manager.config().textScale);
        assertEquals("", manager.config().customSoundName);
        assertFalse(Files.exists(dir.resolve("dropvision-preset.json")));
        assertFalse(Files.exists(manager.customSoundPath()));
    }
}
