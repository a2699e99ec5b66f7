// Stand-in for Fabric Loader's implementation: the mods found by their fabric.mod.json on the class path,
// plus the ids of other installed mods given at start.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public final class FabricLoaderImpl implements FabricLoader {
    public static FabricLoaderImpl INSTANCE;

    private record Mod(String id) implements ModContainer {
    }

    private final Path gameDir;
    private final List<JsonObject> metadata = new ArrayList<>();
    private final Set<String> modIds = new LinkedHashSet<>();

    public FabricLoaderImpl(Path gameDir, List<String> otherModIds) throws IOException {
        this.gameDir = gameDir;
        for (URL url : Collections.list(FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = new JsonParser().parse(reader).getAsJsonObject();
                metadata.add(mod);
                modIds.add(mod.get("id").getAsString());
            }
        }
        modIds.addAll(otherModIds);
    }

    @Override
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    @Override
    public Collection<ModContainer> getAllMods() {
        return modIds.stream().<ModContainer>map(Mod::new).toList();
    }

    @Override
    public boolean isModLoaded(String id) {
        return modIds.contains(id);
    }

    public List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (JsonObject mod : metadata) {
            if (mod.has("mixins")) {
                // Fabric Loader also accepts objects with config and environment fields here, but
                // this stub needs plain strings, because getAsString throws on an object.
                mod.getAsJsonArray("mixins").forEach(config -> configs.add(config.getAsString()));
            }
        }
        return configs;
    }

    public List<String> entrypoints(String key) {
        List<String> classes = new ArrayList<>();
        for (JsonObject mod : metadata) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints != null && entrypoints.has(key)) {
                for (JsonElement entrypoint : entrypoints.getAsJsonArray(key)) {
                    // Object entries with adapter and value fields, which Fabric Loader allows,
                    // also throw here.
                    classes.add(entrypoint.getAsString());
                }
            }
        }
        return classes;
    }
}
