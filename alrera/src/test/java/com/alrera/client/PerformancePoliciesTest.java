/*
 * Unit tests for the client policies that turn a performance tier, game state or guard condition
 * into option values: the tier option bundle, render distance and entity scale per game state,
 * culling distances, and elytra boost thresholds. Each assertion calls a static method with fixed
 * inputs, so no game runs.
 */
package com.alrera.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrera.GameStatePolicy.State;

import org.junit.jupiter.api.Test;

/** The option values each tier, state and guard asks for. */
class PerformancePoliciesTest {
    @Test
    void tiersCapTheOptionsAndNormalKeepsThePlayersValues() {
        // The expected record lists the arguments in the same order after a leading flag, here
        // false only for NORMAL; NORMAL returns the player's values untouched, while BALANCED
        // turns 16, 12, 1.0, 128, 5 into 10, 8, 0.75, 64, 2.
        assertEquals(new PerformanceOptimizationPolicy(false, 16, 12, 1.0, 10, 5, true),
                PerformanceOptimizationPolicy.forTier(PerformanceTier.NORMAL, 16, 12, 1.0, 10, 5, true));
        assertEquals(new PerformanceOptimizationPolicy(true, 10, 8, 0.75, 64, 2, true),
                PerformanceOptimizationPolicy.forTier(PerformanceTier.BALANCED, 16, 12, 1.0, 128, 5, true));
        assertEquals(new PerformanceOptimizationPolicy(true, 8, 6, 0.5, 32, 0, false),
                PerformanceOptimizationPolicy.forTier(PerformanceTier.PERFORMANCE, 16, 12, 1.0, 128, 5, true));
        // A trailing true makes PERFORMANCE stricter: view 6, simulation 5 and cloud range 16
        // instead of 8, 6 and 32; the PvP kit shares those last values but keeps view 8.
        assertEquals(new PerformanceOptimizationPolicy(true, 6, 5, 0.5, 16, 0, false),
                PerformanceOptimizationPolicy.forTier(PerformanceTier.PERFORMANCE, 16, 12, 1.0, 128, 5, true, true));
        assertEquals(new PerformanceOptimizationPolicy(true, 8, 5, 0.5, 16, 0, false),
                PerformanceOptimizationPolicy.pvpKit());

        // Block entities are kept within 96 in BALANCED and 64 in PERFORMANCE; chunk compilation
        // is deferred in BALANCED but not in NORMAL.
        assertEquals(2, PerformanceOptimizationPolicy.performanceCloudRange(128));
        assertEquals(64.0, PerformanceOptimizationPolicy.blockEntityDistance(PerformanceTier.PERFORMANCE));
        assertEquals(96.0, PerformanceOptimizationPolicy.blockEntityDistance(PerformanceTier.BALANCED));
        assertFalse(PerformanceOptimizationPolicy.deferChunkCompilation(PerformanceTier.NORMAL));
        assertTrue(PerformanceOptimizationPolicy.deferChunkCompilation(PerformanceTier.BALANCED));
    }

