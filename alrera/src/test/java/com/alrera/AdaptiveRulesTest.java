/*
 * Feeds fixed numbers to the static rule classes and to PerformanceBenchmark and checks each
 * result. No game objects are involved, so every assertion can be traced by hand. Many cases sit
 * just either side of a threshold, so changing a constant or a comparison shows up here.
 */
package com.alrera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrera.GameStatePolicy.State;

import org.junit.jupiter.api.Test;

/** The rules beside the tiers: targets, render distance, guards and the typed target. */
class AdaptiveRulesTest {
    @Test
    void adaptiveTargetMovesTenPercentAfterLongStreaksWithinThirtyAndTheCap() {
        // 100 is below 78 % of 160 (124.8), and six bad samples meet the streak, so the target
        // becomes 160 × 0.90 = 144. Five samples are not enough, and a cooldown of 1 keeps 160.
        assertEquals(144, AdaptiveTarget.adjust(160, 300, 100, 100, 0, 6, 0));
        assertEquals(160, AdaptiveTarget.adjust(160, 300, 100, 100, 0, 5, 0));
        assertEquals(160, AdaptiveTarget.adjust(160, 300, 100, 100, 0, 6, 1));
        // Raw 300 is above 172.8 (108 % of 160) after twelve good samples, so the target becomes
        // 176. With a cap of 170 it is clamped to 170.
        assertEquals(176, AdaptiveTarget.adjust(160, 300, 300, 300, 12, 0, 0));
        assertEquals(170, AdaptiveTarget.adjust(160, 170, 300, 300, 12, 0, 0));
        // 32 × 0.90 = 28.8, which rounds to 29 and is then raised to the floor of 30. On the next
        // line, no streak applies, but a cap of 60 still pulls 160 down to 60.
        assertEquals(30, AdaptiveTarget.adjust(32, 300, 10, 10, 0, 6, 0));
        assertEquals(60, AdaptiveTarget.adjust(160, 60, 160, 160, 0, 0, 0));

        // Eight cores with 8192 MB give 160, and a single core gives 120 whatever the memory. A
        // cap of 60 clamps even the 160 default.
        assertEquals(160, AdaptiveTarget.recommendedInitial(300, 8, 8192));
        assertEquals(120, AdaptiveTarget.recommendedInitial(300, 1, 8192));
        assertEquals(60, AdaptiveTarget.recommendedInitial(60, 8, 8192));
    }

    @Test
    void renderDistanceStepsByOneInsideTheCap() {
        // A cooldown returns 12 untouched, even though it is above the cap of 10. Without a
        // cooldown, 12 is first capped to 10.
        assertEquals(12, AdaptiveRenderDistance.adjust(12, 10, 100, 160, 0, 3, 1));
        assertEquals(10, AdaptiveRenderDistance.adjust(12, 10, 150, 160, 0, 0, 0));
        // 100 is below 144 (90 % of 160) after three bad samples, so 9 steps down to 8. At 2 the
        // floor holds it at 2.
        assertEquals(8, AdaptiveRenderDistance.adjust(9, 10, 100, 160, 0, 3, 0));
        assertEquals(2, AdaptiveRenderDistance.adjust(2, 10, 100, 160, 0, 3, 0));
        // 170 ≥ 160 after eight good samples lets 8 rise to 9. At the cap of 10 it stays 10.
        assertEquals(9, AdaptiveRenderDistance.adjust(8, 10, 170, 160, 8, 0, 0));
        assertEquals(10, AdaptiveRenderDistance.adjust(10, 10, 170, 160, 8, 0, 0));
    }

    @Test
    void entityLoadGuardNeedsACrowdAndLowFramesToActAndAClearingToRecover() {
        // 140 is below 147.2 (92 % of 160). Each following line breaks exactly one condition: 119
        // entities, 150 FPS, or a single bad sample.
        assertTrue(EntityLoadPolicy.shouldActivate(120, 140, 160, 2));
        assertFalse(EntityLoadPolicy.shouldActivate(119, 140, 160, 2));
        assertFalse(EntityLoadPolicy.shouldActivate(120, 150, 160, 2));
        assertFalse(EntityLoadPolicy.shouldActivate(120, 140, 160, 1));
        // 156 reaches 155.2 (97 % of 160). 81 entities or 150 FPS blocks recovery.
        assertTrue(EntityLoadPolicy.shouldRecover(80, 156, 160, 8));
        assertFalse(EntityLoadPolicy.shouldRecover(81, 156, 160, 8));
        assertFalse(EntityLoadPolicy.shouldRecover(80, 150, 160, 8));
    }

