// Stand-in for Fabric API's KeyMappingHelper: keeps the key mappings mods add.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> MAPPINGS = new ArrayList<>();

    private KeyMappingHelper() {
    }

    public static synchronized KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        Objects.requireNonNull(keyMapping, "keyMapping");
        if (MAPPINGS.contains(keyMapping)) {
            throw new IllegalArgumentException("Key mapping already registered: " + keyMapping);
        }
        // The mapping is only kept in this list, whereas Fabric API also adds registered mappings
        // to the game's key options.
        MAPPINGS.add(keyMapping);
        return keyMapping;
    }
}
