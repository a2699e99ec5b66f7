/*
 * Calls PerformanceHud.renderCompat at the end of whichever HUD method exists, Gui.render or
 * Gui.extractRenderState. @Coerce lets the parameters be taken as plain Object, so the mixin does
 * not name the graphics or delta tracker types.
 */
package com.alrera.mixin;

import com.alrera.client.PerformanceHud;

import net.minecraft.client.gui.Gui;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Gui.class)
public abstract class PerformanceHudMixin {
    // `require = 0` lets each injection be skipped when its target method is absent, covering old and new HUD renderers.
    @Inject(method = "render", at = @At("TAIL"), require = 0)
    private void alrera$renderLegacyHud(@Coerce Object graphics, @Coerce Object deltaTracker, CallbackInfo ci) {
        PerformanceHud.renderCompat(graphics, deltaTracker);
    }

    @Inject(method = "extractRenderState", at = @At("TAIL"), require = 0)
    private void alrera$renderModernHud(
        @Coerce Object deltaTracker,
        boolean createFog,
        boolean hudOnly,
        CallbackInfo ci
    ) {
        // This path has no graphics object, so null is passed and renderCompat gets only the delta
        // tracker.
        PerformanceHud.renderCompat(null, deltaTracker);
    }
}
