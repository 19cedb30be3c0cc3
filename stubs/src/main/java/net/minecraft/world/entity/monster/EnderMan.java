// Stand-in for Minecraft's EnderMan.
package net.minecraft.world.entity.monster;

public class EnderMan extends Monster {
    public EnderMan() {
        super("Enderman", 0.6F, 2.9F, 2.55F, 40.0F);
    }
}
