/*
 * Fabric entry point that passes the config directory and loaded mod count to
 * AlreRaServer.initialize, then logs that initialization finished.
 */
package com.alrera.fabric;

import com.alrera.AlreRa;
import com.alrera.AlreRaServer;
import com.alrera.PlatformCompat;

import net.fabricmc.api.ModInitializer;

public final class AlreRaFabric implements ModInitializer {
    @Override
    public void onInitialize() {
        AlreRaServer.initialize(PlatformCompat.configDirectory(), PlatformCompat.loadedModCount());
        AlreRa.LOGGER.info("AlreRa Fabric server hooks initialized.");
    }
}
