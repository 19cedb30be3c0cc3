/*
 * Checks DropSound's constants: every one except CUSTOM maps to a distinct vanilla SoundEvent and
 * reports custom() false. CUSTOM reports true and has no event.
 */
package dev.wellerex.dropvision.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

import org.junit.jupiter.api.Test;

class DropSoundTest {
    @Test
    void eachVanillaChoiceHasItsOwnEventAndOnlyTheImportedOggIsCustom() {
        // HashSet.add returns false on a repeat, so two constants sharing an event fail the loop.
        Set<SoundEvent> events = new HashSet<>();
        for (DropSound sound : DropSound.values()) {
            if (sound == DropSound.CUSTOM) continue;
            assertFalse(sound.custom(), sound.name());
            assertTrue(events.add(sound.soundEvent()), sound.name());
        }
        assertEquals(SoundEvents.PLAYER_LEVELUP, DropSound.LEVEL_UP.soundEvent());
        assertEquals(SoundEvents.WITHER_SPAWN, DropSound.WITHER_SPAWN.soundEvent());
        assertTrue(DropSound.CUSTOM.custom());
        // Asking CUSTOM for its event throws IllegalStateException rather than returning a value.
        assertThrows(IllegalStateException.class, DropSound.CUSTOM::soundEvent);
    }
}
