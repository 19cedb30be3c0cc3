/*
 * Turns a chat line into a DetectedDrop by trying the registered rarity headers in order, then a
 * fishing-treasure header. After a header matches, its tail loses trailing stats, anything from
 * WITH onward, leading verbs and punctuation. It is then unwrapped from parentheses and split into
 * a quantity and a singular lookup name. The drop keeps the full item name and the raw, uncleaned
 * message.
 */
package dev.wellerex.dropvision.chat;

import dev.wellerex.dropvision.drop.DetectedDrop;
import dev.wellerex.dropvision.drop.DropRarity;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DropMessageParser {
	/**
	 * Removes a trailing group at the end of the tail that opens with a plus sign and one to four
	 * digits, such as " (+150%)".
	 */
	private static final Pattern TRAILING_DROP_METADATA =
		Pattern.compile("\\s+\\(\\s*\\+\\s*\\d{1,4}[^)]*\\)\\s*$");

	/**
	 * Matches a leading parenthesized group of at least two characters; group 0 keeps the
	 * parentheses so they can be unwrapped later.
	 */
	private static final Pattern FIRST_PAREN =
		Pattern.compile("^\\s*\\(([^)]{2,})\\)");

	/**
	 * Whole-string match of "3x Foo" or "(3x Foo)"; group 1 is the count and the lazy group 2
	 * leaves a closing parenthesis to the optional \) after it.
	 */
	private static final Pattern LEADING_QUANTITY =
		Pattern.compile("(?i)^\\s*\\(?\\s*(\\d+)\\s*x\\s+(.+?)\\s*\\)?\\s*$");

	private static final String SYSTEM_MESSAGE_PREFIX = "^[^\\p{L}\\p{N}]*";

	/**
	 * Group 1 is the catch tier word and group 2 is everything after the CATCH or TREASURE header.
	 */
	private static final Pattern FISHING_TREASURE = Pattern.compile(
		"(?i)^[^\\p{L}\\p{N}]*(GOOD|GREAT|EXCELLENT|OUTSTANDING|EPIC)\\s+(?:CATCH|TREASURE)\\s*!?\\s*(.*)$"
	);

	/**
	 * Tried in insertion order; parse returns the first pattern whose tail yields a non-blank item
	 * name.
	 */
	private final List<RarityPattern> rarityPatterns = new ArrayList<>();

	public DropMessageParser() {
		// Each header is anchored after only leading non-letter, non-digit characters, so it must
		// open the message to match.
		register(DropRarity.PRAY_TO_RNGESUS, "PRAY\\s+TO\\s+RNGESUS(?:\\s+DROP)?");
		register(DropRarity.CRAZY_RARE_DROP, "CRAZY\\s+RARE\\s+DROP");
		register(DropRarity.VERY_RARE_DROP, "VERY\\s+RARE\\s+DROP");
		register(DropRarity.RARE_CROP, "RARE\\s+CROP");
		register(DropRarity.INSANE_DROP, "INSANE\\s+DROP");
		register(DropRarity.RARE_DROP, "RARE\\s+DROP");
	}

	public void register(DropRarity rarity, String rarityRegex) {
		// Case-insensitive: leading symbols, the rarity phrase as group 1, an optional '!', an
		// optional run of : - » > separators, then the tail as group 2. For example, "RARE DROP!
		// (Foo)" gives the tail "(Foo)".
		Pattern pattern = Pattern.compile(
			"(?i)^[^\\p{L}\\p{N}]*("
				+ rarityRegex
				+ ")\\s*!?\\s*(?:[:\\-»>]+\\s*)?(.*)$"
		);

		// Later registrations are appended, so they are tried after the built-in ones.
		rarityPatterns.add(new RarityPattern(rarity, pattern));
	}

	public Optional<DetectedDrop> parse(String message) {
		// Formatting codes are stripped and whitespace is collapsed before matching, while the
		// unmodified message is what the drop stores.
		String cleaned = TextNormalizer.normalizeWhitespace(message);

		if (cleaned.isEmpty()) {
			return Optional.empty();
		}

		for (RarityPattern rarityPattern : rarityPatterns) {
			Matcher matcher = rarityPattern.pattern().matcher(cleaned);

			if (!matcher.find()) {
				continue;
			}

			String tail = matcher.group(2);
			String itemName = extractItemName(tail);

			// A header with no usable item falls through to the next pattern and finally to the
			// fishing check.
			if (itemName.isBlank()) {
				continue;
			}

			// itemName keeps the shown text, e.g. "2x Foo Runes", while the lookup name becomes
			// "Foo Rune" with quantity 2.
			itemName = stripEnclosingParentheses(itemName);
			QuantityName quantityName = splitQuantity(itemName);

			return Optional.of(new DetectedDrop(
				rarityPattern.rarity(),
				itemName,
				quantityName.lookupName(),
				quantityName.quantity(),
				message
			));
		}

		return parseFishingTreasure(cleaned, message);
	}

	private Optional<DetectedDrop> parseFishingTreasure(String cleaned, String originalMessage) {
		Matcher matcher = FISHING_TREASURE.matcher(cleaned);
		if (!matcher.find()) {
			return Optional.empty();
		}

		String itemName = extractItemName(matcher.group(2));
		if (itemName.isBlank()) {
			return Optional.empty();
		}

		itemName = stripEnclosingParentheses(itemName);
		QuantityName quantityName = splitQuantity(itemName);

		return Optional.of(new DetectedDrop(
			DropRarity.FISHING_RARE_DROP,
			itemName,
			quantityName.lookupName(),
			quantityName.quantity(),
			originalMessage
		));
	}

	private String stripEnclosingParentheses(String itemName) {
		String stripped = itemName.trim();
		// Loops, so "((Foo))" becomes "Foo".
		while (stripped.length() >= 2
			&& stripped.charAt(0) == '('
			&& stripped.charAt(stripped.length() - 1) == ')') {
			stripped = stripped.substring(1, stripped.length() - 1).trim();
		}
		return stripped;
	}

	private String extractItemName(String tail) {
		// Steps run in this order. For example, the tail "(Foo) (+5 xyz)" loses " (+5 xyz)", keeps
		// the group "(Foo)", and the caller then unwraps it to "Foo".
		String withoutStats = TRAILING_DROP_METADATA.matcher(tail).replaceAll("");
		Matcher parenthesizedItem = FIRST_PAREN.matcher(withoutStats);

		if (parenthesizedItem.find()) {
			withoutStats = parenthesizedItem.group(0).trim();
		}

		withoutStats = withoutStats.replaceAll("(?i)\\bWITH\\b.*$", "");
		// Removes an opening "found", "caught" or "reeled in", optionally preceded by "you" and
		// followed by an article.
		withoutStats = withoutStats.replaceFirst(
			"(?i)^\\s*(?:YOU\\s+)?(?:FOUND|CAUGHT|REELED\\s+IN)\\s+(?:AN?\\s+|THE\\s+)?",
			""
		);
		withoutStats = withoutStats.replaceAll("^[!:\\-»>\\s]+", "");
		withoutStats = withoutStats.replaceAll("[!:\\-»>\\s]+$", "");

		return TextNormalizer.normalizeItemName(withoutStats);
	}

	private QuantityName splitQuantity(String itemName) {
		Matcher matcher = LEADING_QUANTITY.matcher(itemName);

		// Names without a leading count keep quantity 1 and are used unchanged for lookup.
		if (!matcher.matches()) {
			return new QuantityName(itemName, 1);
		}

		try {
			// A count of 0 becomes 1, and a count too large for int throws and falls back to the
			// whole name with quantity 1.
			int quantity = Math.max(1, Integer.parseInt(matcher.group(1)));
			// Removes any parenthesis still left at either end of the captured name.
			String lookupName = matcher.group(2)
				.replaceAll("^\\s*\\(", "")
				.replaceAll("\\)\\s*$", "");

			return new QuantityName(
				singularizeQuantityName(TextNormalizer.normalizeItemName(lookupName)),
				quantity
			);
		} catch (NumberFormatException ignored) {
			return new QuantityName(itemName, 1);
		}
	}

	private String singularizeQuantityName(String name) {
		// Only these four plural endings are made singular, and only when other text precedes them
		// at a word boundary, so "3x Wheels" keeps the lookup name "Wheels".
		if (name.matches("(?i).+\\bWheels$")) {
			return name.replaceAll("(?i)Wheels$", "Wheel");
		}
		if (name.matches("(?i).+\\bRunes$")) {
			return name.replaceAll("(?i)Runes$", "Rune");
		}
		if (name.matches("(?i).+\\bTalismans$")) {
			return name.replaceAll("(?i)Talismans$", "Talisman");
		}
		if (name.matches("(?i).+\\bCatalysts$")) {
			return name.replaceAll("(?i)Catalysts$", "Catalyst");
		}
		return name;
	}

	private record RarityPattern(DropRarity rarity, Pattern pattern) {
	}

	private record QuantityName(String lookupName, int quantity) {
	}
}
