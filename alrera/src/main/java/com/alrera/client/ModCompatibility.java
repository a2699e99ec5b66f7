/*
 * Records, at the moment detect is called, whether each of six companion mods is loaded, by asking
 * the platform layer once per mod id.
 */
package com.alrera.client;

import com.alrera.PlatformCompat;

/** Snapshot of which known companion mods are currently loaded. */
public final class ModCompatibility {
	public record Snapshot(
		boolean sodium,
		boolean iris,
		boolean immediatelyFast,
		boolean entityCulling,
		boolean lithium,
		boolean ferriteCore
	) {}

	/**
	 * Nothing is cached, so each call queries the loader again and returns a new snapshot.
	 */
	public static Snapshot detect() {
		return new Snapshot(
			PlatformCompat.isModLoaded("sodium"),
			PlatformCompat.isModLoaded("iris"),
			PlatformCompat.isModLoaded("immediatelyfast"),
			PlatformCompat.isModLoaded("entityculling"),
			PlatformCompat.isModLoaded("lithium"),
			PlatformCompat.isModLoaded("ferritecore"));
	}

	private ModCompatibility() {}
}
