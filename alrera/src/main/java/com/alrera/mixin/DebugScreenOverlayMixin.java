/*
 * Hooks the start of DebugScreenOverlay.extractLines with a handler that receives the line list,
 * the graphics extractor and the side flag. The handler leaves all of them untouched.
 */
package com.alrera.mixin;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.DebugScreenOverlay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(DebugScreenOverlay.class)
public final class DebugScreenOverlayMixin {
    // Intentionally empty: no lines are added to the F3 screen.
    @Inject(method = "extractLines", at = @At("HEAD"))
    private void alrera$addF3Info(
        GuiGraphicsExtractor graphics,
        List<String> lines,
        boolean left,
        CallbackInfo ci
    ) {
    }
}
