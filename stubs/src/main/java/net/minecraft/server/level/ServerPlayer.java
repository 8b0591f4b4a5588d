// Stand-in for Minecraft's ServerPlayer: a connected player with a permission level; system
// messages sent to it are kept in the order received (its chat).
package net.minecraft.server.level;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player implements CommandSource {
    private final MinecraftServer server;
    private final int permissionLevel;
    private final List<Component> messages = new CopyOnWriteArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, int permissionLevel) {
        super(level, name);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), (ServerLevel) level(), permissionLevel, getScoreboardName(), server, this);
    }

    @Override
    public void sendSystemMessage(Component message) {
        // Minecraft sends the message to the player's client; this stub only stores it in a list.
        messages.add(message);
    }

    public List<Component> getMessages() {
        return messages;
    }
}
