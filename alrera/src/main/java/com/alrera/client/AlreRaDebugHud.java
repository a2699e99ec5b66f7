/*
 * Non-instantiable holder whose render-state hook ignores its context and draws nothing.
 */
package com.alrera.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class AlreRaDebugHud {
	public static void extractRenderState(GuiGraphicsExtractor context) {}
	private AlreRaDebugHud() {
	}
}
