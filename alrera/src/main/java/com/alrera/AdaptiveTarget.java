package com.alrera;

/**
 * The adaptive FPS target, within 30 and the cap: 10 % down after 6 samples below 78 % of it, 10 % up
 * after 12 samples above 108 % of it, so that the tier rules (3 and 8 samples) act first.
 */
public final class AdaptiveTarget {
    private static final int MIN_TARGET = 30;
    private static final int DEFAULT_TARGET = 160;
    private static final int LIGHT_MACHINE_TARGET = 120;
    private static final int LOW_SAMPLES = 6;
    private static final int HIGH_SAMPLES = 12;

    public static int adjust(
            int adaptiveTarget,
            int cap,
            int stableFps,
            int rawFps,
            int goodSamples,
            int badSamples,
            int cooldownSamples) {
        // The cap is still enforced while cooling down, so lowering the cap takes effect at once.
        if (cooldownSamples > 0) {
            return clamp(adaptiveTarget, cap);
        }
        // Example: target 160 drops to 144 when the stable rate is under 124.8. It rises to 176,
        // then capped, when the raw rate exceeds 172.8.
        if (badSamples >= LOW_SAMPLES && stableFps < adaptiveTarget * 0.78) {
            return clamp((int) Math.round(adaptiveTarget * 0.90), cap);
        }
        if (goodSamples >= HIGH_SAMPLES && rawFps > adaptiveTarget * 1.08) {
            return clamp((int) Math.round(adaptiveTarget * 1.10), cap);
        }
        return clamp(adaptiveTarget, cap);
    }

    // 160, or 120 on a single core or under 2 GB of heap; never above the cap.
    public static int recommendedInitial(int cap, int processors, int memoryMb) {
        int target = processors >= 2 && memoryMb >= 2048 ? DEFAULT_TARGET : LIGHT_MACHINE_TARGET;
        return clamp(target, cap);
    }

    /**
     * The floor of 30 wins over a lower cap.
     */
    private static int clamp(int target, int cap) {
        return Math.max(MIN_TARGET, Math.min(cap, target));
    }

    private AdaptiveTarget() {
    }
}
