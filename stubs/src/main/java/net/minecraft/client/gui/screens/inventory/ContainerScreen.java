// Stand-in for Minecraft's ContainerScreen: the plain chest-style container screen the host opens by title.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;

public class ContainerScreen extends AbstractContainerScreen<Object> {
    public ContainerScreen(Component title) {
        super(null, title);
    }
}
