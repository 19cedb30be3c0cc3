/*
 * Runs the drop display as one active drop plus a bounded FIFO queue, and merges repeat drops with
 * the same rarity and lookup name when coalescing is configured. Price, item and showcase-stack
 * data arrive later through the complete methods. Those methods find their entry through an
 * identity map from each detected drop to the display entry it fed, and the data can start the
 * active drop's item showcase. tick promotes the next queued drop once the active drop's showcase,
 * text time and price lookup (or its grace period) are over, and unmaps the finished entry.
 */
package dev.wellerex.dropvision.hud;

import dev.wellerex.dropvision.config.DropVisionConfig;
import dev.wellerex.dropvision.drop.DetectedDrop;
import dev.wellerex.dropvision.drop.DisplayDrop;
import dev.wellerex.dropvision.drop.DropRarity;
import dev.wellerex.dropvision.item.DropIdentityKey;
import dev.wellerex.dropvision.item.DropItemCatalog;
import dev.wellerex.dropvision.item.SkyBlockItem;
import dev.wellerex.dropvision.item.SkyBlockItemStackFactory;
import dev.wellerex.dropvision.price.PriceEstimate;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;

public final class DropOverlay {
    /**
     * Extra time a finished drop stays active while waiting for its price before it is let go
     * anyway.
     */
    static final long PRICE_LOOKUP_GRACE_MILLIS = 5_000L;

    private final DropVisionConfig config;
    private final Queue<DisplayDrop> queue = new ArrayDeque<>();
    private DisplayDrop active;
    private long activeStartedAt;
    /**
     * Keyed by identity, so equal DetectedDrop values stay separate keys. After coalescing,
     * several keys can point to one entry.
     */
    private final Map<DetectedDrop, DisplayDrop> trackedDrops = new IdentityHashMap<>();
    /**
     * No-op defaults let the handlers be invoked without null checks.
     */
    private Consumer<ItemStack> itemShowcaseHandler = ignored -> {};
    private Runnable soundHandler = () -> {};

    public DropOverlay(DropVisionConfig config) {
        this.config = config;
    }

    public boolean enqueue(DetectedDrop drop) {
        // The active drop is checked first, then the queue. The new drop is mapped to the matched
        // entry so that its later price or item result still finds that entry.
        if (config.coalesceDuplicates) {
            DisplayDrop existing = findMatching(drop);
            if (existing != null) {
                existing.coalesce(drop);
                trackedDrops.put(drop, existing);
                return true;
            }
        }
        DisplayDrop displayDrop = new DisplayDrop(drop);
        // With nothing active the drop starts at once and does not count against the queue limit.
        if (active == null) {
            start(displayDrop);
            trackedDrops.put(drop, displayDrop);
            return true;
        }
        if (queue.size() < config.maxQueuedDrops) {
            queue.add(displayDrop);
            trackedDrops.put(drop, displayDrop);
            return true;
        }
        // A rejected drop is never mapped, so later completions for it are ignored.
        return false;
    }

    /**
     * Queues a drop that may already carry its price and item data.
     * Coalescing copies that completed data onto the matching drop.
     */
    public boolean enqueue(DisplayDrop displayDrop) {
        if (config.coalesceDuplicates) {
            DisplayDrop existing = findMatching(displayDrop.detectedDrop());
            if (existing != null) {
                existing.coalesce(displayDrop.detectedDrop());
                // Price and item data that were already present are copied over. The showcase is
                // then tried in case the merged entry is active and now has what it needs.
                displayDrop.priceEstimate().ifPresent(existing::completePriceLookup);
                displayDrop.skyBlockItem().ifPresent(existing::setSkyBlockItem);
                trackedDrops.put(displayDrop.detectedDrop(), existing);
                startItemShowcaseIfActive(existing);
                return true;
            }
        }

        if (active == null) {
            start(displayDrop);
            trackedDrops.put(displayDrop.detectedDrop(), displayDrop);
            return true;
        }
        if (queue.size() < config.maxQueuedDrops) {
            queue.add(displayDrop);
            trackedDrops.put(displayDrop.detectedDrop(), displayDrop);
            return true;
        }
        return false;
    }

