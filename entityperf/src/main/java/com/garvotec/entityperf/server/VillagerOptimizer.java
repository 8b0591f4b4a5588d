/*
 * Decides on the server, per villager and tick, whether the heavy brain scan should be skipped.
 * Villagers that are trading, hurt or protected, or that have the mod or villager options turned
 * off, are never skipped. A villager boxed in on all four horizontal sides has its navigation
 * stopped and is skipped on a fixed 20-tick schedule. Other villagers use the configured interval,
 * which is doubled and capped at 20 while TPS protection is active. The boxed-in result is cached
 * on the entity through EntityPerfFlagHolder and rescanned only after a staggered delay.
 */
package com.garvotec.entityperf.server;

import com.garvotec.entityperf.config.ServerPerfConfig;
import com.garvotec.entityperf.core.EntityPerfFlagHolder;
import com.garvotec.entityperf.core.EntityRuleEngine;
import com.garvotec.entityperf.core.TpsMonitor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Villager Optimizasyonu - Önbellekli Kilit Kontrolü ve Dinamik Interval Destekli.
 */
public final class VillagerOptimizer {

    /**
     * The four horizontal neighbours that checkFourSidesBlocked tests. Vertical sides are not
     * checked.
     */
    private static final Direction[] HORIZONTAL_DIRS = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};

    private VillagerOptimizer() {}

    public static boolean shouldSkipHeavyBrainScan(Villager villager) {
        if (villager == null) return false;

        Level level = villager.level();
        if (level.isClientSide()) return false;

        if (!ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_MOD) || !ServerPerfConfig.getBool(ServerPerfConfig.OPTIMIZE_VILLAGERS)) {
            return false;
        }

        // Ticaret yapan, hasar almış veya korunan köylüyü asla uyutma
        if (villager.isTrading() || villager.hurtTime > 0 || EntityRuleEngine.isProtectedEntity(villager)) {
            return false;
        }

        long gameTime = level.getGameTime();
        int id = villager.getId();

        // 1. Kilitli Köylü Lobotomisi (Sadece 1 Saniyelik Aralık - Dinamik değil, sabit koruma)
        if (ServerPerfConfig.getBool(ServerPerfConfig.LOBOTOMIZE_LOCKED_VILLAGERS) && isLockedInTradingCell(villager)) {
            // A boxed-in villager cannot reach a target anyway, so any running path is stopped.
            if (!villager.getNavigation().isDone()) {
                villager.getNavigation().stop();
            }
            
            // Kilitli köylü için aralığı 1 saniyeye sabitle
            if (DynamicAiOptimizer.shouldSkipTickBySchedule(gameTime, id, 20)) {
                TpsMonitor.recordVillagerBrainSkipped();
                return true;
            }
            return false;
        }

        // 2. Genel Köylü Optimizasyonu (Dinamik Interval)
        int interval = ServerPerfConfig.getInt(ServerPerfConfig.VILLAGER_BRAIN_TICK_INTERVAL);
        if (TpsMonitor.isTpsProtectionActive()) {
            // For example, 4 becomes 8 and 15 becomes 20. A configured 30 also drops to 20.
            interval = Math.min(20, interval * 2); // TPS düşükse agresif hıza geç
        }

        // An interval of 1 or less never skips.
        if (interval > 1 && DynamicAiOptimizer.shouldSkipTickBySchedule(gameTime, id, interval)) {
            TpsMonitor.recordVillagerBrainSkipped();
            return true;
        }

        return false;
    }

    public static boolean isLockedInTradingCell(Villager villager) {
        if (villager instanceof EntityPerfFlagHolder holder) {
            int currentTick = villager.tickCount;
            // Until the scheduled tick, the cached result is returned without reading any blocks.
            if (currentTick < holder.entityperf$getNextCellCheckTick()) {
                return holder.entityperf$isLockedInTradingCell();
            }

            // The next rescan is 100 to 119 ticks away, offset by the id so villagers spread out.
            // For example, id 45 at tick 1000 gives 1105.
            holder.entityperf$setNextCellCheckTick(currentTick + 100 + (Math.abs(villager.getId()) % 20));
            boolean locked = checkFourSidesBlocked(villager.level(), villager.blockPosition());
            holder.entityperf$setLockedInTradingCell(locked);
            return locked;
        }
        // A villager without the holder mixin is never treated as locked.
        return false;
    }

    private static boolean checkFourSidesBlocked(Level level, BlockPos pos) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (Direction dir : HORIZONTAL_DIRS) {
            int nx = pos.getX() + dir.getStepX();
            int nz = pos.getZ() + dir.getStepZ();
            
            cursor.set(nx, pos.getY(), nz);
            boolean lowerBlocked = isPositionBlockingMotion(level, cursor);
            
            cursor.set(nx, pos.getY() + 1, nz);
            boolean upperBlocked = isPositionBlockingMotion(level, cursor);
            
            // A side is open only if both the foot-level and head-level blocks are passable. One
            // open side means the villager is not locked.
            if (!lowerBlocked && !upperBlocked) return false;
        }
        return true;
    }

    private static boolean isPositionBlockingMotion(Level level, BlockPos pos) {
        // Unloaded neighbours count as walls, so getBlockState is not called on them.
        if (!level.isLoaded(pos)) return true; // Yüklenmemiş chunklar duvar sayılır
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        // Non-air blocks with an empty collision shape do not block movement.
        return !state.getCollisionShape(level, pos).isEmpty();
    }
}
