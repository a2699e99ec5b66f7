// Stand-in for Minecraft's F3 overlay: draws its lines.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Line i is drawn at y 2+9i, x 2 or 300.
 */
public class DebugScreenOverlay {
    protected void extractLines(GuiGraphicsExtractor graphics, List<String> lines, boolean left) {
        for (int i = 0; i < lines.size(); i++) {
            graphics.text(Minecraft.getInstance().font, lines.get(i), left ? 2 : 300, 2 + i * 9, 0xFFE0E0E0, false);
        }
    }
}