    public Optional<DisplayDrop> active() {
        return Optional.ofNullable(active);
    }

    public void clear() {
        active = null;
        activeStartedAt = 0L;
        queue.clear();
        trackedDrops.clear();
    }

    public void setItemShowcaseHandler(Consumer<ItemStack> handler) {
        itemShowcaseHandler = handler == null ? ignored -> {} : handler;
    }

    public void setSoundHandler(Runnable handler) {
        soundHandler = handler == null ? () -> {} : handler;
    }

    /** Returns milliseconds since the active drop started, or zero when none is active. */
    public long activeElapsedMillis() {
        // Clamped at zero so that a clock moved backwards cannot give a negative elapsed time.
        return active == null ? 0L : Math.max(0L, System.currentTimeMillis() - activeStartedAt);
    }

    /**
     * Keeps large visual reveals from obscuring the text reveal during the real
     * item-showcase window plus the configured post-reveal hold.
     */
    public boolean shouldHideTextForItemShowcase(DisplayDrop displayDrop, long elapsedMillis) {
        if (displayDrop != active) {
            return false;
        }
        // Text is hidden only while the showcase has started and is within vanilla animation plus
        // the hold. A negative elapsed value never hides the text.
        long showcaseElapsed = displayDrop.itemShowcaseElapsedMillis();
        return showcaseElapsed >= 0
                && showcaseElapsed < itemShowcaseDurationMillis();
    }

    /**
     * True while a crazy-rare or rarer drop is the active drop and its text is
     * hidden for the item showcase.
     */
    public boolean shouldSuppressChatForDropReveal() {
        // This depends on enum declaration order, so CRAZY_RARE_DROP and every constant declared
        // after it qualify.
        return active != null
                && active.detectedDrop().rarity().ordinal() >= DropRarity.CRAZY_RARE_DROP.ordinal()
                && shouldHideTextForItemShowcase(active, activeElapsedMillis());
    }

    public void tick() {
        // An idle overlay only promotes the next drop here. Its timing is checked on the following
        // call.
        if (active == null) {
            DisplayDrop next = queue.poll();
            if (next != null) {
                start(next);
            }
            return;
        }
        long elapsed = activeElapsedMillis();
        // The showcase end is measured from activation, or is zero when no showcase started. For
        // example, a showcase starting 200 ms in, with a 1000 ms duration and a 3000 ms display,
        // gives 1200 + 3000 = 4200 ms.
        long revealAt = textRevealAtMillis(active);
        // A disabled rarity gets no text time, so it can end as soon as revealAt passes.
        long visibleDuration = config.rarityEnabled(active.detectedDrop().rarity())
                ? config.displayDurationMillis
                : 0L;
        long total = revealAt + visibleDuration;
        // An unpriced drop is held at most PRICE_LOOKUP_GRACE_MILLIS longer, so a 4200 ms total
        // ends by 9200 ms.
        if (elapsed >= total && (active.priceLookupComplete()
                || elapsed >= total + PRICE_LOOKUP_GRACE_MILLIS)) {
            // Unmapping first makes late results for the finished drop be ignored instead of
            // updating a retired entry.
            forget(active);
            DisplayDrop next = queue.poll();
            if (next == null) {
                active = null;
            } else {
                start(next);
            }
        }
    }

    public void completePrice(DetectedDrop detectedDrop, PriceEstimate estimate) {
        // A drop that was rejected, forgotten or cleared finds no entry, and the result is
        // dropped.
        DisplayDrop displayDrop = trackedDrops.get(detectedDrop);
        if (displayDrop != null) {
            displayDrop.completePriceLookup(estimate);
            startItemShowcaseIfActive(displayDrop);
        }
    }

