// Stand-in for Minecraft's matrix stack; nothing is rendered here, so it holds nothing.
package com.mojang.blaze3d.vertex;

public final class PoseStack {
}
