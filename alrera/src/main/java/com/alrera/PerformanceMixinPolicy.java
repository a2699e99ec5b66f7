/*
 * Gives a two-flag route to the mixin decision: only sodium and iris can be true, so the culling
 * mixins always apply and only the section mixin depends on the inputs.
 */
package com.alrera;

public final class PerformanceMixinPolicy {
    private static final String SECTION_MIXIN = "com.alrera.mixin.SectionRenderDispatcherMixin";

    private PerformanceMixinPolicy() {
    }

    public static boolean shouldApply(String mixinClassName, boolean sodiumLoaded, boolean irisLoaded) {
        ModCompatibility.Snapshot mods = new ModCompatibility.Snapshot(
                sodiumLoaded,
                irisLoaded,
                false,
                false,
                false,
                false
        );
        return PerformanceCompatibilityPolicy.shouldApplyMixin(mixinClassName, mods);
    }
}