    public void completeItem(DetectedDrop detectedDrop, SkyBlockItem item) {
        DisplayDrop displayDrop = trackedDrops.get(detectedDrop);
        if (displayDrop != null) {
            displayDrop.setSkyBlockItem(item);
            startItemShowcaseIfActive(displayDrop);
        }
    }

    /**
     * Pushes catalog entries through the same queue and renderer as live
     * rewards. When the preferred tier is disabled, an enabled tier is used
     * instead.
     */
    public void showCatalogTestDrops(List<CatalogTestDrop> drops) {
        // Lists the enabled tiers in enum order. They serve as fallbacks, and when none is enabled
        // nothing is shown.
        List<DropRarity> enabledRarities = Arrays.stream(DropRarity.values())
                .filter(config::rarityEnabled)
                .toList();
        if (enabledRarities.isEmpty()) {
            return;
        }

        for (int index = 0; index < drops.size(); index++) {
            // Hidden-value drops are skipped, but the index still advances, so the fallback tier
            // depends on catalog position.
            if (config.valueVisible(drops.get(index).price())) {
                queueTest(createCatalogTestDrop(drops.get(index), index, enabledRarities));
            }
        }
    }

    private void queueTest(DisplayDrop test) {
        if (active == null) {
            start(test);
            return;
        }
        // Test drops are not limited by the live queue size.
        queue.add(test);
    }

    private DisplayDrop createCatalogTestDrop(
            CatalogTestDrop catalogDrop, int index, List<DropRarity> enabledRarities
    ) {
        SkyBlockItem item = catalogDrop.item();
        boolean highValue = DropItemCatalog.isHighValueRareDrop(item.id());
        // High-value items alternate between the two top tiers by even and odd index, and all
        // others prefer VERY_RARE_DROP.
        DropRarity preferred = highValue
                ? index % 2 == 0 ? DropRarity.CRAZY_RARE_DROP : DropRarity.PRAY_TO_RNGESUS
                : DropRarity.VERY_RARE_DROP;
        DropRarity rarity = config.rarityEnabled(preferred)
                ? preferred
                : enabledRarities.get(index % enabledRarities.size());
        DisplayDrop test = new DisplayDrop(new DetectedDrop(
                rarity, item.displayName(), "DropVision live catalog test"
        ));
        // Item and price are set up front, so the test entry is already priced and can begin its
        // showcase the moment it starts.
        test.setSkyBlockItem(item);
        test.completePriceLookup(catalogDrop.price());
        return test;
    }

    public record CatalogTestDrop(SkyBlockItem item, PriceEstimate price) {
    }

    private void start(DisplayDrop displayDrop) {
        active = displayDrop;
        // This timestamp anchors both the elapsed time and the showcase offset that tick uses.
        activeStartedAt = System.currentTimeMillis();
        // If catalog data completed while this drop was queued, the reveal
        // starts as soon as it becomes active.
        startItemShowcaseIfActive(displayDrop);
        if (config.playSound) {
            soundHandler.run();
        }
    }

    /**
     * Attaches the real showcase stack to its drop, falling back to a drop for
     * the same item when the exact drop is not tracked.
     */
    public void completeShowcaseStack(DetectedDrop detectedDrop, ItemStack stack) {
        DisplayDrop displayDrop = trackedDrops.get(detectedDrop);
        if (displayDrop == null) {
            // Otherwise the stack goes to the first entry, active before queued, whose
            // DropIdentityKey matches this drop.
            displayDrop = findMatchingItem(detectedDrop);
        }
        if (displayDrop != null) {
            // Computed before the stack is stored, because afterwards the entry would always
            // appear to already have one.
            boolean replaceActiveFallback = shouldRestartForRealStack(
                    displayDrop == active,
                    displayDrop.itemShowcaseStarted(),
                    displayDrop.showcaseStack().isPresent()
            );
            displayDrop.setShowcaseStack(stack);
            if (replaceActiveFallback
                    && config.itemRevealEnabledFor(displayDrop.detectedDrop().rarity())) {
                // A reveal that started without a real stack restarts once
                // with the real stack.
                displayDrop.restartItemShowcase();
                displayDrop.showcaseStack().ifPresent(itemShowcaseHandler);
            } else {
                startItemShowcaseIfActive(displayDrop);
            }
        }
    }

