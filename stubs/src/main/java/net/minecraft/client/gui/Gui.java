// Stand-in for Minecraft's Gui: the open screen, the HUD and the debug overlay.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public static final int WIDTH = 854;
    public static final int HEIGHT = 480;

    public final Hud hud = new Hud();
    public final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private Screen screen;

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        // The previous screen is not sent removed() first, as it is in Minecraft's setScreen.
        if (screen != null) {
            screen.init(WIDTH, HEIGHT);
        }
        System.out.println("[screen] " + (screen == null ? "closed" : screen.getTitle().getString()));
    }
}
