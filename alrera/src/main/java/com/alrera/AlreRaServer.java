package com.alrera;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

/**
 * Owns the server TPS guard: one monitor fed by every server tick and one controller acting on it.
 *
 * <p>A settings file that cannot be read leaves the guard off.</p>
 */
public final class AlreRaServer {
    /**
     * Both stay null when the settings could not be read, which makes every tick hook a no-op.
     */
    private static TpsStabilityMonitor monitor;
    private static TpsStabilityController controller;
    private static int loadedMods;

    /**
     * The mod count is stored even when loading fails. It is passed to the controller on each
     * tick.
     */
    public static void initialize(Path configDirectory, int mods) {
        loadedMods = mods;
        try {
            TpsStabilityConfig config = TpsStabilityConfig.load(configDirectory);
            monitor = new TpsStabilityMonitor();
            controller = new TpsStabilityController(monitor, config);
        } catch (IOException exception) {
            monitor = null;
            controller = null;
            AlreRa.LOGGER.error("Could not read {}; the TPS guard stays off.", TpsStabilityConfig.FILE_NAME, exception);
        }
    }

    public static void beginTick() {
        if (monitor != null) {
            monitor.beginTick();
        }
    }

    public static void finishTick(MinecraftServer server) {
        // Checking the controller alone covers the monitor, since initialize sets or clears both
        // together.
        if (controller == null) {
            return;
        }
        monitor.endTick();
        controller.tick(server, loadedMods);
    }

    private AlreRaServer() {
    }
}
