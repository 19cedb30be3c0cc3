// Stand-in for Minecraft's AbstractClientPlayer: any player entity on the client.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(GameProfile gameProfile) {
        super(gameProfile);
    }
}
