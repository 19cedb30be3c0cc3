/*
 * Tells whether a screen title or chat message comes from buying, claiming or trading. It
 * normalizes the text by stripping formatting codes, collapsing whitespace and upper-casing it,
 * then matches fixed keywords and prefixes; a null input becomes an empty string and matches
 * nothing.
 */
package dev.wellerex.dropvision.drop;

import java.util.Locale;

/** Detects common Bazaar/Auction/trade screens and messages. */
public final class CommerceContext
{
    private CommerceContext() {}

    public static boolean isCommerceScreenTitle(String title)
    {
        String normalized = normalize(title);
        return normalized.contains("AUCTION") || normalized.contains("BAZAAR")
                || normalized.equals("TRADE")
                || normalized.startsWith("TRADE WITH ");
    }

    public static boolean isPurchaseOrClaimMessage(String message)
    {
        String normalized = normalize(message);
        // A [BAZAAR] prefix settles the answer here, so such a message never reaches the general
        // purchase rules below.
        if (normalized.startsWith("[BAZAAR]"))
        {
            return normalized.contains(" BOUGHT ")
                    || normalized.contains(" CLAIMED ");
        }
        return normalized.startsWith("YOU PURCHASED ")
                || normalized.startsWith("YOU BOUGHT ")
                || (normalized.startsWith("YOU CLAIMED ")
                        && normalized.contains("AUCTION"))
                || (normalized.contains("ITEM STASH")
                        && (normalized.contains("PICKED UP")
                                || normalized.contains("CLAIMED")
                                || normalized.contains("DELIVERED")))
                || normalized.equals("TRADE COMPLETED!")
                || normalized.startsWith("TRADE COMPLETED WITH ");
    }

    private static String normalize(String value)
    {
        // The regex drops § plus one code character, case-insensitively, so "§6Trade  with"
        // becomes "TRADE WITH".
        return value == null ? ""
                : value.replaceAll("(?i)§[0-9A-FK-OR]", "")
                        .replaceAll("\\s+", " ").trim().toUpperCase(Locale.ROOT);
    }
}
