// Stand-in for Minecraft's SubmitNodeCollector: where effect rendering would submit its draws (none here).
package net.minecraft.client.renderer;

public interface SubmitNodeCollector {
}
