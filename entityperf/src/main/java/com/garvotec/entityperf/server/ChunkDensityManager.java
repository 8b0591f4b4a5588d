/*
 * Keeps a per-chunk count of entities for each dimension and answers density queries from it.
 * Every 20 post-tick calls it walks all entities of every level once, tallies them per chunk and
 * publishes one fresh map per dimension. Readers only look up those maps, so their answers can be
 * up to 20 ticks old. The cap checks compare the tallies with configured limits, and
 * getTopDenseChunks ranks them, refreshing first if no data exists yet.
 */
package com.garvotec.entityperf.server;

import com.garvotec.entityperf.config.ServerPerfConfig;
import com.garvotec.entityperf.core.EntityRuleEngine;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * Periodically snapshots per-chunk entity counts for every dimension and answers chunk cap and
 * spawn denial queries from those snapshots.
 */
public final class ChunkDensityManager {

    /**
     * totalMobs counts every Mob, monsters and animals count only the MONSTER and CREATURE
     * categories, and totalEntities also includes items and any other entity.
     */
    public record ChunkStats(int chunkX, int chunkZ, int monsters, int animals, int items, int totalMobs, int totalEntities) {
    }

    /**
     * Each map is built in full and then put, replacing the previous one, so a reader sees either
     * the old or the new map, never one being filled.
     */
    private static final Map<ResourceKey<Level>, Long2ObjectOpenHashMap<ChunkStats>> DIMENSION_CHUNK_STATS = new ConcurrentHashMap<>();
    /**
     * Counts post-tick calls between refreshes. It pauses while the mod is disabled, since it only
     * advances after that check.
     */
    private static int updateTicker = 0;

    private ChunkDensityManager() {}

