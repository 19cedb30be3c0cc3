/*
 * Checks SlayerCarryTracker, which counts tier IV boss kills toward a goal. The tests cover the
 * counter and its completion banner, undo, the text matching of boss labels and death lines, the
 * rule for counting a removed boss, and the full tick-driven path through a client world. Before
 * each test the shared Minecraft instance gets a fresh level and player, and the saved ones are
 * put back afterwards, so tracker ticks see only the entities the test added.
 */
package dev.wellerex.dropvision.slayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.EnderMan;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SlayerCarryTrackerTest {
    /**
     * The client is a process-wide singleton, which is why enterWorld and leaveWorld save and
     * restore its level and player.
     */
    private final Minecraft client = Minecraft.getInstance();
    private final SlayerCarryTracker tracker = new SlayerCarryTracker();
    private ClientLevel savedLevel;
    private LocalPlayer savedPlayer;

    @BeforeEach
    void enterWorld() {
        savedLevel = client.level;
        savedPlayer = client.player;
        // The local player has id 1 and stands at height 64, the same height as the boss entities
        // at (5, 64, 5), so they are a few blocks away.
        client.player = new LocalPlayer(new GameProfile(UUID.randomUUID(), "Carrier"));
        client.player.setId(1);
        client.player.setPos(0, 64, 0);
        client.level = new ClientLevel();
        client.level.addEntity(client.player);
    }

    @AfterEach
    void leaveWorld() {
        client.level = savedLevel;
        client.player = savedPlayer;
    }

    @Test
    void goalWrapsTheCountAndShowsTheBannerForFiveSeconds() {
        // A goal of 0 is raised to 1.
        tracker.setGoal(0);
        assertEquals(1, tracker.goal());
        tracker.setGoal(2);
        // increment takes the current time in milliseconds, and that time decides how long the
        // banner shows.
        tracker.increment(1_000L);
        assertFalse(tracker.showCompletion(1_000L));
        // Reaching the goal of 2 wraps the count to 0, while totalBosses keeps the full 2.
        tracker.increment(1_000L);
        assertEquals(0, tracker.count());
        assertEquals(2, tracker.totalBosses());
        // The banner shows from the completing kill at 1,000 until just before 6,000, which is
        // five seconds.
        assertTrue(tracker.showCompletion(5_999L));
        assertFalse(tracker.showCompletion(6_000L));
        // After the wrap the count is 1 at goal 2, then 2 and 3 once the goal is 5.
        tracker.increment(7_000L);
        tracker.setGoal(5);
        tracker.increment(7_000L);
        tracker.increment(7_000L);
        // Lowering the goal caps the count.
        tracker.setGoal(2);
        assertEquals(2, tracker.count());
    }

    @Test
    void undoStepsBackWithoutGoingBelowZeroAndClearsTheBanner() {
        tracker.setGoal(2);
        tracker.increment(1_000L);
        tracker.increment(1_000L);
        // Undoing the completing kill also removes the banner it started at 1,000.
        tracker.undo();
        assertFalse(tracker.showCompletion(1_000L));
        tracker.increment(1_000L);
        // Undo after a wrap steps back from 0 to goal minus one, here 1, and lowers the total by
        // one.
        tracker.undo();
        assertEquals(1, tracker.count());
        assertEquals(1, tracker.totalBosses());
        tracker.undo();
        // The second undo at zero changes nothing.
        tracker.undo();
        assertEquals(0, tracker.totalBosses());
    }

    @Test
    void tierFourLabelsAndDeathLines() {
        // Formatting codes, the skull and heart marks and the health are ignored. Only IV or 4 as
        // a whole word marks tier four, so III and 40 do not.
        assertTrue(SlayerCarryTracker.isTierFourLabel("§c☠ §bVoidgloom Seraph IV §a50M§c❤"));
        assertTrue(SlayerCarryTracker.isTierFourLabel("Voidgloom Seraph 4"));
        assertFalse(SlayerCarryTracker.isTierFourLabel("☠ Voidgloom Seraph III 20M❤"));
        assertFalse(SlayerCarryTracker.isTierFourLabel("Voidgloom Seraph 40"));
        // The name must match as a whole word and ignores case. It is matched literally, so the
        // dot in B.b matches no other character, and an empty name does not match.
        assertTrue(SlayerCarryTracker.isTrackedPlayerKilledByBoss("§c☠ §7Bob was killed by Voidgloom Seraph.", "Bob"));
        assertTrue(SlayerCarryTracker.isTrackedPlayerKilledByBoss("Bob was killed by Voidgloom Seraph", "bob"));
        assertFalse(SlayerCarryTracker.isTrackedPlayerKilledByBoss("Bobby was killed by Voidgloom Seraph.", "Bob"));
        assertFalse(SlayerCarryTracker.isTrackedPlayerKilledByBoss("xBob was killed by Voidgloom Seraph.", "Bob"));
        assertFalse(SlayerCarryTracker.isTrackedPlayerKilledByBoss("B0b was killed by Voidgloom Seraph.", "B.b"));
        assertFalse(SlayerCarryTracker.isTrackedPlayerKilledByBoss("Bob was killed by Voidgloom Seraph.", ""));
    }

    @Test
    void removalCountsOnlyAConfirmedBossSeenThriceNearbyAndRecentlyWhoseOwnerLived() {
        // Arguments follow the test name's order: confirmed, times seen, nearby, milliseconds
        // since last seen, owner died. The first line counts, and each line after it breaks one
        // condition: unconfirmed, seen twice, far away, 2,501 ms against the 2,500 limit, owner
        // dead.
        assertTrue(SlayerCarryTracker.shouldCountRemoval(true, 3, true, 2_500L, false));
        assertFalse(SlayerCarryTracker.shouldCountRemoval(false, 3, true, 2_500L, false));
        assertFalse(SlayerCarryTracker.shouldCountRemoval(true, 2, true, 2_500L, false));
        assertFalse(SlayerCarryTracker.shouldCountRemoval(true, 3, false, 2_500L, false));
        assertFalse(SlayerCarryTracker.shouldCountRemoval(true, 3, true, 2_501L, false));
        assertFalse(SlayerCarryTracker.shouldCountRemoval(true, 3, true, 2_500L, true));
    }

    @Test
    void countsOnlyBossesSpawnedByTheTarget() {
        tracker.setTargetPlayer("Bob");
        // Only the first spawn counts: the second owner is a longer name, the third label lacks
        // the colon, and the fourth boss is tier III.
        spawn(10, "Voidgloom Seraph IV", "§7Spawned by: §bBob");
        spawn(20, "Voidgloom Seraph IV", "Spawned by: Bobby");
        spawn(30, "Voidgloom Seraph IV", "Spawned by Bob");
        spawn(40, "Voidgloom Seraph III", "Spawned by: Bob");
        killAll(10, 20, 30, 40);
        assertEquals(1, tracker.totalBosses());
        // any clears the target, which is stored as empty, and after that a boss from any owner
        // counts.
        tracker.setTargetPlayer("any");
        assertEquals("", tracker.targetPlayer());
        spawn(20, "Voidgloom Seraph IV", "Spawned by: Bobby");
        killAll(20);
        assertEquals(2, tracker.totalBosses());
    }

    @Test
    void theTargetsDeathOrAWorldChangeVoidsTrackedBosses() {
        tracker.setTargetPlayer("Bob");
        RemotePlayer bob = new RemotePlayer(new GameProfile(UUID.randomUUID(), "Bob"));
        bob.setId(5);
        client.level.addEntity(bob);
        spawn(10, "Voidgloom Seraph IV", "Spawned by: Bob");
        tick(20);
        // The target's death line in chat voids the first boss, so its removal is not counted.
        tracker.handleChatMessage("Bob was killed by Voidgloom Seraph.");
        killAll(10);
        spawn(20, "Voidgloom Seraph IV", "Spawned by: Bob");
        tick(20);
        // The target's player entity has zero health when the second boss is removed, which voids
        // that boss too.
        bob.setHealth(0.0F);
        killAll(20);
        bob.setHealth(20.0F);
        spawn(30, "Voidgloom Seraph IV", "Spawned by: Bob");
        tick(20);
        // Replacing the level leaves the third boss unremoved, so nothing is counted and the total
        // stays 0.
        client.level = new ClientLevel();
        client.level.addEntity(client.player);
        tick(10);
        assertEquals(0, tracker.totalBosses());
    }

    /**
     * A boss is the enderman at bossId, with its name stand at bossId+1 and its owner stand at
     * bossId+3, all at one position; bossId+2 is not added.
     */
    private void spawn(int bossId, String label, String owner) {
        add(new EnderMan(), bossId, null);
        add(new ArmorStand(), bossId + 1, "§c☠ §b" + label + " §a50M§c❤");
        add(new ArmorStand(), bossId + 3, owner);
    }

    private void add(Entity entity, int id, String name) {
        entity.setId(id);
        entity.setPos(5, 64, 5);
        if (name != null) entity.setCustomName(Component.literal(name));
        client.level.addEntity(entity);
    }

    private void killAll(int... bossIds) {
        // The twenty ticks before removal give the tracker repeated sightings of the boss, and the
        // ten ticks after let it act on the removal.
        tick(20);
        for (int id : bossIds) {
            // Removes ids bossId through bossId+3 with reason KILLED.
            for (int offset = 0; offset <= 3; offset++) client.level.removeEntity(id + offset, Entity.RemovalReason.KILLED);
        }
        tick(10);
    }

    private void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) tracker.tick(client);
    }
}
