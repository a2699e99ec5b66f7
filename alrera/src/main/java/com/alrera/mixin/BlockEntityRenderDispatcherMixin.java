/*
 * Skips rendering of block entities that are far from the camera. Before each submit it returns
 * early unless culling is enabled and both the block position and the camera position are present.
 * It then compares the squared distance from the block centre with AlreRaClient's squared limit.
 * When the block is beyond that limit, it records a cull and cancels the call.
 */
package com.alrera.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.alrera.client.AlreRaClient;
import com.alrera.client.PerformanceCullingPolicy;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlockEntityRenderDispatcher.class)
public final class BlockEntityRenderDispatcherMixin {
    // Cancelling before submission skips block entities that are farther from the camera than the allowed distance.
    @Inject(method = "submit", at = @At("HEAD"), cancellable = true)
    private <S extends BlockEntityRenderState> void alrera$distanceCull(
        S state,
        PoseStack poseStack,
        SubmitNodeCollector collector,
        CameraRenderState cameraState,
        CallbackInfo ci
    ) {
        // Because of these checks, block entities with no position, or with no camera position,
        // always render normally.
        if (!AlreRaClient.shouldCullBlockEntities() || state.blockPos == null || cameraState.pos == null) {
            return;
        }

        // Adding 0.5 offsets to the block's centre. A block at x 10 seen from camera x 0 gives
        // deltaX 10.5.
        double deltaX = state.blockPos.getX() + 0.5D - cameraState.pos.x;
        double deltaY = state.blockPos.getY() + 0.5D - cameraState.pos.y;
        double deltaZ = state.blockPos.getZ() + 0.5D - cameraState.pos.z;

        // Measure from the block centre.
        if (PerformanceCullingPolicy.beyondSquaredDistance(deltaX, deltaY, deltaZ, AlreRaClient.maxBlockEntityRenderDistanceSquared())) {
            // Recording before cancelling keeps the cull count equal to the number of skipped
            // submissions.
            AlreRaClient.recordBlockEntityCull();
            ci.cancel();
        }
    }
}
