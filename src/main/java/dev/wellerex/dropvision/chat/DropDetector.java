/*
 * Thin wrapper over the parser: detect discards any parsed drop while the mod is disabled, and
 * parseEvenIfDisabled ignores that switch.
 */
package dev.wellerex.dropvision.chat;

import dev.wellerex.dropvision.config.DropVisionConfig;
import dev.wellerex.dropvision.drop.DetectedDrop;

import java.util.Optional;

public final class DropDetector {
	private final DropMessageParser parser;
	private final DropVisionConfig config;

	public DropDetector(DropMessageParser parser, DropVisionConfig config) {
		this.parser = parser;
		this.config = config;
	}

	public Optional<DetectedDrop> detect(String message) {
		// config.enabled is read on each call, so toggling it takes effect without rebuilding the
		// detector.
		return parser.parse(message).filter(drop -> config.enabled);
	}

	public Optional<DetectedDrop> parseEvenIfDisabled(String message) {
		return parser.parse(message);
	}
}
