// Stand-in for Fabric Loader's API: the installed mods and the config directory of the running game.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    Path getConfigDir();

    Collection<ModContainer> getAllMods();

    boolean isModLoaded(String id);
}
