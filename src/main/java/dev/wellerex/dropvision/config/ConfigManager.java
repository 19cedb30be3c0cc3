package dev.wellerex.dropvision.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.wellerex.dropvision.DropVision;
import dev.wellerex.dropvision.sound.DropSoundPlayer;

import net.fabricmc.loader.api.FabricLoader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Reads and writes dropvision.json in the Fabric config dir. The one DropVisionConfig it holds is
 * shared by reference with every part of the mod, so loading copies into it instead of replacing it.
 */
public final class ConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final DropVisionConfig config = new DropVisionConfig();
    private final Path configDir = FabricLoader.getInstance().getConfigDir();
    private final Path configPath = configDir.resolve("dropvision.json");
    private final Path presetPath = configDir.resolve("dropvision-preset.json");
    private final Path customSoundPath = configDir.resolve("dropvision-custom.ogg");

    public DropVisionConfig config() {
        return config;
    }

    public Path customSoundPath() {
        return customSoundPath;
    }

    /**
     * A missing or unreadable file leaves the defaults in force and writes them.
     */
    public void load() {
        if (!read(configPath)) {
            config.copyFrom(new DropVisionConfig());
            save();
        }
    }

    public void save() {
        try {
            write(configPath);
        } catch (IOException exception) {
            DropVision.LOGGER.warn("Could not save {}", configPath, exception);
        }
    }

    public Path exportPreset() throws IOException {
        write(presetPath);
        return presetPath;
    }

    public boolean importPreset() {
        if (!read(presetPath)) return false;
        save();
        return true;
    }

    /**
     * The OGG is decoded once to check it before it is copied over the previous custom sound.
     */
    public String importCustomSound(Path source) throws IOException {
        DropSoundPlayer.validateOgg(source);
        Files.createDirectories(configDir);
        Files.copy(source, customSoundPath, StandardCopyOption.REPLACE_EXISTING);
        config.customSoundName = source.getFileName().toString();
        save();
        return config.customSoundName;
    }

    public void resetAll() throws IOException {
        config.copyFrom(new DropVisionConfig());
        write(configPath);
        Files.deleteIfExists(presetPath);
        Files.deleteIfExists(customSoundPath);
    }

    private boolean read(Path path) {
        if (!Files.isRegularFile(path)) return false;
        try {
            DropVisionConfig loaded = GSON.fromJson(Files.readString(path), DropVisionConfig.class);
            if (loaded == null) return false;
            config.copyFrom(loaded);
            return true;
        } catch (IOException | RuntimeException exception) {
            DropVision.LOGGER.warn("Could not read {}", path, exception);
            return false;
        }
    }

    private void write(Path path) throws IOException {
        Files.createDirectories(path.getParent());
        Files.writeString(path, GSON.toJson(config));
    }
}
