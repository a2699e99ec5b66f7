package com.alrera;

/**
 * The FPS unlock needs applying while vsync is on or the frame limit differs from the unlocked one.
 */
public final class FpsUnlockGuard {
    public static boolean needsApply(boolean vsync, int currentLimit, int desiredLimit) {
        // False only when vsync is already off and the limit already matches.
        return vsync || currentLimit != desiredLimit;
    }

    private FpsUnlockGuard() {
    }
}
