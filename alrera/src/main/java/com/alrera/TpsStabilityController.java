/*
 * Drives the server's simulation distance each tick from the monitor's pressure level and the
 * policy's decisions, using the distance seen on the first tick as the ceiling for recovery. tick
 * runs once per server tick: the first call only records that baseline, and later calls detect
 * changes made elsewhere and wait out cooldowns and any pending impact check. It then asks
 * TpsStabilityPolicy for an action and a target and applies it through the PlayerList. Forty ticks
 * after each reduction the controller compares work time and TPS, and if neither improved enough
 * it refuses further cuts at or below the current pressure level.
 */
package com.alrera;

import java.util.Locale;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.PlayerList;

/**
 * Applies conservative, rate-limited simulation-distance changes during server lag.
 *
 * <p>After a reduction the guard waits for the impact window before considering
 * another cut, and pauses further cuts at a pressure level where a reduction
 * showed no measurable effect.</p>
 */
public final class TpsStabilityController {
    /**
     * Ticks to wait after any applied change; this countdown is paused while a reduction's impact
     * is pending, so the next change after a reduction comes no sooner than 60 ticks later (40 for
     * evaluation, then 20 of cooldown).
     */
    private static final int ADJUSTMENT_COOLDOWN_TICKS = 20;
    private static final int IMPACT_EVALUATION_TICKS = 40;
    /**
     * Extra spacing between recoveries, counted down on every tick, including while the guard is
     * disabled.
     */
    private static final int RECOVERY_COOLDOWN_TICKS = 100;
    private static final int MINIMUM_BASELINE_DISTANCE = TpsStabilityConfig.DEFAULT_MINIMUM_SIMULATION_DISTANCE;
    private static final double MINIMUM_WORK_IMPROVEMENT_MS = 3.0;
    private static final double MINIMUM_TPS_IMPROVEMENT = 0.5;

    private final TpsStabilityMonitor monitor;
    private final TpsStabilityConfig config;
    private int baselineSimulationDistance = MINIMUM_BASELINE_DISTANCE;
    private int lastAppliedDistance = -1;
    private int adjustmentCooldownTicks;
    private int recoveryCooldownTicks;
    private int impactEvaluationTicks;
    /**
     * Ordinal of the TpsStabilityMonitor.Level at which the last reduction had no measurable
     * effect, or -1 when no such pause is active.
     */
    private int ineffectiveAtPressureLevel = -1;
    private double workBeforeReduction;
    private double tpsBeforeReduction;
    private boolean initialized;
    private boolean awaitingImpact;

    public TpsStabilityController(TpsStabilityMonitor monitor, TpsStabilityConfig config) {
        this.monitor = monitor;
        this.config = config;
    }

    public void tick(MinecraftServer server, int loadedMods) {
        if (recoveryCooldownTicks > 0) {
            recoveryCooldownTicks--;
        }
        PlayerList playerList = server.getPlayerList();
        // The reported distance is floored at 4, so a server running below 4 is treated as running
        // at 4 and never adopted as a lower baseline.
        int currentDistance = Math.max(MINIMUM_BASELINE_DISTANCE, playerList.getSimulationDistance());
        if (!initialized) {
            baselineSimulationDistance = currentDistance;
            lastAppliedDistance = currentDistance;
            initialized = true;
            return;
        }
        // Comparing against the last distance this controller set catches changes made by commands
        // or other code between ticks.
        if (lastAppliedDistance >= 0 && currentDistance != lastAppliedDistance) {
            // Something else changed the distance. Treat the new value as the
            // recovery ceiling instead of fighting the change.
            baselineSimulationDistance = currentDistance;
            lastAppliedDistance = currentDistance;
            ineffectiveAtPressureLevel = -1;
            awaitingImpact = false;
            adjustmentCooldownTicks = 0;
            recoveryCooldownTicks = 0;
        }
        if (!config.enabled()) {
            return;
        }
        if (awaitingImpact) {
            // Counts up to 40 ticks after a reduction; the evaluation runs on the 40th, and that
            // same tick then continues into the cooldown check.
            if (++impactEvaluationTicks < IMPACT_EVALUATION_TICKS) {
                return;
            }
            evaluateReductionImpact(currentDistance);
        }
        if (adjustmentCooldownTicks > 0) {
            adjustmentCooldownTicks--;
            return;
        }

        TpsStabilityPolicy.Action action = TpsStabilityPolicy.decide(
                monitor.level(), loadedMods, currentDistance, baselineSimulationDistance);
        // Recovery additionally needs NORMAL level, 60 consecutive healthy samples and an expired
        // recovery cooldown; otherwise the tick ends without a change.
        if (action == TpsStabilityPolicy.Action.RECOVER
                && !TpsStabilityPolicy.recoveryAllowed(
                monitor.level(), monitor.healthyStreak(), recoveryCooldownTicks)) {
            return;
        }
        if (action == TpsStabilityPolicy.Action.HOLD) {
            return;
        }
        if (action == TpsStabilityPolicy.Action.RECOVER && currentDistance >= baselineSimulationDistance) {
            ineffectiveAtPressureLevel = -1;
        }
        // Example: if a cut at PRESSURE had no effect, the stored value is 2, so WATCH and
        // PRESSURE cuts are skipped while a CRITICAL cut is still allowed.
        if (action != TpsStabilityPolicy.Action.RECOVER && ineffectiveAtPressureLevel >= 0
                && monitor.level().ordinal() <= ineffectiveAtPressureLevel) {
            // A reduction at this severity already showed no measurable effect. Further
            // reductions at the same severity would only shed gameplay without moving TPS,
            // so wait for the level to worsen or for a measured recovery.
            return;
        }
        int target = TpsStabilityPolicy.targetDistance(
                action, currentDistance, baselineSimulationDistance, config.minimumSimulationDistance());
        if (target == currentDistance) {
            return;
        }

        // Captured before the change so the impact check compares against pre-reduction figures.
        double workBefore = monitor.averageWorkMillis();
        double tpsBefore = monitor.currentTps();
        playerList.setSimulationDistance(target);
        lastAppliedDistance = target;
        adjustmentCooldownTicks = ADJUSTMENT_COOLDOWN_TICKS;
        if (action == TpsStabilityPolicy.Action.RECOVER) {
            recoveryCooldownTicks = RECOVERY_COOLDOWN_TICKS;
        }
        AlreRa.LOGGER.info(
                "TPS Guard {}: simulation distance {} -> {} | TPS={} | tick={}ms | avgTick={}ms | mods={}",
                action,
                currentDistance,
                target,
                format(monitor.currentTps()),
                format(monitor.recentTickMillis()),
                format(monitor.averageWorkMillis()),
                loadedMods);
        // Only reductions start an impact check; a recovery that reaches the baseline clears any
        // pause instead.
        if (action != TpsStabilityPolicy.Action.RECOVER) {
            workBeforeReduction = workBefore;
            tpsBeforeReduction = tpsBefore;
            impactEvaluationTicks = 0;
            awaitingImpact = true;
        } else if (target >= baselineSimulationDistance) {
            ineffectiveAtPressureLevel = -1;
        }
    }

