// Stand-in for Minecraft's render submission collector: counts what is submitted for drawing.
package net.minecraft.client.renderer;

public class SubmitNodeCollector {
    private int submitted;

    public void submit(Object renderState) {
        submitted++;
    }

    public int submitted() {
        return submitted;
    }
}
