// Stand-in for Minecraft's NBT Tag: the common type of the tags DropVision reads.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
