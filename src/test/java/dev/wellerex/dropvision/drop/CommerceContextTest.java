/*
 * Checks how screen titles and chat lines are classed as commerce. This covers trade, auction and
 * bazaar screens, and purchase or claim messages, which do not count as drops.
 */
package dev.wellerex.dropvision.drop;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommerceContextTest {
    @Test
    void commerceTitlesIgnoreColourCodesButNeedTheExactTradeForms() {
        // § colour codes are ignored. Only "Trade" or "Trade with …" match, so "Trade Menu" does
        // not.
        assertTrue(CommerceContext.isCommerceScreenTitle("§aTrade"));
        assertTrue(CommerceContext.isCommerceScreenTitle("§7Trade with §bSteve"));
        assertTrue(CommerceContext.isCommerceScreenTitle("Auctions Browser"));
        // Auction and bazaar screens match by their titles.
        assertTrue(CommerceContext.isCommerceScreenTitle("Bazaar ➜ Mining"));
        assertFalse(CommerceContext.isCommerceScreenTitle("Trade Menu"));
        assertFalse(CommerceContext.isCommerceScreenTitle(null));
    }

    @Test
    void purchaseMessagesFollowTheirOwnBranches() {
        // A Bazaar line counts when it says Bought, but not when it says "You purchased nothing".
        // A plain "You purchased … coins!" line does count.
        assertTrue(CommerceContext.isPurchaseOrClaimMessage("§6[Bazaar] §7Bought 64x Enchanted Coal"));
        assertFalse(CommerceContext.isPurchaseOrClaimMessage("[Bazaar] You purchased nothing"));
        assertTrue(CommerceContext.isPurchaseOrClaimMessage("You purchased Hyperion for 880,000,000 coins!"));
        // A claim from the auction counts, but a daily-reward claim does not.
        assertTrue(CommerceContext.isPurchaseOrClaimMessage("You claimed Hyperion from the auction"));
        assertFalse(CommerceContext.isPurchaseOrClaimMessage("You claimed your daily reward"));
        assertTrue(CommerceContext.isPurchaseOrClaimMessage("You picked up 3 items from your item stash!"));
        assertTrue(CommerceContext.isPurchaseOrClaimMessage("Trade completed with Steve!"));
    }
}
