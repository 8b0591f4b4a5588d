// Stand-in for Minecraft's dedicated server start (net.minecraft.server.Main). The game directory
// is the working directory: the loader loads the mods and their configs, the overworld loads its
// spawn chunks, RegisterCommandsEvent is posted before the first tick, and the server ticks at 20
// ticks a second. Each console line from standard input runs as a command of the server console
// (permission level 4) and every reply is printed; "stop", or the end of input, ends it.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.loading.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws Exception {
        long start = System.nanoTime();
        MinecraftServer server = boot(Path.of(""), Dist.DEDICATED_SERVER, false);
        System.out.printf(java.util.Locale.ROOT, "Done (%.3fs)! For help, type \"help\"%n", (System.nanoTime() - start) / 1e9);
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String command = line.trim();
                    if (!command.isEmpty()) server.execute(() -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // End of input halts the server here; Minecraft's console thread only stops reading.
            server.execute(() -> server.halt(false));
        }, "Server console handler");
        console.setDaemon(true);
        console.start();
        int status = 0;
        try {
            server.runServer();
        } catch (Throwable t) {
            System.err.println("---- Minecraft Crash Report ----");
            t.printStackTrace();
            status = 1;
        }
        ConfigTracker.INSTANCE.unloadAll();
        System.exit(status);
    }

    /**
     * Starts the host with the mods on the class path in the given game directory, on the calling
     * thread (which becomes the server thread); the caller ticks it or runs its loop.
     */
    public static MinecraftServer boot(Path gameDir, Dist dist, boolean singleplayer) throws Exception {
        ModLoader.loadMods(dist, gameDir);
        MinecraftServer server = new MinecraftServer(singleplayer);
        server.claimServerThread();
        ServerLevel overworld = server.overworld();
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                overworld.getChunk(x, z);
            }
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        return server;
    }
}
