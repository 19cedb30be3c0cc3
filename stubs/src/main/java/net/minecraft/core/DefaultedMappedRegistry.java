// Stand-in for Minecraft's DefaultedMappedRegistry: an insertion-ordered map of registered values.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * Registration is never frozen in this stub and new identifiers are accepted at any time, unlike
 * Minecraft, whose built-in registries reject registration once frozen; the default key is a path
 * in the minecraft namespace.
 */
public class DefaultedMappedRegistry<T> implements DefaultedRegistry<T> {
    private final Identifier defaultKey;
    private final Map<Identifier, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Identifier> keyByValue = new IdentityHashMap<>();

    public DefaultedMappedRegistry(String defaultKey) {
        this.defaultKey = Identifier.withDefaultNamespace(defaultKey);
    }

    public synchronized T register(Identifier id, T value) {
        if (byKey.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration: " + id);
        }
        byKey.put(id, new Holder.Reference<>(id, value));
        keyByValue.put(value, id);
        return value;
    }

    @Override
    public synchronized Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byKey.get(id));
    }

    @Override
    public synchronized T getValue(Identifier id) {
        Holder.Reference<T> holder = id == null ? null : byKey.get(id);
        if (holder == null) {
            holder = byKey.get(defaultKey);
        }
        return holder == null ? null : holder.value();
    }

    @Override
    public synchronized Identifier getKey(T value) {
        Identifier key = keyByValue.get(value);
        return key == null ? defaultKey : key;
    }

    @Override
    public synchronized boolean containsKey(Identifier id) {
        return byKey.containsKey(id);
    }

    @Override
    public synchronized Set<Identifier> keySet() {
        return Set.copyOf(byKey.keySet());
    }

    @Override
    public Identifier getDefaultKey() {
        return defaultKey;
    }

    @Override
    public synchronized Iterator<T> iterator() {
        return byKey.values().stream().map(Holder.Reference::value).toList().iterator();
    }
}
