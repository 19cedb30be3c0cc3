// Stand-in for Minecraft's ItemEntity: an item stack lying in the world.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class ItemEntity extends Entity {
    private ItemStack item;
    private int age;
    private UUID thrower;

    public ItemEntity(ItemStack item) {
        super("Item", 0.25F, 0.25F);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public int getAge() {
        return age;
    }

    /** The entity that threw the item, looked up in its level; null when unknown or absent. */
    public Entity getOwner() {
        return thrower == null || level() == null ? null : level().getEntity(thrower);
    }

    @Override
    public net.minecraft.network.chat.Component getName() {
        return hasCustomName() ? getCustomName() : item.getHoverName();
    }

    @Override
    public void tick() {
        super.tick();
        age++;
    }
}
