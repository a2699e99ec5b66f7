package com.alrera;

import java.lang.reflect.Method;

/**
 * Asks Iris's API whether a shader pack is in use; false without Iris.
 */
public final class ShaderCompat {
    public static boolean isShaderPackInUse() {
        try {
            // Looked up by name so the mod runs without Iris. A missing class, a missing method or
            // a failed call reads as no shader pack.
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object instance = api.getMethod("getInstance").invoke(null);
            Method inUse = api.getMethod("isShaderPackInUse");
            return (Boolean) inUse.invoke(instance);
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    private ShaderCompat() {
    }
}
