/*
 * Wraps one GuiGraphicsExtractor per adapter and forwards every GuiRenderAdapter call to the
 * same-named method with the arguments unchanged, adding no clipping, colour handling or state of
 * its own.
 */
package com.alrera.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/** Hands each draw of the settings screen to the game's graphics object. */
public final class ClientGuiAdapter implements GuiRenderAdapter {
	/**
	 * Set once in the constructor and never replaced, so an adapter draws only into the graphics
	 * object it was built with.
	 */
	private final GuiGraphicsExtractor graphics;

	public ClientGuiAdapter(GuiGraphicsExtractor graphics) {
		this.graphics = graphics;
	}

	@Override
	public void fill(int x1, int y1, int x2, int y2, int color) {
		graphics.fill(x1, y1, x2, y2, color);
	}

	@Override
	public void text(Font font, String text, int x, int y, int color, boolean shadow) {
		graphics.text(font, text, x, y, color, shadow);
	}

	/**
	 * Component text goes to the graphics object's Component overload, not through the String
	 * overload above.
	 */
	@Override
	public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
		graphics.text(font, text, x, y, color, shadow);
	}

	@Override
	public void centeredText(Font font, Component text, int centerX, int y, int color) {
		graphics.centeredText(font, text, centerX, y, color);
	}
}
