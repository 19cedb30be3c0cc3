/*
 * Tests DropVisionChat's party drop message and its coin shortening, using a PriceEstimate whose
 * first value is the price under test.
 */
package dev.wellerex.dropvision.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.wellerex.dropvision.drop.DetectedDrop;
import dev.wellerex.dropvision.drop.DropRarity;
import dev.wellerex.dropvision.price.PriceEstimate;

import java.time.Instant;
import java.util.OptionalLong;

import org.junit.jupiter.api.Test;

class DropVisionChatTest {
    /**
     * Only the coin value varies; the other arguments are fixed and do not show in the message.
     */
    private static PriceEstimate price(long coins) {
        return new PriceEstimate(coins, OptionalLong.empty(), OptionalLong.empty(), OptionalLong.empty(),
                "test", 1.0, 7, Instant.EPOCH);
    }

    @Test
    void partyMessageCarriesTitleItemAndPriceOrUnknown() {
        DetectedDrop drop = new DetectedDrop(DropRarity.CRAZY_RARE_DROP, "Summoning Eye", "");
        // 24,500,000 becomes "+24.5M" after the item name. An unknown estimate prints "Value
        // unknown" instead.
        assertEquals("CRAZY RARE DROP! Summoning Eye +24.5M", DropVisionChat.partyDropMessage(drop, price(24_500_000)));
        assertEquals("CRAZY RARE DROP! Summoning Eye Value unknown",
                DropVisionChat.partyDropMessage(drop, PriceEstimate.unknown("none")));
    }

    @Test
    void coinsAreShortenedAtEachThreshold() {
        // One decimal above each threshold: 999 stays whole, 1,240,000 rounds to 1.2M, and
        // 3,000,000,000 needs a long literal.
        assertEquals("999", DropVisionChat.formatCoins(999));
        assertEquals("1.0K", DropVisionChat.formatCoins(1_000));
        assertEquals("1.2M", DropVisionChat.formatCoins(1_240_000));
        assertEquals("3.0B", DropVisionChat.formatCoins(3_000_000_000L));
    }
}
