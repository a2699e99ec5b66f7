package com.alrera;

/**
 * The entity load guard, as the elytra guard: on after 2 samples with 120 or more entities below 92 % of
 * the target, off after 8 samples with 80 or fewer at 97 % or more.
 */
public final class EntityLoadPolicy {
    private static final int CROWD_ENTITIES = 120;
    private static final int CLEAR_ENTITIES = 80;
    private static final int ENTER_SAMPLES = 2;
    private static final int RECOVERY_SAMPLES = 8;

    public static boolean shouldActivate(int entities, int stableFps, int targetFps, int badSamples) {
        // Example: target 160 needs stable FPS under 147.2 to enter and at least 155.2 to recover.
        // Between 80 and 120 entities neither holds.
        return entities >= CROWD_ENTITIES && stableFps < targetFps * 0.92 && badSamples >= ENTER_SAMPLES;
    }

    public static boolean shouldRecover(int entities, int stableFps, int targetFps, int goodSamples) {
        return entities <= CLEAR_ENTITIES && stableFps >= targetFps * 0.97 && goodSamples >= RECOVERY_SAMPLES;
    }

    private EntityLoadPolicy() {
    }
}
