/*
 * Computes render distance and entity distance scale for a tier, taking the game state into
 * account. NORMAL returns the base value. A non-aggressive BALANCED tier also keeps the base value
 * when GameStatePolicy.preservesHighFpsState is true for the state. Otherwise the base value is
 * capped by a tier ceiling. legacyRenderDistanceCap applies the same render caps without checking
 * the state.
 */
package com.alrera.client;

import com.alrera.GameStatePolicy;

public final class PerformanceStatePolicy {
    private PerformanceStatePolicy() {
    }

    public static int renderDistance(
        GameStatePolicy.State state,
        PerformanceTier tier,
        int baseRenderDistance,
        boolean aggressiveOptimization
    ) {
        if (tier == PerformanceTier.NORMAL) {
            return baseRenderDistance;
        }

        if (!aggressiveOptimization
            && tier == PerformanceTier.BALANCED
            && GameStatePolicy.preservesHighFpsState(state)) {
            return baseRenderDistance;
        }

        // These are the same ceilings as PerformanceOptimizationPolicy.forTier. For example,
        // aggressive PERFORMANCE caps a base of 12 at 6.
        int ceiling = tier == PerformanceTier.PERFORMANCE
            ? (aggressiveOptimization ? 6 : 8)
            : (aggressiveOptimization ? 8 : 10);
        return Math.min(baseRenderDistance, ceiling);
    }

    // Only aggressive profiles cap the render distance; otherwise the base value is kept.
    public static int renderDistanceForProfile(
        GameStatePolicy.State state,
        PerformanceTier tier,
        int baseRenderDistance,
        boolean aggressiveOptimization
    ) {
        // With the flag set, the state check in renderDistance can never pass. The result is
        // therefore the tier ceiling or lower, or the base value for NORMAL.
        return aggressiveOptimization
            ? renderDistance(state, tier, baseRenderDistance, true)
            : baseRenderDistance;
    }

    public static double entityDistanceScale(
        GameStatePolicy.State state,
        PerformanceTier tier,
        double baseEntityDistanceScaling,
        boolean aggressiveOptimization
    ) {
        if (tier == PerformanceTier.NORMAL) {
            return baseEntityDistanceScaling;
        }

        if (!aggressiveOptimization
            && tier == PerformanceTier.BALANCED
            && GameStatePolicy.preservesHighFpsState(state)) {
            return baseEntityDistanceScaling;
        }

        if (tier == PerformanceTier.PERFORMANCE) {
            return Math.min(baseEntityDistanceScaling, aggressiveOptimization ? 0.50 : 0.50);
        }
        // Only BALANCED reaches this line. A base of 1.0 gives 0.75 without the flag and 0.50 with
        // it.
        return Math.min(baseEntityDistanceScaling, aggressiveOptimization ? 0.50 : 0.75);
    }

    // True when the non-aggressive balanced tier keeps the player's render range in a high-FPS state.
    public static boolean shouldKeepUserRenderRange(
        GameStatePolicy.State state,
        PerformanceTier tier,
        boolean aggressiveOptimization
    ) {
        return !aggressiveOptimization
            && tier == PerformanceTier.BALANCED
            && GameStatePolicy.preservesHighFpsState(state);
    }

    @Deprecated
    public static int legacyRenderDistanceCap(PerformanceTier tier, int baseRenderDistance, boolean aggressiveOptimization) {
        // Unlike renderDistance, this ignores the game state, so BALANCED is capped even in a
        // high-FPS state.
        if (tier == PerformanceTier.NORMAL) {
            return baseRenderDistance;
        }

        int ceiling = tier == PerformanceTier.PERFORMANCE
            ? (aggressiveOptimization ? 6 : 8)
            : (aggressiveOptimization ? 8 : 10);
        return Math.min(baseRenderDistance, ceiling);
    }
}
