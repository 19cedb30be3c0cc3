/*
 * Counts tier-four Voidgloom Seraph kills toward a repeating goal while enabled. Every fifth
 * tick() call it finds boss labels within 64 blocks, links each to an enderman (only bosses
 * spawned by targetPlayer when one is set), and records their positions. A tracked boss that
 * disappears counts as a kill only if it was confirmed and seen in at least three scans, and it
 * vanished within 2.5 s of its last sighting with the player within 64 blocks of where it was. The
 * kill is also not counted if its owner died. increment() wraps the count to zero at the goal and
 * stamps a completion time that showCompletion() reports for five seconds.
 */
package dev.wellerex.dropvision.slayer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.player.Player;

public final class SlayerCarryTracker {
    private static final long REMOVAL_WINDOW_MILLIS = 2500L;
    private static final long COMPLETION_DISPLAY_MILLIS = 5000L;
    private static final double DISCOVERY_RADIUS_SQUARED = 64.0D * 64.0D;
    private static final int ENTITY_SCAN_INTERVAL_TICKS = 5;
    /**
     * Tracked endermen by UUID; cleared by toggling, reset, retargeting, disabling and a level
     * change.
     */
    private final Map<UUID, TrackedBoss> bosses = new HashMap<>();
    private Object trackedLevel;
    private boolean enabled;
    private int count;
    private int totalBosses;
    private int goal = 5;
    /**
     * Zero means no completion to show; otherwise the time in milliseconds of the last goal wrap.
     */
    private long completedAt;
    private String targetPlayer = "";
    private int entityScanTicker;

    /**
     * Flipping either way forgets tracked bosses and hides the banner, but keeps the counts and
     * the goal.
     */
    public void toggle() {
        this.enabled = !this.enabled;
        this.bosses.clear();
        this.completedAt = 0L;
    }

    /**
     * Clears both counts and re-enables tracking; the goal and target player are kept.
     */
    public void reset() {
        this.count = 0;
        this.totalBosses = 0;
        this.completedAt = 0L;
        this.bosses.clear();
        this.enabled = true;
    }

    public void setGoal(int goal) {
        // The goal is at least 1, and a count above a lowered goal is clamped to the new goal.
        this.goal = Math.max(1, goal);
        this.count = Math.min(this.count, this.goal);
        this.completedAt = 0L;
        this.enabled = true;
    }

    /**
     * Example with goal 5: a count of 3 becomes 2, and a count of 0 with kills recorded becomes 4.
     */
    public void undo() {
        // A count of 0 after a kill has wrapped at the goal steps back to goal - 1.
        this.count = this.count == 0 && this.totalBosses > 0 ? this.goal - 1 : Math.max(0, this.count - 1);
        this.totalBosses = Math.max(0, this.totalBosses - 1);
        this.completedAt = 0L;
    }

    public void setTargetPlayer(String playerName) {
        // Null, "any" or "clear", in any case, mean no target player; either way old bosses are
        // dropped and tracking is enabled.
        this.targetPlayer = playerName == null || playerName.equalsIgnoreCase("any") || playerName.equalsIgnoreCase("clear")
                ? ""
                : playerName.trim();
        this.bosses.clear();
        this.enabled = true;
    }

    public void attacked(Entity entity) {
        if (!this.enabled || !(entity instanceof EnderMan)) {
            return;
        }
        // Only endermen are recorded, and only while enabled; an entry is created if the boss was
        // not yet tracked.
        this.bosses.computeIfAbsent(entity.getUUID(), ignored -> new TrackedBoss()).participated = true;
    }

    public void handleChatMessage(String message) {
        if (!this.enabled || !isTrackedPlayerKilledByBoss(message, this.targetPlayer)) {
            return;
        }
        // The message names no boss entity, so every tracked boss is flagged, and no flagged boss
        // is counted.
        this.bosses.values().forEach(boss -> boss.ownerDied = true);
    }

