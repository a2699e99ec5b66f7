// Stand-in for Minecraft's GUI graphics: records the texts drawn and where; fills have no pixels to keep.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    public record Text(String text, int x, int y) {
    }

    private final List<Text> texts = new ArrayList<>();

    /**
     * Draws nothing: only text calls are recorded, and their color and shadow are ignored.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        texts.add(new Text(text, x, y));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        texts.add(new Text(text.getString(), centerX, y));
    }

    public List<Text> texts() {
        return texts;
    }
}
