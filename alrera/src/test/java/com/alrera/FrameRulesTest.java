/*
 * Checks PerformanceRules, FrameBudgetPolicy, ModLoadPolicy, FrameTimeStabilizer and
 * FrameDropGuard with a target of 160 throughout. That fixes the thresholds at 60 % = 96, 78 % =
 * 124.8 and 90 % = 144. The stateful cases feed samples in order, so each of their assertions
 * depends on the calls before it.
 */
package com.alrera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrera.client.PerformanceRules;
import com.alrera.client.PerformanceTier;

import org.junit.jupiter.api.Test;

/** The frame-rate rules that choose the tier. */
class FrameRulesTest {
    @Test
    void tierRulesNeedStreaksAndHeadroom() {
        // 90 is below 96, so it drops to PERFORMANCE after only two bad samples. 120 needs three;
        // with two, NORMAL holds. 140 with three gives BALANCED.
        assertEquals(PerformanceTier.PERFORMANCE, PerformanceRules.decide(PerformanceTier.NORMAL, 90, 160, 2, 0));
        assertEquals(PerformanceTier.NORMAL, PerformanceRules.decide(PerformanceTier.NORMAL, 120, 160, 2, 0));
        assertEquals(PerformanceTier.PERFORMANCE, PerformanceRules.decide(PerformanceTier.NORMAL, 120, 160, 3, 0));
        assertEquals(PerformanceTier.BALANCED, PerformanceRules.decide(PerformanceTier.NORMAL, 140, 160, 3, 0));
        assertEquals(PerformanceTier.PERFORMANCE, PerformanceRules.decide(PerformanceTier.BALANCED, 120, 160, 3, 0));
        // Eight good samples above target lift BALANCED to NORMAL; seven do not. Recovery climbs
        // one tier at a time: PERFORMANCE at 160 reaches only BALANCED, and at 150 it stays put.
        assertEquals(PerformanceTier.NORMAL, PerformanceRules.decide(PerformanceTier.BALANCED, 180, 160, 0, 8));
        assertEquals(PerformanceTier.BALANCED, PerformanceRules.decide(PerformanceTier.BALANCED, 180, 160, 0, 7));
        assertEquals(PerformanceTier.BALANCED, PerformanceRules.decide(PerformanceTier.PERFORMANCE, 160, 160, 0, 8));
        assertEquals(PerformanceTier.PERFORMANCE, PerformanceRules.decide(PerformanceTier.PERFORMANCE, 150, 160, 0, 8));
    }

    @Test
    void frameBudgetOnlyMovesTowardsLighterTiers() {
        // 90 < 96 gives PERFORMANCE. 120 lies between 96 and 124.8, giving BALANCED. At a full
        // 160, a 1 % low of 90 alone gives BALANCED. 130 with a low of 100 clears both bars.
        assertEquals(FrameBudgetPolicy.Mode.PERFORMANCE, FrameBudgetPolicy.decide(90, 160, 90));
        assertEquals(FrameBudgetPolicy.Mode.BALANCED, FrameBudgetPolicy.decide(120, 160, 120));
        assertEquals(FrameBudgetPolicy.Mode.BALANCED, FrameBudgetPolicy.decide(160, 160, 90));
        assertEquals(FrameBudgetPolicy.Mode.NORMAL, FrameBudgetPolicy.decide(130, 160, 100));

        assertEquals(PerformanceTier.PERFORMANCE, PerformanceRules.applyFrameBudget(PerformanceTier.NORMAL, 90, 160, 90));
        // The budget asks for BALANCED here, but PERFORMANCE is kept, because the budget never
        // lightens a heavier tier.
        assertEquals(PerformanceTier.PERFORMANCE,
                PerformanceRules.applyFrameBudget(PerformanceTier.PERFORMANCE, 120, 160, 120));
        assertEquals(PerformanceTier.BALANCED, PerformanceRules.applyFrameBudget(PerformanceTier.NORMAL, 120, 160, 120));
        assertEquals(PerformanceTier.NORMAL, PerformanceRules.applyFrameBudget(PerformanceTier.NORMAL, 160, 160, 160));
    }