    static boolean isTrackedPlayerKilledByBoss(String message, String playerName) {
        if (message == null || playerName == null || playerName.isBlank()) {
            return false;
        }
        String normalized = message.replaceAll("\\u00a7.", "").trim();
        // Matches "<name> was killed by Voidgloom Seraph" at the end of the stripped line, with
        // the name taken literally after the start or a space, case ignored and the final period
        // optional.
        Pattern pattern = Pattern.compile("(?i)(?:^|\\s)" + Pattern.quote(playerName.trim())
                + "\\s+was killed by Voidgloom Seraph\\.?$");
        return pattern.matcher(normalized).find();
    }

    public void tick(Minecraft client) {
        // When disabled or without a world, all per-level state is dropped, so a later enable
        // starts clean.
        if (!this.enabled || client.level == null || client.player == null) {
            this.bosses.clear();
            this.trackedLevel = null;
            this.entityScanTicker = 0;
            return;
        }
        if (this.trackedLevel != client.level) {
            this.bosses.clear();
            this.trackedLevel = client.level;
            this.entityScanTicker = 0;
        }
        if (++this.entityScanTicker < ENTITY_SCAN_INTERVAL_TICKS) {
            return;
        }
        this.entityScanTicker = 0;
        long now = System.currentTimeMillis();

        discoverTierFourBosses(client, now);

        // Checked once per scan; a dead target flags every tracked boss in the sweep below.
        boolean targetPlayerDead = isTargetPlayerDead(client);
        // A boss that vanished shortly after being seen nearby counts as a kill.
        this.bosses.entrySet().removeIf(entry -> {
            Entity entity = client.level.getEntity(entry.getKey());
            TrackedBoss boss = entry.getValue();
            boss.ownerDied |= targetPlayerDead;
            // Present bosses are kept; only confirmed ones gain a scan and a fresh position.
            if (entity != null) {
                if (boss.confirmedTierFour) {
                    boss.observedScans++;
                    boss.lastSeenAt = now;
                    boss.x = entity.getX();
                    boss.y = entity.getY();
                    boss.z = entity.getZ();
                }
                return false;
            }
            // Distance is measured from the player to the boss's last recorded position.
            double dx = client.player.getX() - boss.x;
            double dy = client.player.getY() - boss.y;
            double dz = client.player.getZ() - boss.z;
            boolean stillNearby = dx * dx + dy * dy + dz * dz <= DISCOVERY_RADIUS_SQUARED;
            if (shouldCountRemoval(boss.confirmedTierFour, boss.observedScans, stillNearby,
                    now - boss.lastSeenAt, boss.ownerDied)) {
                this.increment(now);
            }
            // A vanished boss is always removed, whether or not it was counted.
            return true;
        });
    }

    /**
     * Finds the target by profile name, case ignored; a target not in the level counts as alive.
     */
    private boolean isTargetPlayerDead(Minecraft client) {
        if (this.targetPlayer.isBlank()) {
            return false;
        }
        for (Player player : client.level.players()) {
            if (player.getGameProfile().name().equalsIgnoreCase(this.targetPlayer)) {
                return player.isDeadOrDying() || player.getHealth() <= 0.0F;
            }
        }
        return false;
    }

    /**
     * Example: 4 scans, player nearby, last seen 1200 ms ago and owner alive give true; 2 scans or
     * 3000 ms give false.
     */
    static boolean shouldCountRemoval(
            boolean confirmedTierFour,
            int observedScans,
            boolean stillNearby,
            long timeSinceLastSeen,
            boolean ownerDied
    ) {
        return confirmedTierFour
                && observedScans >= 3
                && stillNearby
                && timeSinceLastSeen <= REMOVAL_WINDOW_MILLIS
                && !ownerDied;
    }

