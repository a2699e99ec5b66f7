package com.alrera;

/**
 * Decisions wait for the warm-up after joining a world, and the settle time after it.
 */
public final class StartupStabilityPolicy {
    public static boolean isReady(int warmupTicks, int warmupRequired) {
        return warmupTicks >= warmupRequired;
    }

    /**
     * Both counts must reach their thresholds. The client counts settle ticks only after the
     * warm-up ends.
     */
    public static boolean isDecisionReady(int warmupTicks, int settleTicks, int warmupRequired, int settleRequired) {
        return isReady(warmupTicks, warmupRequired) && settleTicks >= settleRequired;
    }

    private StartupStabilityPolicy() {
    }
}
