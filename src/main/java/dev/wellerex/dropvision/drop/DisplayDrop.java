/*
 * Holds one detected drop along with facts that arrive later: a price estimate, item metadata, a
 * showcase stack and a showcase start time. The wrapped record never changes. Further detections
 * of the same drop are folded in by coalesce for quantity and completePriceLookup for price. Most
 * fields are volatile, so a read on another thread sees the latest assigned reference.
 */
package dev.wellerex.dropvision.drop;

import dev.wellerex.dropvision.item.SkyBlockItem;
import dev.wellerex.dropvision.price.PriceEstimate;

import java.util.Optional;
import java.util.OptionalLong;

import net.minecraft.world.item.ItemStack;

/** Mutable render-thread view of a detected drop as asynchronous facts arrive. */
public final class DisplayDrop
{
    private final DetectedDrop detectedDrop;
    private volatile PriceEstimate priceEstimate;
    private volatile SkyBlockItem skyBlockItem;
    private volatile ItemStack showcaseStack;
    private volatile boolean priceLookupComplete;
    private int totalQuantity;
    /**
     * -1 means the showcase has not started. Any value >= 0 is a start time from
     * System.currentTimeMillis.
     */
    private volatile long itemShowcaseStartedAt = -1L;

    public DisplayDrop(DetectedDrop detectedDrop)
    {
        this.detectedDrop = detectedDrop;
        // Each detection counts as at least one item, even when it reports 0 or less.
        this.totalQuantity = Math.max(1, detectedDrop.quantity());
    }

    public DetectedDrop detectedDrop()
    {
        return detectedDrop;
    }

    public Optional<PriceEstimate> priceEstimate()
    {
        return Optional.ofNullable(priceEstimate);
    }

    public Optional<SkyBlockItem> skyBlockItem()
    {
        return Optional.ofNullable(skyBlockItem);
    }

    public Optional<ItemStack> showcaseStack()
    {
        return Optional.ofNullable(showcaseStack);
    }

    public boolean priceLookupComplete()
    {
        return priceLookupComplete;
    }
    public void completePriceLookup(PriceEstimate estimate)
    {
        // When both estimates are known, their prices are summed with saturation. The result keeps
        // the lower confidence, the first estimate's source and sample period, and the newest
        // fetch time. Confidences of 0.9 and 0.7 give 0.7.
        if (priceEstimate != null && priceEstimate.known() && estimate.known()) {
            // Coalesced detections add up instead of a later lookup replacing
            // the earlier estimate.
            priceEstimate = new PriceEstimate(
                    saturatedAdd(priceEstimate.estimatedPrice(), estimate.estimatedPrice()),
                    sum(priceEstimate.lowestBin(), estimate.lowestBin()),
                    sum(priceEstimate.averagePrice(), estimate.averagePrice()),
                    sum(priceEstimate.medianPrice(), estimate.medianPrice()),
                    priceEstimate.priceSource(),
                    Math.min(priceEstimate.confidence(), estimate.confidence()),
                    priceEstimate.samplePeriodDays(),
                    estimate.fetchedAt());
        } else if (priceEstimate == null || estimate.known()) {
            // An unknown estimate only fills an empty slot; it never overwrites a known one.
            priceEstimate = estimate;
        }
        // Lookups count as complete after any result, known or not.
        this.priceLookupComplete = true;
    }

    public void setSkyBlockItem(SkyBlockItem skyBlockItem)
    {
        this.skyBlockItem = skyBlockItem;
    }

    public void setShowcaseStack(ItemStack showcaseStack)
    {
        // A null or empty stack is ignored and the earlier stack is kept. A copy is stored so
        // later changes to the caller's stack don't show up here.
        if (showcaseStack != null && !showcaseStack.isEmpty())
        {
            this.showcaseStack = showcaseStack.copy();
        }
    }

    /** Starts the item showcase clock; returns false if it was already started. */
    public boolean beginItemShowcase()
    {
        if (itemShowcaseStartedAt >= 0L) return false;
        itemShowcaseStartedAt = System.currentTimeMillis();
        return true;
    }

    /** Restarts the item showcase clock unconditionally. */
    public void restartItemShowcase()
    {
        itemShowcaseStartedAt = System.currentTimeMillis();
    }

    public long itemShowcaseElapsedMillis()
    {
        // Returns -1 before start. The difference is floored at 0 in case the wall clock moves
        // backwards.
        return itemShowcaseStartedAt < 0L ? -1L
                : Math.max(0L, System.currentTimeMillis()
                        - itemShowcaseStartedAt);
    }

    public boolean itemShowcaseStarted()
    {
        return itemShowcaseStartedAt >= 0L;
    }

    public long itemShowcaseStartedAtMillis()
    {
        return itemShowcaseStartedAt;
    }

    public void coalesce(DetectedDrop additionalDrop)
    {
        int additionalQuantity = Math.max(1, additionalDrop.quantity());
        // The sum stops at Integer.MAX_VALUE instead of wrapping. A total of 3 plus a drop
        // reporting 0 becomes 4.
        this.totalQuantity = this.totalQuantity
                > Integer.MAX_VALUE - additionalQuantity
                        ? Integer.MAX_VALUE
                        : this.totalQuantity + additionalQuantity;
    }

    public int totalQuantity()
    {
        return totalQuantity;
    }

    private long saturatedAdd(long first, long second)
    {
        // Only a positive addend can overflow upward here; that case returns Long.MAX_VALUE.
        if (second > 0L && first > Long.MAX_VALUE - second)
        {
            return Long.MAX_VALUE;
        }
        return first + second;
    }

    private OptionalLong sum(OptionalLong first, OptionalLong second)
    {
        if (first.isEmpty() && second.isEmpty())
        {
            return OptionalLong.empty();
        }
        // A missing side counts as 0, so a lowest BIN of 100 combined with an empty one gives 100.
        // The result is empty only when both sides are empty.
        return OptionalLong.of(saturatedAdd(first.orElse(0L),
                second.orElse(0L)));
    }

}
