/*
 * Extracts sack pickups from hover text, which arrives as one string or as several segments whose
 * lines are read as one stream. Only lines after an "Added items:" marker count, until a "Removed
 * items:" marker. An entry is either one line "+N Foo (Bar Sack)" or a count line followed by item
 * and sack lines, with pending state carried across lines and segments. Entries whose sack name
 * lacks SACK are dropped.
 */
package dev.wellerex.dropvision.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SackPickupParser {
	/**
	 * Matches a one-line entry, e.g. "+1,234 Foo (Bar Sack)" gives the count 1,234, the item Foo
	 * and the sack Bar Sack.
	 */
	private static final Pattern ADDED_ITEM =
		Pattern.compile("^\\+\\s*([\\d,]+)\\s+(.+?)\\s+\\(([^\\r\\n)]+)\\)\\s*$");
	/**
	 * Count line whose item and sack name may continue on the following
	 * tooltip lines.
	 */
	private static final Pattern COUNT_PREFIX =
		Pattern.compile("^\\+\\s*([\\d,]+)(.*)$");

	/**
	 * Applied to the text after a count when the line as a whole did not match ADDED_ITEM.
	 */
	private static final Pattern ITEM_AND_SACK =
		Pattern.compile("^(.+?)\\s+\\(([^)]+)\\)\\s*$");

	public List<Pickup> parse(String hoverText) {
		return hoverText == null ? List.of() : parseSegments(List.of(hoverText));
	}

	public List<Pickup> parseSegments(List<String> segments) {
		if (segments == null || segments.isEmpty()) {
			return List.of();
		}

		List<Pickup> pickups = new ArrayList<>();
		boolean parsingAddedItems = false;
		Integer pendingQuantity = null;
		String pendingItem = null;

		for (String segment : segments) {
			if (segment == null) {
				continue;
			}

			// \R splits on any line break; the -1 limit keeps trailing empty strings, which the
			// empty-line check then skips.
			for (String rawLine : segment.split("\\R", -1)) {
				String line = rawLine.trim();

				if (line.isEmpty()) {
					continue;
				}

				// A removed-items section stops collection and discards any half-read entry.
				if (line.contains("Removed items:")) {
					parsingAddedItems = false;
					pendingQuantity = null;
					pendingItem = null;
					continue;
				}

				int addedMarker = line.indexOf("Added items:");
				if (addedMarker >= 0) {
					parsingAddedItems = true;
					// Text after the marker on the same line is parsed as the first entry.
					line = line.substring(addedMarker + "Added items:".length()).trim();
					if (line.isEmpty()) {
						continue;
					}
				}

				if (!parsingAddedItems) {
					continue;
				}

				Matcher completeItem = ADDED_ITEM.matcher(line);
				if (completeItem.matches()) {
					addPickup(
						pickups,
						completeItem.group(1),
						completeItem.group(2),
						completeItem.group(3)
					);
					pendingQuantity = null;
					pendingItem = null;
					continue;
				}

				Matcher count = COUNT_PREFIX.matcher(line);
				if (count.matches()) {
					// A new count starts a fresh entry and discards any unfinished one; an
					// unparseable count leaves pendingQuantity null, so the lines that follow are
					// ignored.
					pendingQuantity = parseQuantity(count.group(1));
					pendingItem = null;
					String remainder = count.group(2).trim();
					if (!remainder.isEmpty()) {
						Matcher combined = ITEM_AND_SACK.matcher(remainder);
						if (combined.matches()) {
							addPickup(pickups, pendingQuantity, combined.group(1), combined.group(2));
							pendingQuantity = null;
						} else {
							// A remainder without a parenthesized sack is held as the item, and
							// the next line supplies the sack.
							pendingItem = remainder;
						}
					}
					continue;
				}

				// On continuation lines the first names the item and the second the sack, so "+5",
				// "Foo", "(Bar Sack)" yields 5 Foo from Bar Sack.
				if (pendingQuantity != null) {
					if (pendingItem == null) {
						pendingItem = line;
					} else {
						addPickup(pickups, pendingQuantity, pendingItem, stripParentheses(line));
						pendingQuantity = null;
						pendingItem = null;
					}
				}
			}
		}

		// Returns an unmodifiable copy, so callers cannot alter the parsed result.
		return List.copyOf(pickups);
	}

	private void addPickup(
		List<Pickup> pickups,
		String quantity,
		String itemName,
		String sackName
	) {
		addPickup(pickups, parseQuantity(quantity), itemName, sackName);
	}

	private void addPickup(
		List<Pickup> pickups,
		Integer quantity,
		String itemName,
		String sackName
	) {
		// Null, zero or negative counts and missing names are skipped silently.
		if (quantity == null || quantity <= 0 || itemName == null || sackName == null) {
			return;
		}
		String normalizedItem = TextNormalizer.normalizeItemName(itemName);
		String normalizedSack = stripParentheses(sackName);

		if (!normalizedItem.isBlank() && normalizedSack.toUpperCase(Locale.ROOT).contains("SACK")) {
			pickups.add(new Pickup(normalizedItem, quantity, normalizedSack));
		}
	}

	private Integer parseQuantity(String value) {
		try {
			// Commas are removed first; a value that overflows int, or that is only commas,
			// returns null.
			return Integer.parseInt(value.replace(",", ""));
		} catch (NumberFormatException ignored) {
			return null;
		}
	}

	private String stripParentheses(String value) {
		String stripped = value.trim();
		// Removes one outer pair only, so "((Foo))" becomes "(Foo)".
		if (stripped.startsWith("(") && stripped.endsWith(")") && stripped.length() > 1) {
			return stripped.substring(1, stripped.length() - 1).trim();
		}
		return stripped;
	}

	public record Pickup(String itemName, int quantity, String sackName) {
	}
}
