package com.alrera;

/**
 * Guards against frame drops below 60 % of the target: at once when the raw rate falls under half the
 * stable rate, or after 3 probes of a low 1 % rate; it recovers after 3 probes at 90 % of the target.
 */
public final class FrameDropGuard {
    private static final int ENTER_PROBES = 3;
    private static final int RECOVERY_PROBES = 3;

    private boolean active;
    private int lowProbes;
    private int goodProbes;

    public boolean observeImmediate(int rawFps, int stableFps, int targetFps) {
        // Example: target 160 and stable 150 trip this below 75 raw FPS. It can only switch the
        // guard on, and each hit clears the recovery count.
        if (rawFps < targetFps * 0.60 && rawFps < stableFps * 0.50) {
            active = true;
            goodProbes = 0;
        }
        return active;
    }

    public boolean observe(int lowFps, int targetFps) {
        if (lowFps < targetFps * 0.60) {
            lowProbes++;
            goodProbes = 0;
        } else if (lowFps >= targetFps * 0.90) {
            goodProbes++;
            lowProbes = 0;
        } else {
            // A probe between 60 % and 90 % of the target clears both counts, so entering and
            // recovering each need probes in a row.
            lowProbes = 0;
            goodProbes = 0;
        }
        if (!active && lowProbes >= ENTER_PROBES) {
            active = true;
        } else if (active && goodProbes >= RECOVERY_PROBES) {
            active = false;
        }
        return active;
    }

    public boolean isActive() {
        return active;
    }

    public void reset() {
        active = false;
        lowProbes = 0;
        goodProbes = 0;
    }
}