    /**
     * Restart only when the active entry's showcase began without a stored stack, for example from
     * a factory-built one. Every other case goes through the normal start path.
     */
    static boolean shouldRestartForRealStack(
            boolean active, boolean showcaseStarted, boolean alreadyHasRealStack
    ) {
        return active && showcaseStarted && !alreadyHasRealStack;
    }

    private void startItemShowcaseIfActive(DisplayDrop displayDrop) {
        if (displayDrop != active) {
            return;
        }
        if (!config.itemRevealEnabledFor(displayDrop.detectedDrop().rarity())) {
            return;
        }
        // A stored stack is preferred, and otherwise one is built from the item data. If neither
        // exists, the showcase waits for a later completion to call this again.
        Optional<ItemStack> showcaseStack = displayDrop.showcaseStack()
                .or(() -> displayDrop.skyBlockItem()
                        .flatMap(SkyBlockItemStackFactory::createForShowcase));
        showcaseStack.ifPresent(stack -> {
            // The handler is called only when beginItemShowcase returns true.
            if (displayDrop.beginItemShowcase()) {
                itemShowcaseHandler.accept(stack);
            }
        });
    }

    private long textRevealAtMillis(DisplayDrop displayDrop) {
        return itemShowcaseEndAtMillis(displayDrop, 0L);
    }

    /**
     * Returns when the item showcase ends, relative to the active drop's start,
     * or the fallback start when no showcase has started.
     */
    private long itemShowcaseEndAtMillis(DisplayDrop displayDrop, long fallbackStartMillis) {
        long startedAt = displayDrop.itemShowcaseStartedAtMillis();
        if (startedAt < 0L) {
            return fallbackStartMillis;
        }
        // A showcase that began while the drop was queued is clamped to start at activation.
        long relativeStart = Math.max(0L, startedAt - activeStartedAt);
        return Math.max(fallbackStartMillis, relativeStart) + itemShowcaseDurationMillis();
    }

    private long itemShowcaseDurationMillis() {
        // The same length decides both how long text is hidden and how long its reveal is delayed.
        return ItemRevealController.VANILLA_ANIMATION_MILLIS + config.itemRevealHoldMillis;
    }

    private DisplayDrop findMatching(DetectedDrop drop) {
        if (active != null && sameDrop(active.detectedDrop(), drop)) {
            return active;
        }
        for (DisplayDrop queued : queue) {
            if (sameDrop(queued.detectedDrop(), drop)) {
                return queued;
            }
        }
        return null;
    }

    private DisplayDrop findMatchingItem(DetectedDrop drop) {
        if (active != null && sameItem(active.detectedDrop(), drop)) {
            return active;
        }
        for (DisplayDrop queued : queue) {
            if (sameItem(queued.detectedDrop(), drop)) {
                return queued;
            }
        }
        return null;
    }

    static boolean sameItem(DetectedDrop first, DetectedDrop second) {
        return itemKey(first).equals(itemKey(second));
    }

    private static String itemKey(DetectedDrop drop) {
        return DropIdentityKey.of(drop);
    }

    private boolean sameDrop(DetectedDrop first, DetectedDrop second) {
        // Coalescing matches on rarity plus a case-insensitive lookup name, while stack matching
        // uses DropIdentityKey instead.
        return first.rarity() == second.rarity()
                && first.lookupName().equalsIgnoreCase(second.lookupName());
    }

    private void forget(DisplayDrop displayDrop) {
        // Removes every key mapped to the entry, including coalesced ones, comparing the entry by
        // identity.
        trackedDrops.entrySet().removeIf(entry -> entry.getValue() == displayDrop);
    }
}
