// Stand-in for Minecraft's RemotePlayer: another player seen by this client.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(GameProfile gameProfile) {
        super(gameProfile);
    }
}
