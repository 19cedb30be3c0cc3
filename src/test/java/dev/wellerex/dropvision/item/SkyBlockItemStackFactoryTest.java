/*
 * Checks SkyBlockItemStackFactory.createForShowcase, which turns a SkyBlockItem's material, damage
 * value, skin, dye colour, glint flag and model id into a vanilla ItemStack that still carries the
 * SkyBlock id. The item helper fills only material, damage and skin, and passes null or false for
 * the other constructor arguments.
 */
package dev.wellerex.dropvision.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class SkyBlockItemStackFactoryTest {
    private static SkyBlockItem item(String material, Integer damage, String skin) {
        return new SkyBlockItem("FOO", "Foo", false, material, damage, skin, null, false, null, false);
    }

    @Test
    void legacyMaterialsAndDamageValuesPickTheModernItem() {
        // Legacy names with a damage value pick the modern item: INK_SACK 4 is blue dye, while an
        // unknown damage of 99 gives black dye. Material matching ignores case, and a null damage
        // takes the plain mapping.
        Map<SkyBlockItem, Item> cases = Map.of(
                item("INK_SACK", 4, null), Items.BLUE_DYE,
                item("ink_sack", 99, null), Items.BLACK_DYE,
                item("RAW_FISH", 3, null), Items.PUFFERFISH,
                item("WATER_LILY", null, null), Items.LILY_PAD,
                item("DIAMOND", null, null), Items.DIAMOND,
                item("SKULL_ITEM", 3, "c2tpbg=="), Items.PLAYER_HEAD);
        cases.forEach((item, expected) -> {
            ItemStack stack = SkyBlockItemStackFactory.createForShowcase(item).orElseThrow();
            assertSame(expected, stack.getItem(), item.material());
            // GroundItemStackIdentifier.internalId reads the id back, so the factory and the
            // identifier must store it in the same place.
            assertEquals("FOO", GroundItemStackIdentifier.internalId(stack).orElseThrow(), "keeps the SkyBlock id");
        });
    }

    @Test
    void itemsWithoutADrawableMaterialGiveNoStack() {
        // No material, a blank skin on a head, or a material name with no matching item each give
        // an empty result rather than a fallback stack.
        assertTrue(SkyBlockItemStackFactory.createForShowcase(item(null, null, null)).isEmpty());
        assertTrue(SkyBlockItemStackFactory.createForShowcase(item("SKULL_ITEM", 3, " ")).isEmpty());
        assertTrue(SkyBlockItemStackFactory.createForShowcase(item("NOT_A_BLOCK", null, null)).isEmpty());
    }

    @Test
    void skinDyeGlintAndModelAreApplied() {
        SkyBlockItem head = item("SKULL_ITEM", 3, "c2tpbg==");
        ItemStack headStack = SkyBlockItemStackFactory.createForShowcase(head).orElseThrow();
        // The skin string becomes the value of the first textures property on the stack's profile.
        assertEquals("c2tpbg==", headStack.get(DataComponents.PROFILE).partialProfile().properties()
                .get("textures").iterator().next().value());

        // Arguments in order: id, name, a false flag, material, damage, skin, dye colour 0xFF8000,
        // glint true, model id, and a final false.
        SkyBlockItem boots = new SkyBlockItem("BOOTS", "Boots", false, "LEATHER_BOOTS", null, null, 0xFF8000, true,
                "minecraft:diamond_boots", false);
        ItemStack bootStack = SkyBlockItemStackFactory.createForShowcase(boots).orElseThrow();
        assertEquals(0xFF8000, bootStack.get(DataComponents.DYED_COLOR).rgb());
        assertEquals(Boolean.TRUE, bootStack.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE));
        // The namespaced model string becomes the ITEM_MODEL component.
        assertEquals(Identifier.withDefaultNamespace("diamond_boots"), bootStack.get(DataComponents.ITEM_MODEL));
    }
}