    public static void onServerTickPost(MinecraftServer server) {
        if (!ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_MOD)) {
            return;
        }
        updateTicker++;
        if (updateTicker < 20) {
            return;
        }
        updateTicker = 0;
        refreshAllDimensions(server);
    }

    public static void refreshAllDimensions(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            Long2ObjectOpenHashMap<int[]> countsMap = new Long2ObjectOpenHashMap<>();
            
            // Single pass over all entities, counted per chunk:
            // {chunkX, chunkZ, monsters, animals, items, mobs, entities}
            for (Entity entity : level.getAllEntities()) {
                if (entity == null || entity.isRemoved()) {
                    continue;
                }
                ChunkPos cp = entity.chunkPosition();
                long key = cp.toLong();

                // Index layout: 0 and 1 are chunk x and z, 2 monsters, 3 animals, 4 items, 5 mobs,
                // 6 all entities.
                int[] counts = countsMap.computeIfAbsent(key, k -> new int[]{cp.x, cp.z, 0, 0, 0, 0, 0});
                counts[6]++;

                // Items and mobs are counted separately. Mobs of categories other than MONSTER or
                // CREATURE add only to the mob and entity totals.
                if (entity instanceof ItemEntity) {
                    counts[4]++;
                } else if (entity instanceof Mob mob) {
                    counts[5]++;
                    var cat = mob.getType().getCategory();
                    if (cat == MobCategory.MONSTER) {
                        counts[2]++;
                    } else if (cat == MobCategory.CREATURE) {
                        counts[3]++;
                    }
                }
            }

            Long2ObjectOpenHashMap<ChunkStats> snapshot = new Long2ObjectOpenHashMap<>(countsMap.size());
            for (Long2ObjectMap.Entry<int[]> entry : countsMap.long2ObjectEntrySet()) {
                int[] c = entry.getValue();
                snapshot.put(entry.getLongKey(), new ChunkStats(c[0], c[1], c[2], c[3], c[4], c[5], c[6]));
            }
            // Chunks with no entities get no entry, so lookups for them return null and the cap
            // checks treat them as under cap.
            DIMENSION_CHUNK_STATS.put(level.dimension(), snapshot);
        }
    }

    public static ChunkStats getChunkStats(Level level, ChunkPos pos) {
        if (level == null || pos == null) {
            return null;
        }
        Long2ObjectOpenHashMap<ChunkStats> map = DIMENSION_CHUNK_STATS.get(level.dimension());
        if (map == null) {
            return null;
        }
        return map.get(pos.toLong());
    }

    public static int getChunkTotalMobCount(Level level, ChunkPos pos) {
        ChunkStats stats = getChunkStats(level, pos);
        // Zero also covers a dimension that has not been counted yet.
        return stats != null ? stats.totalMobs() : 0;
    }

    /**
     * The total-mob hard cap applies to every category, while the monster and animal caps apply
     * only to a matching category. Example: with an animal cap of 30, a CREATURE in a chunk with
     * 30 animals is over cap.
     */
    public static boolean isChunkOverSoftCap(Level level, ChunkPos pos, MobCategory category) {
        if (!ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_CHUNK_ENTITY_CAP)) {
            return false;
        }
        ChunkStats stats = getChunkStats(level, pos);
        if (stats == null) {
            return false;
        }
        if (stats.totalMobs() >= ServerPerfConfig.getInt(ServerPerfConfig.CHUNK_TOTAL_MOB_HARD_CAP)) {
            return true;
        }
        if (category == MobCategory.MONSTER && stats.monsters() >= ServerPerfConfig.getInt(ServerPerfConfig.CHUNK_MONSTER_CAP)) {
            return true;
        }
        if (category == MobCategory.CREATURE && stats.animals() >= ServerPerfConfig.getInt(ServerPerfConfig.CHUNK_ANIMAL_CAP)) {
            return true;
        }
        return false;
    }

    /**
     * Denies a natural spawn only when the mod, the chunk cap and spawn prevention are all on and
     * the mob is not protected. Total mobs at the hard cap deny any category. Monsters are denied
     * at 1.25 times the monster cap, so a cap of 20 denies from 25 monsters; animals have no
     * separate limit here.
     */
    public static boolean shouldDenyNaturalSpawn(Level level, ChunkPos pos, Mob mob) {
        if (!ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_MOD) 
                || !ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_CHUNK_ENTITY_CAP)
                || !ServerPerfConfig.getBool(ServerPerfConfig.PREVENT_SPAWNS_ON_HARD_CAP)) {
            return false;
        }
        if (EntityRuleEngine.isProtectedEntity(mob)) {
            return false;
        }
        ChunkStats stats = getChunkStats(level, pos);
        if (stats == null) {
            return false;
        }
        if (stats.totalMobs() >= ServerPerfConfig.getInt(ServerPerfConfig.CHUNK_TOTAL_MOB_HARD_CAP)) {
            return true;
        }
        MobCategory cat = mob.getType().getCategory();
        if (cat == MobCategory.MONSTER && stats.monsters() >= ServerPerfConfig.getInt(ServerPerfConfig.CHUNK_MONSTER_CAP) * 1.25) {
            return true;
        }
        return false;
    }

    /**
     * Returns the chunks with the most entities in a given dimension, highest first.
     */
    public static List<ChunkStats> getTopDenseChunks(ServerLevel level, int limit) {
        Long2ObjectOpenHashMap<ChunkStats> map = DIMENSION_CHUNK_STATS.get(level.dimension());
        if (map == null || map.isEmpty()) {
            // An empty or missing map triggers a full refresh of every dimension, not just this
            // one.
            refreshAllDimensions(level.getServer());
            map = DIMENSION_CHUNK_STATS.get(level.dimension());
        }
        if (map == null || map.isEmpty()) {
            return List.of();
        }
        List<ChunkStats> all = new ArrayList<>(map.values());
        // Chunks with equal totalEntities keep the map's iteration order, since List.sort is
        // stable.
        all.sort(Comparator.comparingInt(ChunkStats::totalEntities).reversed());
        // The result is a view of the sorted copy and holds at most limit entries.
        return all.subList(0, Math.min(limit, all.size()));
    }
}
