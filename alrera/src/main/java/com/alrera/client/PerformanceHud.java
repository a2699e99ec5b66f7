package com.alrera.client;

/**
 * HUD entry point; rendering is currently disabled.
 */
public final class PerformanceHud {
    private PerformanceHud() {
    }

    /**
     * Both arguments are ignored and nothing is drawn.
     */
    public static void renderCompat(final Object graphicsObject, final Object tickCounter) {
        // Intentionally a no-op.
    }
}
