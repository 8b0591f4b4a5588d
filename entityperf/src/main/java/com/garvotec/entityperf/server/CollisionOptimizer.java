/*
 * Decides per call whether a living entity's push and collision work can be skipped this tick on
 * the server. After the exclusions, passive creatures in chunks with at least twice the cramming
 * threshold use a longer farm schedule. Other entities are skipped on schedule only when their
 * chunk reaches the threshold or TPS protection is on. Under critical lag the interval is raised
 * to at least 8. The chunk mob count comes from the periodic density count, so it can lag by up to
 * 20 ticks.
 */
package com.garvotec.entityperf.server;

import com.garvotec.entityperf.config.ServerPerfConfig;
import com.garvotec.entityperf.core.TpsMonitor;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Skips per-tick collision/push work for living entities in crowded chunks or under TPS pressure.
 *
 * <b>Preservation:</b> players, vehicles, passengers and entities recently hurt by a player are
 * excluded. All skips route through {@link TpsMonitor#recordCollisionSkipped()} for observability.
 */
public final class CollisionOptimizer {

    private CollisionOptimizer() {}

    public static boolean shouldSkipPushEntities(LivingEntity entity) {
        if (entity == null) {
            return false;
        }
        if (entity instanceof Player) {
            return false;
        }
        Level level = entity.level();
        if (level.isClientSide()) {
            return false;
        }
        if (!ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_MOD)
            || !ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_COLLISION_THROTTLING)) {
            return false;
        }
        if (entity.isVehicle() || entity.isPassenger()) {
            return false;
        }
        // hurtTime is above 0 only just after damage, so this keeps pushing for mobs a player is
        // fighting.
        if (entity.hurtTime > 0 && entity.getLastHurtByMob() instanceof Player) {
            return false;
        }

        int chunkTotalMobs = ChunkDensityManager.getChunkTotalMobCount(level, entity.chunkPosition());
        int threshold = ServerPerfConfig.getInt(ServerPerfConfig.CRAMMING_THRESHOLD);
        int interval = ServerPerfConfig.getInt(ServerPerfConfig.COLLISION_TICK_INTERVAL);

        // Example: threshold 10 and interval 3 give a CREATURE in a chunk with 20 or more mobs an
        // interval of 6; with interval 1 the floor of 4 applies. Once entered, this branch decides
        // the result, so TPS state is not consulted.
        if (ServerPerfConfig.getBool(ServerPerfConfig.SKIP_PASSIVE_FARM_COLLISIONS)
            && entity.getType().getCategory() == MobCategory.CREATURE
            && chunkTotalMobs >= threshold * 2) {
            int farmInterval = Math.max(interval * 2, 4);
            if (DynamicAiOptimizer.shouldSkipTickBySchedule(level.getGameTime(), entity.getId(), farmInterval)) {
                TpsMonitor.recordCollisionSkipped();
                return true;
            }
            return false;
        }

        // Below the threshold with TPS healthy, collisions run every tick.
        if (chunkTotalMobs < threshold && !TpsMonitor.isTpsProtectionActive()) {
            return false;
        }

        // Example: interval 2 under critical lag becomes 8, while an interval above 8 is kept.
        int effectiveInterval = TpsMonitor.isCriticalLag() ? Math.max(interval, 8) : interval;
        if (DynamicAiOptimizer.shouldSkipTickBySchedule(level.getGameTime(), entity.getId(), effectiveInterval)) {
            TpsMonitor.recordCollisionSkipped();
            return true;
        }
        return false;
    }
}
