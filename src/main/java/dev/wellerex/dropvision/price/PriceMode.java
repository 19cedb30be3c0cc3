/*
 * Strategies SmartPriceEstimator uses to pick one price from its inputs.
 */
package dev.wellerex.dropvision.price;

public enum PriceMode {
    FIRST_AVAILABLE,
    LOWEST_BIN,
    AVERAGE,
    MEDIAN,
    SMART_ESTIMATE
}
