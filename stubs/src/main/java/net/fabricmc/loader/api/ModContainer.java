// Stand-in for Fabric Loader's ModContainer: one installed mod.
package net.fabricmc.loader.api;

public interface ModContainer {
}
