// Stand-in for Minecraft's ClientPacketListener: the connection to the server. Commands are printed
// as sent; inventory packets are applied to the local player's inventory (container 0, the
// player's own menu) or to the one open container the host announced.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundSetPlayerInventoryPacket;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class ClientPacketListener {
    /** Slots 5-8 of the player's own menu hold head, chest, legs, feet. */
    private static final int[] ARMOR_MENU_TO_INVENTORY = {39, 38, 37, 36};
    private static final int OFFHAND_MENU_SLOT = 45;

    private int openContainerId = -1;
    private List<ItemStack> openContainerItems = List.of();

    public void sendCommand(String command) {
        System.out.println("[server] /" + command);
    }

    public void sendChat(String message) {
        System.out.println("[server] " + message);
    }

    /** Host side: a container menu with this id and number of own slots is open (player slots follow). */
    public void openContainer(int containerId, int containerSlots) {
        openContainerId = containerId;
        openContainerItems = new ArrayList<>(Collections.nCopies(containerSlots, ItemStack.EMPTY));
    }

    public void closeContainer() {
        openContainerId = -1;
        openContainerItems = List.of();
    }

    public void handleContainerSetSlot(ClientboundContainerSetSlotPacket packet) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        if (packet.getContainerId() == -2) {
            player.getInventory().setItem(packet.getSlot(), packet.getItem());
        } else {
            applyMenuSlot(player.getInventory(), packet.getContainerId(), packet.getSlot(), packet.getItem());
        }
    }

    public void handleContainerContent(ClientboundContainerSetContentPacket packet) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        List<ItemStack> items = packet.items();
        for (int slot = 0; slot < items.size(); slot++) {
            applyMenuSlot(player.getInventory(), packet.containerId(), slot, items.get(slot));
        }
    }

    public void handleSetPlayerInventory(ClientboundSetPlayerInventoryPacket packet) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player != null) {
            player.getInventory().setItem(packet.slot(), packet.contents());
        }
    }

    /** Maps a menu slot to the player inventory (or the open container); unknown menus are ignored. */
    private void applyMenuSlot(Inventory inventory, int containerId, int menuSlot, ItemStack stack) {
        if (containerId == 0) {
            if (menuSlot >= 5 && menuSlot <= 8) {
                inventory.setItem(ARMOR_MENU_TO_INVENTORY[menuSlot - 5], stack);
            } else if (menuSlot == OFFHAND_MENU_SLOT) {
                inventory.setItem(Inventory.SLOT_OFFHAND, stack);
            } else if (menuSlot >= 9 && menuSlot < 45) {
                inventory.setItem(playerMenuSlot(menuSlot - 9), stack);
            }
            // Slots 0-4 are the crafting grid and result: not part of the inventory.
            return;
        }
        if (containerId != openContainerId) {
            return;
        }
        int containerSlots = openContainerItems.size();
        if (menuSlot >= 0 && menuSlot < containerSlots) {
            openContainerItems.set(menuSlot, stack.isEmpty() ? ItemStack.EMPTY : stack);
        } else if (menuSlot >= containerSlots && menuSlot < containerSlots + Inventory.INVENTORY_SIZE) {
            inventory.setItem(playerMenuSlot(menuSlot - containerSlots), stack);
        }
    }

    /** Menus list the 27 main slots (inventory 9-35) first, then the hotbar (inventory 0-8). */
    private static int playerMenuSlot(int index) {
        return index < 27 ? index + 9 : index - 27;
    }
}
