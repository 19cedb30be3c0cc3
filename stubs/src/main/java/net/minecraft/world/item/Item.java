// Stand-in for Minecraft's Item: an item type known by its registry id.
package net.minecraft.world.item;

import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class Item {
    private final Identifier id;

    public Item(Identifier id, int maxStackSize) {
        this.id = id;
    }

    public Identifier id() {
        return id;
    }

    /** The English name derived from the id, e.g. player_head gives "Player Head". */
    public Component getName() {
        return Component.literal(Arrays.stream(id.getPath().split("_"))
                .filter(word -> !word.isEmpty())
                .map(word -> word.substring(0, 1).toUpperCase(Locale.ROOT) + word.substring(1))
                .collect(Collectors.joining(" ")));
    }

    public Component getName(ItemStack stack) {
        return getName();
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
