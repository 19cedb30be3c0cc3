/*
 * Checks which container titles count as dungeon or Kuudra reward chests.
 */
package dev.wellerex.dropvision.drop;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class RewardInventoryContextTest {
    @Test
    void recognisesDungeonAndKuudraRewardChestsOnly() {
        // Matching ignores case and § codes and allows a doubled space.
        for (String title : List.of("Wood Chest", "§8Obsidian  chest", "Bedrock Chest", "Chest Reward",
                "Free Chest", "§8paid chest", "Kuudra - Infernal Chest")) {
            assertTrue(RewardInventoryContext.isKnownRewardScreenTitle(title), title);
        }
        // Plain or extended chest titles, a bare "Kuudra" and an empty title are not reward
        // screens.
        for (String title : List.of("Chest", "Large Chest", "Ender Chest", "Paid Chest Shop", "Gold Block",
                "Kuudra", "")) {
            assertFalse(RewardInventoryContext.isKnownRewardScreenTitle(title), title);
        }
    }
}
