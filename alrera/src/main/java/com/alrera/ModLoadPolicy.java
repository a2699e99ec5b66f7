package com.alrera;

/**
 * Mod count to load level: ELEVATED from 80, HIGH from 160 (the load TpsStabilityPolicy treats as heavy),
 * CRITICAL from 320. The guard acts only on a heavier load with frame pressure (stable FPS below 90 % of
 * the target or the 1 % low below 60 %).
 */
public final class ModLoadPolicy {
    private static final int ELEVATED_MODS = 80;
    private static final int HIGH_MODS = 160;
    private static final int CRITICAL_MODS = 320;

    public enum Level {NORMAL, ELEVATED, HIGH, CRITICAL}

    public static Level classify(int mods) {
        if (mods >= CRITICAL_MODS) {
            return Level.CRITICAL;
        }
        if (mods >= HIGH_MODS) {
            return Level.HIGH;
        }
        return mods >= ELEVATED_MODS ? Level.ELEVATED : Level.NORMAL;
    }

    public static boolean shouldActivate(int mods, int stableFps, int targetFps, int lowFps) {
        // Example: target 160 means stable FPS under 144, or a 1 % low under 96.
        boolean framePressure = stableFps < targetFps * 0.90 || lowFps < targetFps * 0.60;
        // The mod count alone never activates the guard. It needs 80 or more mods and frame
        // pressure together.
        return classify(mods) != Level.NORMAL && framePressure;
    }

    private ModLoadPolicy() {
    }
}
