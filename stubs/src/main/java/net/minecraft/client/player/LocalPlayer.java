// Stand-in for Minecraft's local player: game mode and elytra flight, set by the stand-in game.
package net.minecraft.client.player;

import net.minecraft.world.phys.Vec3;

public class LocalPlayer {
    public String gameMode = "survival";
    public boolean fallFlying;
    public Vec3 deltaMovement = Vec3.ZERO;

    public boolean isSpectator() {
        return gameMode.equals("spectator");
    }

    public boolean isCreative() {
        return gameMode.equals("creative");
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }
}
