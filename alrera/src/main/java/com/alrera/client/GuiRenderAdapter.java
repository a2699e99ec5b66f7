/*
 * Drawing operations for filled rectangles and for plain, styled and centered text, letting
 * callers draw without depending on one GUI graphics class.
 */
package com.alrera.client;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public interface GuiRenderAdapter {
	void fill(int x1, int y1, int x2, int y2, int color);

	void text(Font font, String text, int x, int y, int color, boolean shadow);

	void text(Font font, Component text, int x, int y, int color, boolean shadow);

	void centeredText(Font font, Component text, int centerX, int y, int color);
}
