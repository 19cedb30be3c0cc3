/*
 * Defines text weights by pairing the font's bold style with extra draws shifted a fraction
 * sideways. widthAdjustment() gives the extra horizontal width that shifting adds.
 */
package dev.wellerex.dropvision.config;

/**
 * bold uses the font's bold style. extraPasses is the number of extra offset draws, each shifted
 * by overdrawOffset(pass).
 */
public enum FontWeight {
    REGULAR("Regular", false, 0, 0.0f),
    SEMIBOLD("Semibold", false, 1, 0.50f),
    BOLD("Bold", true, 0, 0.0f),
    EXTRA_BOLD("Extra Bold", true, 1, 1.0f),
    HEAVY("Heavy", true, 2, 1.0f);

    private final String label;
    private final boolean bold;
    private final int extraPasses;
    private final float overdrawStep;

    FontWeight(String label, boolean bold, int extraPasses, float overdrawStep) {
        this.label = label;
        this.bold = bold;
        this.extraPasses = extraPasses;
        this.overdrawStep = overdrawStep;
    }

    public String label() {
        return label;
    }

    public boolean bold() {
        return bold;
    }

    public int extraPasses() {
        return extraPasses;
    }

    /**
     * Offset grows linearly with the pass number: SEMIBOLD gives 0.5 for pass 1, and HEAVY gives
     * 2.0 for pass 2.
     */
    public float overdrawOffset(int pass) {
        return pass * overdrawStep;
    }

    /**
     * extraPasses × overdrawStep rounded up: 1 for SEMIBOLD, EXTRA_BOLD and HEAVY's first pass
     * pair each give 1 or 2, and 0 for REGULAR and BOLD.
     */
    public int widthAdjustment() {
        return (int) Math.ceil(extraPasses * overdrawStep);
    }
}
