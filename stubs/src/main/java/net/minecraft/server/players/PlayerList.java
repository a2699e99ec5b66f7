// Stand-in for Minecraft's player list: keeps the server's simulation distance.
package net.minecraft.server.players;

public class PlayerList {
    private int simulationDistance = 10;

    public int getSimulationDistance() {
        return simulationDistance;
    }

    public void setSimulationDistance(int simulationDistance) {
        this.simulationDistance = simulationDistance;
    }
}
