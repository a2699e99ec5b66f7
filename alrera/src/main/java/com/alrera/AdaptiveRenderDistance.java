package com.alrera;

/**
 * Keeps the render distance within the cap and steps it by one: down after 3 samples below 90 % of the
 * target, up after 8 samples at or above the target; nothing while cooling down.
 */
public final class AdaptiveRenderDistance {
    private static final int MIN_RENDER_DISTANCE = 2;
    private static final int LOW_SAMPLES = 3;
    private static final int HEADROOM_SAMPLES = 8;

    public static int adjust(
            int current,
            int userMax,
            int fps,
            int targetFps,
            int goodSamples,
            int badSamples,
            int cooldownSamples) {
        // While cooling down the distance is returned as it stands, even above the cap. The cap
        // applies again once the cooldown ends.
        if (cooldownSamples > 0) {
            return current;
        }
        // A distance above the cap is lowered to the cap even when no step is due.
        int capped = Math.min(current, userMax);
        // Example: target 160 makes 144 the threshold, so 143 FPS counts as low. The step down
        // never goes below 2.
        if (badSamples >= LOW_SAMPLES && fps < targetFps * 0.90) {
            return Math.max(MIN_RENDER_DISTANCE, capped - 1);
        }
        if (goodSamples >= HEADROOM_SAMPLES && fps >= targetFps && capped < userMax) {
            return capped + 1;
        }
        return capped;
    }

    private AdaptiveRenderDistance() {
    }
}
