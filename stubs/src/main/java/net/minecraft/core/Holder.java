// Stand-in for Minecraft's Holder: a registered value with its key.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

/**
 * References here key by Identifier, not by Minecraft's ResourceKey.
 */
public interface Holder<T> {
    T value();

    final class Reference<T> implements Holder<T> {
        private final Identifier key;
        private final T value;

        public Reference(Identifier key, T value) {
            this.key = key;
            this.value = value;
        }

        public Identifier key() {
            return key;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
