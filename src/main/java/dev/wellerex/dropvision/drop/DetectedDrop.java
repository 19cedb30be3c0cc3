/*
 * Holds one parsed drop, including its display and lookup names, quantity, colors, source message,
 * context and optional item ID. The shorter constructors fill missing fields with 0 or empty
 * strings, and the with* methods return copies that change a single field.
 */
package dev.wellerex.dropvision.drop;

/**
 * Normalized representation extracted from a Hypixel SkyBlock drop chat message.
 */
public record DetectedDrop(
        DropRarity rarity,
        String itemName,
        String lookupName,
        int quantity,
        String originalMessage,
        int rarityColor,
        int itemColor,
        String context,
        String itemId)
{
    public DetectedDrop(DropRarity rarity, String itemName, String lookupName,
                        int quantity, String originalMessage, int rarityColor,
                        int itemColor, String context)
    {
        // Without an item ID, the field is stored as an empty string rather than null.
        this(rarity, itemName, lookupName, quantity, originalMessage, rarityColor,
                itemColor, context, "");
    }

    /** Creates a drop with no item color or context. */
    public DetectedDrop(DropRarity rarity, String itemName, String originalMessage)
    {
        // lookupName repeats itemName, quantity is 1, and both colors are 0.
        this(rarity, itemName, itemName, 1, originalMessage, 0, 0, "", "");
    }

    public DetectedDrop(DropRarity rarity, String itemName, String lookupName, int quantity,
                        String originalMessage)
    {
        // Colors default to 0 and context and itemId to empty strings.
        this(rarity, itemName, lookupName, quantity, originalMessage, 0, 0, "", "");
    }

    public DetectedDrop withColors(int rarityColor, int itemColor)
    {
        // Records are immutable, so each with* method builds a new instance and the receiver is
        // left untouched.
        return new DetectedDrop(rarity, itemName, lookupName, quantity, originalMessage,
                rarityColor, itemColor, context, itemId);
    }

    public DetectedDrop withContext(String context)
    {
        // A null context or itemId is stored as "", so those fields are never null when they come
        // from these methods.
        return new DetectedDrop(rarity, itemName, lookupName, quantity, originalMessage,
                rarityColor, itemColor, context == null ? "" : context, itemId);
    }

    public DetectedDrop withItemId(String itemId)
    {
        return new DetectedDrop(rarity, itemName, lookupName, quantity, originalMessage,
                rarityColor, itemColor, context, itemId == null ? "" : itemId);
    }
}
