// Stand-in host: the player's and the server's actions, one typed line each, applied to the
// stand-in client on the client thread (see the README's "Playing it" for the line language).
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundSetPlayerInventoryPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import standin.LineWords.LineError;

/**
 * Parses each typed line into a verb and its words and applies it straight to the client's state.
 * It builds the connection, level, player, entities, items and input events itself instead of
 * receiving them from a server. Helpers such as level, player and connection throw LineError when
 * their state is missing, and Args rejects any word an action left unread, so apply reports a bad
 * line and the line stops there. The mouse position and the pressed button persist between click,
 * drag and release lines.
 */
final class Actions {
    private static final int LOCAL_PLAYER_ID = 1;
    private static final Map<String, Integer> KEYS = Map.ofEntries(
            Map.entry("rshift", InputConstants.KEY_RSHIFT), Map.entry("escape", InputConstants.KEY_ESCAPE),
            Map.entry("enter", InputConstants.KEY_RETURN), Map.entry("backspace", InputConstants.KEY_BACKSPACE),
            Map.entry("delete", InputConstants.KEY_DELETE), Map.entry("left", InputConstants.KEY_LEFT),
            Map.entry("right", InputConstants.KEY_RIGHT), Map.entry("home", InputConstants.KEY_HOME),
            Map.entry("end", InputConstants.KEY_END), Map.entry("space", InputConstants.KEY_SPACE),
            Map.entry("tab", 258));
    private static final Map<String, EquipmentSlot> ARMOR = Map.of("head", EquipmentSlot.HEAD,
            "chest", EquipmentSlot.CHEST, "legs", EquipmentSlot.LEGS, "feet", EquipmentSlot.FEET);

    private final Minecraft client;
    private final boolean echo = Boolean.getBoolean("standin.echo");
    private String playerName = "Player";
    private int waitTicks;
    private int nextContainerId = 1;
    private int openContainerId;
    private int stateId;
    private double mouseX;
    private double mouseY;
    private int pressedButton = -1;

    Actions(Minecraft client) {
        this.client = client;
    }

    boolean waiting() {
        return waitTicks > 0;
    }

    void tickWait() {
        if (waitTicks > 0) {
            waitTicks--;
        }
    }

    int mouseX() {
        return (int) mouseX;
    }

    int mouseY() {
        return (int) mouseY;
    }

