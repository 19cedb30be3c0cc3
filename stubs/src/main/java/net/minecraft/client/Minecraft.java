// Stand-in for Minecraft's client singleton: only what DropVision calls, plus the state the
// stand-in host (package standin) drives. Not the real game.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.sounds.SoundManager;

import java.util.concurrent.ConcurrentLinkedQueue;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final GameRenderer gameRenderer = new GameRenderer();
    public MultiPlayerGameMode gameMode;
    private ClientPacketListener connection;
    private ServerData currentServer;
    private final SoundManager soundManager = new SoundManager();
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /**
     * The GUI size is fixed at 854 by 480 in this stub, and nothing here changes it, whereas the
     * game's scaled GUI size follows the window and the GUI scale.
     */
    private int guiWidth = 854;
    private int guiHeight = 480;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * This stub always queues the task until the host calls runTasks, while the game's event loop
     * can run it at once when called on its own thread.
     */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the tasks queued by {@link #execute}; the host calls it once a tick. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        this.screen = screen;
        if (screen != null) {
            screen.init(guiWidth, guiHeight);
        }
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    /** Host side: joins a server, or leaves it with null. */
    public void connect(ServerData server, ClientPacketListener connection) {
        this.currentServer = server;
        this.connection = connection;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }
}
