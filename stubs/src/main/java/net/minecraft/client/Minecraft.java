// Stand-in for Minecraft's client (net.minecraft.client.Minecraft): the one game client, its open
// screen, options, font and window size. It draws no pixels; the stand-in client program
// (net.minecraft.client.main.Main) drives it frame by frame and reports what would be drawn.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    public Screen screen;
    public LocalPlayer player;
    public Level level;
    private MinecraftServer singleplayerServer;
    private int fps;
    private int guiWidth = 427;
    private int guiHeight = 240;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(MinecraftServer server) {
        this.singleplayerServer = server;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getGuiWidth() {
        return guiWidth;
    }

    public int getGuiHeight() {
        return guiHeight;
    }

    /** Opens a screen (null closes it): the new screen is laid out for the window's size. */
    public void setScreen(Screen next) {
        // Minecraft turns a null screen into the title screen while no level is loaded; this stub
        // leaves it null.
        if (screen != null && screen != next) screen.removed();
        screen = next;
        if (next != null) next.init(this, guiWidth, guiHeight);
    }
}
