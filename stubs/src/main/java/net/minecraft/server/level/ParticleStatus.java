// Stand-in for Minecraft's particle option values.
package net.minecraft.server.level;

public enum ParticleStatus {ALL, DECREASED}
