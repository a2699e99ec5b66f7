/*
 * Static rules for an elytra speed boost: activation needs fall-flying at or above 1.20 with
 * positive raw, stable and target FPS, and render distance is lowered but never below 2.
 */
package com.alrera.client;

public final class ElytraBoostPolicy {
	public static final double HIGH_SPEED = 1.20D;
	public static final int RENDER_DISTANCE_REDUCTION = 2;
	private static final int MIN_RENDER_DISTANCE = 2;

	private ElytraBoostPolicy() {}

	public static boolean shouldActivate(boolean fallFlying, double horizontalSpeed, int rawFps, int stableFps, int targetFps) {
		return fallFlying
				&& horizontalSpeed >= HIGH_SPEED
				&& rawFps > 0
				&& stableFps > 0
				&& targetFps > 0;
	}

	public static boolean shouldRecover(boolean fallFlying, double horizontalSpeed) {
		// Recovery happens below 0.96 (1.20 × 0.80), leaving a band between 0.96 and 1.20 in which
		// neither activation nor recovery fires.
		return !fallFlying || horizontalSpeed < HIGH_SPEED * 0.80D;
	}

	/**
	 * Negative reductions count as zero, and the result is floored at 2; for example, (8, 2) gives
	 * 6, (3, -1) gives 3 and (3, 5) gives 2.
	 */
	public static int safeRenderDistance(int originalRenderDistance, int configuredReduction) {
		int reduction = Math.max(0, configuredReduction);
		return Math.max(MIN_RENDER_DISTANCE, originalRenderDistance - reduction);
	}
}
