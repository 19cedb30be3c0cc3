// Stand-in for the Minecraft client's main loop as Fabric starts it: runs the mod's entrypoints,
// then 20 ticks a second of real time on one client thread, applying typed input lines and
// printing the HUD text whenever a frame's HUD text changes. Loaded by ModClassLoader.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class Driver {
    private static final long TICK_NANOS = TimeUnit.MILLISECONDS.toNanos(50);
    /** Put in the queue by the reader thread when the input has ended. */
    private static final String END_OF_INPUT = new String("end of input");

    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private final Minecraft client = Minecraft.getInstance();
    private final Actions actions = new Actions(client);
    private List<String> lastHud = List.of();
    private int lastChatLines;

    private Driver() {
    }

    /** Called by standin.Client with the command-line arguments: [script-file]. */
    public static void run(String[] args) throws InterruptedException {
        Thread.currentThread().setName("Render thread");
        for (ModInitializer initializer : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) {
            initializer.onInitialize();
        }
        for (ClientModInitializer initializer
                : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            initializer.onInitializeClient();
        }
        Driver driver = new Driver();
        driver.startReader(args.length > 0 ? Path.of(args[0]) : null);
        driver.loop();
        driver.client.getSoundManager().stop();
    }

    private void startReader(Path script) {
        Thread reader = new Thread(() -> {
            try (BufferedReader in = script != null
                    ? Files.newBufferedReader(script, StandardCharsets.UTF_8)
                    : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } finally {
                lines.add(END_OF_INPUT);
            }
        }, "Input reader");
        reader.setDaemon(true);
        reader.start();
    }

    /** Ticks until the input has ended and its last wait is over. */
    private void loop() throws InterruptedException {
        long nextTick = System.nanoTime();
        boolean ended = false;
        while (!ended || actions.waiting()) {
            client.runTasks();
            while (!ended && !actions.waiting() && !lines.isEmpty()) {
                String line = lines.take();
                if (line == END_OF_INPUT) {
                    ended = true;
                } else {
                    actions.apply(line);
                }
            }
            tick();
            renderFrame();
            actions.tickWait();
            nextTick += TICK_NANOS;
            long sleep = nextTick - System.nanoTime();
            if (sleep > 0) {
                TimeUnit.NANOSECONDS.sleep(sleep);
            } else {
                nextTick = System.nanoTime();
            }
        }
    }

    /** One client tick in the game's order: screen, effects, entities, sounds, then END_CLIENT_TICK. */
    private void tick() {
        if (client.screen != null) {
            client.screen.tick();
        }
        if (client.level != null) {
            client.gameRenderer.tick();
            client.level.tickEntities();
        }
        client.getSoundManager().tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    /** The world's screen effect, then the HUD; the open screen is drawn on request ("screen"). */
    private void renderFrame() {
        if (client.level == null || client.player == null) {
            printHud(List.of());
            return;
        }
        DeltaTracker delta = new DeltaTracker.DefaultValue(0.0F);
        client.gameRenderer.render(delta, true);
        GuiGraphicsExtractor hud = new GuiGraphicsExtractor(client.guiWidth(), client.guiHeight());
        HudElementRegistry.renderAll(hud, delta, id -> !id.equals(VanillaHudElements.CHAT));
        printHud(textRows(hud.drawn()));
        GuiGraphicsExtractor chat = new GuiGraphicsExtractor(client.guiWidth(), client.guiHeight());
        HudElementRegistry.renderAll(chat, delta, VanillaHudElements.CHAT::equals);
        int chatLines = textRows(chat.drawn()).size();
        if (chatLines != lastChatLines) {
            lastChatLines = chatLines;
            System.out.println("[chat drawn] " + chatLines + " lines");
        }
    }

    private void printHud(List<String> rows) {
        if (rows.equals(lastHud)) {
            return;
        }
        lastHud = rows;
        if (rows.isEmpty()) {
            System.out.println("[hud] (empty)");
        }
        for (String row : rows) {
            System.out.println("[hud] " + row);
        }
    }

    /**
     * Texts drawn on the same line, read left to right: pieces that touch are joined, a gap
     * becomes one space, and an overdraw of the same text (bold passes) is read once.
     */
    static List<String> textRows(List<GuiGraphicsExtractor.Draw> drawn) {
        List<GuiGraphicsExtractor.Draw> texts = new ArrayList<>();
        for (GuiGraphicsExtractor.Draw draw : drawn) {
            if (draw.kind() == GuiGraphicsExtractor.Draw.Kind.TEXT && !draw.text().isBlank()) {
                texts.add(draw);
            }
        }
        texts.sort(Comparator.comparingInt((GuiGraphicsExtractor.Draw draw) -> Math.round(draw.y()))
                .thenComparingDouble(GuiGraphicsExtractor.Draw::x));
        List<String> rows = new ArrayList<>();
        StringBuilder row = new StringBuilder();
        GuiGraphicsExtractor.Draw previous = null;
        for (GuiGraphicsExtractor.Draw draw : texts) {
            if (previous != null && Math.round(previous.y()) != Math.round(draw.y())) {
                rows.add(row.toString());
                row.setLength(0);
                previous = null;
            }
            if (previous != null && previous.text().equals(draw.text()) && draw.x() - previous.x() < 2.0F) {
                continue;
            }
            if (previous != null && draw.x() - previous.x2() > 1.5F) {
                row.append(' ');
            }
            row.append(draw.text());
            previous = draw;
        }
        if (previous != null) {
            rows.add(row.toString());
        }
        return rows;
    }
}
