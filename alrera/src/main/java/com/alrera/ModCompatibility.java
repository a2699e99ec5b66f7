/*
 * Asks the Fabric loader whether each of eight rendering and performance mods is present and
 * stores the answers in an immutable record. Policy code then decides from that value instead of
 * querying the loader itself.
 */
package com.alrera;

import net.fabricmc.loader.api.FabricLoader;

public final class ModCompatibility {
    private ModCompatibility() {
    }

    public record Snapshot(
            boolean sodium,
            boolean iris,
            boolean immediatelyFast,
            boolean entityCulling,
            boolean lithium,
            boolean ferriteCore,
            boolean moreCulling,
            boolean nvidium
    ) {
        /**
         * Six-flag form: moreCulling and nvidium default to false, which reads as not loaded.
         */
        public Snapshot(
                boolean sodium,
                boolean iris,
                boolean immediatelyFast,
                boolean entityCulling,
                boolean lithium,
                boolean ferriteCore
        ) {
            this(sodium, iris, immediatelyFast, entityCulling, lithium, ferriteCore, false, false);
        }
    }

    /**
     * Each flag is one loader lookup by mod id, passed in the record's field order.
     */
    public static Snapshot detect() {
        FabricLoader loader = FabricLoader.getInstance();
        return new Snapshot(
                loader.isModLoaded("sodium"),
                loader.isModLoaded("iris"),
                loader.isModLoaded("immediatelyfast"),
                loader.isModLoaded("entityculling"),
                loader.isModLoaded("lithium"),
                loader.isModLoaded("ferritecore"),
                loader.isModLoaded("moreculling"),
                loader.isModLoaded("nvidium")
        );
    }
}
