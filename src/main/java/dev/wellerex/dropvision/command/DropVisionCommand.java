/*
 * Registers the mod's client-side Brigadier commands and sends each result to the player as a
 * formatted chat message. register hooks Fabric's client command event and adds three trees:
 * "dropvision" and "dp" come from the same builder, and "slayer" is a top-level shortcut. Handlers
 * act through static accessors on DropVisionClient (the slayer tracker, screens, price checks) or
 * on the ConfigManager passed to register. Config-changing handlers set fields on config() and
 * then call save(). The replies are built by DropVisionChat and, except for price checks, go out
 * through send().
 */
package dev.wellerex.dropvision.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import dev.wellerex.dropvision.chat.DropVisionChat;
import dev.wellerex.dropvision.client.DropVisionClient;
import dev.wellerex.dropvision.config.ConfigManager;
import dev.wellerex.dropvision.item.DropItemCatalog;

import java.io.IOException;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Static-only holder; the private constructor stops instances, so the class's only entry point is
 * register.
 */
public final class DropVisionCommand {
    private DropVisionCommand() {
    }

    /**
     * Nothing is added to a dispatcher at this call; the lambda runs when Fabric fires the
     * registration event. Both roots capture this same configManager, so /dp and /dropvision read
     * and write one shared config.
     */
    public static void register(ConfigManager configManager) {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // buildRoot is called once per name, so the two roots are separate but identical trees
            // rather than a redirect, and anything added to buildRoot appears under both names.
            dispatcher.register(buildRoot("dropvision", configManager));
            dispatcher.register(buildRoot("dp", configManager));
            // The shortcut takes no ConfigManager because its handlers only touch the slayer
            // tracker and screens.
            dispatcher.register(buildSlayerShortcut());
        });
    }

    /**
     * Bare /slayer toggles, as does /slayer toggle. The fixed words reset, undo and gui each have
     * their own literal. Brigadier tries a matching literal child before argument children, so
     * "/slayer reset" resets and is never taken as a player named "reset". Any other single word
     * falls to the player_or_goal argument.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> buildSlayerShortcut() {
        return ClientCommands.<FabricClientCommandSource>literal("slayer")
                .executes(context -> toggleSlayer(context.getSource()))
                .then(ClientCommands.<FabricClientCommandSource>literal("toggle")
                        .executes(context -> toggleSlayer(context.getSource())))
                .then(ClientCommands.<FabricClientCommandSource>literal("reset")
                        .executes(context -> resetSlayer(context.getSource())))
                .then(ClientCommands.<FabricClientCommandSource>literal("undo")
                        .executes(context -> undoSlayer(context.getSource())))
                .then(ClientCommands.<FabricClientCommandSource>literal("gui")
                        .executes(context -> openSlayerGui(context.getSource())))
                .then(ClientCommands.argument(
                                "player_or_goal",
                                StringArgumentType.word()
                        )
                        .executes(context -> {
                            // StringArgumentType.word() accepts only one unquoted token, so value
                            // has no spaces; it may still hold signs or dots, such as "-3".
                            String value = StringArgumentType.getString(context, "player_or_goal");
                            // A number from 1 to 100 sets the goal; anything else is taken as a player name.
                            try {
                                // Traced cases: "25" parses and is in range, so the goal becomes
                                // 25. "0", "150" and "-3" parse but fail the range check.
                                // "99999999999" overflows int, and parseInt throws itself. Each of
                                // those last four ends up set as the target player.
                                int goal = Integer.parseInt(value);
                                if (goal < 1 || goal > 100) {
                                    // Throwing here sends out-of-range numbers down the same catch
                                    // path as non-numeric text, so there is one fallback branch
                                    // instead of two.
                                    throw new NumberFormatException();
                                }
                                return setSlayerGoal(context.getSource(), goal);
                            } catch (NumberFormatException ignored) {
                                return setSlayerPlayer(context.getSource(), value);
                            }
                        }));
    }

    /**
     * enabled() is read after toggle(), so the message names the new state rather than the old
     * one.
     */
    private static int toggleSlayer(FabricClientCommandSource source) {
        DropVisionClient.slayerTracker().toggle();
        send(source, DropVisionChat.info(
                "Slayer carry tracker "
                        + (DropVisionClient.slayerTracker().enabled() ? "enabled" : "disabled")
                        + "."
        ));
        // Returning SINGLE_SUCCESS reports one successful execution to Brigadier. Every handler in
        // this class does this, even when it only sends a warning or an error.
        return Command.SINGLE_SUCCESS;
    }

    /**
     * The count shown is the fixed text "0", while the goal is read from the tracker after
     * reset(). A goal set earlier therefore shows up, for example "reset to 0/10".
     */
    private static int resetSlayer(FabricClientCommandSource source) {
        DropVisionClient.slayerTracker().reset();
        send(source, DropVisionChat.success(
                "Slayer carry tracker reset to 0/"
                        + DropVisionClient.slayerTracker().goal()
                        + "."
        ));
        return Command.SINGLE_SUCCESS;
    }

    /**
     * count(), goal() and totalBosses() are all read after undo(), so the line shows the state
     * that is left, for example "Slayer carry count: 3/10 · 27 total bosses."
     */
    private static int undoSlayer(FabricClientCommandSource source) {
        DropVisionClient.slayerTracker().undo();
        send(source, DropVisionChat.info(
                "Slayer carry count: "
                        + DropVisionClient.slayerTracker().count()
                        + "/"
                        + DropVisionClient.slayerTracker().goal()
                        + " · "
                        + DropVisionClient.slayerTracker().totalBosses()
                        + " total bosses."
        ));
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Opens the slayer HUD editor and confirms in chat. The /dp slayer gui branch repeats the same
     * call inline.
     */
    private static int openSlayerGui(FabricClientCommandSource source) {
        DropVisionClient.openSlayerHudEditor();
        send(source, DropVisionChat.info("Opening the Slayer Carry HUD editor."));
        return Command.SINGLE_SUCCESS;
    }

    /**
     * The message echoes the goal passed in, which the caller has already limited to 1–100. It
     * does not read goal() back, unlike the /dp slayer goal branch.
     */
    private static int setSlayerGoal(FabricClientCommandSource source, int goal) {
        DropVisionClient.slayerTracker().setGoal(goal);
        send(source, DropVisionChat.success("Slayer carry goal set to " + goal + "."));
        return Command.SINGLE_SUCCESS;
    }

    /**
     * The reply is built from targetPlayer() as the tracker reports it after the set, not from the
     * typed username. Whenever that stored value is blank, the wording switches to counting any
     * nearby T4.
     */
    private static int setSlayerPlayer(FabricClientCommandSource source, String username) {
        DropVisionClient.slayerTracker().setTargetPlayer(username);
        String target = DropVisionClient.slayerTracker().targetPlayer();
        send(source, DropVisionChat.success(
                target.isBlank()
                        ? "Slayer tracker now counts any nearby T4."
                        : "Slayer tracker now counts only " + target + "'s T4."
        ));
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Builds the whole command tree under the given root literal. Running the bare root opens the
     * config screen, the same as the "config" child.
     */
    private static LiteralArgumentBuilder<FabricClientCommandSource> buildRoot(
            String name,
            ConfigManager configManager
    ) {
        return ClientCommands.<FabricClientCommandSource>literal(name)
                .executes(context -> openConfig(context.getSource()))
                .then(ClientCommands.<FabricClientCommandSource>literal("help")
                        .executes(context -> {
                            sendHelp(context.getSource());
                            return Command.SINGLE_SUCCESS;
                        }))
                .then(ClientCommands.<FabricClientCommandSource>literal("config")
                        .executes(context -> openConfig(context.getSource())))
                .then(ClientCommands.<FabricClientCommandSource>literal("exportconfig")
                        .executes(context -> {
                            // Only the file name of the path returned by exportPreset is shown. An
                            // IOException becomes a red error line instead of a Brigadier failure,
                            // so the command still returns success.
                            try {
                                send(context.getSource(), DropVisionChat.success(
                                        "Exported preset to "
                                                + configManager.exportPreset().getFileName()
                                                + "."
                                ));
                            } catch (IOException exception) {
                                send(context.getSource(), DropVisionChat.error(
                                        "Could not export preset: " + exception.getMessage()
                                ));
                            }
                            return Command.SINGLE_SUCCESS;
                        }))
                .then(ClientCommands.<FabricClientCommandSource>literal("importconfig")
                        .executes(context -> {
                            // importPreset reports through its boolean; false gives a warning, and
                            // no exception reaches this handler.
                            boolean imported = configManager.importPreset();
                            send(context.getSource(), imported
                                    ? DropVisionChat.success("Imported dropvision-preset.json.")
                                    : DropVisionChat.warning("No valid dropvision-preset.json was found."));
                            return Command.SINGLE_SUCCESS;
                        }))
                .then(ClientCommands.<FabricClientCommandSource>literal("webhook")
                        .then(ClientCommands.<FabricClientCommandSource>literal("disable")
                                .executes(context -> {
                                    // Only the flag is cleared; webhookUrl stays in the config.
                                    // Setting a URL later overwrites it anyway.
                                    configManager.config().webhookEnabled = false;
                                    configManager.save();
                                    send(context.getSource(), DropVisionChat.success("Webhook notifications disabled."));
                                    return Command.SINGLE_SUCCESS;
                                }))
                        .then(ClientCommands.argument("url", StringArgumentType.greedyString())
                                .executes(context -> {
                                    configManager.config().webhookUrl = StringArgumentType.getString(context, "url");
                                    configManager.config().webhookEnabled = true;
                                    // Both fields are assigned before one save(), so the URL and
                                    // the enabled flag are written together.
                                    configManager.save();
                                    send(context.getSource(), DropVisionChat.success(
                                            "Webhook notifications enabled for high-value drops."
                                    ));
                                    return Command.SINGLE_SUCCESS;
                                })))
                .then(ClientCommands.<FabricClientCommandSource>literal("gui")
                        .executes(context -> {
                            DropVisionClient.openPositionEditor();
                            send(context.getSource(), DropVisionChat.info("Opening the HUD position editor."));
                            return Command.SINGLE_SUCCESS;
                        }))
                .then(ClientCommands.<FabricClientCommandSource>literal("pricecheck")
                        .then(ClientCommands.argument("item", StringArgumentType.greedyString())
                                .executes(context -> {
                                    // The typed text goes to priceCheck unchanged. Replies come
                                    // back through the source's sendFeedback method reference
                                    // rather than this class's send(), so DropVisionClient decides
                                    // when and how many messages to deliver.
                                    DropVisionClient.priceCheck(
                                            StringArgumentType.getString(context, "item"),
                                            context.getSource()::sendFeedback
                                    );
                                    return Command.SINGLE_SUCCESS;
                                })))
                .then(ClientCommands.<FabricClientCommandSource>literal("itemoverride")
                        .then(ClientCommands.argument("item_id", StringArgumentType.word())
                                .then(ClientCommands.argument("chat_name", StringArgumentType.greedyString())
                                        .executes(context -> {
                                            String itemId = StringArgumentType.getString(context, "item_id");
                                            String chatName = StringArgumentType.getString(context, "chat_name");
                                            // put uses the exact-case chat name as the key. An
                                            // existing entry with the same key is replaced, but
                                            // one differing only in case is kept alongside it.
                                            configManager.config().priceItemOverrides.put(chatName, itemId);
                                            configManager.save();
                                            send(context.getSource(), DropVisionChat.success(
                                                    "Price override saved: " + chatName + " → " + itemId
                                            ));
                                            return Command.SINGLE_SUCCESS;
                                        }))))
                .then(ClientCommands.<FabricClientCommandSource>literal("removeoverride")
                        .then(ClientCommands.argument("chat_name", StringArgumentType.greedyString())
                                .executes(context -> {
                                    String chatName = StringArgumentType.getString(context, "chat_name");
                                    // removeIf on the keySet view deletes the matching entries
                                    // from the map itself. Matching ignores case, so one command
                                    // clears every case variant and returns true if at least one
                                    // went.
                                    boolean removed = configManager.config()
                                            .priceItemOverrides
                                            .keySet()
                                            .removeIf(overrideName -> overrideName.equalsIgnoreCase(chatName));
                                    // save() runs even when nothing was removed, which rewrites an
                                    // unchanged config.
                                    configManager.save();
                                    send(context.getSource(), removed
                                            ? DropVisionChat.success("Removed the price override for " + chatName + ".")
                                            : DropVisionChat.warning("No price override exists for " + chatName + "."));
                                    return Command.SINGLE_SUCCESS;
                                })))
                .then(ClientCommands.<FabricClientCommandSource>literal("test")
                        .executes(context -> {
                            // showCatalogTestDrops reports through its boolean; false leads to the
                            // warning that no drop types are enabled. The catalog size in the
                            // success text comes from DropItemCatalog.size() at call time.
                            if (DropVisionClient.showCatalogTestDrops()) {
                                send(context.getSource(), DropVisionChat.info(
                                        "Resolving five of "
                                                + DropItemCatalog.size()
                                                + " catalog drops with live prices."
                                ));
                            } else {
                                send(context.getSource(), DropVisionChat.warning(
                                        "No drop types are enabled. Enable at least one Drop Type before using /dp test."
                                ));
                            }
                            return Command.SINGLE_SUCCESS;
                        }))
                .then(ClientCommands.<FabricClientCommandSource>literal("reload")
                        .executes(context -> {
                            // load() runs with no save() before it, so the config is replaced by
                            // whatever load reads from storage.
                            configManager.load();
                            send(context.getSource(), DropVisionChat.success("Configuration reloaded."));
                            return Command.SINGLE_SUCCESS;
                        }))
                .then(ClientCommands.<FabricClientCommandSource>literal("debug")
                        .executes(context -> {
                            // Toggles the flag, saves, then reads the new value to pick the
                            // message. Enabling is shown as a warning and disabling as a success.
                            configManager.config().debugMode = !configManager.config().debugMode;
                            configManager.save();
                            send(context.getSource(), configManager.config().debugMode
                                    ? DropVisionChat.warning("Debug logging enabled.")
                                    : DropVisionChat.success("Debug logging disabled."));
                            return Command.SINGLE_SUCCESS;
                        }))
                .then(ClientCommands.<FabricClientCommandSource>literal("slayer")
                        .executes(context -> {
                            DropVisionClient.slayerTracker().toggle();
                            send(context.getSource(), DropVisionChat.info(
                                    "Slayer carry tracker "
                                            + (DropVisionClient.slayerTracker().enabled() ? "enabled" : "disabled")
                                            + "."
                            ));
                            return Command.SINGLE_SUCCESS;
                        })
                        .then(ClientCommands.<FabricClientCommandSource>literal("reset")
                                .executes(context -> {
                                    DropVisionClient.slayerTracker().reset();
                                    send(context.getSource(), DropVisionChat.success(
                                            "Slayer carry tracker reset to 0/"
                                                    + DropVisionClient.slayerTracker().goal()
                                                    + "."
                                    ));
                                    return Command.SINGLE_SUCCESS;
                                }))
                        .then(ClientCommands.<FabricClientCommandSource>literal("gui")
                                .executes(context -> {
                                    DropVisionClient.openSlayerHudEditor();
                                    send(context.getSource(), DropVisionChat.info(
                                            "Opening the Slayer Carry HUD editor."
                                    ));
                                    return Command.SINGLE_SUCCESS;
                                }))
                        .then(ClientCommands.<FabricClientCommandSource>literal("undo")
                                .executes(context -> {
                                    DropVisionClient.slayerTracker().undo();
                                    send(context.getSource(), DropVisionChat.info(
                                            "Slayer carry count: "
                                                    + DropVisionClient.slayerTracker().count()
                                                    + "/"
                                                    + DropVisionClient.slayerTracker().goal()
                                                    + " · "
                                                    + DropVisionClient.slayerTracker().totalBosses()
                                                    + " total bosses."
                                    ));
                                    return Command.SINGLE_SUCCESS;
                                }))
                        .then(ClientCommands.<FabricClientCommandSource>literal("goal")
                                .then(ClientCommands.argument(
                                                "count",
                                                IntegerArgumentType.integer(1, 100)
                                        )
                                        .executes(context -> {
                                            DropVisionClient.slayerTracker().setGoal(
                                                    IntegerArgumentType.getInteger(context, "count")
                                            );
                                            // Reads goal() back from the tracker instead of
                                            // echoing the argument, so the message shows what the
                                            // tracker actually kept.
                                            send(context.getSource(), DropVisionChat.success(
                                                    "Slayer carry goal set to "
                                                            + DropVisionClient.slayerTracker().goal()
                                                            + "."
                                            ));
                                            return Command.SINGLE_SUCCESS;
                                        })))
                        .then(ClientCommands.<FabricClientCommandSource>literal("player")
                                .then(ClientCommands.argument(
                                                "username",
                                                StringArgumentType.word()
                                        )
                                        .executes(context -> {
                                            // word() limits the name to one token; the reply logic
                                            // matches setSlayerPlayer, including the blank-target
                                            // wording.
                                            String username = StringArgumentType.getString(context, "username");
                                            DropVisionClient.slayerTracker().setTargetPlayer(username);
                                            String target = DropVisionClient.slayerTracker().targetPlayer();
                                            send(context.getSource(), DropVisionChat.success(
                                                    target.isBlank()
                                                            ? "Slayer tracker now counts any nearby T4."
                                                            : "Slayer tracker now counts only " + target + "'s T4."
                                            ));
                                            return Command.SINGLE_SUCCESS;
                                        }))));
    }

    /**
     * Shared by the bare root and the "config" child, so both open the same screen with the same
     * confirmation.
     */
    private static int openConfig(FabricClientCommandSource source) {
        DropVisionClient.openConfigScreen();
        send(source, DropVisionChat.info("Opening configuration."));
        return Command.SINGLE_SUCCESS;
    }

    /**
     * Each header and row is sent as its own feedback message, in the order written here. The rows
     * are hand-written text, not read from the command tree, so a new or renamed command needs a
     * row added here.
     */
    private static void sendHelp(FabricClientCommandSource source) {
        send(source, DropVisionChat.header("Command Guide"));
        send(source, DropVisionChat.tableRow(
                DropVisionChat.heading("Command"),
                DropVisionChat.heading("Action")
        ));

        send(source, DropVisionChat.tableRow(DropVisionChat.heading("Display")));
        sendCommandRow(source, "/dp config", "Open all settings");
        sendCommandRow(source, "/dp gui", "Move the drop overlay");

        send(source, DropVisionChat.tableRow(DropVisionChat.heading("Tracking")));
        // These rows describe the top-level /slayer shortcut forms, not the /dp slayer subtree
        // with its goal and player literals.
        sendCommandRow(source, "/slayer <player|any>", "Choose whose T4 bosses to count");
        sendCommandRow(source, "/slayer <number>", "Set the carry goal");
        sendCommandRow(source, "/slayer reset|undo|gui|toggle", "Manage the Slayer tracker");

        send(source, DropVisionChat.tableRow(DropVisionChat.heading("Prices & Testing")));
        sendCommandRow(source, "/dp pricecheck <item>", "Resolve a live item price");
        sendCommandRow(source, "/dp test", "Preview catalog drops");
        sendCommandRow(source, "/dp itemoverride ...", "Add a name → item ID override");
        sendCommandRow(source, "/dp removeoverride ...", "Remove a price override");

        send(source, DropVisionChat.tableRow(DropVisionChat.heading("Configuration")));
        sendCommandRow(source, "/dp exportconfig", "Export settings preset");
        sendCommandRow(source, "/dp importconfig", "Import settings preset");
        sendCommandRow(source, "/dp reload", "Reload dropvision.json");
        sendCommandRow(source, "/dp debug", "Toggle parser logging");
        sendCommandRow(source, "/dp webhook <url>", "Enable webhook alerts");
        sendCommandRow(source, "/dp webhook disable", "Disable webhook alerts");
        sendCommandRow(source, "/dp help", "Show this command table");

        // The closing note states that both roots behave the same, which holds because register
        // builds them with the same builder.
        send(source, DropVisionChat.info("/dropvision and /dp are identical."));
    }

    /**
     * Formats one help line as two cells, the command in yellow and the description in gray, so
     * every command row has the same look.
     */
    private static void sendCommandRow(
            FabricClientCommandSource source,
            String command,
            String description
    ) {
        send(source, DropVisionChat.tableRow(
                DropVisionChat.cell(command, ChatFormatting.YELLOW),
                DropVisionChat.cell(description, ChatFormatting.GRAY)
        ));
    }

    /**
     * Single funnel for this class's chat output, except price-check replies, which go straight to
     * sendFeedback from DropVisionClient.
     */
    private static void send(FabricClientCommandSource source, Component message) {
        source.sendFeedback(message);
    }
}
