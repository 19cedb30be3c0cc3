// Stand-in for Minecraft's DataComponents: only the component types DropVision and the host use.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.ResolvableProfile;

/**
 * These component types are plain objects registered nowhere, unlike Minecraft's, which are
 * registered with codecs.
 */
public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("custom_data");
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>("custom_name");
    public static final DataComponentType<Component> ITEM_NAME = new DataComponentType<>("item_name");
    public static final DataComponentType<Identifier> ITEM_MODEL = new DataComponentType<>("item_model");
    public static final DataComponentType<DyedItemColor> DYED_COLOR = new DataComponentType<>("dyed_color");
    public static final DataComponentType<ResolvableProfile> PROFILE = new DataComponentType<>("profile");
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE =
            new DataComponentType<>("enchantment_glint_override");

    private DataComponents() {
    }
}
