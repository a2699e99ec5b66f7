// Stand-in for Minecraft's HUD: the overlay message is printed for the player.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Hud {
    public boolean hidden;

    public boolean isHidden() {
        return hidden;
    }

    public void setOverlayMessage(Component message, boolean animate) {
        System.out.println("[overlay] " + message.getString());
    }
}
