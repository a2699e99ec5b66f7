package com.alrera;

/**
 * How far the frame rate misses its target: below 60 % needs PERFORMANCE; below 78 %, or a 1 % low
 * below 60 %, needs BALANCED.
 */
public final class FrameBudgetPolicy {
    public enum Mode {NORMAL, BALANCED, PERFORMANCE}

    public static Mode decide(int stableFps, int targetFps, int lowFps) {
        // Example: target 160 gives PERFORMANCE below 96 stable FPS. It gives BALANCED below
        // 124.8, or with a 1 % low under 96.
        if (stableFps < targetFps * 0.60) {
            return Mode.PERFORMANCE;
        }
        if (stableFps < targetFps * 0.78 || lowFps < targetFps * 0.60) {
            return Mode.BALANCED;
        }
        return Mode.NORMAL;
    }

    private FrameBudgetPolicy() {
    }
}
