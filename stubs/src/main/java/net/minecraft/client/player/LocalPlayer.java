// Stand-in for Minecraft's LocalPlayer: the client's own player; messages shown to it (chat, or
// the action bar above the hotbar) are kept for the frame that draws them.
package net.minecraft.client.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    private final List<Component> chat = new CopyOnWriteArrayList<>();
    private Component actionBar;

    public LocalPlayer(Level level, String name) {
        super(level, name);
    }

    public void displayClientMessage(Component message, boolean overlay) {
        // Only stored here; Minecraft hands it to the GUI.
        if (overlay) actionBar = message;
        else chat.add(message);
    }

    public List<Component> getChat() {
        return chat;
    }

    public Component getActionBar() {
        return actionBar;
    }
}
