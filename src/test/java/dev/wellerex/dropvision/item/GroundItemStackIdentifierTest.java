/*
 * Checks how GroundItemStackIdentifier turns a player-head stack's custom name and its
 * ExtraAttributes custom data into an item id, a catalogue entry and an instance id. The tag,
 * stack and id helpers build the inputs, so each test gives only a name and the attribute values.
 * identifyAny also returns ids that have no catalogue entry, while identify is used where the
 * catalogued canonical name is needed.
 */
package dev.wellerex.dropvision.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

import org.junit.jupiter.api.Test;

class GroundItemStackIdentifierTest {
    /**
     * Builds a compound with one string entry; tests add more entries to the returned tag before
     * using it.
     */
    private static CompoundTag tag(String key, String value) {
        CompoundTag tag = new CompoundTag();
        tag.putString(key, value);
        return tag;
    }

    /**
     * Every stack is a player head with the given custom name. A non-null extra is nested under
     * ExtraAttributes inside CUSTOM_DATA, and null leaves the stack with no custom data at all,
     * which the vanilla-name and missing-instance-id cases rely on.
     */
    private static ItemStack stack(String name, CompoundTag extra) {
        ItemStack stack = new ItemStack(Items.PLAYER_HEAD);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        if (extra != null) {
            CompoundTag root = new CompoundTag();
            root.put("ExtraAttributes", extra);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
        }
        return stack;
    }

    /**
     * Keeps only the id, so callers compare a plain Optional of String.
     */
    private static Optional<String> id(String name, CompoundTag extra) {
        return GroundItemStackIdentifier.identifyAny(stack(name, extra)).map(GroundItemStackIdentifier.IdentifiedItem::id);
    }

    @Test
    void dynamicIdsAreRebuiltFromTheirAttributes() {
        CompoundTag book = tag("id", "ENCHANTED_BOOK");
        CompoundTag enchantments = new CompoundTag();
        enchantments.putInt("smite", 6);
        book.put("enchantments", enchantments);
        // The book id is rebuilt from its one enchantment entry: smite at level 6 gives
        // ENCHANTMENT_SMITE_6.
        assertEquals(Optional.of("ENCHANTMENT_SMITE_6"), id("Enchanted Book", book));

        CompoundTag pet = tag("id", "PET");
        pet.putString("petInfo", "{\"type\":\"BABY_YETI\",\"tier\":\"LEGENDARY\"}");
        // The canonical name comes from the petInfo JSON as tier, type and then Pet, not from the
        // level-prefixed custom name.
        assertEquals("Legendary Baby Yeti Pet", GroundItemStackIdentifier.identify(stack("[Lvl 1] Baby Yeti", pet))
                .orElseThrow().canonicalName());

        CompoundTag shard = tag("id", "ATTRIBUTE_SHARD");
        CompoundTag attributes = new CompoundTag();
        attributes.putInt("mana_pool", 1);
        shard.put("attributes", attributes);
        // identifyAny still returns the derived SHARD_MANA_POOL although the catalogue has no
        // entry for it, which is why catalogEntry is asserted empty.
        GroundItemStackIdentifier.IdentifiedItem uncatalogued =
                GroundItemStackIdentifier.identifyAny(stack("Attribute Shard", shard)).orElseThrow();
        assertEquals("SHARD_MANA_POOL", uncatalogued.id());
        assertTrue(uncatalogued.catalogEntry().isEmpty());
    }

    @Test
    void familyIdsFallBackToTheVisibleName() {
        // With no petInfo the visible name is read instead: the level prefix and doubled space are
        // dropped, and the bracketed Legendary tier becomes 4 after the semicolon.
        assertEquals(Optional.of("BABY_YETI;4"), id("[Lvl 5]  Baby Yeti Pet (Legendary)", tag("id", "PET")));
        // A book with no enchantments compound gives no id at all.
        assertTrue(id("Enchanted Book", tag("id", "ENCHANTED_BOOK")).isEmpty());
        assertTrue(id("", tag("id", "SOME_NEW_THING")).isEmpty(), "a dynamic id needs a visible name");
        // Without custom data the id comes from the visible name alone, which here matches a
        // catalogued name.
        assertEquals(Optional.of("SUMMONING_EYE"), id("Summoning Eye", null));
    }

    @Test
    void instanceIdPrefersUuidAndIgnoresCase() {
        // The spaces around the uuid are trimmed, the result is lower-cased, and uuid wins over
        // uniqueId when both are present.
        CompoundTag both = tag("uuid", " ABC-1 ");
        both.putString("uniqueId", "zzz");
        assertEquals(Optional.of("abc-1"), GroundItemStackIdentifier.instanceId(stack("x", both)));
        assertEquals(Optional.of("zzz"), GroundItemStackIdentifier.instanceId(stack("x", tag("uniqueId", "ZZZ"))));
        // A stack with no ExtraAttributes has no instance id.
        assertTrue(GroundItemStackIdentifier.instanceId(stack("x", null)).isEmpty());
    }
}