    @Test
    void gameStateKeepsTheViewOnlyInTheGentleBalancedTier() {
        // The last argument decides whether creative keeps its view in BALANCED: false keeps 16,
        // true lowers it to 8; survival in BALANCED gets 10, and PERFORMANCE with the flag gives
        // 6.
        assertEquals(16, PerformanceStatePolicy.renderDistance(State.SURVIVAL, PerformanceTier.NORMAL, 16, true));
        assertEquals(16, PerformanceStatePolicy.renderDistance(State.CREATIVE, PerformanceTier.BALANCED, 16, false));
        assertEquals(10, PerformanceStatePolicy.renderDistance(State.SURVIVAL, PerformanceTier.BALANCED, 16, false));
        assertEquals(8, PerformanceStatePolicy.renderDistance(State.CREATIVE, PerformanceTier.BALANCED, 16, true));
        assertEquals(6, PerformanceStatePolicy.renderDistance(State.SURVIVAL, PerformanceTier.PERFORMANCE, 16, true));
        // renderDistanceForProfile keeps 16 in PERFORMANCE unless its flag is true, then gives 6;
        // the legacy cap for PERFORMANCE is 8.
        assertEquals(16, PerformanceStatePolicy.renderDistanceForProfile(
                State.SURVIVAL, PerformanceTier.PERFORMANCE, 16, false));
        assertEquals(6, PerformanceStatePolicy.renderDistanceForProfile(
                State.SURVIVAL, PerformanceTier.PERFORMANCE, 16, true));
        assertEquals(8, PerformanceStatePolicy.legacyRenderDistanceCap(PerformanceTier.PERFORMANCE, 16, false));

        // Entity scale stays at the player's 1.0 in NORMAL and for a spectator in BALANCED, and
        // drops to 0.75 in survival BALANCED and 0.5 in PERFORMANCE.
        assertEquals(1.0, PerformanceStatePolicy.entityDistanceScale(State.SURVIVAL, PerformanceTier.NORMAL, 1.0, true));
        assertEquals(1.0, PerformanceStatePolicy.entityDistanceScale(State.SPECTATOR, PerformanceTier.BALANCED, 1.0, false));
        assertEquals(0.75, PerformanceStatePolicy.entityDistanceScale(State.SURVIVAL, PerformanceTier.BALANCED, 1.0, false));
        assertEquals(0.5, PerformanceStatePolicy.entityDistanceScale(State.SURVIVAL, PerformanceTier.PERFORMANCE, 1.0, false));

        // Creative in BALANCED keeps the player's range only while the flag is false.
        assertTrue(PerformanceStatePolicy.shouldKeepUserRenderRange(State.CREATIVE, PerformanceTier.BALANCED, false));
        assertFalse(PerformanceStatePolicy.shouldKeepUserRenderRange(State.CREATIVE, PerformanceTier.BALANCED, true));
    }

    @Test
    void cullingDistancesShrinkWithTheTierAndZeroMeansNoLimit() {
        // NORMAL has no entity limit, given as infinity; the flag shortens the BALANCED
        // block-entity limit from 96 to 72, three quarters of it.
        assertEquals(Double.POSITIVE_INFINITY, PerformanceCullingPolicy.entityDistanceSquared(PerformanceTier.NORMAL, true));
        assertEquals(96.0 * 96.0, PerformanceCullingPolicy.blockEntityDistanceSquared(PerformanceTier.BALANCED, false));
        assertEquals(48.0, PerformanceCullingPolicy.entityDistance(PerformanceTier.PERFORMANCE, true));
        assertEquals(72.0, PerformanceCullingPolicy.blockEntityDistance(PerformanceTier.BALANCED, true));

        // The three coordinates are compared by length with the limit: (65, 0, 0) is 65 > 64,
        // while (40, 40, 0) is about 56.6, inside. A squared limit of zero or infinity culls
        // nothing.
        assertTrue(PerformanceCullingPolicy.beyondDistance(65, 0, 0, 64));
        assertFalse(PerformanceCullingPolicy.beyondDistance(40, 40, 0, 64));
        assertFalse(PerformanceCullingPolicy.beyondSquaredDistance(1000, 0, 0, 0));
        assertFalse(PerformanceCullingPolicy.beyondSquaredDistance(1000, 0, 0, Double.POSITIVE_INFINITY));
    }

    @Test
    void elytraBoostNeedsFastFlightAndRecoversWithHysteresis() {
        // Activation needs flight and a high enough speed (1.2 passes, 1.1 does not) and fails
        // when the third value is 0; recovery comes below 1.0 or when flight ends, so speeds from
        // 1.0 to 1.1 neither start nor end it.
        assertTrue(ElytraBoostPolicy.shouldActivate(true, 1.2, 100, 100, 160));
        assertFalse(ElytraBoostPolicy.shouldActivate(true, 1.1, 100, 100, 160));
        assertFalse(ElytraBoostPolicy.shouldActivate(false, 2.0, 100, 100, 160));
        assertFalse(ElytraBoostPolicy.shouldActivate(true, 2.0, 0, 100, 160));

        assertFalse(ElytraBoostPolicy.shouldRecover(true, 1.0));
        assertTrue(ElytraBoostPolicy.shouldRecover(true, 0.9));
        assertTrue(ElytraBoostPolicy.shouldRecover(false, 2.0));

        // The safe distance subtracts the step, a negative step leaves 12 as it is, and the result
        // never drops below 2: 3 - 2 would be 1 but gives 2.
        assertEquals(10, ElytraBoostPolicy.safeRenderDistance(12, 2));
        assertEquals(12, ElytraBoostPolicy.safeRenderDistance(12, -2));
        assertEquals(2, ElytraBoostPolicy.safeRenderDistance(3, 2));
    }
}