    private void discoverTierFourBosses(Minecraft client, long now) {
        List<Entity> entities = new ArrayList<>();
        client.level.entitiesForRendering().forEach(entities::add);
        for (Entity label : entities) {
            String name = label.getCustomName() == null ? label.getName().getString() : label.getCustomName().getString();
            // Labels farther than 64 blocks from the player are ignored.
            if (!isTierFourLabel(name) || label.distanceToSqr(client.player) > DISCOVERY_RADIUS_SQUARED) {
                continue;
            }
            // The boss usually sits one id below its label; otherwise take the closest enderman.
            Entity boss = client.level.getEntity(label.getId() - 1);
            if (!(boss instanceof EnderMan)) {
                // The fallback only considers endermen within 6 blocks (36 squared) of the label.
                boss = entities.stream()
                        .filter(candidate -> candidate instanceof EnderMan && candidate.distanceToSqr(label) <= 36.0D)
                        .min(Comparator.comparingDouble(candidate -> candidate.distanceToSqr(label)))
                        .orElse(null);
            }
            // With a target set, bosses whose owner label does not name that player are skipped.
            if (!(boss instanceof EnderMan) || !this.targetPlayer.isBlank() && !this.isSpawnedBy(boss, this.targetPlayer)) {
                continue;
            }
            // Rediscovery refreshes the last-seen time and position on each scan, which keeps a
            // live boss inside the removal window.
            TrackedBoss tracked = this.bosses.computeIfAbsent(boss.getUUID(), ignored -> new TrackedBoss());
            tracked.confirmedTierFour = true;
            tracked.lastSeenAt = now;
            tracked.x = boss.getX();
            tracked.y = boss.getY();
            tracked.z = boss.getZ();
        }
    }

    private boolean isSpawnedBy(Entity boss, String playerName) {
        // The owner label is expected three entity ids above the boss; without a level or that
        // entity, the answer is false.
        Entity expectedOwnerLabel = Minecraft.getInstance().level == null ? null : Minecraft.getInstance().level.getEntity(boss.getId() + 3);
        return expectedOwnerLabel != null && this.isOwnerLabel(expectedOwnerLabel, playerName);
    }

    private boolean isOwnerLabel(Entity entity, String playerName) {
        String text = entity.getCustomName() == null ? entity.getName().getString() : entity.getCustomName().getString();
        String normalized = text.replaceAll("\\u00a7.", "").trim();
        if (!normalized.matches("(?i).*SPAWNED\\s+BY\\s*:.*")) {
            return false;
        }
        // The name must stand alone, with no letter, digit or underscore on either side, so "Bob"
        // does not match "Bobby".
        Pattern pattern = Pattern.compile("(?i)(?<![A-Z0-9_])" + Pattern.quote(playerName) + "(?![A-Z0-9_])");
        return pattern.matcher(normalized).find();
    }

    /**
     * Needs "VOIDGLOOM SERAPH" followed by a separate IV, 4 or TIER 4/IV token bounded by spaces,
     * brackets, colons, dashes or a heart. Example: "Voidgloom Seraph IV 50M❤" passes and
     * "Voidgloom Seraph III" does not.
     */
    static boolean isTierFourLabel(String text) {
        String normalized = text.replaceAll("\\u00a7.", "").toUpperCase(Locale.ROOT);
        if (!normalized.contains("VOIDGLOOM SERAPH")) {
            return false;
        }
        String suffix = normalized.substring(normalized.indexOf("VOIDGLOOM SERAPH") + "VOIDGLOOM SERAPH".length());
        return suffix.matches(".*(?:^|[\\s\\[(:-])(?:IV|4|TIER\\s*(?:IV|4))(?:$|[\\s\\])}:❤-]).*");
    }

    /**
     * Example with goal 5: the fifth kill sets count to 0 and stamps completedAt, while
     * totalBosses keeps growing.
     */
    void increment(long now) {
        this.totalBosses++;
        this.count++;
        if (this.count >= this.goal) {
            this.count = 0;
            this.completedAt = now;
        }
    }

    public boolean enabled() { return this.enabled; }
    public int count() { return this.count; }
    public int goal() { return this.goal; }
    public int totalBosses() { return this.totalBosses; }
    public String targetPlayer() { return this.targetPlayer; }
    /**
     * True for COMPLETION_DISPLAY_MILLIS after the last wrap, and never while completedAt is zero.
     */
    public boolean showCompletion(long now) { return this.completedAt > 0L && now - this.completedAt < COMPLETION_DISPLAY_MILLIS; }

    /**
     * Mutable per-enderman state; x, y and z hold the position from the latest scan that saw it as
     * confirmed.
     */
    private static final class TrackedBoss {
        private boolean confirmedTierFour;
        private boolean participated;
        private boolean ownerDied;
        private int observedScans;
        private long lastSeenAt;
        private double x, y, z;
    }
}
