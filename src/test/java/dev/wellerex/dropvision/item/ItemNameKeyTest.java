/*
 * Checks name normalisation: ItemNameKey drops formatting codes, collapses and trims spaces and
 * upper-cases; DropItemCatalog looks names up through these keys; and DropIdentityKey uses the
 * name key when a drop's server id spells that same name.
 */
package dev.wellerex.dropvision.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.wellerex.dropvision.drop.DetectedDrop;
import dev.wellerex.dropvision.drop.DropRarity;

import org.junit.jupiter.api.Test;

class ItemNameKeyTest {
    @Test
    void keysIgnoreCaseCodesAndSpacing() {
        // §5 is a colour code, and the key keeps single spaces between words.
        assertEquals("TARANTULA TALISMAN", ItemNameKey.of("  §5tarantula   Talisman "));
        assertEquals(ItemNameKey.of("Tarantula Talisman"), ItemNameKey.of("tarantula_talisman".replace('_', ' ')));
    }

    @Test
    void catalogueFindsFormattedChatNames() {
        assertEquals("SUMMONING_EYE", DropItemCatalog.find("§5Summoning  eye").orElseThrow().id());
        assertTrue(DropItemCatalog.find("Not An Item").isEmpty());
    }

    @Test
    void identityKeyJoinsServerIdsThatSpellTheName() {
        DetectedDrop named = new DetectedDrop(DropRarity.RARE_DROP, "Aspect of the End", "Aspect of the End", 1, "")
                .withItemId("aspect_of_the_end");
        // aspect_of_the_end spells the visible name, so the key is the name key; an unrelated id
        // is upper-cased and used as the key instead.
        assertEquals(ItemNameKey.of("Aspect of the End"), DropIdentityKey.of(named));
        DetectedDrop other = named.withItemId("some_other_item");
        assertEquals("SOME_OTHER_ITEM", DropIdentityKey.of(other));
    }
}