    /** Applies one line; a mistake in it is reported and skipped, the game's own errors are not. */
    void apply(String line) {
        String trimmed = line.strip();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return;
        }
        if (echo) {
            System.out.println("> " + trimmed);
        }
        try {
            if (trimmed.startsWith("/")) {
                command(trimmed.substring(1).strip());
            } else {
                List<String> words = LineWords.split(trimmed);
                if (!words.isEmpty()) {
                    apply(words.get(0).toLowerCase(Locale.ROOT), new Args(words));
                }
            }
        } catch (LineError e) {
            System.out.println("[error] " + e.getMessage() + ": " + trimmed);
        }
    }

    /** Every text the HUD draws now (the chat excluded), with its position and colour, as "[hud draw]" lines. */
    private void printHudTexts() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(client.guiWidth(), client.guiHeight());
        HudElementRegistry.renderAll(graphics, new DeltaTracker.DefaultValue(0.0F), id -> !id.equals(VanillaHudElements.CHAT));
        for (GuiGraphicsExtractor.Draw draw : graphics.drawn()) {
            if (draw.kind() == GuiGraphicsExtractor.Draw.Kind.TEXT) {
                System.out.println("[hud draw] " + draw);
            }
        }
    }

    private void apply(String verb, Args args) {
        switch (verb) {
            case "player" -> playerName = args.word(1);
            case "join" -> join(args);
            case "world" -> newWorld(args.word(1), args.rest(2));
            case "sidebar" -> level().getScoreboard().setSidebar(LegacyText.parse(args.word(1)), components(args.rest(2)));
            case "leave" -> leave();
            case "pos" -> player().setPos(args.decimal(1), args.decimal(2), args.decimal(3));
            case "chat" -> chat(args);
            case "say" -> connection().sendChat(args.word(1));
            case "slot" -> player().getInventory().setItem(args.integer(1, 0, 35), stack(args, 2));
            case "armor" -> player().setItemSlot(armorSlot(args.word(1)), stack(args, 2));
            case "hotbar" -> player().getInventory().setSelectedSlot(args.integer(1, 0, 8));
            case "packet" -> packet(args);
            case "open" -> open(args);
            case "close" -> close();
            case "entity" -> entity(args);
            case "attack" -> gameMode().attack(player(), entity(args.integer(1)));
            case "mine" -> mine(args);
            case "use" -> gameMode().useItem(player(), InteractionHand.MAIN_HAND);
            case "fishing" -> fishing(args.onOff(1));
            case "key" -> key(args.word(1));
            case "click" -> click(args);
            case "drag" -> drag(args);
            case "release" -> release(args);
            case "scroll" -> scroll(args);
            case "type" -> type(args.word(1));
            case "screen" -> ScreenPrinter.print(client.screen, mouseX(), mouseY());
            case "hud" -> printHudTexts();
            // Driver applies no further lines until this count, lowered once per tick by tickWait,
            // is back to zero.
            case "wait" -> waitTicks = args.integer(1, 1, Integer.MAX_VALUE);
            default -> throw new LineError("unknown action '" + verb + "'");
        }
        args.requireAllUsed();
    }

    private void command(String command) {
        if (command.isEmpty()) {
            throw new LineError("empty command");
        }
        if (!ClientCommandInternals.executeCommand(command)) {
            connection().sendCommand(command);
        }
    }

    /**
     * Unlike the real client, where the server's login sets up the player, level and game mode,
     * this builds them locally at once. It first leaves any current server, takes the UUID from
     * offlineUuid and drops any open screen.
     */
    private void join(Args args) {
        if (client.getConnection() != null) {
            leave();
        }
        String address = args.word(1);
        client.connect(new ServerData(address, address), new ClientPacketListener());
        client.gameMode = new MultiPlayerGameMode();
        client.player = new LocalPlayer(new GameProfile(offlineUuid(playerName), playerName));
        client.player.setId(LOCAL_PLAYER_ID);
        client.setScreen(null);
        newWorld(args.word(2), args.rest(3));
    }

    /** A new world (level) on the same server, as after a warp: the player moves into it. */
    private void newWorld(String sidebarTitle, List<String> sidebarLines) {
        LocalPlayer player = player();
        ClientLevel level = new ClientLevel();
        level.getScoreboard().setSidebar(LegacyText.parse(sidebarTitle), components(sidebarLines));
        level.addEntity(player);
        player.fishing = null;
        client.level = level;
    }

    private void leave() {
        connection();
        client.setScreen(null);
        client.level = null;
        client.player = null;
        client.gameMode = null;
        client.connect(null, null);
    }

    private void chat(Args args) {
        String hover = null;
        if (args.size() > 2) {
            if (!args.word(2).equalsIgnoreCase("hover")) {
                throw new LineError("expected: chat \"<text>\" [hover \"<text>\"]");
            }
            hover = args.word(3);
        }
        Component message = hover == null ? LegacyText.parse(args.word(1)) : LegacyText.parse(args.word(1), hover);
        boolean shown = ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, false);
        if (shown) {
            client.gui.getChat().addMessage(message);
        }
        for (String line : message.getString().split("\n", -1)) {
            System.out.println((shown ? "[chat] " : "[chat hidden] ") + line);
        }
    }

    /** packet inv <0-40> <item...> (player inventory packet) or packet slot <menu slot> <item...>. */
    private void packet(Args args) {
        ClientPacketListener connection = connection();
        player();
        switch (args.word(1).toLowerCase(Locale.ROOT)) {
            case "inv" -> connection.handleSetPlayerInventory(
                    new ClientboundSetPlayerInventoryPacket(args.integer(2, 0, 40), stack(args, 3)));
            case "slot" -> {
                // With no container screen open the packet targets container 0, the player's own
                // menu. stateId is counted here, so each packet carries one more than the last.
                int containerId = client.screen instanceof AbstractContainerScreen<?> ? openContainerId : 0;
                connection.handleContainerSetSlot(new ClientboundContainerSetSlotPacket(
                        containerId, ++stateId, args.integer(2, 0, 255), stack(args, 3)));
            }
            default -> throw new LineError("expected: packet inv|slot <slot> <item...>");
        }
    }

    private void open(Args args) {
        ClientPacketListener connection = connection();
        int rows = args.size() > 2 ? args.integer(2, 1, 6) : 6;
        openContainerId = nextContainerId;
        // Ids run 1 to 100 and wrap, since 100 % 100 + 1 gives 1. Here the host picks the id,
        // whereas in the game the server's open-screen packet carries it.
        nextContainerId = nextContainerId % 100 + 1;
        client.setScreen(new ContainerScreen(Component.literal(args.word(1))));
        connection.openContainer(openContainerId, rows * 9);
    }

    /** The player closes the open screen, as with Escape. */
    private void close() {
        Screen screen = screen();
        if (screen instanceof AbstractContainerScreen<?> && client.getConnection() != null) {
            client.getConnection().closeContainer();
        }
        screen.onClose();
    }

    private void entity(Args args) {
        ClientLevel level = level();
        String action = args.word(1).toLowerCase(Locale.ROOT);
        int id = args.integer(action.equals("add") ? 3 : 2);
        switch (action) {
            case "add" -> {
                Entity entity = newEntity(args.word(2).toLowerCase(Locale.ROOT), args);
                entity.setId(id);
                entity.setPos(args.decimal(4), args.decimal(5), args.decimal(6));
                level.addEntity(entity);
            }
            case "remove" -> {
                entity(id);
                level.removeEntity(id, Entity.RemovalReason.DISCARDED);
            }
            case "name" -> entity(id).setCustomName(LegacyText.parse(args.word(3)));
            case "move" -> entity(id).setPos(args.decimal(3), args.decimal(4), args.decimal(5));
            case "health" -> {
                if (!(entity(id) instanceof LivingEntity living)) {
                    throw new LineError("entity " + id + " has no health");
                }
                living.setHealth((float) args.decimal(3));
            }
            default -> throw new LineError("expected: entity add|remove|name|move|health ...");
        }
    }

    /** entity add <type> <id> <x> <y> <z> then a name (player: required) or, for item, an item. */
    private Entity newEntity(String type, Args args) {
        Entity entity = switch (type) {
            case "armor_stand" -> new ArmorStand();
            case "enderman" -> new EnderMan();
            case "player" -> new RemotePlayer(new GameProfile(offlineUuid(args.word(7)), args.word(7)));
            case "item" -> new ItemEntity(stack(args, 7));
            default -> throw new LineError("unknown entity type '" + type + "' (armor_stand, enderman, player, item)");
        };
        if (!type.equals("item") && !type.equals("player") && args.size() > 7) {
            entity.setCustomName(LegacyText.parse(args.word(7)));
        }
        return entity;
    }

    private void mine(Args args) {
        BlockPos pos = args.size() > 1
                ? new BlockPos(args.integer(1), args.integer(2), args.integer(3))
                : BlockPos.containing(player().getX(), player().getY() - 1, player().getZ());
        gameMode().startDestroyBlock(pos, Direction.UP);
    }

    private void fishing(boolean on) {
        LocalPlayer player = player();
        if (player.fishing != null) {
            level().removeEntity(player.fishing.getId(), Entity.RemovalReason.DISCARDED);
            player.fishing = null;
        }
        if (on) {
            player.fishing = new FishingHook(player);
            level().addEntity(player.fishing);
        }
    }

    /** With a screen open the screen takes the key; otherwise the key mappings bound to it. */
    private void key(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        Integer code = KEYS.get(lower);
        // A single letter or digit maps to its upper-case character code, which equals the GLFW
        // key code for A-Z and 0-9. Every other key must be one of the named keys in KEYS.
        if (code == null && lower.length() == 1 && Character.isLetterOrDigit(lower.charAt(0))) {
            code = (int) Character.toUpperCase(lower.charAt(0));
        }
        if (code == null) {
            throw new LineError("unknown key '" + name + "' (" + String.join(", ", KEYS.keySet()) + ", a-z, 0-9)");
        }
        if (client.screen != null) {
            client.screen.keyPressed(new KeyEvent(code, 0, 0));
        } else {
            KeyMapping.click(code);
        }
    }

    private void click(Args args) {
        Screen screen = screen();
        moveMouse(args);
        pressedButton = args.size() > 3 ? args.integer(3, 0, 7) : 0;
        screen.mouseClicked(mouse(pressedButton), false);
    }

    private void drag(Args args) {
        Screen screen = screen();
        double fromX = mouseX;
        double fromY = mouseY;
        moveMouse(args);
        if (pressedButton >= 0) {
            screen.mouseDragged(mouse(pressedButton), mouseX - fromX, mouseY - fromY);
        }
    }

    private void release(Args args) {
        Screen screen = screen();
        moveMouse(args);
        int button = pressedButton >= 0 ? pressedButton : 0;
        pressedButton = -1;
        screen.mouseReleased(mouse(button));
    }

    private void scroll(Args args) {
        Screen screen = screen();
        moveMouse(args);
        screen.mouseScrolled(mouseX, mouseY, 0.0, args.decimal(3));
    }

    private void type(String text) {
        Screen screen = screen();
        text.codePoints().forEach(codePoint -> screen.charTyped(new CharacterEvent(codePoint, 0)));
    }

    private void moveMouse(Args args) {
        mouseX = args.decimal(1);
        mouseY = args.decimal(2);
    }

    private MouseButtonEvent mouse(int button) {
        return new MouseButtonEvent(mouseX, mouseY, new MouseButtonInfo(button, 0));
    }

    /** <item> [count] [name="..."] [id=SKYBLOCK_ID] [uuid=...], or "clear" for an empty slot. */
    private static ItemStack stack(Args args, int from) {
        String itemName = args.word(from);
        if (itemName.equalsIgnoreCase("clear")) {
            return ItemStack.EMPTY;
        }
        Identifier id = Identifier.tryParse(itemName.toLowerCase(Locale.ROOT));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            throw new LineError("unknown item '" + itemName + "'");
        }
        int index = from + 1;
        int count = 1;
        // peek does not mark the word as used, so a word that is not all digits, such as name=...,
        // is left for the option loop below.
        if (index < args.size() && args.peek(index).matches("\\d+")) {
            count = args.integer(index++, 1, 99_999);
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(id), count);
        CompoundTag attributes = new CompoundTag();
        for (; index < args.size(); index++) {
            String option = args.word(index);
            int equals = option.indexOf('=');
            String key = equals < 0 ? option : option.substring(0, equals).toLowerCase(Locale.ROOT);
            String value = equals < 0 ? "" : option.substring(equals + 1);
            switch (key) {
                case "name" -> stack.set(DataComponents.CUSTOM_NAME, LegacyText.parse(value));
                case "id", "uuid" -> attributes.putString(key, value);
                default -> throw new LineError("unknown item option '" + option + "' (name=, id=, uuid=)");
            }
        }
        if (!attributes.isEmpty()) {
            CompoundTag root = new CompoundTag();
            root.put("ExtraAttributes", attributes);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        }
        return stack;
    }

    private static List<Component> components(List<String> lines) {
        List<Component> components = new ArrayList<>();
        for (String line : lines) {
            components.add(LegacyText.parse(line));
        }
        return components;
    }

    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static EquipmentSlot armorSlot(String name) {
        EquipmentSlot slot = ARMOR.get(name.toLowerCase(Locale.ROOT));
        if (slot == null) {
            throw new LineError("armor slot is one of head, chest, legs, feet");
        }
        return slot;
    }

    private Entity entity(int id) {
        Entity entity = level().getEntity(id);
        if (entity == null) {
            throw new LineError("no entity with id " + id);
        }
        return entity;
    }

    private ClientLevel level() {
        if (client.level == null) {
            throw new LineError("not in a world (join first)");
        }
        return client.level;
    }

    private LocalPlayer player() {
        if (client.player == null) {
            throw new LineError("not in a world (join first)");
        }
        return client.player;
    }

    private MultiPlayerGameMode gameMode() {
        player();
        return client.gameMode;
    }

    private ClientPacketListener connection() {
        if (client.getConnection() == null) {
            throw new LineError("not connected to a server (join first)");
        }
        return client.getConnection();
    }

    private Screen screen() {
        if (client.screen == null) {
            throw new LineError("no screen is open");
        }
        return client.screen;
    }

    /** The words of a line with typed accessors; every word must be used by the action. */
    private static final class Args {
        private final List<String> words;
        private int used = 1;

        Args(List<String> words) {
            this.words = words;
        }

        int size() {
            return words.size();
        }

        String peek(int index) {
            return words.get(index);
        }

        String word(int index) {
            if (index >= words.size()) {
                throw new LineError("missing argument " + index);
            }
            // used is one past the highest index read. For example, "pos 1 2 3 4" reads up to
            // index 3, so used is 4, and requireAllUsed then reports the extra 4.
            used = Math.max(used, index + 1);
            return words.get(index);
        }

        List<String> rest(int from) {
            used = Math.max(used, words.size());
            return from < words.size() ? words.subList(from, words.size()) : List.of();
        }

        int integer(int index) {
            return integer(index, Integer.MIN_VALUE, Integer.MAX_VALUE);
        }

        int integer(int index, int min, int max) {
            String word = word(index);
            try {
                int value = Integer.parseInt(word);
                if (value < min || value > max) {
                    throw new LineError("argument " + index + " must be " + min + ".." + max);
                }
                return value;
            } catch (NumberFormatException e) {
                throw new LineError("argument " + index + " is not a whole number: " + word);
            }
        }

        double decimal(int index) {
            String word = word(index);
            try {
                return Double.parseDouble(word);
            } catch (NumberFormatException e) {
                throw new LineError("argument " + index + " is not a number: " + word);
            }
        }

        boolean onOff(int index) {
            return switch (word(index).toLowerCase(Locale.ROOT)) {
                case "on" -> true;
                case "off" -> false;
                default -> throw new LineError("argument " + index + " must be on or off");
            };
        }

        void requireAllUsed() {
            if (used < words.size()) {
                throw new LineError("extra words ignored from '" + words.get(used) + "'");
            }
        }
    }
}
