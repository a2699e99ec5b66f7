/*
 * Runs AlreRaClient.restore with the client instance at the start of Minecraft.close, before the
 * rest of that method runs.
 */
package com.alrera.mixin;

import com.alrera.client.AlreRaClient;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MinecraftShutdownMixin {
    @Inject(method = "close", at = @At("HEAD"))
    private void alrera$restoreSettings(CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not typed as Minecraft at
        // compile time.
        AlreRaClient.restore((Minecraft) (Object) this);
    }
}
