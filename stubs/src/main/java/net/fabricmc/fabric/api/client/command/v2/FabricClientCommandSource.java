// Stand-in for Fabric API's FabricClientCommandSource: what a client command replies through.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public interface FabricClientCommandSource {
    /** Shows the message in chat. */
    void sendFeedback(Component message);

    /** Shows the message in chat in red. */
    void sendError(Component message);

    Minecraft getClient();

    LocalPlayer getPlayer();
}
