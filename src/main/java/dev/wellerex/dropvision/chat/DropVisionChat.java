/*
 * Every status line, header and price update starts with the same bracketed prefix, and table rows
 * join styled cells with a shared divider. partyDropMessage instead returns a plain string, but it
 * uses the same coin formatter for the amount.
 */
package dev.wellerex.dropvision.chat;

import dev.wellerex.dropvision.drop.DetectedDrop;
import dev.wellerex.dropvision.price.PriceEstimate;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Shared chat formatting for all DropVision-owned messages: the [DropVision] prefix,
 * status colors, table rows, and a single adaptive coin formatter.
 */
public final class DropVisionChat {
	private DropVisionChat() {
	}

	/**
	 * Builds a new component on each call, so callers can append to the result without touching
	 * other messages.
	 */
	public static MutableComponent prefix() {
		return Component.literal("[")
			.withStyle(ChatFormatting.DARK_GRAY)
			.append(Component.literal("DropVision").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD))
			.append(Component.literal("]").withStyle(ChatFormatting.DARK_GRAY));
	}

	/**
	 * The title is upper-cased with the root locale, so the output does not vary with the user's
	 * locale.
	 */
	public static Component header(String title) {
		return prefix()
			.append(Component.literal(" ━━━ ").withStyle(ChatFormatting.DARK_GRAY))
			.append(Component.literal(title.toUpperCase(Locale.ROOT)).withStyle(ChatFormatting.YELLOW, ChatFormatting.BOLD))
			.append(Component.literal(" ━━━").withStyle(ChatFormatting.DARK_GRAY));
	}

	public static Component info(String message) {
		return prefixedMessage(" » ", message, ChatFormatting.GRAY);
	}

	public static Component success(String message) {
		return prefixedMessage(" ✓ ", message, ChatFormatting.GREEN);
	}

	public static Component warning(String message) {
		return prefixedMessage(" ! ", message, ChatFormatting.YELLOW);
	}

	public static Component error(String message) {
		return prefixedMessage(" ✗ ", message, ChatFormatting.RED);
	}

	/**
	 * An unknown estimate prints "Value unknown"; a known 1,500 gives "<chatTitle>! Foo +1.5K".
	 */
	public static String partyDropMessage(DetectedDrop drop, PriceEstimate estimate) {
		String price = estimate.known()
			? "+" + formatCoins(estimate.estimatedPrice())
			: "Value unknown";
		return drop.rarity().chatTitle() + "! " + drop.itemName() + " " + price;
	}

	/**
	 * estimate.known() is not checked here; the amount shown is whatever estimatedPrice holds.
	 */
	public static Component priceUpdate(String itemName, PriceEstimate estimate) {
		return prefix()
			.append(Component.literal(" ✓ Price resolved: ").withStyle(ChatFormatting.DARK_GRAY))
			.append(Component.literal(itemName).withStyle(ChatFormatting.WHITE))
			.append(separator())
			.append(Component.literal("+" + formatCoins(estimate.estimatedPrice())).withStyle(ChatFormatting.GREEN));
	}

	/**
	 * Rows begin with a two-space indent and put a divider only between cells; zero cells give
	 * just the indent.
	 */
	public static MutableComponent tableRow(Cell... cells) {
		MutableComponent row = Component.literal("  ");
		for (int index = 0; index < cells.length; index++) {
			if (index > 0) {
				row.append(separator());
			}
			row.append(styledCell(cells[index]));
		}
		return row;
	}

	public static Cell cell(String text, ChatFormatting color) {
		return new Cell(text, color, false);
	}

	/**
	 * Headings are upper-cased with the root locale and drawn gray and bold.
	 */
	public static Cell heading(String text) {
		return new Cell(text.toUpperCase(Locale.ROOT), ChatFormatting.GRAY, true);
	}

	/**
	 * Picks the largest unit the value reaches, then rounds to one decimal. So 1_500 gives "1.5K",
	 * 2_000_000_000 gives "2.0B", and 999_999 gives "1000.0K" because rounding happens after the
	 * unit is chosen. Values below 1,000, including negatives, print as plain integers.
	 */
	public static String formatCoins(long value) {
		if (value >= 1_000_000_000L) {
			return String.format(Locale.ROOT, "%.1fB", value / 1_000_000_000D);
		}
		if (value >= 1_000_000L) {
			return String.format(Locale.ROOT, "%.1fM", value / 1_000_000D);
		}
		if (value >= 1_000L) {
			return String.format(Locale.ROOT, "%.1fK", value / 1_000D);
		}
		return Long.toString(value);
	}

	private static MutableComponent prefixedMessage(String marker, String message, ChatFormatting color) {
		return prefix()
			.append(Component.literal(marker).withStyle(ChatFormatting.DARK_GRAY))
			.append(Component.literal(message).withStyle(color));
	}

	private static MutableComponent separator() {
		return Component.literal(" │ ").withStyle(ChatFormatting.DARK_GRAY);
	}

	/**
	 * withStyle on a MutableComponent changes it in place, so the result of the BOLD call can be
	 * dropped.
	 */
	private static MutableComponent styledCell(Cell cell) {
		MutableComponent text = Component.literal(cell.text()).withStyle(cell.color());
		if (cell.bold()) {
			text.withStyle(ChatFormatting.BOLD);
		}
		return text;
	}

	public record Cell(String text, ChatFormatting color, boolean bold) {
	}
}
