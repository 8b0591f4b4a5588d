// Stand-in for Minecraft's ServerLevel: the server's dimension. Its tick advances game and day
// time, spawns mobs naturally now and then, ticks every entity that is not removed through
// guardEntityTick and lets removed entities leave the level.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final Set<Long> forcedChunks = new HashSet<>();
    private final NaturalSpawner spawner = new NaturalSpawner(this);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, BlockableEventLoop mainThread) {
        super(dimension, false);
        this.server = server;
        this.chunkSource = new ServerChunkCache(this, mainThread);
    }

    @Override
    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entities);
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        }
        return out;
    }

    public boolean setChunkForced(int chunkX, int chunkZ, boolean add) {
        ChunkPos pos = new ChunkPos(chunkX, chunkZ);
        if (add ? forcedChunks.add(pos.toLong()) : forcedChunks.remove(pos.toLong())) {
            if (add) chunkSource.addRegionTicket(TicketType.FORCED, pos, 2, pos);
            else chunkSource.removeRegionTicket(TicketType.FORCED, pos, 2, pos);
            return true;
        }
        return false;
    }

    /**
     * Weather, scheduled block ticks and chunk ticking, which Minecraft's tick runs, are absent
     * here.
     */
    public void tick() {
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
        spawner.tick();
        for (Entity entity : new ArrayList<>(entities)) {
            // Passengers are ticked here like any other entity, unlike Minecraft, which ticks them
            // through their vehicle.
            if (!entity.isRemoved()) guardEntityTick(this::tickNonPassenger, entity);
        }
        entities.removeIf(Entity::isRemoved);
    }

    private void tickNonPassenger(Entity entity) {
        entity.tickCount++;
        entity.tick();
    }

    /** Mobs whose path runs through a changed block look for a new one. */
    @Override
    protected void onBlockChanged(BlockPos pos) {
        for (Entity e : new ArrayList<>(entities)) {
            if (e instanceof Mob mob && !mob.isRemoved() && mob.getNavigation().shouldRecomputePath(pos)) {
                mob.getNavigation().recomputePath();
            }
        }
    }
}
