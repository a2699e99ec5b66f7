package com.alrera.mixin;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;

// Targets Minecraft without injecting into any method.
@Mixin(Minecraft.class)
public final class AlreRaNoopMixin {
}
