// Stand-in for the Fabric Loader launch of the Minecraft client: bootstraps the real Mixin library,
// applies the mods' mixin configurations and hands over to standin.Driver inside the game loader.
// Usage: java -cp <class path> standin.Client [script-file]
package standin;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Bootstraps Mixin without a launcher, putting every class-path mod's mixin configs into one
 * transformer for a ModClassLoader. It then runs standin.Driver.run through that loader and exits
 * with 1 if it threw.
 */
public final class Client {
    private Client() {
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        ClassLoader parent = Client.class.getClassLoader();
        ModClassLoader loader = new ModClassLoader(parent, bootstrapMixin(parent));
        HostMixinService.setModLoader(loader);

        String keystore = System.getProperty("standin.webapis");
        WebApis webApis = keystore == null ? null : WebApis.start(Path.of(keystore));
        int status = 0;
        try {
            Thread.currentThread().setContextClassLoader(loader);
            Class.forName("standin.Driver", true, loader)
                    .getMethod("run", String[].class)
                    .invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
            status = 1;
        } finally {
            if (webApis != null) {
                webApis.close();
            }
        }
        System.out.flush();
        System.exit(status);
    }

    /** Mixin 0.8 without a launcher: service by property, DEFAULT phase, then one transformer. */
    private static IMixinTransformer bootstrapMixin(ClassLoader parent) throws IOException {
        System.setProperty("mixin.service", HostMixinService.class.getName());
        MixinBootstrap.init();
        for (String config : mixinConfigs(parent)) {
            Mixins.addConfiguration(config);
        }
        HostMixinService.gotoDefaultPhase();
        return ((HostMixinService) MixinService.getService()).createTransformer();
    }

    /** The "mixins" entries of every fabric.mod.json on the class path, as Fabric Loader reads them. */
    static List<String> mixinConfigs(ClassLoader parent) throws IOException {
        List<String> configs = new ArrayList<>();
        for (URL url : Collections.list(parent.getResources("fabric.mod.json"))) {
            JsonObject mod;
            try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mod = JsonParser.parseReader(in).getAsJsonObject();
            }
            if (!mod.has("mixins")) {
                continue;
            }
            for (JsonElement entry : mod.getAsJsonArray("mixins")) {
                // Unlike Fabric Loader, which skips an object entry whose environment does not
                // match the running side, this adds every entry's config.
                configs.add(entry.isJsonObject()
                        ? entry.getAsJsonObject().get("config").getAsString()
                        : entry.getAsString());
            }
        }
        return configs;
    }
}
