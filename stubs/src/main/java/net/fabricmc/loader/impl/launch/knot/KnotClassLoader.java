// Stand-in for Fabric's Knot class loader: defines the game's and the mods' classes itself, each through
// the Mixin transformer, and leaves the JDK, the libraries and the loader to its parent. Iris's classes
// exist only when Iris is installed.
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;

/**
 * Defines classes under the listed prefixes itself, passing the bytes it reads from the parent
 * through the Mixin transformer first, and sends all other names to the parent. Iris classes read
 * as absent unless irisInstalled.
 */
final class KnotClassLoader extends ClassLoader {
    private static final String[] GAME_PACKAGES = {
        "net.minecraft.", "com.mojang.", "net.fabricmc.fabric.", "net.irisshaders.", "com.alrera."
    };

    static {
        registerAsParallelCapable();
    }

    private final boolean irisInstalled;

    KnotClassLoader(ClassLoader parent, boolean irisInstalled) {
        super(parent);
        this.irisInstalled = irisInstalled;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isGameClass(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes = classBytes(name);
                if (bytes == null) {
                    throw new ClassNotFoundException(name);
                }
                bytes = MixinServiceKnot.transformer().transformClassBytes(name, name, bytes);
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    byte[] classBytes(String name) {
        if (name.startsWith("net.irisshaders.") && !irisInstalled) {
            return null;
        }
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException exception) {
            return null;
        }
    }

    private static boolean isGameClass(String name) {
        for (String prefix : GAME_PACKAGES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
