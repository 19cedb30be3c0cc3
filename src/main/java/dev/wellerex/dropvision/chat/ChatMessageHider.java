/*
 * Decides whether a chat message should be suppressed, given its normalized text, any drop already
 * parsed from it, and the config switches. The master enabled flag is checked first, then the RNG
 * meter test, then the rarity of the parsed drop.
 */
package dev.wellerex.dropvision.chat;

import dev.wellerex.dropvision.config.DropVisionConfig;
import dev.wellerex.dropvision.drop.DetectedDrop;
import dev.wellerex.dropvision.drop.DropRarity;

import java.util.Locale;
import java.util.Optional;

public final class ChatMessageHider {
	private ChatMessageHider() {
	}

	public static boolean shouldHide(String normalizedMessage, Optional<DetectedDrop> parsed, DropVisionConfig config) {
		if (!config.enabled) {
			return false;
		}

		if (config.hideRngMeterChatMessages && isRngMeterMessage(normalizedMessage)) {
			return true;
		}

		// An empty parsed value gives false, and fishing drops, rare crops and insane drops are
		// never hidden by this rule.
		return config.hideRareDropChatMessages && parsed.map(DetectedDrop::rarity).filter(ChatMessageHider::isRareThroughRngesus).isPresent();
	}

	static boolean isRngMeterMessage(String message) {
		// Upper-cases with the root locale so the test is case-insensitive; a null message never
		// matches.
		return message != null && message.toUpperCase(Locale.ROOT).contains("RNG METER");
	}

	static boolean isRareThroughRngesus(DropRarity rarity) {
		return switch (rarity) {
			case RARE_DROP, VERY_RARE_DROP, CRAZY_RARE_DROP, PRAY_TO_RNGESUS -> true;
			case FISHING_RARE_DROP, RARE_CROP, INSANE_DROP -> false;
		};
	}
}
