/*
 * Static string cleanup applied to chat text before matching: removes § formatting codes,
 * collapses whitespace, and trims decorative symbols from item names. Every method returns an
 * empty string for null input.
 */
package dev.wellerex.dropvision.chat;

import java.text.Normalizer;
import java.util.Locale;

public final class TextNormalizer {
	private TextNormalizer() {
	}

	public static String stripMinecraftFormatting(String input) {
		if (input == null) {
			return "";
		}

		// Removes two-character codes: § followed by a hex digit, K to O, or R, in either case.
		return input.replaceAll("(?i)§[0-9A-FK-OR]", "");
	}

	public static String normalizeWhitespace(String input) {
		return stripMinecraftFormatting(input)
			.replace('\u00A0', ' ')
			.replaceAll("\\s+", " ")
			.trim();
	}

	public static String normalizeForMatch(String input) {
		// NFKC folds compatibility forms such as full-width letters before the text is
		// upper-cased.
		String normalized = Normalizer.normalize(
			normalizeWhitespace(input),
			Normalizer.Form.NFKC
		);

		return normalized.toUpperCase(Locale.ROOT);
	}

	public static String normalizeItemName(String input) {
		// Leading and trailing runs of !, ✦, ★, *, - and spaces are removed, so "✦ Foo!" becomes
		// "Foo".
		return normalizeWhitespace(input)
			.replaceAll("^[!✦★*\\-\\s]+", "")
			.replaceAll("[!✦★*\\-\\s]+$", "")
			.trim();
	}
}
