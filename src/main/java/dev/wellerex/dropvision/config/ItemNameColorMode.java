/*
 * Selects whether itemNameColor(int) returns the caller's item color or the custom hex setting.
 */
package dev.wellerex.dropvision.config;

public enum ItemNameColorMode {
    MATCH_ITEM("Dropped item"),
    CUSTOM("Custom");

    private final String label;

    ItemNameColorMode(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
