/*
 * Decides how the client's performance tier should change, based on frame-rate readings and mod
 * load. Each method takes the current tier plus measurements and returns either that tier or a new
 * one, holding no state of its own.
 */
package com.alrera.client;

import com.alrera.FrameBudgetPolicy;
import com.alrera.ModLoadPolicy;

public final class PerformanceRules {
    public static PerformanceTier recommendedBaseline() {
        // A fixed starting tier that ignores any measurement.
        return PerformanceTier.BALANCED;
    }

    // The frame budget can only move the tier towards lighter settings, never back to normal.
    public static PerformanceTier applyFrameBudget(PerformanceTier current, int stableFps, int targetFps, int lowFps) {
        FrameBudgetPolicy.Mode mode = FrameBudgetPolicy.decide(stableFps, targetFps, lowFps);
        return switch (mode) {
            case PERFORMANCE -> PerformanceTier.PERFORMANCE;
            // A BALANCED decision keeps PERFORMANCE rather than stepping up to BALANCED.
            case BALANCED -> current == PerformanceTier.PERFORMANCE ? PerformanceTier.PERFORMANCE : PerformanceTier.BALANCED;
            case NORMAL -> current;
        };
    }

    // Under frame pressure, a heavier mod load pushes the client towards lighter tiers.
    public static PerformanceTier applyModLoadGuard(PerformanceTier current, ModLoadPolicy.Level level, boolean underLoad) {
        if (!underLoad) {
            return current;
        }

        // Only CRITICAL or HIGH force PERFORMANCE. ELEVATED lifts only NORMAL to BALANCED, and any
        // other level keeps the current tier.
        if (level != ModLoadPolicy.Level.CRITICAL && level != ModLoadPolicy.Level.HIGH) {
            if (level == ModLoadPolicy.Level.ELEVATED && current == PerformanceTier.NORMAL) {
                return PerformanceTier.BALANCED;
            }
            return current;
        }
        return PerformanceTier.PERFORMANCE;
    }

    public static PerformanceTier decide(
        PerformanceTier current,
        double averageFps,
        double targetFps,
        int lowFpsEvents,
        int highFpsEvents
    ) {
        // This is a severe drop. With a target of 60, two low events and an average under 36 move
        // NORMAL straight to PERFORMANCE.
        if (current == PerformanceTier.NORMAL && lowFpsEvents >= 2 && averageFps < targetFps * 0.60) {
            return PerformanceTier.PERFORMANCE;
        }

        // With three or more low events and a target of 60, an average under 46.8 gives
        // PERFORMANCE, under 54 gives BALANCED, and 54 or more keeps NORMAL.
        if (current == PerformanceTier.NORMAL && lowFpsEvents >= 3) {
            if (averageFps < targetFps * 0.78) {
                return PerformanceTier.PERFORMANCE;
            }
            if (averageFps < targetFps * 0.90) {
                return PerformanceTier.BALANCED;
            }
        }

        if (current == PerformanceTier.BALANCED) {
            // With a target of 60, BALANCED drops only when the average is under 46.8 and there
            // are at least three low events.
            if (averageFps < targetFps * 0.78 && lowFpsEvents >= 3) {
                return PerformanceTier.PERFORMANCE;
            }
            // Require both average headroom and repeated high-frame-rate samples before leaving balanced.
            if (averageFps > targetFps * 1.08 && highFpsEvents >= 8) {
                return PerformanceTier.NORMAL;
            }
        }

        // With a target of 60, leaving PERFORMANCE needs an average above 57.6 and eight high
        // events. It steps only to BALANCED, never directly to NORMAL.
        if (current == PerformanceTier.PERFORMANCE && averageFps > targetFps * 0.96 && highFpsEvents >= 8) {
            return PerformanceTier.BALANCED;
        }

        // Any combination no rule matches keeps the current tier.
        return current;
    }

    private PerformanceRules() {
    }
}
