/*
 * Decides from mixin class names and hand-built ModCompatibility snapshots which mixins
 * PerformanceCompatibilityPolicy keeps. Each case turns on a single flag, so a failure points at
 * one mixin-to-mod rule. A few checks of PerformanceMixinPolicy and HudVisibilityPolicy sit beside
 * them.
 */
package com.alrera;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Which of its own mixins the mod leaves to other installed mods. */
class CompatibilityPolicyTest {
    private static final String SECTION = "com.alrera.mixin.SectionRenderDispatcherMixin";
    private static final String ENTITY = "com.alrera.mixin.EntityRenderDispatcherMixin";
    private static final String BLOCK_ENTITY = "com.alrera.mixin.BlockEntityRenderDispatcherMixin";

    /**
     * Sets the first, fourth and seventh of the snapshot's eight positional flags from the
     * arguments and leaves the rest false. A reordered record changes what every case below tests.
     */
    private static ModCompatibility.Snapshot mods(boolean sodium, boolean entityCulling, boolean moreCulling) {
        return new ModCompatibility.Snapshot(sodium, false, false, entityCulling, false, false, moreCulling, false);
    }

    @Test
    void cullingMixinsGiveWayToCullingModsAndSectionCompilationToRenderingMods() {
        ModCompatibility.Snapshot none = mods(false, false, false);
        assertTrue(PerformanceCompatibilityPolicy.shouldApplyMixin(BLOCK_ENTITY, none));
        assertTrue(PerformanceCompatibilityPolicy.shouldApplyMixin(ENTITY, none));
        assertTrue(PerformanceCompatibilityPolicy.shouldApplyMixin(SECTION, none));
        // Each single flag removes exactly one mixin: the fourth removes the block-entity mixin,
        // the seventh the entity mixin, and the first the section mixin.
        assertFalse(PerformanceCompatibilityPolicy.shouldApplyMixin(BLOCK_ENTITY, mods(false, true, false)));
        assertFalse(PerformanceCompatibilityPolicy.shouldApplyMixin(ENTITY, mods(false, false, true)));
        assertFalse(PerformanceCompatibilityPolicy.shouldApplyMixin(SECTION, mods(true, false, false)));
        // A mixin name outside the three listed stays applied even with all three flags set.
        assertTrue(PerformanceCompatibilityPolicy.shouldApplyMixin("com.alrera.mixin.TpsStabilityMixin",
                mods(true, true, true)));
        // With only the eighth flag set, the mod does not take block-entity culling for itself.
        assertFalse(PerformanceCompatibilityPolicy.shouldOwnBlockEntityCulling(
                new ModCompatibility.Snapshot(false, false, false, false, false, false, false, true)));

        // The section mixin is refused when the second argument is false. The block-entity mixin
        // passes when both are true.
        assertFalse(PerformanceMixinPolicy.shouldApply(SECTION, false, true));
        assertTrue(PerformanceMixinPolicy.shouldApply(BLOCK_ENTITY, true, true));
    }

    @Test
    void hudShowsOnlyWhenBothTheHudAndTheModAreOn() {
        // Only true and true renders; either false hides the HUD.
        assertTrue(HudVisibilityPolicy.shouldRender(true, true));
        assertFalse(HudVisibilityPolicy.shouldRender(true, false));
        assertFalse(HudVisibilityPolicy.shouldRender(false, true));
    }
}
