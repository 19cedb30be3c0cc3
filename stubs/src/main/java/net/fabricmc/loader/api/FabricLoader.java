// Stand-in for Fabric Loader's FabricLoader: mods found on the class path and the config dir.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    Path getConfigDir();

    Optional<ModContainer> getModContainer(String id);

    boolean isModLoaded(String id);

    Collection<ModContainer> getAllMods();

    /** Instances of the classes a mod lists under this entrypoint key, in fabric.mod.json order. */
    <T> List<T> getEntrypoints(String key, Class<T> type);
}
