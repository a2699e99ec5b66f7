/*
 * Brackets each server tick. AlreRaServer.beginTick runs at the start of tickServer, and
 * finishTick, given the server, runs at its final return. An earlier return inside tickServer
 * would skip finishTick.
 */
package com.alrera.mixin;

import com.alrera.AlreRaServer;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
public abstract class TpsStabilityMixin {
    @Inject(method = "tickServer", at = @At("HEAD"))
    private void alrera$beginTick(CallbackInfo ci) {
        AlreRaServer.beginTick();
    }

    @Inject(method = "tickServer", at = @At("TAIL"))
    private void alrera$finishTick(CallbackInfo ci) {
        AlreRaServer.finishTick((MinecraftServer) (Object) this);
    }
}
