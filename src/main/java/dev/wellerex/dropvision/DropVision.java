/*
 * Fabric entry point that logs one line at startup and holds the mod's namespace and logger, which
 * the rest of the code reads directly.
 */
package dev.wellerex.dropvision;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DropVision implements ModInitializer {
	public static final String MOD_ID = "dropvision";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitialize() {
		LOGGER.info("DropVision initialized");
	}

	/**
	 * Builds identifiers under the mod's namespace, so callers pass only the path part.
	 */
	public static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath(MOD_ID, path);
	}
}
