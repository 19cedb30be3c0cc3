// Stand-in for Minecraft's ArmorStand (servers use invisible ones as name labels).
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.LivingEntity;

public class ArmorStand extends LivingEntity {
    public ArmorStand() {
        super("Armor Stand", 0.5F, 1.975F, 1.7775F, 20.0F);
    }
}
