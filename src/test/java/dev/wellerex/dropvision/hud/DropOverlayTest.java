/*
 * Checks DropOverlay's queue and its active drop. Duplicates join the active drop's group and add
 * their prices and quantities, while the queue limit rejects other drops. The active drop stays
 * shown for its display time and until its price lookup finishes. Chat is held back during reveals
 * of crazy-rare and rarer drops, and catalog test drops go past the queue limit. The handlers
 * record showcases and sounds so tests can count them.
 */
package dev.wellerex.dropvision.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.wellerex.dropvision.config.DropVisionConfig;
import dev.wellerex.dropvision.drop.DetectedDrop;
import dev.wellerex.dropvision.drop.DropRarity;
import dev.wellerex.dropvision.item.SkyBlockItem;
import dev.wellerex.dropvision.price.PriceEstimate;

import java.time.Instant;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.OptionalLong;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class DropOverlayTest {
    private final DropVisionConfig config = new DropVisionConfig();
    private final DropOverlay overlay = new DropOverlay(config);
    private final List<ItemStack> showcases = new ArrayList<>();
    private int sounds;

    DropOverlayTest() {
        // Handlers are set in the constructor, so each test's new instance starts with no
        // showcases and zero sounds.
        overlay.setItemShowcaseHandler(showcases::add);
        overlay.setSoundHandler(() -> sounds++);
    }

    private static DetectedDrop drop(DropRarity rarity, String name) {
        return new DetectedDrop(rarity, name, "chat");
    }

    /**
     * Full confidence, so these prices never fail the trust threshold.
     */
    private static PriceEstimate price(long coins) {
        return new PriceEstimate(coins, OptionalLong.empty(), OptionalLong.empty(), OptionalLong.empty(),
                "test", 1.0, 7, Instant.EPOCH);
    }

    /**
     * "none" stands for no active drop.
     */
    private String activeName() {
        return overlay.active().map(d -> d.detectedDrop().itemName()).orElse("none");
    }

    @Test
    void queueIsBoundedButDuplicatesJoinTheirGroup() {
        // The first drop becomes active at once, so with a limit of 2 the third is still accepted
        // and the fourth is refused.
        config.maxQueuedDrops = 2;
        DetectedDrop first = drop(DropRarity.RARE_DROP, "Foo");
        assertTrue(overlay.enqueue(first));
        assertTrue(overlay.enqueue(drop(DropRarity.RARE_DROP, "Bar")));
        assertTrue(overlay.enqueue(drop(DropRarity.RARE_DROP, "Baz")));
        assertFalse(overlay.enqueue(drop(DropRarity.RARE_DROP, "Qux")), "queue full");

        // The name matches regardless of case, so the duplicate joins the active group even with
        // the queue full, raising its quantity to 2.
        DetectedDrop again = drop(DropRarity.RARE_DROP, "foo");
        assertTrue(overlay.enqueue(again), "a duplicate is grouped even when the queue is full");
        assertEquals(2, overlay.active().orElseThrow().totalQuantity());
        // The same name with another rarity is a separate drop, so the full queue refuses it.
        assertFalse(overlay.enqueue(drop(DropRarity.VERY_RARE_DROP, "Foo")), "another rarity is another drop");
        // Prices from both grouped drops add up, 10 + 5 = 15.
        overlay.completePrice(again, price(10));
        overlay.completePrice(first, price(5));
        assertEquals(15, overlay.active().orElseThrow().priceEstimate().orElseThrow().estimatedPrice());
        // Only one sound was played, for the drop that became active; grouping the duplicate added
        // none.
        assertEquals(1, sounds);

        // With grouping off, the duplicate is treated as a new drop and the full queue refuses it.
        config.coalesceDuplicates = false;
        assertFalse(overlay.enqueue(drop(DropRarity.RARE_DROP, "Foo")));
    }

    @Test
    void activeDropStaysForItsVisibleTimeAndItsPriceLookup() throws InterruptedException {
        // Each drop stays visible for 300 ms.
        config.displayDurationMillis = 300;
        DetectedDrop first = drop(DropRarity.RARE_DROP, "Foo");
        DetectedDrop second = drop(DropRarity.RARE_DROP, "Bar");
        overlay.enqueue(first);
        overlay.enqueue(second);
        overlay.completePrice(first, price(1));
        overlay.tick();
        assertEquals("Foo", activeName());
        // After more than the visible time, the priced drop leaves and Bar becomes active, which
        // plays the second sound.
        Thread.sleep(700);
        overlay.tick();
        assertEquals("Bar", activeName());
        assertEquals(2, sounds);

        Thread.sleep(700);
        overlay.tick();
        // Bar's time is over, but its price is still pending, so it stays. Once the lookup
        // completes, even as unknown, the next tick removes it.
        assertEquals("Bar", activeName(), "waits for the pending price");
        overlay.completePrice(second, PriceEstimate.unknown("none"));
        overlay.tick();
        assertEquals("none", activeName());
    }

    @Test
    void aDisabledRarityGetsNoVisibleTime() {
        // A disabled rarity still becomes active while its price is pending, but once priced it
        // leaves on the next tick.
        config.setRarityEnabled(DropRarity.RARE_DROP, false);
        DetectedDrop drop = drop(DropRarity.RARE_DROP, "Foo");
        overlay.enqueue(drop);
        overlay.tick();
        assertEquals("Foo", activeName());
        overlay.completePrice(drop, price(1));
        overlay.tick();
        assertEquals("none", activeName());
    }

    @Test
    void chatIsHeldBackOnlyDuringACrazyRareOrRarerReveal() {
        // Only these three rarities hold back chat during a reveal.
        EnumSet<DropRarity> held = EnumSet.of(DropRarity.CRAZY_RARE_DROP, DropRarity.PRAY_TO_RNGESUS,
                DropRarity.INSANE_DROP);
        for (DropRarity rarity : DropRarity.values()) {
            overlay.clear();
            DetectedDrop drop = drop(rarity, "Foo");
            overlay.enqueue(drop);
            // Nothing is held back until the showcase stack arrives and the reveal starts.
            assertFalse(overlay.shouldSuppressChatForDropReveal(), "no reveal yet");
            overlay.completeShowcaseStack(drop, new ItemStack(Items.DIAMOND));
            assertEquals(held.contains(rarity), overlay.shouldSuppressChatForDropReveal(), rarity.name());
        }
        // Every rarity started one showcase, even those that did not hold back chat.
        assertEquals(DropRarity.values().length, showcases.size());

        // With reveals turned off, even a crazy-rare drop does not hold back chat.
        config.itemRevealEnabled = false;
        overlay.clear();
        DetectedDrop drop = drop(DropRarity.CRAZY_RARE_DROP, "Foo");
        overlay.enqueue(drop);
        overlay.completeShowcaseStack(drop, new ItemStack(Items.DIAMOND));
        assertFalse(overlay.shouldSuppressChatForDropReveal());
    }

    @Test
    void revealFromItemDataRestartsOnceWithTheRealStack() {
        DetectedDrop drop = drop(DropRarity.CRAZY_RARE_DROP, "Foo");
        overlay.enqueue(drop);
        // Item data alone starts a reveal, which is the first showcase.
        overlay.completeItem(drop, new SkyBlockItem("FOO", "Foo", false, "diamond"));
        assertEquals(1, showcases.size());
        ItemStack real = new ItemStack(Items.EMERALD);
        // A different drop object with another rarity and a lower-case name still matches the
        // active drop, so the reveal restarts with the emerald stack.
        overlay.completeShowcaseStack(drop(DropRarity.RARE_DROP, "foo"), real);
        assertEquals(2, showcases.size(), "matched by item, not by instance or rarity");
        assertSame(Items.EMERALD, showcases.get(1).getItem());
        // The reveal restarts only once, so a later stack is ignored.
        overlay.completeShowcaseStack(drop, new ItemStack(Items.DIAMOND));
        assertEquals(2, showcases.size());
    }

    @Test
    void catalogTestDropsBypassTheQueueLimitAndUseAnEnabledTier() {
        // A limit of 1, zero display time, no reveals and VERY_RARE_DROP disabled together show
        // that catalog drops bypass the limit and take an enabled tier.
        config.maxQueuedDrops = 1;
        config.displayDurationMillis = 0;
        config.itemRevealEnabled = false;
        config.setRarityEnabled(DropRarity.VERY_RARE_DROP, false);
        List<DropOverlay.CatalogTestDrop> drops = List.of(
                new DropOverlay.CatalogTestDrop(new SkyBlockItem("SUMMONING_EYE", "Summoning Eye", false), price(1)),
                new DropOverlay.CatalogTestDrop(new SkyBlockItem("TARANTULA_WEB", "Tarantula Web", false), price(1)),
                new DropOverlay.CatalogTestDrop(new SkyBlockItem("REVENANT_FLESH", "Revenant Flesh", false), price(1)));
        overlay.showCatalogTestDrops(drops);
        // Each catalog drop becomes active in turn, plays one sound and leaves on the next tick.
        // After three ticks nothing is active.
        for (int shown = 1; shown <= 3; shown++) {
            assertEquals(shown, sounds);
            assertTrue(config.rarityEnabled(overlay.active().orElseThrow().detectedDrop().rarity()));
            overlay.tick();
        }
        assertTrue(overlay.active().isEmpty());
    }
}
