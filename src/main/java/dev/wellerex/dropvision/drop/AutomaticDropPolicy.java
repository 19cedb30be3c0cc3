package dev.wellerex.dropvision.drop;

import dev.wellerex.dropvision.price.PriceEstimate;

/** Pure, centralized trust rules for acting on automatic observations. */
public final class AutomaticDropPolicy
{
    /**
     * This is a static utility class and is not instantiable.
     */
    private AutomaticDropPolicy() {}

    /**
     * Whether a newly visible ground item should flow into the automatic pipeline:
     * only catalogued drops or confirmed local pickups qualify.
     */
    public static boolean groundObservationAllowed(boolean cataloguedDrop,
                                                   boolean confirmedLocalPickup)
    {
        // Either proof is enough on its own. A ground item with neither is ignored by the
        // automatic path.
        return cataloguedDrop || confirmedLocalPickup;
    }

    /**
     * Whether an inventory/slot diff may be interpreted by the automatic path.
     * Catalogued drops, recent harvest/combat activity, recent fishing, and
     * confirmed reward claims each count as proof that an observed acquisition
     * is a drop rather than ordinary inventory churn.
     */
    public static boolean inventoryObservationAllowed(boolean cataloguedDrop,
                                                      boolean recentCombatOrHarvest,
                                                      boolean recentFishing,
                                                      boolean confirmedRewardUpdate)
    {
        // Any single signal admits the diff. Dropping one of these flags widens what counts as
        // ordinary inventory churn.
        return cataloguedDrop || recentCombatOrHarvest || recentFishing
                || confirmedRewardUpdate;
    }

    /**
     * Applies user value filters using the actual observed quantity, not only the
     * per-item price. Non-positive minimums are disabled.
     */
    public static boolean valueVisible(DetectedDrop drop, PriceEstimate estimate,
                                       long minimumUnitValue,
                                       long minimumTotalValue)
    {
        // A missing price, an unknown price or confidence below 0.70 always hides the drop,
        // whatever the minimums are.
        if (estimate == null || !estimate.known()
                || estimate.confidence() < 0.70d)
        {
            return false;
        }
        // estimatedPrice is treated as the value of the whole observed quantity, not per unit.
        long total = estimate.estimatedPrice();
        if (minimumTotalValue > 0L && total < minimumTotalValue)
        {
            return false;
        }
        // A null drop or a quantity of zero or less counts as one item.
        int quantity = Math.max(1, drop == null ? 1 : drop.quantity());
        long unitMinimum = Math.max(0L, minimumUnitValue);
        // The unit minimum is scaled by quantity. With a minimum of 1,000 and 5 items, 5,000 is
        // required. If the product would overflow it saturates at Long.MAX_VALUE, so only a
        // maximal total passes.
        long required = unitMinimum <= 0L ? 0L
                : unitMinimum > Long.MAX_VALUE / quantity
                        ? Long.MAX_VALUE : unitMinimum * quantity;
        return total >= required;
    }
}
