// Stand-in for Minecraft's Monster: the hostile-mob base type.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

public abstract class Monster extends LivingEntity {
    protected Monster(String typeName, float width, float height, float eyeHeight, float maxHealth) {
        super(typeName, width, height, eyeHeight, maxHealth);
    }
}
