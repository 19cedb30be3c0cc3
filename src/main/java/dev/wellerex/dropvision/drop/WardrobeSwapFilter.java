/*
 * Compares two equal-length armor snapshots slot by slot and reports which item ids appear more
 * times afterward, with the gained count for each. This happens only when at least two slots
 * changed. A single changed slot yields an empty map, so replacing one piece is not reported as a
 * new item.
 */
package dev.wellerex.dropvision.drop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Distinguishes a wardrobe page change from replacing one locked armor piece. */
public final class WardrobeSwapFilter {
    private static final int MINIMUM_CHANGED_ARMOR_SLOTS = 2;

    private WardrobeSwapFilter() {
    }

    public static Map<String, Integer> introducedArmorItems(List<String> previous, List<String> current) {
        // Slots are compared by position, so snapshots of different sizes are rejected instead of
        // being compared in part.
        if (previous.size() != current.size()) {
            throw new IllegalArgumentException("Armor snapshots must contain the same number of slots");
        }
        int changedSlots = 0;
        for (int slot = 0; slot < previous.size(); slot++) {
            if (!Objects.equals(previous.get(slot), current.get(slot))) {
                changedSlots++;
            }
        }
        if (changedSlots < MINIMUM_CHANGED_ARMOR_SLOTS) {
            return Map.of();
        }

        Map<String, Integer> previousCounts = counts(previous);
        Map<String, Integer> currentCounts = counts(current);
        Map<String, Integer> introduced = new HashMap<>();

        for (Map.Entry<String, Integer> entry : currentCounts.entrySet()) {
            // Counts are compared per item, so a piece that only moved between slots is not
            // reported. For example, previous [A, B, null, null] and current [B, A, C, null]
            // change three slots but report only C with 1.
            int gained = entry.getValue() - previousCounts.getOrDefault(entry.getKey(), 0);
            if (gained > 0) {
                introduced.put(entry.getKey(), gained);
            }
        }
        return Map.copyOf(introduced);
    }

    private static Map<String, Integer> counts(List<String> itemIds) {
        Map<String, Integer> counts = new HashMap<>();
        for (String itemId : itemIds) {
            // Null or blank entries are empty slots and are not counted.
            if (itemId != null && !itemId.isBlank()) {
                counts.merge(itemId, 1, Integer::sum);
            }
        }
        return counts;
    }
}
