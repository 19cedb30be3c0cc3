// Stand-in for Minecraft's FishingHook: the bobber a fishing player has cast.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class FishingHook extends Entity {
    public FishingHook(Player owner) {
        super("Fishing Bobber", 0.25F, 0.25F);
        setPos(owner.getX(), owner.getY(), owner.getZ());
    }
}
