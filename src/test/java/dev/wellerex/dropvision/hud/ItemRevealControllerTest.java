/*
 * Checks ItemRevealController. It holds the game at tick twenty for a set time counted from the
 * first held tick, and it sways the partial tick around 1 during the hold. Its state is static, so
 * it is reset before every test.
 */
package dev.wellerex.dropvision.hud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ItemRevealControllerTest {
    @BeforeEach
    void clear() {
        // State is static and would otherwise carry over between tests.
        ItemRevealController.reset();
    }

    @Test
    void holdsOnlyAtTickTwentyForTheHoldTimeCountedFromTheFirstHeldTick() {
        // The first held call, at 500 ms, starts the 1,000 ms hold, so it lasts up to 1,499 and
        // ends at 1,500. Tick 19 never holds.
        ItemRevealController.begin(1_000);
        assertFalse(ItemRevealController.shouldHold(19, 0));
        assertTrue(ItemRevealController.shouldHold(20, 500));
        assertTrue(ItemRevealController.shouldHold(20, 1_499));
        assertFalse(ItemRevealController.shouldHold(20, 1_500));
        assertFalse(ItemRevealController.shouldHold(20, 1_501), "once released it does not hold again");

        // A zero or negative hold time never holds.
        ItemRevealController.begin(0);
        assertFalse(ItemRevealController.shouldHold(20, 0));
        ItemRevealController.begin(-300);
        assertFalse(ItemRevealController.shouldHold(20, 0));
    }

    @Test
    void heldPartialTickSwaysAroundOneAndSettlesAtTheEnds() {
        ItemRevealController.begin(1_000);
        // Before the first held tick, the partial tick passes through unchanged.
        assertEquals(0.4f, ItemRevealController.animateHeldPartialTick(0.4f, 0), "not held yet");
        ItemRevealController.shouldHold(20, 0);
        // At the start of the hold, the output is 1.0 whatever the input.
        assertEquals(1.0f, ItemRevealController.animateHeldPartialTick(0.4f, 0), 1e-6);
        // One swing: up by 0.85·sin(π/4) a quarter in, down as far three quarters in.
        assertEquals(1.601f, ItemRevealController.animateHeldPartialTick(0.4f, 250), 1e-3);
        assertEquals(0.399f, ItemRevealController.animateHeldPartialTick(0.4f, 750), 1e-3);
        // Past the end of the hold, the value settles back at 1.0.
        assertEquals(1.0f, ItemRevealController.animateHeldPartialTick(0.4f, 5_000), 1e-6);

        // A 3 s hold swings twice: the first peak comes at an eighth of the hold.
        ItemRevealController.begin(3_000);
        ItemRevealController.shouldHold(20, 0);
        // The rise is only 0.325, which is 0.85·sin(π/8), rather than the full 0.85.
        assertEquals(1.325f, ItemRevealController.animateHeldPartialTick(0.0f, 375), 1e-3);
    }
}
