// Stand-in for Minecraft's DefaultedRegistry: unknown keys give the default value.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface DefaultedRegistry<T> extends Registry<T> {
    Identifier getDefaultKey();
}
