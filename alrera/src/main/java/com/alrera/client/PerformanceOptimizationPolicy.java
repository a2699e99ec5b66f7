/*
 * Builds the client settings used for each performance tier. forTier keeps every base value for
 * NORMAL. For other tiers it clamps each base value down to a per-tier limit, and the aggressive
 * flag tightens most of those limits. The static helpers return fixed per-tier values for
 * block-entity distance, chunk-compile deferral, cloud range and the framerate cap, and pvpKit
 * returns one fixed preset. forTier sets the optimized flag false only for NORMAL.
 */
package com.alrera.client;

public record PerformanceOptimizationPolicy(
    boolean optimized,
    int renderDistance,
    int simulationDistance,
    double entityDistanceScaling,
    int weatherRadius,
    int biomeBlendRadius,
    boolean ambientOcclusion
) {
    // The performance tier uses a shorter block-entity render distance than the other tiers.
    public static double blockEntityDistance(PerformanceTier tier) {
        return tier == PerformanceTier.PERFORMANCE ? 64.0 : 96.0;
    }

    // Only defer compiles for optimized tiers.
    public static boolean deferChunkCompilation(PerformanceTier tier) {
        return tier != PerformanceTier.NORMAL;
    }

    // Always resolves to a cloud range of 2.
    public static int performanceCloudRange(int baseCloudRange) {
        return Math.max(2, Math.min(baseCloudRange, 2));
    }

    public static int unlockedFramerateLimit() {
        // A fixed cap that depends on no tier or base setting.
        return 260;
    }

    public static PerformanceOptimizationPolicy pvpKit() {
        // These values are fixed and not clamped against any base setting. Apart from a render
        // distance of 8 instead of 6, they equal the aggressive PERFORMANCE limits in forTier.
        return new PerformanceOptimizationPolicy(true, 8, 5, 0.50, 16, 0, false);
    }

    public static PerformanceOptimizationPolicy forTier(
        PerformanceTier tier,
        int baseRenderDistance,
        int baseSimulationDistance,
        double baseEntityDistanceScaling,
        int baseWeatherRadius,
        int baseBiomeBlendRadius,
        boolean baseAmbientOcclusion
    ) {
        // Delegates with aggressiveOptimization set to false.
        return forTier(
            tier,
            baseRenderDistance,
            baseSimulationDistance,
            baseEntityDistanceScaling,
            baseWeatherRadius,
            baseBiomeBlendRadius,
            baseAmbientOcclusion,
            false
        );
    }

    public static PerformanceOptimizationPolicy forTier(
        PerformanceTier tier,
        int baseRenderDistance,
        int baseSimulationDistance,
        double baseEntityDistanceScaling,
        int baseWeatherRadius,
        int baseBiomeBlendRadius,
        boolean baseAmbientOcclusion,
        boolean aggressiveOptimization
    ) {
        // NORMAL passes every base value through unchanged and marks the policy as not optimized.
        if (tier == PerformanceTier.NORMAL) {
            return new PerformanceOptimizationPolicy(
                false,
                baseRenderDistance,
                baseSimulationDistance,
                baseEntityDistanceScaling,
                baseWeatherRadius,
                baseBiomeBlendRadius,
                baseAmbientOcclusion
            );
        }

        boolean performance = tier == PerformanceTier.PERFORMANCE;
        // Limits depend on tier and flag. For example, render distance is 8 for PERFORMANCE (6
        // when aggressive) and 10 for BALANCED (8 when aggressive).
        int renderDistanceLimit = performance ? (aggressiveOptimization ? 6 : 8) : (aggressiveOptimization ? 8 : 10);
        int simulationDistanceLimit = performance ? (aggressiveOptimization ? 5 : 6) : (aggressiveOptimization ? 6 : 8);
        double entityDistanceLimit = performance ? (aggressiveOptimization ? 0.50 : 0.50) : (aggressiveOptimization ? 0.50 : 0.75);
        int weatherLimit = performance ? (aggressiveOptimization ? 16 : 32) : (aggressiveOptimization ? 32 : 64);
        // Biome blend is 0 whenever the flag is set or the tier is PERFORMANCE, and 2 otherwise.
        // Ambient occlusion is forced off in the same cases and otherwise keeps the base value.
        int biomeBlendLimit = aggressiveOptimization ? 0 : performance ? 0 : 2;
        boolean ambientOcclusion = aggressiveOptimization ? false : performance ? false : baseAmbientOcclusion;

        // Each limit is only a ceiling, because Math.min never raises a base value. Base render 12
        // on non-aggressive BALANCED gives 10, while base 4 stays 4.
        return new PerformanceOptimizationPolicy(
            true,
            Math.min(baseRenderDistance, renderDistanceLimit),
            Math.min(baseSimulationDistance, simulationDistanceLimit),
            Math.min(baseEntityDistanceScaling, entityDistanceLimit),
            Math.min(baseWeatherRadius, weatherLimit),
            Math.min(baseBiomeBlendRadius, biomeBlendLimit),
            ambientOcclusion
        );
    }
}
