// Stand-in for Minecraft's BuiltInRegistries: only the item registry, filled from Items.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class BuiltInRegistries {
    public static final DefaultedMappedRegistry<Item> ITEM = new DefaultedMappedRegistry<>("air");

    static {
        // ITEM is assigned above, so Items can register into it while it initialises.
        Items.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
