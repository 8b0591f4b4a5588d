/*
 * Boots one host server per JVM, shared by every test class, and exposes its overworld, a
 * synchronous tick loop and a console that keeps replies. start() must run before level(), tick()
 * or a Console is used, because they read the static server it sets. The server is never rebuilt,
 * so config and world changes made by one class stay for the next.
 */
package com.garvotec.entityperf;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;

/** Starts the stand-in host with the mod once per test JVM, in a fresh game directory. */
final class TestHost {
    static Path gameDir;
    static MinecraftServer server;

    private TestHost() {}

    static synchronized MinecraftServer start() throws Exception {
        if (server == null) {
            // The game directory is a new temporary folder under the working directory.
            gameDir = Files.createTempDirectory(Path.of("").toAbsolutePath(), "game");
            server = Main.boot(gameDir, Dist.CLIENT, true);
        }
        return server;
    }

    static ServerLevel level() {
        return server.overworld();
    }

    static void tick(int n) {
        // Ticks run one after another on the calling thread, so an exception from a tick reaches
        // the caller.
        for (int i = 0; i < n; i++) server.tickServer();
    }

    /** A command source that keeps its replies. */
    static final class Console implements CommandSource {
        final List<String> replies = new ArrayList<>();
        final int permission;

        Console(int permission) {
            this.permission = permission;
        }

        @Override
        public void sendSystemMessage(Component message) {
            replies.add(message.getString());
        }

        CommandSourceStack stack() {
            return new CommandSourceStack(this, Vec3.ZERO, level(), permission, "Test", server, null);
        }

        int run(String command) {
            // Replies are cleared first, so all() holds only this command's output.
            replies.clear();
            return server.getCommands().performPrefixedCommand(stack(), command);
        }

        String all() {
            return String.join("\n", replies);
        }
    }
}
