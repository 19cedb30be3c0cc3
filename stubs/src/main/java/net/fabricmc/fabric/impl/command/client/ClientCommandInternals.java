// Stand-in for Fabric API's client command internals: the dispatcher the host runs typed commands through.
package net.fabricmc.fabric.impl.command.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandExceptionType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClientCommandInternals {
    private static final Logger LOGGER = LoggerFactory.getLogger("fabric-command-api");
    private static CommandDispatcher<FabricClientCommandSource> activeDispatcher;

    private ClientCommandInternals() {
    }

    /** The client command tree, built on first use by firing ClientCommandRegistrationCallback.EVENT. */
    public static synchronized CommandDispatcher<FabricClientCommandSource> getActiveDispatcher() {
        if (activeDispatcher == null) {
            CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
            // The game passes its registry lookup here; nothing in DropVision reads it.
            ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
            activeDispatcher = dispatcher;
        }
        return activeDispatcher;
    }

    /**
     * Host side: runs a typed command line (without the leading slash) as a client command.
     * Returns false when it is not a client command (unknown first word or an incomplete command),
     * so the host sends it to the server; any other error is shown in chat and true is returned.
     */
    public static boolean executeCommand(String command) {
        Minecraft client = Minecraft.getInstance();
        FabricClientCommandSource source = new ClientCommandSourceImpl(client);
        try {
            getActiveDispatcher().execute(command, source);
            return true;
        } catch (CommandSyntaxException exception) {
            if (isIgnoredException(exception.getType())) {
                LOGGER.debug("Syntax exception for client-sided command '{}'", command, exception);
                return false;
            }
            LOGGER.warn("Syntax exception for client-sided command '{}'", command, exception);
            source.sendError(Component.literal(exception.getMessage()));
            return true;
        } catch (RuntimeException exception) {
            LOGGER.warn("Error while executing client-sided command '{}'", command, exception);
            source.sendError(Component.nullToEmpty(exception.getMessage()));
            return true;
        }
    }

    private static boolean isIgnoredException(CommandExceptionType type) {
        return type == BuiltInExceptions.DISPATCHER_UNKNOWN_COMMAND
                || type == BuiltInExceptions.DISPATCHER_PARSE_EXCEPTION;
    }
}
