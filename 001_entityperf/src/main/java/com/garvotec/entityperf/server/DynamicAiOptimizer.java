package com.garvotec.entityperf.server;

import com.garvotec.entityperf.config.ServerPerfConfig;
import com.garvotec.entityperf.core.EntityRuleEngine;
import com.garvotec.entityperf.core.TpsMonitor;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Turns a mob's distance from the nearest player into an AI tick interval, where 1 means every
 * tick and larger values mean the AI runs once per that many ticks.
 */
public final class DynamicAiOptimizer {
    private DynamicAiOptimizer() {
    }

    public static int computeTickInterval(
        double distanceBlocks,
        int baseActivationRange,
        int stepBlocks,
        int maxTickInterval,
        boolean tpsProtectionActive,
        boolean criticalTpsLag,
        double emergencyDistMultiplier,
        boolean chunkOverSoftCap
    ) {
        // A step or max below 1 would make the division by zero or allow an interval of 0, so both
        // are raised to 1.
        int safeStep = Math.max(1, stepBlocks);
        int safeMax = Math.max(1, maxTickInterval);

        double effectiveStartRange = baseActivationRange;

        if (tpsProtectionActive) {
            // With TPS protection the full-speed radius shrinks by the emergency multiplier, but
            // never below 4 blocks. A multiplier under 0.1 is treated as 0.1. Example: range 32
            // with multiplier 0.5 gives 16.
            effectiveStartRange = Math.max(4.0, baseActivationRange * Math.max(0.1, emergencyDistMultiplier));
            // Sunucu çöküyorken AI’ı tamamen öldürmeyiz ama daha agresif bekletiriz.
            safeMax = Math.min(20, safeMax * 2);
        }

        // Chunk soft-cap varsa yakında kalanların AI’ı daha agresif bekletilir (lag biriktirmeyi engeller)
        if (chunkOverSoftCap) {
            // This stacks on top of the TPS shrink. Example: 16 * 0.6 = 9.6 blocks.
            effectiveStartRange = Math.max(4.0, effectiveStartRange * 0.6);
            // An interval of at least 6 is allowed here even if the config max is lower, but the
            // cap stays at 20.
            safeMax = Math.min(20, Math.max(safeMax, 6));
        }

        if (distanceBlocks <= effectiveStartRange) {
            // Even inside the full-speed radius, mobs beyond 8 blocks tick every other tick during
            // critical lag.
            if (criticalTpsLag && distanceBlocks > 8.0) {
                return 2;
            }
            return 1;
        }

        double excessDistance = distanceBlocks - effectiveStartRange;
        // A mob just outside the radius already counts one step. Example: range 32, step 8,
        // distance 50 gives 1 + 2 = 3 steps and an interval of 4.
        int additionalSteps = 1 + (int)(excessDistance / safeStep);

        int interval = 1 + additionalSteps;
        if (criticalTpsLag) {
            interval = Math.min(20, interval * 2);
        }

        // Doubling under critical lag may be cut back by safeMax, so the config max always wins
        // over the lag penalty.
        return Math.min(safeMax, Math.max(1, interval));
    }

    /**
     * Adding the entity id spreads entities sharing an interval across different ticks. Without it
     * they would all run on the same tick. Widening to long keeps Math.abs(Integer.MIN_VALUE) from
     * staying negative.
     */
    public static boolean shouldSkipTickBySchedule(long gameTime, int entityId, int tickInterval) {
        if (tickInterval <= 1) {
            return false;
        }
        long offset = Math.abs((long)entityId);
        return ((gameTime + offset) % tickInterval) != 0L;
    }

    /**
     * “Half-tick” mantığı:
     * `(tickCount + entityId) >>> 1`
     */
    public static boolean shouldSkipGoalSelection(int tickCount, int entityId, int interval) {
        if (interval <= 1) {
            return false;
        }
        // Both values are widened to long before abs, so the sum cannot overflow. The shift halves
        // the tick index, so each interval slot covers two consecutive ticks.
        long fullTickIndex = (Math.abs((long)tickCount) + Math.abs((long)entityId)) >>> 1;
        return (fullTickIndex % interval) != 0L;
    }