    @Test
    void gameStatesPickTheirGuards() {
        // The spectator flag wins over every other flag, and elytra flight wins over creative.
        assertEquals(State.SPECTATOR, GameStatePolicy.detect(true, true, true));
        assertEquals(State.ELYTRA, GameStatePolicy.detect(false, true, true));
        assertEquals(State.CREATIVE, GameStatePolicy.detect(false, true, false));
        assertEquals(State.SURVIVAL, GameStatePolicy.detect(false, false, false));

        assertTrue(GameStatePolicy.preservesHighFpsState(State.CREATIVE));
        assertFalse(GameStatePolicy.preservesHighFpsState(State.ELYTRA));
        assertFalse(GameStatePolicy.usesRealtimeDropGuard(State.SPECTATOR));
        assertTrue(GameStatePolicy.usesRealtimeDropGuard(State.SURVIVAL));
        assertEquals(5, GameStatePolicy.dropGuardProbeIntervalTicks(State.ELYTRA));
        assertEquals(20, GameStatePolicy.dropGuardProbeIntervalTicks(State.CREATIVE));
    }

    @Test
    void switchesAndStartupGates() {
        // Vsync alone forces the unlock, even when both limits are already 260.
        assertTrue(FpsUnlockGuard.needsApply(true, 260, 260));
        assertTrue(FpsUnlockGuard.needsApply(false, 120, 260));
        assertFalse(FpsUnlockGuard.needsApply(false, 260, 260));

        assertTrue(ShaderPerformancePolicy.shouldUseSafeMode(true, true, false, false));
        assertFalse(ShaderPerformancePolicy.shouldUseSafeMode(false, true, false, false));
        assertFalse(ShaderPerformancePolicy.shouldUseSafeMode(true, true, true, false));
        assertFalse(ShaderPerformancePolicy.shouldUseSafeMode(true, true, false, true));

        // Each gate needs at least its required count: 39 of 40 warm-up ticks, or 19 of 20 settle
        // ticks, is not ready.
        assertFalse(StartupStabilityPolicy.isReady(39, 40));
        assertTrue(StartupStabilityPolicy.isDecisionReady(40, 20, 40, 20));
        assertFalse(StartupStabilityPolicy.isDecisionReady(40, 19, 40, 20));
    }

    @Test
    void typedTargetIsClampedAndMistakesKeepTheCurrentOne() {
        // The text is trimmed before the digit check, so " 144 " passes. 5 is raised to 30 and
        // 5000 is lowered to 2000.
        assertEquals(144, FpsTargetInput.sanitize(" 144 ", 300));
        assertEquals(30, FpsTargetInput.sanitize("5", 300));
        assertEquals(2000, FpsTargetInput.sanitize("5000", 300));
        assertEquals(300, FpsTargetInput.sanitize("", 300));
        assertEquals(300, FpsTargetInput.sanitize(null, 300));
        assertEquals(300, FpsTargetInput.sanitize("abc", 300));
        // The minus sign fails the digits-only match, so -60 keeps 300 instead of being clamped to
        // 30.
        assertEquals(300, FpsTargetInput.sanitize("-60", 300));
        // This passes the digit match but overflows int, so parseInt throws and the current 300 is
        // kept.
        assertEquals(300, FpsTargetInput.sanitize("99999999999", 300));
    }

    @Test
    void benchmarkMeasuresAfterTheWarmupAndKeepsTheLastFinishedRun() {
        PerformanceBenchmark benchmark = new PerformanceBenchmark(2, 200);
        assertFalse(benchmark.result().hasData());

        benchmark.start();
        // With a warm-up of 2, the two 1s are dropped. The run stops by itself at the 202nd call,
        // once 200 values have been measured.
        benchmark.recordFps(1);
        benchmark.recordFps(1);
        benchmark.recordFps(10);
        benchmark.recordFps(20);
        for (int i = 0; i < 198; i++) {
            benchmark.recordFps(100);
        }
        assertFalse(benchmark.isActive());
        // Sorted, the measured values are 10, 20 and then 198 × 100. Their mean is 19830 / 200 =
        // 99.15, which rounds to 99. The 1 % low averages the lowest 200 / 100 = 2 values, giving
        // (10 + 20) / 2 = 15.
        assertEquals(new PerformanceBenchmark.Result(10, 99, 15, 100, 200), benchmark.result());

        // A sample while inactive is ignored. A restarted run that is cancelled never summarizes,
        // so the earlier result, with its average of 99, remains.
        benchmark.recordFps(1);
        benchmark.start();
        benchmark.recordFps(1);
        benchmark.cancel();
        assertEquals(99, benchmark.result().averageFps());
    }
}
