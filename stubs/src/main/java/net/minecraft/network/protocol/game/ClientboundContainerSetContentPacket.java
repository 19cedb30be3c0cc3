// Stand-in for Minecraft's ClientboundContainerSetContentPacket: every slot of a container menu.
package net.minecraft.network.protocol.game;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public record ClientboundContainerSetContentPacket(int containerId, int stateId, List<ItemStack> items, ItemStack carriedItem) {
    public ClientboundContainerSetContentPacket {
        items = items.stream().map(ItemStack::copy).toList();
        carriedItem = carriedItem == null ? ItemStack.EMPTY : carriedItem.copy();
    }
}
