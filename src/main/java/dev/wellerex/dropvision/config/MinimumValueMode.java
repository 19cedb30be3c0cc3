/*
 * Selects whether the minimum display value applies to the whole stack or is multiplied by the
 * item count.
 */
package dev.wellerex.dropvision.config;

public enum MinimumValueMode {
    STACK_TOTAL("Stack total"),
    EACH_ITEM("Each item");

    private final String label;

    MinimumValueMode(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
