/*
 * Decides whether an item drop near a slayer boss belongs to the local player. Every fifth tick()
 * call scans the rendered entities for boss name labels and records each boss's position and the
 * owner read from a nearby spawned-by label. A boss missing from a scan moves into a time-ordered
 * queue of recent deaths, which pruning limits to DEATH_MATCH_WINDOW_MILLIS. attribute() matches
 * an item position against those deaths and answers LOCAL, OTHER or UNKNOWN. All state is dropped
 * when the level changes or the client has no level or player.
 */
package dev.wellerex.dropvision.slayer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class SlayerBossDropAttribution {
    private static final int ENTITY_SCAN_INTERVAL_TICKS = 5;
    private static final long DEATH_MATCH_WINDOW_MILLIS = 4000L;
    private static final double MAX_DROP_DISTANCE = 6.0D;
    private static final double AMBIGUOUS_BOSS_MARGIN = 0.75D;
    /**
     * Captures the name after "SPAWNED BY", allowing an optional colon and one bracketed prefix;
     * the name is 1 to 16 letters, digits or underscores, case ignored.
     */
    private static final Pattern OWNER_PATTERN = Pattern.compile("(?i)SPAWNED\\s+BY\\s*:?\\s*(?:\\[[^]]+]\\s*)?([A-Z0-9_]{1,16})");
    private static final List<String> BOSS_NAMES = List.of(
            "REVENANT HORROR",
            "TARANTULA BROODFATHER",
            "SVEN PACKMASTER",
            "VOIDGLOOM SERAPH",
            "INFERNO DEMONLORD",
            "RIFTSTALKER BLOODFIEND"
    );
    /**
     * Bosses seen in recent scans, keyed by entity UUID.
     */
    private final Map<UUID, ObservedBoss> observed = new HashMap<>();
    /**
     * Deaths in time order, oldest first, which prune() relies on to stop at the first fresh
     * entry.
     */
    private final ArrayDeque<RecentDeath> recentDeaths = new ArrayDeque<>();
    /**
     * Compared by identity with client.level only, to notice a level change.
     */
    private Object trackedLevel;
    private long scanNumber;
    private int entityScanTicker;

    public void tick(Minecraft client) {
        if (client.level == null || client.player == null) {
            this.clear();
            return;
        }
        if (this.trackedLevel != client.level) {
            this.clear();
            this.trackedLevel = client.level;
        }
        // Only one call in ENTITY_SCAN_INTERVAL_TICKS runs the full scan.
        if (++this.entityScanTicker < ENTITY_SCAN_INTERVAL_TICKS) {
            return;
        }
        this.entityScanTicker = 0;
        long now = System.currentTimeMillis();
        long currentScan = ++this.scanNumber;

        List<Entity> entities = new ArrayList<>();
        client.level.entitiesForRendering().forEach(entities::add);

        for (Entity label : entities) {
            String labelText = entityText(label);
            if (!isSlayerBossLabel(labelText)) {
                continue;
            }
            // The boss entity sits one id below its name label; the owner label three ids above the boss.
            Entity boss = client.level.getEntity(label.getId() - 1);
            if (boss == null) {
                continue;
            }
            // Blank when the owner label is absent or has no spawned-by text.
            String owner = ownerName(client.level.getEntity(boss.getId() + 3)).orElse("");
            ObservedBoss previous = this.observed.get(boss.getUUID());
            // A failed owner read keeps the owner known from an earlier scan instead of erasing
            // it.
            if (owner.isBlank() && previous != null) {
                owner = previous.owner;
            }
            // Each sighting stamps the current scan number, so the sweep below can tell which
            // bosses vanished.
            this.observed.put(boss.getUUID(), new ObservedBoss(owner, boss.position(), currentScan));
        }

        // Bosses not seen in this scan are treated as killed at their last position.
        this.observed.entrySet().removeIf(entry -> {
            ObservedBoss observedBoss = entry.getValue();
            if (observedBoss.lastSeenScan == currentScan) {
                return false;
            }
            this.recordDeath(observedBoss.owner, observedBoss.position, now);
            return true;
        });
        this.prune(now);
    }

    /**
     * Picks the nearest recent death within MAX_DROP_DISTANCE blocks; if the second nearest is
     * less than AMBIGUOUS_BOSS_MARGIN farther, the drop is UNKNOWN. Example: deaths at 2.0 and 2.5
     * blocks differ by 0.5, giving UNKNOWN; at 2.0 and 3.0 the first wins.
     */
    public Attribution attribute(Vec3 itemPosition, String localPlayerName, long nowMillis) {
        this.prune(nowMillis);
        RecentDeath nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        double secondDistance = Double.MAX_VALUE;
        for (RecentDeath death : this.recentDeaths) {
            double distance = Math.sqrt(death.position.distanceToSqr(itemPosition));
            if (distance < nearestDistance) {
                secondDistance = nearestDistance;
                nearestDistance = distance;
                nearest = death;
            } else if (distance < secondDistance) {
                secondDistance = distance;
            }
        }
        if (nearest == null || nearestDistance > MAX_DROP_DISTANCE || secondDistance - nearestDistance < AMBIGUOUS_BOSS_MARGIN) {
            return Attribution.UNKNOWN;
        }
        // A death with no known owner cannot be matched to anyone.
        if (nearest.owner.isBlank()) {
            return Attribution.UNKNOWN;
        }
        // Owner names are compared without regard to case.
        return nearest.owner.equalsIgnoreCase(localPlayerName) ? Attribution.LOCAL : Attribution.OTHER;
    }

    public static boolean isConfirmedLocal(Attribution attribution) {
        return attribution == Attribution.LOCAL;
    }

    /**
     * A null owner is stored as blank, which attribute() answers with UNKNOWN.
     */
    void recordDeath(String owner, Vec3 position, long nowMillis) {
        this.recentDeaths.addLast(new RecentDeath(owner == null ? "" : owner, position, nowMillis));
    }

    static boolean isSlayerBossLabel(String text) {
        // Formatting codes are stripped and case ignored before checking for any boss name as a
        // substring.
        String normalized = stripFormatting(text).toUpperCase(Locale.ROOT);
        return BOSS_NAMES.stream().anyMatch(normalized::contains);
    }

    static Optional<String> ownerName(Entity entity) {
        return entity == null ? Optional.empty() : ownerName(entityText(entity));
    }

    static Optional<String> ownerName(String text) {
        Matcher matcher = OWNER_PATTERN.matcher(stripFormatting(text));
        return matcher.find() ? Optional.of(matcher.group(1)) : Optional.empty();
    }

    private static String entityText(Entity entity) {
        if (entity == null) {
            return "";
        }
        return entity.getCustomName() == null ? entity.getName().getString() : entity.getCustomName().getString();
    }

    private static String stripFormatting(String text) {
        // Removes each section sign together with the one character after it, then trims.
        return text == null ? "" : text.replaceAll("\\u00a7.", "").trim();
    }

    private void prune(long nowMillis) {
        // Drops deaths older than DEATH_MATCH_WINDOW_MILLIS from the front of the queue.
        while (!this.recentDeaths.isEmpty() && nowMillis - this.recentDeaths.peekFirst().removedAtMillis > DEATH_MATCH_WINDOW_MILLIS) {
            this.recentDeaths.removeFirst();
        }
    }

    /**
     * Also resets the scan counters, so the next full scan is again ENTITY_SCAN_INTERVAL_TICKS
     * calls away.
     */
    private void clear() {
        this.observed.clear();
        this.recentDeaths.clear();
        this.trackedLevel = null;
        this.scanNumber = 0L;
        this.entityScanTicker = 0;
    }

    public enum Attribution {
        LOCAL,
        OTHER,
        UNKNOWN
    }

    /**
     * lastSeenScan is the scanNumber of the latest scan that saw this boss.
     */
    private record ObservedBoss(String owner, Vec3 position, long lastSeenScan) {
    }

    /**
     * removedAtMillis is when the boss stopped appearing, which the match window is measured from.
     */
    private record RecentDeath(String owner, Vec3 position, long removedAtMillis) {
    }
}
