/*
 * Two price placement choices, each with a display label; the config defaults to SAME_LINE.
 */
package dev.wellerex.dropvision.config;

public enum PricePlacement {
    SAME_LINE("Same line"),
    LINE_BELOW("Line below");

    private final String label;

    PricePlacement(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
