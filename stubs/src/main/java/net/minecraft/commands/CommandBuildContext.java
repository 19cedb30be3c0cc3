// Stand-in for Minecraft's CommandBuildContext: the registry lookup handed to command registration (DropVision ignores it).
package net.minecraft.commands;

public interface CommandBuildContext {
}
