// Stand-in for Minecraft's client world: only its entity count, which the stand-in game sets.
package net.minecraft.client.multiplayer;

public class ClientLevel {
    public int entityCount;

    public int getEntityCount() {
        return entityCount;
    }
}
