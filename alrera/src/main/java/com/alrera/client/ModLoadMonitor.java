/*
 * Counts ticks and, every 40 ticks, re-reads the loaded mod count and classifies it into a load
 * level that later activation checks use.
 */
package com.alrera.client;

import com.alrera.ModLoadPolicy;
import com.alrera.PlatformCompat;

/**
 * Samples the loader's mod list at a low, fixed cadence.
 */
public final class ModLoadMonitor {
	private static final int SAMPLE_INTERVAL_TICKS = 40;

	private int sampleTicks;
	private int loadedMods;
	private ModLoadPolicy.Level level = ModLoadPolicy.Level.NORMAL;

	public void tick() {
		// The first sample happens on the 40th tick; until then, loadedMods is 0 and level is
		// NORMAL.
		if (++sampleTicks < SAMPLE_INTERVAL_TICKS) return;
		sampleTicks = 0;
		loadedMods = PlatformCompat.loadedModCount();
		level = ModLoadPolicy.classify(loadedMods);
	}

	public int loadedMods() { return loadedMods; }
	public ModLoadPolicy.Level level() { return level; }
	/**
	 * Queries the loader directly on every call rather than using the sampled values.
	 */
	public boolean isLoaded(String id) { return PlatformCompat.isModLoaded(id); }
	public boolean shouldActivate(int stableFps, int targetFps, int lowFps) {
		return ModLoadPolicy.shouldActivate(loadedMods, stableFps, targetFps, lowFps);
	}
}
