/*
 * Provides stateless rules that map a pressure level, the loaded mod count and the current and
 * baseline simulation distances to an action. They also give the distance that action should
 * produce and whether recovery is currently permitted. The controller calls decide first, gates
 * RECOVER with recoveryAllowed, then asks targetDistance for the new value.
 */
package com.alrera;

/**
 * Chooses simulation-distance changes from measured server pressure and mod load.
 */
public final class TpsStabilityPolicy {
    private static final int AGGRESSIVE_MOD_THRESHOLD = 160;
    private static final int MIN_SIMULATION_DISTANCE = 4;
    /**
     * 60 ticks, about three seconds at 20 TPS.
     */
    private static final int MIN_HEALTHY_TICKS_BEFORE_RECOVERY = 20 * 3;

    public enum Action {HOLD, REDUCE, REDUCE_AGGRESSIVE, REDUCE_EMERGENCY, RECOVER}

    public static Action decide(
            TpsStabilityMonitor.Level level,
            int loadedMods,
            int currentSimulationDistance,
            int baselineSimulationDistance) {
        // Negative distances are clamped to zero; the baseline never drops below the current distance.
        int current = Math.max(0, currentSimulationDistance);
        int baseline = Math.max(current, baselineSimulationDistance);

        if (level == TpsStabilityMonitor.Level.NORMAL) {
            return current < baseline ? Action.RECOVER : Action.HOLD;
        }
        // At or below a distance of 4 no reduction is possible, so every non-NORMAL level holds.
        if (current <= MIN_SIMULATION_DISTANCE) {
            return Action.HOLD;
        }
        if (level == TpsStabilityMonitor.Level.CRITICAL) {
            return Action.REDUCE_EMERGENCY;
        }
        if (level == TpsStabilityMonitor.Level.PRESSURE) {
            // With 160 or more mods loaded, PRESSURE cuts by 4 instead of 2.
            return Math.max(0, loadedMods) >= AGGRESSIVE_MOD_THRESHOLD ? Action.REDUCE_AGGRESSIVE : Action.REDUCE;
        }
        // Watch only reduces when a high number of mods is loaded.
        return Math.max(0, loadedMods) >= AGGRESSIVE_MOD_THRESHOLD ? Action.REDUCE : Action.HOLD;
    }

    public static int targetDistance(Action action, int currentSimulationDistance, int baselineSimulationDistance) {
        return targetDistance(action, currentSimulationDistance, baselineSimulationDistance, MIN_SIMULATION_DISTANCE);
    }

    public static int targetDistance(
            Action action,
            int currentSimulationDistance,
            int baselineSimulationDistance,
            int configuredMinimumDistance) {
        // Here current is floored at 4, whereas decide floors it at 0.
        int current = Math.max(MIN_SIMULATION_DISTANCE, currentSimulationDistance);
        int baseline = Math.max(current, baselineSimulationDistance);
        // The configured minimum is capped at the current distance, so a configured minimum above
        // the current value makes the target equal the current distance and no change is applied;
        // e.g. configured 10 with current 8 gives a minimum of 8.
        int minimumDistance = Math.max(MIN_SIMULATION_DISTANCE,
                Math.min(current, configuredMinimumDistance));
        int reductionStep = switch (action) {
            case REDUCE -> 2;
            case REDUCE_AGGRESSIVE -> 4;
            case REDUCE_EMERGENCY -> 6;
            case RECOVER, HOLD -> 0;
        };
        // Reductions never go more than 6 below the baseline. Example: baseline 12, current 12,
        // REDUCE_AGGRESSIVE gives minimum max(4, 6) = 6 and target max(6, 8) = 8; the next
        // aggressive cut from 8 gives max(6, 4) = 6.
        int minimum = Math.max(minimumDistance, baseline - 6);
        if (action == Action.RECOVER) {
            // Recovery climbs 2 at a time and stops at the baseline, e.g. 6 to 8 with baseline 12.
            return Math.min(baseline, current + 2);
        }
        return Math.max(minimum, current - reductionStep);
    }

    public static int minimumSimulationDistance() {
        return MIN_SIMULATION_DISTANCE;
    }

    public static boolean recoveryAllowed(
            TpsStabilityMonitor.Level level,
            int healthyTicks,
            int recoveryCooldownTicks) {
        return level == TpsStabilityMonitor.Level.NORMAL
                && healthyTicks >= MIN_HEALTHY_TICKS_BEFORE_RECOVERY
                && recoveryCooldownTicks <= 0;
    }

    private TpsStabilityPolicy() {
    }
}
