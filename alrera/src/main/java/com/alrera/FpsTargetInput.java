package com.alrera;

/**
 * The typed FPS target: digits are kept within 30-2000; empty or non-numeric text keeps the current target.
 */
public final class FpsTargetInput {
    private static final int MIN_TARGET = 30;
    private static final int MAX_TARGET = 2000;

    public static int sanitize(String text, int current) {
        // Only plain digits pass after trimming. A sign, an inner space or a decimal point keeps
        // the current target.
        if (text == null || !text.trim().matches("\\d+")) {
            return current;
        }
        try {
            return clamp(Integer.parseInt(text.trim()));
        } catch (NumberFormatException exception) {
            return current;
        }
    }

    public static int clamp(int value) {
        return Math.max(MIN_TARGET, Math.min(MAX_TARGET, value));
    }

    private FpsTargetInput() {
    }
}
