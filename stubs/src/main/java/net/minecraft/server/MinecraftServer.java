// Stand-in for Minecraft's MinecraftServer: the overworld, the players, the commands, and the tick
// loop at 20 ticks a second (ServerTickEvent.Pre, each level's tick, ServerTickEvent.Post, then
// the tasks queued for the server thread). Its console prints every reply it gets.
package net.minecraft.server;

import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer implements CommandSource {
    private final BlockableEventLoop mainThread = new BlockableEventLoop();
    private final ServerLevel overworld;
    private final Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList();
    private final boolean singleplayer;
    private volatile boolean running = true;

    public MinecraftServer(boolean singleplayer) {
        this.singleplayer = singleplayer;
        this.overworld = new ServerLevel(this, Level.OVERWORLD, mainThread);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        // Only the overworld here; Minecraft also has the Nether and the End.
        return List.of(overworld);
    }

    public Commands getCommands() {
        return commands;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public boolean isSingleplayer() {
        return singleplayer;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, Vec3.ZERO, overworld, 4, "Server", this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }

    /** Queues a task for the server thread (the console's commands go this way). */
    public void execute(Runnable task) {
        mainThread.execute(task);
    }

    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : getAllLevels()) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Runs the tick loop on the calling thread until halted. */
    public void runServer() {
        mainThread.setRunningThread(Thread.currentThread());
        long next = System.nanoTime();
        while (running) {
            tickServer();
            mainThread.runAllTasks();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                java.util.concurrent.locks.LockSupport.parkNanos(wait);
            } else {
                next = System.nanoTime();
            }
        }
    }

    public void claimServerThread() {
        mainThread.setRunningThread(Thread.currentThread());
    }

    public void halt(boolean waitForShutdown) {
        // waitForShutdown is ignored here; Minecraft's halt(true) also waits for the server thread
        // to end.
        running = false;
    }
}
