// Stand-in for Minecraft's player Inventory: 36 main slots (0-8 hotbar) then feet, legs, chest,
// head and off-hand (36-40), the last five stored as the player's equipment.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.Map;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;
    public static final Map<Integer, EquipmentSlot> EQUIPMENT_SLOT_MAPPING = Map.of(
            36, EquipmentSlot.FEET,
            37, EquipmentSlot.LEGS,
            38, EquipmentSlot.CHEST,
            39, EquipmentSlot.HEAD,
            40, EquipmentSlot.OFFHAND);

    public final Player player;
    private final ItemStack[] items = new ItemStack[INVENTORY_SIZE];
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return INVENTORY_SIZE + EQUIPMENT_SLOT_MAPPING.size();
    }

    public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            return items[slot];
        }
        EquipmentSlot equipmentSlot = EQUIPMENT_SLOT_MAPPING.get(slot);
        return equipmentSlot == null ? ItemStack.EMPTY : player.getItemBySlot(equipmentSlot);
    }

    public void setItem(int slot, ItemStack stack) {
        // A null stack becomes EMPTY here, where Minecraft's non-null item list rejects null.
        ItemStack value = stack == null || stack.isEmpty() ? ItemStack.EMPTY : stack;
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            items[slot] = value;
            return;
        }
        EquipmentSlot equipmentSlot = EQUIPMENT_SLOT_MAPPING.get(slot);
        if (equipmentSlot != null) {
            player.setItemSlot(equipmentSlot, value);
        }
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot >= SELECTION_SIZE) {
            throw new IllegalArgumentException("Invalid selected slot " + slot);
        }
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items[selected];
    }

    public boolean isEmpty() {
        for (int slot = 0; slot < getContainerSize(); slot++) {
            if (!getItem(slot).isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
