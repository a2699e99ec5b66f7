/*
 * The HUD is drawn only when both the HUD flag and the mod flag are enabled.
 */
package com.alrera;

public final class HudVisibilityPolicy {
    private HudVisibilityPolicy() {
    }

    public static boolean shouldRender(boolean hudEnabled, boolean alreRaEnabled) {
        return hudEnabled && alreRaEnabled;
    }
}
