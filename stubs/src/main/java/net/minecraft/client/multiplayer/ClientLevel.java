// Stand-in for Minecraft's ClientLevel: the entities the client knows, by id and UUID, and the
// scoreboard. The host adds and removes entities as the server would announce them.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

public class ClientLevel extends Level {
    private final Map<Integer, Entity> byId = new LinkedHashMap<>();
    private final Map<UUID, Entity> byUuid = new HashMap<>();
    private final Scoreboard scoreboard = new Scoreboard();

    /** Adds (or replaces, by id) an entity. */
    public synchronized void addEntity(Entity entity) {
        Entity previous = byId.get(entity.getId());
        if (previous != null && previous != entity) {
            removeEntity(previous.getId(), Entity.RemovalReason.DISCARDED);
        }
        entity.setLevel(this);
        byId.put(entity.getId(), entity);
        byUuid.put(entity.getUUID(), entity);
    }

    /** Removes an entity; it stays marked removed with the given reason. */
    public synchronized void removeEntity(int id, Entity.RemovalReason reason) {
        Entity entity = byId.remove(id);
        if (entity != null) {
            byUuid.remove(entity.getUUID(), entity);
            entity.setRemoved(reason);
        }
    }

    @Override
    public synchronized Entity getEntity(int id) {
        return byId.get(id);
    }

    @Override
    public synchronized Entity getEntity(UUID uuid) {
        return byUuid.get(uuid);
    }

    /** A snapshot of every entity in the level. */
    public synchronized Iterable<Entity> entitiesForRendering() {
        return new ArrayList<>(byId.values());
    }

    @Override
    public synchronized List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : byId.values()) {
            if (entity instanceof AbstractClientPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    @Override
    public synchronized <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : byId.values()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) {
                    found.add(typed);
                }
            }
        }
        return found;
    }

    @Override
    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    /** Host side, once a client tick: advances every entity's own tick state. */
    public void tickEntities() {
        for (Entity entity : entitiesForRendering()) {
            entity.tick();
        }
    }
}
