// Stand-in for Minecraft's ResolvableProfile: the game profile of a player head.
package net.minecraft.world.item.component;

import java.util.Objects;

import com.mojang.authlib.GameProfile;

public final class ResolvableProfile {
    private final GameProfile profile;

    private ResolvableProfile(GameProfile profile) {
        this.profile = Objects.requireNonNull(profile);
    }

    public static ResolvableProfile createResolved(GameProfile profile) {
        return new ResolvableProfile(profile);
    }

    public GameProfile partialProfile() {
        return profile;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResolvableProfile resolvable && profile.equals(resolvable.profile);
    }

    @Override
    public int hashCode() {
        return profile.hashCode();
    }

    @Override
    public String toString() {
        return "ResolvableProfile{" + profile.name() + "}";
    }
}
