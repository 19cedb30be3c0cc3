package dev.wellerex.dropvision.drop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class WardrobeSwapFilterTest {
    @Test
    void onlyAChangeOfTwoOrMoreSlotsIsASwap() {
        // One replaced piece is not a swap: whatever it brings stays a gain.
        assertEquals(Map.of(), WardrobeSwapFilter.introducedArmorItems(
                List.of("A", "B", "C", "D"), List.of("E", "B", "C", "D")));
        assertEquals(Map.of("E", 1, "F", 1), WardrobeSwapFilter.introducedArmorItems(
                List.of("A", "B", "C", "D"), List.of("E", "F", "C", "D")));
        assertEquals(Map.of(), WardrobeSwapFilter.introducedArmorItems(
                List.of("A", "B", "C", "D"), List.of("B", "A", "C", "D")));
        // An emptied slot counts as changed but is no item; repeated pieces are counted.
        assertEquals(Map.of("E", 2), WardrobeSwapFilter.introducedArmorItems(
                List.of("E", "A", "B", ""), List.of("E", "E", "E", "")));
        assertEquals(Map.of("E", 1), WardrobeSwapFilter.introducedArmorItems(
                List.of("A", "B", "", ""), List.of("E", "", "", "")));
        assertThrows(IllegalArgumentException.class, () -> WardrobeSwapFilter.introducedArmorItems(
                List.of("A"), List.of("A", "B")));
    }
}
