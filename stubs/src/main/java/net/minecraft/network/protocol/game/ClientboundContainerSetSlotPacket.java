// Stand-in for Minecraft's ClientboundContainerSetSlotPacket: one slot of a container menu changed.
package net.minecraft.network.protocol.game;

import net.minecraft.world.item.ItemStack;

/**
 * stateId is dropped here; Minecraft's packet keeps it.
 */
public class ClientboundContainerSetSlotPacket {
    private final int containerId;
    private final int slot;
    private final ItemStack itemStack;

    public ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack itemStack) {
        this.containerId = containerId;
        this.slot = slot;
        this.itemStack = itemStack.copy();
    }

    public int getContainerId() {
        return containerId;
    }

    public int getSlot() {
        return slot;
    }

    public ItemStack getItem() {
        return itemStack;
    }
}
