/*
 * Immutable description of one SkyBlock item: its id and name, whether it is a bazaar item,
 * optional render metadata, and whether a market search produced it. The shorter constructors fill
 * the unused metadata with null or false.
 */
package dev.wellerex.dropvision.item;

public record SkyBlockItem(
        String id,
        String displayName,
        boolean bazaarItem,
        String material,
        Integer legacyDamage,
        String skin,
        Integer leatherColor,
        boolean glowing,
        String itemModel,
        boolean marketResolved
) {
    public SkyBlockItem(String id, String displayName, boolean bazaarItem) {
        this(id, displayName, bazaarItem, null, null, null, null, false, null, false);
    }

    public SkyBlockItem(String id, String displayName, boolean bazaarItem, String material) {
        this(id, displayName, bazaarItem, material, null, null, null, false, null, false);
    }

    /**
     * The five-argument overloads differ by the type of the last parameter: a boolean sets
     * marketResolved, while a String sets itemModel.
     */
    public SkyBlockItem(String id, String displayName, boolean bazaarItem, String material, boolean marketResolved) {
        this(id, displayName, bazaarItem, material, null, null, null, false, null, marketResolved);
    }

    public SkyBlockItem(String id, String displayName, boolean bazaarItem, String material, String skin, boolean marketResolved) {
        this(id, displayName, bazaarItem, material, null, skin, null, false, null, marketResolved);
    }

    public SkyBlockItem(String id, String displayName, boolean bazaarItem, String material, String itemModel) {
        this(id, displayName, bazaarItem, material, null, null, null, false, itemModel, false);
    }

    /**
     * Copies every other component unchanged, so only the material differs.
     */
    public SkyBlockItem withMaterial(String material) {
        return new SkyBlockItem(id, displayName, bazaarItem, material, legacyDamage, skin, leatherColor, glowing, itemModel, marketResolved);
    }
}
