/*
 * Measures server ticks as pairs of start-to-start interval and in-tick work time, keeps the last
 * 20 pairs in a ring buffer, and turns their averages into a TPS figure and a four-step pressure
 * level with hysteresis. Callers either bracket each tick with beginTick and endTick, which time
 * it with System.nanoTime, or pass measurements straight to observeTick. Each accepted sample
 * recomputes the averages and then advances per-condition streak counters that drive level
 * changes. reset clears everything back to a fresh NORMAL state.
 */
package com.alrera;

import java.util.Arrays;

/**
 * Tracks a rolling 20-tick window of server tick timing and derives a pressure
 * level from the average TPS and average tick work.
 */
public final class TpsStabilityMonitor {
    private static final int WINDOW_SIZE = 20;
    private static final double MAX_TPS = 20.0;
    private static final double WATCH_TPS = 19.5;
    private static final double PRESSURE_TPS = 19.0;
    private static final double CRITICAL_TPS = 15.0;
    private static final double WATCH_WORK_MS = 42.0;
    private static final double PRESSURE_WORK_MS = 50.0;
    private static final double CRITICAL_WORK_MS = 75.0;
    private static final double HEALTHY_TPS = 19.8;
    private static final double HEALTHY_WORK_MS = 40.0;
    /**
     * Gaps of at least one second with at most 100 ms of work are treated as idle time rather than
     * lag.
     */
    private static final long IDLE_GAP_THRESHOLD_NANOS = 1_000_000_000L;
    private static final long SHORT_TICK_WORK_THRESHOLD_NANOS = 100_000_000L;
    private static final long DEFAULT_TICK_INTERVAL_NANOS = 50_000_000L;

    public enum Level {NORMAL, WATCH, PRESSURE, CRITICAL}

    private final long[] intervals = new long[WINDOW_SIZE];
    private final long[] workTimes = new long[WINDOW_SIZE];
    private int size;
    private int cursor;
    private int watchStreak;
    private int pressureStreak;
    private int criticalStreak;
    private int healthyStreak;
    private Level level = Level.NORMAL;
    /**
     * -1 marks both "no tick in progress" and "no previous tick"; an endTick without a matching
     * beginTick is ignored.
     */
    private long tickStartNanos = -1L;
    private long previousTickStartNanos = -1L;
    private double currentTps = MAX_TPS;
    private double recentTickMillis;
    private double averageIntervalMillis;
    private double averageWorkMillis;

    public void beginTick() {
        tickStartNanos = System.nanoTime();
    }

    public void endTick() {
        if (tickStartNanos < 0L) {
            return;
        }
        long now = System.nanoTime();
        // Work is floored at 1 ns.
        long workNanos = Math.max(1L, now - tickStartNanos);
        // The first completed tick yields no sample because there is no earlier start to measure
        // an interval from; it only seeds previousTickStartNanos.
        if (previousTickStartNanos >= 0L) {
            observeTick(tickStartNanos - previousTickStartNanos, workNanos);
        }
        previousTickStartNanos = tickStartNanos;
        tickStartNanos = -1L;
    }

    public void observeTick(long intervalNanos, long workNanos) {
        if (intervalNanos <= 0L || workNanos < 0L) {
            return;
        }
        long effectiveIntervalNanos = intervalNanos;
        if (intervalNanos >= IDLE_GAP_THRESHOLD_NANOS && workNanos <= SHORT_TICK_WORK_THRESHOLD_NANOS) {
            // A large gap with little work is treated as an idle or paused server rather
            // than lag, so the expected interval is recorded instead of the gap.
            effectiveIntervalNanos = expectedIntervalNanos();
        }
        // Once the window is full, cursor points at the oldest slot, so each write overwrites the
        // sample from 20 ticks earlier.
        intervals[cursor] = effectiveIntervalNanos;
        workTimes[cursor] = workNanos;
        recentTickMillis = workNanos / 1_000_000.0;
        cursor = (cursor + 1) % WINDOW_SIZE;
        if (size < WINDOW_SIZE) {
            size++;
        }
        refreshAverages();
        updatePressure();
    }