    private void evaluateReductionImpact(int currentDistance) {
        awaitingImpact = false;
        impactEvaluationTicks = 0;
        boolean improved = isReductionEffective(
                workBeforeReduction,
                tpsBeforeReduction,
                monitor.averageWorkMillis(),
                monitor.currentTps());
        if (improved) {
            ineffectiveAtPressureLevel = -1;
            AlreRa.LOGGER.info(
                    "TPS Guard reduction helped: distance={} | TPS={} | tick={}ms | avgTick={}ms",
                    currentDistance,
                    format(monitor.currentTps()),
                    format(monitor.recentTickMillis()),
                    format(monitor.averageWorkMillis()));
            return;
        }
        // The level at evaluation time, not the level at the time of the cut, becomes the pause
        // threshold.
        ineffectiveAtPressureLevel = monitor.level().ordinal();
        AlreRa.LOGGER.warn(
                "TPS Guard reduction had no measurable effect after {} ticks; "
                        + "pausing further reductions at pressure level {}. TPS={} | tick={}ms | avgTick={}ms",
                IMPACT_EVALUATION_TICKS,
                monitor.level(),
                format(monitor.currentTps()),
                format(monitor.recentTickMillis()),
                format(monitor.averageWorkMillis()));
    }

    private static String format(double value) {
        // Locale.ROOT keeps a dot as the decimal separator in log output regardless of the default
        // locale.
        return String.format(Locale.ROOT, "%.2f", value);
    }

    static boolean isReductionEffective(
            double workBeforeMillis,
            double tpsBefore,
            double workAfterMillis,
            double tpsAfter) {
        // A reduction counts as effective if average work fell by at least 3 ms or TPS rose by at
        // least 0.5; e.g. work 60 to 58 ms with TPS 17.0 to 17.6 passes on TPS alone, since 17.6
        // >= 17.5.
        return workAfterMillis <= workBeforeMillis - MINIMUM_WORK_IMPROVEMENT_MS
                || tpsAfter >= tpsBefore + MINIMUM_TPS_IMPROVEMENT;
    }

    public TpsStabilityMonitor monitor() {
        return monitor;
    }

    public int baselineSimulationDistance() {
        return baselineSimulationDistance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns to the uninitialized state, so the next tick re-reads the current distance as the
     * baseline; the monitor is not touched here.
     */
    public void reset() {
        recoveryCooldownTicks = 0;
        adjustmentCooldownTicks = 0;
        impactEvaluationTicks = 0;
        baselineSimulationDistance = MINIMUM_BASELINE_DISTANCE;
        lastAppliedDistance = -1;
        initialized = false;
        awaitingImpact = false;
        ineffectiveAtPressureLevel = -1;
    }
}