    /**
     * Server-only: Mob'a özel AI interval.
     * - custom kural varsa activationRange / maxTickInterval ondan alınır
     * - protectedEntities güvenli
     * - hedefi oyuncu olan veya hedefine yakın mob'un AI'ı kısılmaz
     * - client-side her zaman 1
     */
    public static int computeAiInterval(Mob mob) {
        return ServerHooks.evaluate(mob);
    }

    private static final class ServerHooks {
        private static int evaluate(Mob mob) {
            if (mob == null) {
                return 1;
            }
            // Returning 1 means "never skip". Every early exit below keeps the mob at full AI
            // speed.
            Level level = mob.level();
            if (level.isClientSide()) {
                return 1;
            }
            if (!ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_MOD)
                || !ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_DYNAMIC_AI_TICKING)) {
                return 1;
            }
            if (EntityRuleEngine.isProtectedEntity(mob)) {
                return 1;
            }

            // Hedefi oyuncuysa veya hedefine yakınsa AI kısma
            if (mob.getTarget() instanceof Player) {
                return 1;
            }
            // 36.0 is a squared distance, so this means a target within 6 blocks.
            if (mob.getTarget() != null && mob.distanceToSqr(mob.getTarget()) <= 36.0) {
                return 1;
            }

            Player nearest = level.getNearestPlayer(
                mob.getX(),
                mob.getY(),
                mob.getZ(),
                256.0,
                p -> !p.isSpectator()
            );
            // With no non-spectator player inside 256 blocks, the mob is treated as exactly 256
            // blocks away.
            double distanceBlocks = nearest == null ? 256.0 : Math.sqrt(mob.distanceToSqr(nearest));

            EntityRuleEngine.TypeRuleEntry typeRule = EntityRuleEngine.getCachedTypeRule(mob);
            EntityRuleEngine.CustomEntityRule customRule = typeRule.customRule();

            int baseRange;
            int maxInterval;

            // A custom rule replaces both the activation range and the max interval, never just
            // one of them.
            if (customRule != null) {
                baseRange = customRule.activationRange();
                maxInterval = customRule.maxTickInterval();
            } else {
                baseRange = getCategoryActivationRange(mob);
                maxInterval = ServerPerfConfig.getInt(ServerPerfConfig.MAX_TICK_INTERVAL);
            }

            boolean chunkOverCap = ChunkDensityManager.isChunkOverSoftCap(level, mob.chunkPosition(), mob.getType().getCategory());

            int interval = DynamicAiOptimizer.computeTickInterval(
                distanceBlocks,
                baseRange,
                ServerPerfConfig.getInt(ServerPerfConfig.DISTANCE_STEP_BLOCKS),
                maxInterval,
                TpsMonitor.isTpsProtectionActive(),
                TpsMonitor.isCriticalLag(),
                ServerPerfConfig.getDouble(ServerPerfConfig.EMERGENCY_DISTANCE_MULTIPLIER),
                chunkOverCap
            );
            return interval;
        }

        private static int getCategoryActivationRange(Mob mob) {
            // Villagers are checked before the category switch because they would otherwise fall
            // under their mob category's range.
            if (mob instanceof Villager) {
                return ServerPerfConfig.getInt(ServerPerfConfig.VILLAGER_ACTIVATION_RANGE);
            }

            MobCategory category = mob.getType().getCategory();
            return switch (category) {
                case MONSTER -> ServerPerfConfig.getInt(ServerPerfConfig.MONSTER_ACTIVATION_RANGE);
                case CREATURE -> ServerPerfConfig.getInt(ServerPerfConfig.ANIMAL_ACTIVATION_RANGE);
                case AMBIENT, WATER_CREATURE, WATER_AMBIENT, UNDERGROUND_WATER_CREATURE ->
                    ServerPerfConfig.getInt(ServerPerfConfig.AMBIENT_WATER_ACTIVATION_RANGE);
                // Any category not listed, such as MISC, uses the animal range.
                default -> ServerPerfConfig.getInt(ServerPerfConfig.ANIMAL_ACTIVATION_RANGE);
            };
        }
    }
}
