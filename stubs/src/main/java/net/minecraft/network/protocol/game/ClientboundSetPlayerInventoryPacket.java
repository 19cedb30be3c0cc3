// Stand-in for Minecraft's ClientboundSetPlayerInventoryPacket: one player inventory slot
// (Inventory numbering: 0-8 hotbar, 9-35 main, 36-39 armour, 40 off-hand) changed.
package net.minecraft.network.protocol.game;

import net.minecraft.world.item.ItemStack;

public record ClientboundSetPlayerInventoryPacket(int slot, ItemStack contents) {
    public ClientboundSetPlayerInventoryPacket {
        contents = contents == null ? ItemStack.EMPTY : contents.copy();
    }
}
