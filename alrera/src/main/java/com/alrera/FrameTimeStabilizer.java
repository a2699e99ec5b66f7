package com.alrera;

import java.util.Arrays;

/**
 * A rolling window of the last 100 FPS samples (5 seconds of ticks): its median is the stable rate,
 * its first percentile the 1 % low.
 */
public final class FrameTimeStabilizer {
    private static final int WINDOW_SIZE = 100;

    private final int[] samples = new int[WINDOW_SIZE];
    private int size;
    private int cursor;
    private int[] sorted;

    public void observeFps(int fps) {
        samples[cursor] = fps;
        // Until the window fills the cursor equals size, so the first size slots are exactly the
        // filled ones that sorted() copies.
        cursor = (cursor + 1) % WINDOW_SIZE;
        size = Math.min(WINDOW_SIZE, size + 1);
        sorted = null;
    }

    public int stableFps() {
        // The median, or 0 before any sample.
        return size == 0 ? 0 : sorted()[size / 2];
    }

    public int lowFpsPercentile() {
        // Index size / 100 is 0 until there are 100 samples. The low is therefore the minimum
        // until then and the second lowest after.
        return size == 0 ? 0 : sorted()[size / 100];
    }

    // Sorted once per new sample: the client tick asks for both values several times.
    private int[] sorted() {
        if (sorted == null) {
            sorted = Arrays.copyOf(samples, size);
            Arrays.sort(sorted);
        }
        return sorted;
    }

    public void reset() {
        size = 0;
        cursor = 0;
        sorted = null;
    }
}
