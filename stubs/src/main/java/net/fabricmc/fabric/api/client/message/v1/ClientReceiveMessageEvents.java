// Stand-in for Fabric API's ClientReceiveMessageEvents: only ALLOW_GAME, which DropVision uses.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.network.chat.Component;

public final class ClientReceiveMessageEvents {
    /** Fired by the host for each game (system) message; false from any listener hides it. */
    public static final Event<AllowGame> ALLOW_GAME = EventFactory.createArrayBacked(AllowGame.class,
            listeners -> (message, overlay) -> {
                for (AllowGame listener : listeners) {
                    if (!listener.allowReceiveGameMessage(message, overlay)) {
                        return false;
                    }
                }
                return true;
            });

    private ClientReceiveMessageEvents() {
    }

    @FunctionalInterface
    public interface AllowGame {
        boolean allowReceiveGameMessage(Component message, boolean overlay);
    }
}
