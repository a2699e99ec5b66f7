// Stand-in for Minecraft's block entity render dispatcher: submits each block entity for drawing.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;

public class BlockEntityRenderDispatcher {
    public <S extends BlockEntityRenderState> void submit(
            S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        // Every state is submitted here; Minecraft skips those with no renderer or out of range.
        collector.submit(state);
    }
}
