// Stand-in for Minecraft's input constants.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public enum Type {KEYSYM}

    private InputConstants() {
    }
}
