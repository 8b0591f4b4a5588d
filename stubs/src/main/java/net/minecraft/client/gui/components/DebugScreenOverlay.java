// Stand-in for Minecraft's DebugScreenOverlay: the F3 debug screen, shown or not.
package net.minecraft.client.gui.components;

public class DebugScreenOverlay {
    private boolean show;

    public boolean showDebugScreen() {
        return show;
    }

    public void toggleOverlay() {
        show = !show;
    }
}
