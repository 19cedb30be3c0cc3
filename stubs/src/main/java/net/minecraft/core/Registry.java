// Stand-in for Minecraft's Registry: identifiers mapped to values.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;

public interface Registry<T> extends Iterable<T> {
    /** Empty when nothing is registered under the identifier. */
    Optional<Holder.Reference<T>> get(Identifier id);

    /** Null when nothing is registered (a defaulted registry gives its default instead). */
    T getValue(Identifier id);

    Identifier getKey(T value);

    boolean containsKey(Identifier id);

    Set<Identifier> keySet();
}
