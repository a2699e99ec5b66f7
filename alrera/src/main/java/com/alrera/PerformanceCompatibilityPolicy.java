/*
 * Decides which rendering jobs this mod keeps, given a snapshot of loaded mods. Each owner check
 * returns false when a mod doing the same job is present. shouldApplyMixin maps mixin class names
 * onto those checks.
 */
package com.alrera;

public final class PerformanceCompatibilityPolicy {
    private PerformanceCompatibilityPolicy() {
    }

    /**
     * Ignores the snapshot, so the core stays enabled whatever mods are loaded.
     */
    public static boolean keepCoreEnabled(ModCompatibility.Snapshot mods) {
        return true;
    }

    public static boolean shouldOwnSectionCompilation(ModCompatibility.Snapshot mods) {
        return !mods.sodium() && !mods.iris() && !mods.immediatelyFast() && !mods.nvidium();
    }

    public static boolean shouldOwnEntityCulling(ModCompatibility.Snapshot mods) {
        return !mods.entityCulling() && !mods.moreCulling() && !mods.nvidium();
    }

    public static boolean shouldOwnBlockEntityCulling(ModCompatibility.Snapshot mods) {
        return !mods.entityCulling() && !mods.moreCulling() && !mods.nvidium();
    }

    /**
     * Unknown names apply by default. For example, with only sodium loaded, the section mixin is
     * skipped but both dispatcher culling mixins still apply.
     */
    public static boolean shouldApplyMixin(String mixinClassName, ModCompatibility.Snapshot mods) {
        return switch (mixinClassName) {
            case "com.alrera.mixin.SectionRenderDispatcherMixin" -> shouldOwnSectionCompilation(mods);
            case "com.alrera.mixin.EntityRenderDispatcherMixin" -> shouldOwnEntityCulling(mods);
            case "com.alrera.mixin.BlockEntityRenderDispatcherMixin" -> shouldOwnEntityCulling(mods);
            default -> true;
        };
    }
}
