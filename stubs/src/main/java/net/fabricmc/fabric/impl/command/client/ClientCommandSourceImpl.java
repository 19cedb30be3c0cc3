// Stand-in for the client command source Fabric API attaches to the game: replies go to the chat.
package net.fabricmc.fabric.impl.command.client;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public class ClientCommandSourceImpl implements FabricClientCommandSource {
    private final Minecraft client;

    public ClientCommandSourceImpl(Minecraft client) {
        this.client = client;
    }

    @Override
    public void sendFeedback(Component message) {
        LocalPlayer player = client.player;
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            // With no player the text goes to standard output in this stub, whereas Fabric API
            // adds feedback to the chat HUD directly.
            System.out.println("[chat] " + message.getString());
        }
    }

    @Override
    public void sendError(Component message) {
        sendFeedback(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }

    @Override
    public Minecraft getClient() {
        return client;
    }

    @Override
    public LocalPlayer getPlayer() {
        return client.player;
    }
}
