/*
 * Each method asks the Fabric Loader singleton again on every call, so the answer reflects the
 * loader's state at that moment and nothing is cached here.
 */
package com.alrera;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Thin bridge to the Fabric Loader.
 */
public final class PlatformCompat {
    public static Path configDirectory() {
        return FabricLoader.getInstance().getConfigDir();
    }

    public static int loadedModCount() {
        return FabricLoader.getInstance().getAllMods().size();
    }

    public static boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    private PlatformCompat() {
    }
}
