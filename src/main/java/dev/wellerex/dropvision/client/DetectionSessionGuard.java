/*
 * Accepts a detection event only while armed and when the armed, current and event levels are the
 * same object.
 */
package dev.wellerex.dropvision.client;

final class DetectionSessionGuard {
    private DetectionSessionGuard() {}

    static boolean acceptsLevel(
            boolean armed,
            Object armedLevel,
            Object currentLevel,
            Object eventLevel) {
        return armed && armedLevel != null && armedLevel == currentLevel && currentLevel == eventLevel;
    }
}
