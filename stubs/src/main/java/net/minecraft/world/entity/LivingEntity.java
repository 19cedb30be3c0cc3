// Stand-in for Minecraft's LivingEntity: health and equipment slots.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /**
     * A fixed value here; Minecraft reads maximum health from the entity's attributes.
     */
    private final float maxHealth;
    private float health;

    protected LivingEntity(String typeName, float width, float height, float eyeHeight, float maxHealth) {
        super(typeName, width, height, eyeHeight);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(maxHealth, health));
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            equipment.remove(slot);
        } else {
            equipment.put(slot, stack);
        }
    }
}
