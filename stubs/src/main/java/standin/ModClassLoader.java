// Stand-in for Fabric Loader's game class loader: defines the game stand-in, the mod and the host
// driver itself (child first), passing every class through the Mixin transformer.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public class ModClassLoader extends ClassLoader {
    private static final List<String> OWN_PREFIXES =
            List.of("net.minecraft.", "com.mojang.", "net.fabricmc.", "dev.wellerex.", "standin.");
    /** Host classes that stay with the parent: the launcher, the Mixin service and the web APIs. */
    private static final Set<String> PARENT_CLASSES = Set.of("standin.Client", "standin.HostMixinService",
            "standin.HostPlatformAgent", "standin.HostGlobalProperties", "standin.ModClassLoader");

    static {
        registerAsParallelCapable();
    }

    private final IMixinTransformer transformer;

    public ModClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("game", parent);
        this.transformer = transformer;
    }

    static boolean owns(String name) {
        int nested = name.indexOf('$');
        String outer = nested < 0 ? name : name.substring(0, nested);
        if (PARENT_CLASSES.contains(outer) || outer.startsWith("standin.WebApis")) {
            return false;
        }
        return OWN_PREFIXES.stream().anyMatch(name::startsWith);
    }

    static byte[] readClassBytes(ClassLoader loader, String name) throws IOException {
        try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!owns(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                loaded = findClass(name);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes;
        try {
            bytes = readClassBytes(getParent(), name);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        // Null bytes ask Mixin for a class it generates itself; none means the class doesn't exist.
        byte[] transformed = transformer.transformClassBytes(name, name, bytes);
        if (transformed == null) {
            throw new ClassNotFoundException(name);
        }
        return defineClass(name, transformed, 0, transformed.length);
    }
}