    @Test
    void modLoadGuardActsOnHeavierLoadsWithFramePressure() {
        assertEquals(ModLoadPolicy.Level.NORMAL, ModLoadPolicy.classify(79));
        assertEquals(ModLoadPolicy.Level.ELEVATED, ModLoadPolicy.classify(80));
        assertEquals(ModLoadPolicy.Level.HIGH, ModLoadPolicy.classify(160));
        assertEquals(ModLoadPolicy.Level.CRITICAL, ModLoadPolicy.classify(320));
        // 140 < 144 is frame pressure. So is a low of 90 < 96 even at full rate. 150 with a low of
        // 150 is not. 79 mods is NORMAL, so pressure alone does nothing.
        assertTrue(ModLoadPolicy.shouldActivate(160, 140, 160, 140));
        assertTrue(ModLoadPolicy.shouldActivate(160, 160, 160, 90));
        assertFalse(ModLoadPolicy.shouldActivate(160, 150, 160, 150));
        assertFalse(ModLoadPolicy.shouldActivate(79, 60, 160, 60));

        // Inactive, even CRITICAL changes nothing. When active, ELEVATED leads to BALANCED and
        // HIGH to PERFORMANCE, a heavier tier is kept, and the NORMAL level leaves the tier alone.
        assertEquals(PerformanceTier.NORMAL,
                PerformanceRules.applyModLoadGuard(PerformanceTier.NORMAL, ModLoadPolicy.Level.CRITICAL, false));
        assertEquals(PerformanceTier.BALANCED,
                PerformanceRules.applyModLoadGuard(PerformanceTier.NORMAL, ModLoadPolicy.Level.ELEVATED, true));
        assertEquals(PerformanceTier.BALANCED,
                PerformanceRules.applyModLoadGuard(PerformanceTier.BALANCED, ModLoadPolicy.Level.ELEVATED, true));
        assertEquals(PerformanceTier.PERFORMANCE,
                PerformanceRules.applyModLoadGuard(PerformanceTier.NORMAL, ModLoadPolicy.Level.HIGH, true));
        assertEquals(PerformanceTier.NORMAL,
                PerformanceRules.applyModLoadGuard(PerformanceTier.NORMAL, ModLoadPolicy.Level.NORMAL, true));
    }

    @Test
    void stabilizerGivesTheMedianAndTheLowPercentileOfTheLastHundredSamples() {
        FrameTimeStabilizer stabilizer = new FrameTimeStabilizer();
        // An empty window reports 0 for both values.
        assertEquals(0, stabilizer.stableFps());

        for (int i = 0; i < 98; i++) {
            stabilizer.observeFps(100);
        }
        // The window then holds 100 samples sorted as 10, 20, 100…. Index 50 gives the median of
        // 100. Index 100 / 100 = 1 gives 20, the second-lowest sample, not the lowest.
        stabilizer.observeFps(10);
        stabilizer.observeFps(20);
        assertEquals(100, stabilizer.stableFps());
        assertEquals(20, stabilizer.lowFpsPercentile());

        // One hundred more samples wrap the cursor and replace the whole window, so only 60
        // remains.
        for (int i = 0; i < 100; i++) {
            stabilizer.observeFps(60);
        }
        assertEquals(60, stabilizer.lowFpsPercentile());

        stabilizer.reset();
        assertEquals(0, stabilizer.lowFpsPercentile());
    }

    @Test
    void dropGuardActsOnSuddenOrSustainedDropsAndRecoversWithHeadroom() {
        FrameDropGuard sudden = new FrameDropGuard();
        // 90 is below 96 but not below half of 150 (75), so there is no immediate drop. 50 is
        // below both.
        assertFalse(sudden.observeImmediate(90, 150, 160));
        assertTrue(sudden.observeImmediate(50, 150, 160));

        FrameDropGuard sustained = new FrameDropGuard();
        // Two lows (90 < 96) are followed by 120, which lies between 96 and 144 and resets both
        // counters. Three further lows are then needed to activate.
        sustained.observe(90, 160);
        sustained.observe(90, 160);
        assertFalse(sustained.observe(120, 160));
        sustained.observe(90, 160);
        sustained.observe(90, 160);
        assertTrue(sustained.observe(90, 160));

        // 150 ≥ 144 counts as good. The guard stays active after two good probes and turns off on
        // the third.
        sustained.observe(150, 160);
        assertTrue(sustained.observe(150, 160));
        assertFalse(sustained.observe(150, 160));

        // reset clears the guard that observeImmediate switched on.
        sudden.reset();
        assertFalse(sudden.isActive());
    }
}
