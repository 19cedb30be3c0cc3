/*
 * Checks the minimum-value slider scale, which maps indexes to values and back.
 */
package dev.wellerex.dropvision.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MinimumValueScaleTest {
    @Test
    void sliderIndexesStepBy100kThen1mThen10mAndClamp() {
        // -1 clamps to 0 and 83 clamps to 100M. 50→5M then 51→6M marks the change from 100k to 1M
        // steps, and 75→30M then 76→40M marks the change to 10M steps.
        long[][] cases = {{-1, 0}, {1, 100_000}, {50, 5_000_000}, {51, 6_000_000}, {75, 30_000_000},
                {76, 40_000_000}, {82, 100_000_000}, {83, 100_000_000}};
        for (long[] entry : cases) {
            assertEquals(entry[1], MinimumValueScale.valueForIndex((int) entry[0]), "index " + entry[0]);
        }
    }

    @Test
    void everyStepMapsBackToItsOwnIndexAndValuesRiseStrictly() {
        long previous = -1;
        // Every index from 0 to MAX_INDEX must round-trip, and the values must rise strictly.
        for (int index = 0; index <= MinimumValueScale.MAX_INDEX; index++) {
            long value = MinimumValueScale.valueForIndex(index);
            assertEquals(index, MinimumValueScale.indexForValue(value), "value " + value);
            assertTrue(value > previous);
            previous = value;
        }
        // A value between steps maps to the nearest step: 35M, halfway between 30M and 40M, goes
        // to index 76, and one coin less goes to index 75.
        assertEquals(76, MinimumValueScale.indexForValue(35_000_000));
        assertEquals(75, MinimumValueScale.indexForValue(34_999_999));
    }
}
