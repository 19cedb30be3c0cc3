// Stand-in for authlib's PropertyMap: profile properties keyed by name.
package com.mojang.authlib.properties;

import java.util.Collection;
import java.util.Set;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

public final class PropertyMap {
    private final ImmutableMultimap<String, Property> properties;

    public PropertyMap(Multimap<String, Property> properties) {
        this.properties = ImmutableMultimap.copyOf(properties);
    }

    public Collection<Property> get(String name) {
        return properties.get(name);
    }

    public Set<String> keySet() {
        return properties.keySet();
    }

    public boolean isEmpty() {
        return properties.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PropertyMap map && properties.equals(map.properties);
    }

    @Override
    public int hashCode() {
        return properties.hashCode();
    }

    @Override
    public String toString() {
        return properties.toString();
    }
}
