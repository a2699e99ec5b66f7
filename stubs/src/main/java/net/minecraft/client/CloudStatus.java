// Stand-in for Minecraft's cloud option values.
package net.minecraft.client;

public enum CloudStatus {OFF, FAST, FANCY}
