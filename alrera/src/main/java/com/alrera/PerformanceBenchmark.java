package com.alrera;

import java.util.Arrays;

/**
 * One FPS sample a client tick: the warm-up samples are dropped, the measured ones give the result,
 * and the run ends by itself at the limit. The result of the last finished run is kept.
 */
public final class PerformanceBenchmark {
    /**
     * Before any run finishes every field is 0, and hasData tells that apart from a measured run.
     */
    public record Result(int minimumFps, int averageFps, int onePercentLowFps, int maximumFps, int samples) {
        public boolean hasData() {
            return samples > 0;
        }
    }

    private final int warmupSamples;
    private final int[] measured;
    private int sampleCount;
    private boolean active;
    /**
     * Kept across start and cancel, so a running or cancelled benchmark still reports the last
     * finished run.
     */
    private Result result = new Result(0, 0, 0, 0, 0);

    public PerformanceBenchmark(int warmupSamples, int measuredSamples) {
        this.warmupSamples = warmupSamples;
        this.measured = new int[measuredSamples];
    }

    public void start() {
        sampleCount = 0;
        // Restarting during a run drops its samples. Every measured slot is overwritten before the
        // next summary.
        active = true;
    }

    public void cancel() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    public void recordFps(int fps) {
        if (!active) {
            return;
        }
        // Warm-up samples only advance the count. Measured ones fill the slots from 0 in order.
        if (sampleCount >= warmupSamples) {
            measured[sampleCount - warmupSamples] = fps;
        }
        sampleCount++;
        // The run ends on the sample that fills the last slot: with 100 and 400, that is the 500th
        // call.
        if (sampleCount == sampleLimit()) {
            active = false;
            result = summarize(measured);
        }
    }

    // The 1 % low is the mean of the lowest 1 % of the samples (at least one).
    private static Result summarize(int[] samples) {
        int[] sorted = samples.clone();
        Arrays.sort(sorted);
        long total = 0;
        for (int fps : sorted) {
            total += fps;
        }
        // Example: 400 samples average the lowest 4. Below 200 samples only the minimum remains.
        int lowCount = Math.max(1, sorted.length / 100);
        long lowTotal = 0;
        for (int i = 0; i < lowCount; i++) {
            lowTotal += sorted[i];
        }
        return new Result(
                sorted[0],
                (int) Math.round((double) total / sorted.length),
                (int) Math.round((double) lowTotal / lowCount),
                sorted[sorted.length - 1],
                sorted.length);
    }

    public Result result() {
        return result;
    }

    public int sampleCount() {
        return sampleCount;
    }

    public int sampleLimit() {
        return warmupSamples + measured.length;
    }
}
