/*
 * Client-side controller that owns five hotkeys and a single shared AdaptivePerformance controller
 * with its PerformanceStats counter. The key mappings are built when the class loads, through
 * ClientCompat; registerControls or keyMappings then hands them to the loader. Each call to tick
 * drains pending key presses into controller toggles, then advances the controller. The remaining
 * static methods let rendering code ask whether to cull entities or block entities, how far to
 * render them, and whether to defer chunk compilation. They also let that code record each such
 * decision in STATS.
 */
package com.alrera.client;

import com.alrera.AlreRa;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

/**
 * Client-only lifecycle owner.
 */
public final class AlreRaClient {
	private static final KeyMapping SETTINGS = createKeyMapping(
		"key.alrera.settings",
		ClientCompat.keyF6());

	private static final KeyMapping BOOST = createKeyMapping(
		"key.alrera.boost",
		ClientCompat.keyF7());

	private static final KeyMapping PVP_KIT = createKeyMapping(
		"key.alrera.pvp_kit",
		ClientCompat.keyF9());

	private static final KeyMapping TOGGLE = createKeyMapping(
		"key.alrera.toggle",
		ClientCompat.keyF8());

	private static final KeyMapping BENCHMARK = createKeyMapping(
		"key.alrera.benchmark",
		ClientCompat.keyF10());

	/**
	 * The one controller that every query below reads, so a toggle made in tick changes their
	 * answers from that point on.
	 */
	private static final AdaptivePerformance ADAPTIVE = new AdaptivePerformance();
	private static final PerformanceStats STATS = new PerformanceStats();

	private static KeyMapping createKeyMapping(String translationKey, int keyCode) {
		return ClientCompat.createKeyMapping(translationKey, keyCode);
	}

	public static void registerControls(Consumer<KeyMapping> registrar) {
		registrar.accept(SETTINGS);
		registrar.accept(BOOST);
		registrar.accept(PVP_KIT);
		registrar.accept(TOGGLE);
		registrar.accept(BENCHMARK);
	}

	public static void tick(Minecraft client) {
		// consumeClick takes one queued press per call, so each key fires at most one action per
		// tick, in the fixed order settings, boost, toggle, PvP kit, benchmark.
		if (SETTINGS.consumeClick()) {
			// The current screen is passed to the settings screen, which keeps it as a parent.
			ClientCompat.setScreen(client, new AlreRaSettingsScreen(
				ClientCompat.currentScreen(client)));
		}

		if (BOOST.consumeClick()) {
			ADAPTIVE.toggleBoost(client);
		}

		if (TOGGLE.consumeClick()) {
			ADAPTIVE.toggle(client);
		}

		if (PVP_KIT.consumeClick()) {
			ADAPTIVE.togglePvpKit(client);
		}

		if (BENCHMARK.consumeClick()) {
			ADAPTIVE.toggleBenchmark(client);
		}

		// Runs after the key handlers, so the controller's tick already sees any toggle made in
		// this same call.
		ADAPTIVE.tick(client);
	}

	public static void restore(Minecraft client) {
		ADAPTIVE.restore(client);
	}

	public static List<KeyMapping> keyMappings() {
		return List.of(SETTINGS, BOOST, PVP_KIT, TOGGLE, BENCHMARK);
	}

	public static void logInitialization() {
		AlreRa.LOGGER.info("AlreRa client initialized. Adaptive mode is ACTIVE; press F8 to toggle.");
	}

	/**
	 * All three must hold: adaptive mode on, a tier other than NORMAL, and entity culling switched
	 * on in the controller.
	 */
	public static boolean shouldCullFarEntities() {
		return ADAPTIVE.isEnabled()
			&& ADAPTIVE.getTier() != PerformanceTier.NORMAL
			&& ADAPTIVE.isEntityCullingEnabled();
	}


	/**
	 * The controller stores squared distances; for example, a stored 4096 gives 64 blocks here.
	 */
	public static double maxEntityRenderDistance() {
		return Math.sqrt(ADAPTIVE.getEntityCullDistanceSquared());
	}

	public static double maxEntityRenderDistanceSquared() {
		return ADAPTIVE.getEntityCullDistanceSquared();
	}

	/**
	 * Block entities use the same on/off gate as entities, but their distance comes from a
	 * separate squared value.
	 */
	public static boolean shouldCullBlockEntities() {
		return shouldCullFarEntities();
	}

	/**
	 * Whether deferral applies at the current tier is left to PerformanceOptimizationPolicy; this
	 * method only adds the enabled check.
	 */
	public static boolean shouldDeferChunkCompilation() {
		return ADAPTIVE.isEnabled()
			&& PerformanceOptimizationPolicy.deferChunkCompilation(ADAPTIVE.getTier());
	}

	public static double maxBlockEntityRenderDistance() {
		return Math.sqrt(ADAPTIVE.getBlockEntityCullDistanceSquared());
	}

	public static double maxBlockEntityRenderDistanceSquared() {
		return ADAPTIVE.getBlockEntityCullDistanceSquared();
	}

	public static AdaptivePerformance controller() {
		return ADAPTIVE;
	}

	public static void recordEntityCull() { STATS.recordEntityCull(); }
	public static void recordBlockEntityCull() { STATS.recordBlockEntityCull(); }
	public static void recordChunkCompileDeferral() { STATS.recordChunkCompileDeferral(); }
	public static void recordProfileChange() { STATS.recordProfileChange(); }
	public static PerformanceStats stats() { return STATS; }

	private AlreRaClient() {
	}
}
