package com.alrera;

/**
 * Shader safe mode follows an active shader pack while automatic protection is on, unless the PvP kit
 * or the performance boost already rules the settings.
 */
public final class ShaderPerformancePolicy {
    public static boolean shouldUseSafeMode(
            boolean autoEnabled,
            boolean shaderActive,
            boolean pvpKit,
            boolean forcedPerformance) {
        // The PvP kit and the performance boost already run the performance tier, so safe mode
        // stays out of their way.
        return autoEnabled && shaderActive && !pvpKit && !forcedPerformance;
    }

    private ShaderPerformancePolicy() {
    }
}
