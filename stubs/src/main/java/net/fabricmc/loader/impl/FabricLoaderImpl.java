// Stand-in for Fabric Loader's implementation: reads every fabric.mod.json on the class path with gson.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private Map<String, Mod> mods;
    private Path configDir;

    private FabricLoaderImpl() {
    }

    /** One mod read from its fabric.mod.json. */
    private record Mod(String id, String name, String version, JsonObject json) implements ModContainer, ModMetadata {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Version getVersion() {
            return () -> version;
        }
    }

    @Override
    public synchronized Path getConfigDir() {
        if (configDir == null) {
            // The directory comes from a system property or falls back to run/config under the
            // working directory, whereas Fabric Loader puts it under the game directory.
            String setting = System.getProperty("standin.configDir");
            Path dir = (setting == null || setting.isBlank() ? Path.of("run", "config") : Path.of(setting))
                    .toAbsolutePath().normalize();
            try {
                Files.createDirectories(dir);
            } catch (IOException exception) {
                throw new UncheckedIOException("Could not create the config directory " + dir, exception);
            }
            configDir = dir;
        }
        return configDir;
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods().get(id));
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods().containsKey(id);
    }

    @Override
    public Collection<ModContainer> getAllMods() {
        return List.copyOf(mods().values());
    }

    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Mod mod : mods().values()) {
            JsonObject entrypoints = mod.json().getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) {
                continue;
            }
            for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
                String className = entry.isJsonObject()
                        ? entry.getAsJsonObject().get("value").getAsString()
                        : entry.getAsString();
                try {
                    // This stub only calls the named class's no-argument constructor, and each
                    // call builds new instances. Fabric Loader also resolves Class::member values
                    // and language adapters, and it keeps each entrypoint object once made.
                    Class<?> clazz = Class.forName(className, true, modClassLoader());
                    result.add(type.cast(clazz.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Could not create entrypoint " + className
                            + " of mod " + mod.id(), exception);
                }
            }
        }
        return result;
    }

    private synchronized Map<String, Mod> mods() {
        if (mods == null) {
            Map<String, Mod> found = new LinkedHashMap<>();
            try {
                // Only fabric.mod.json files on the class path are found here, so the built-in
                // entries Fabric Loader adds for the game and Java are absent.
                Enumeration<URL> resources = modClassLoader().getResources("fabric.mod.json");
                while (resources.hasMoreElements()) {
                    try (Reader reader = new InputStreamReader(resources.nextElement().openStream(),
                            StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        String id = json.get("id").getAsString();
                        // A missing version becomes "0" in this stub, whereas Fabric Loader
                        // rejects such a fabric.mod.json.
                        String version = json.has("version") ? json.get("version").getAsString() : "0";
                        String name = json.has("name") ? json.get("name").getAsString() : id;
                        found.putIfAbsent(id, new Mod(id, name, version, json));
                    }
                }
            } catch (IOException exception) {
                throw new UncheckedIOException("Could not read fabric.mod.json", exception);
            }
            mods = found;
        }
        return mods;
    }

    /**
     * The loader the game runs in: the thread's context loader when it sees this class's loader
     * (it is the same or a child of it), otherwise the loader that loaded this class.
     */
    private static ClassLoader modClassLoader() {
        ClassLoader own = FabricLoaderImpl.class.getClassLoader();
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        for (ClassLoader loader = context; loader != null; loader = loader.getParent()) {
            if (loader == own) {
                return context;
            }
        }
        return own;
    }
}