    private long expectedIntervalNanos() {
        // With no samples yet, a 50 ms interval (20 TPS) is assumed.
        if (size == 0 || averageIntervalMillis <= 0.0) {
            return DEFAULT_TICK_INTERVAL_NANOS;
        }
        return Math.max(1L, Math.round(averageIntervalMillis * 1_000_000.0));
    }

    private void refreshAverages() {
        long intervalTotal = 0L;
        long workTotal = 0L;
        // Slots 0 to size-1 are the filled ones: before the window fills cursor equals size, and
        // afterwards all 20 are in use.
        for (int i = 0; i < size; i++) {
            intervalTotal += intervals[i];
            workTotal += workTimes[i];
        }
        averageIntervalMillis = (double) intervalTotal / size / 1_000_000.0;
        averageWorkMillis = (double) workTotal / size / 1_000_000.0;
        if (averageIntervalMillis > 0.0) {
            // Example: an average interval of 60 ms gives 1000 / 60 = 16.67 TPS; averages shorter
            // than 50 ms would exceed 20 and are capped.
            currentTps = Math.min(MAX_TPS, 1000.0 / averageIntervalMillis);
        }
    }

    private void updatePressure() {
        // The thresholds nest, so a critical sample also counts as pressure and watch, while
        // healthy requires both TPS of at least 19.8 and work below 40 ms.
        boolean critical = currentTps < CRITICAL_TPS || averageWorkMillis >= CRITICAL_WORK_MS;
        boolean pressure = currentTps < PRESSURE_TPS || averageWorkMillis >= PRESSURE_WORK_MS;
        boolean watch = currentTps < WATCH_TPS || averageWorkMillis >= WATCH_WORK_MS;
        boolean healthy = currentTps >= HEALTHY_TPS && averageWorkMillis < HEALTHY_WORK_MS;
        criticalStreak = critical ? criticalStreak + 1 : 0;
        pressureStreak = pressure ? pressureStreak + 1 : 0;
        watchStreak = watch ? watchStreak + 1 : 0;
        healthyStreak = healthy ? healthyStreak + 1 : 0;

        // Escalation needs 2 critical, 3 pressure or 5 watch samples in a row and can skip levels;
        // de-escalation needs 20 healthy samples and moves one level at a time. Because
        // healthyStreak is not reset on a transition, a sustained healthy run takes CRITICAL to
        // PRESSURE on the 20th sample, WATCH on the 21st and NORMAL on the 22nd.
        switch (level) {
            case NORMAL -> {
                if (criticalStreak >= 2) {
                    level = Level.CRITICAL;
                } else if (pressureStreak >= 3) {
                    level = Level.PRESSURE;
                } else if (watchStreak >= 5) {
                    level = Level.WATCH;
                }
            }
            case WATCH -> {
                if (criticalStreak >= 2) {
                    level = Level.CRITICAL;
                } else if (pressureStreak >= 3) {
                    level = Level.PRESSURE;
                } else if (healthyStreak >= 20) {
                    level = Level.NORMAL;
                }
            }
            case PRESSURE -> {
                if (criticalStreak >= 2) {
                    level = Level.CRITICAL;
                } else if (healthyStreak >= 20) {
                    level = Level.WATCH;
                }
            }
            case CRITICAL -> {
                if (healthyStreak >= 20) {
                    level = Level.PRESSURE;
                }
            }
            default -> {
            }
        }
    }

    public Level level() {
        return level;
    }

    public double currentTps() {
        return currentTps;
    }

    public double averageIntervalMillis() {
        return averageIntervalMillis;
    }

    public double recentTickMillis() {
        return recentTickMillis;
    }

    public double averageWorkMillis() {
        return averageWorkMillis;
    }

    public int sampleCount() {
        return size;
    }

    public int healthyStreak() {
        return healthyStreak;
    }

    public void reset() {
        Arrays.fill(intervals, 0L);
        Arrays.fill(workTimes, 0L);
        size = 0;
        cursor = 0;
        watchStreak = 0;
        pressureStreak = 0;
        criticalStreak = 0;
        healthyStreak = 0;
        level = Level.NORMAL;
        tickStartNanos = -1L;
        previousTickStartNanos = -1L;
        currentTps = MAX_TPS;
        recentTickMillis = 0.0;
        averageIntervalMillis = 0.0;
        averageWorkMillis = 0.0;
    }
}
