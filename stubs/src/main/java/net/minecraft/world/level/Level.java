// Stand-in for Minecraft's Level: entity lookup, players and scoreboard.
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

public abstract class Level {
    public abstract Entity getEntity(int id);

    public abstract Entity getEntity(UUID uuid);

    public abstract List<? extends Player> players();

    public abstract Scoreboard getScoreboard();

    public abstract <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter);

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> !entity.isSpectator());
    }
}
