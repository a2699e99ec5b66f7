// Stand-in for Minecraft's server: each tick does the work the stand-in game asks for, by sleeping.
package net.minecraft.server;

import java.util.function.BooleanSupplier;

import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    public long tickWorkMillis;

    public void tickServer(BooleanSupplier haveTime) {
        try {
            Thread.sleep(tickWorkMillis);
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
        }
    }

    public PlayerList getPlayerList() {
        return playerList;
    }
}
