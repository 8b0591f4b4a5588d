// Stand-in for Minecraft's Options: the client options the mod reads (F1 hides the GUI).
package net.minecraft.client;

public class Options {
    public boolean hideGui;
}
