// Stand-in for Minecraft's LocalPlayer: the player this client controls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(GameProfile gameProfile) {
        super(gameProfile);
    }

    /** A system message lands in the player's chat: printed as "[chat] text". */
    @Override
    public void sendSystemMessage(Component message) {
        System.out.println("[chat] " + message.getString());
        Minecraft.getInstance().gui.getChat().addMessage(message);
    }
}
