package com.garvotec.entityperf.server;

import com.garvotec.entityperf.config.ServerPerfConfig;
import com.garvotec.entityperf.core.EntityPerfFlagHolder;
import com.garvotec.entityperf.core.EntityRuleEngine;
import com.garvotec.entityperf.core.TpsMonitor;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Maps a mob's distance from the nearest player (plus TPS and chunk-density
 * state) to an AI tick interval, caches that decision per entity through
 * {@link EntityPerfFlagHolder}, and provides the schedules that decide on
 * which ticks throttled work is skipped.
 */
public final class DynamicAiOptimizer {

    /**
     * Minimum number of ticks between two full evaluations of a mob's
     * cached interval.
     */
    private static final int AI_EVAL_PERIOD_TICKS = 10;

    public record AiDecision(int interval, boolean inactive) {
        static final AiDecision FULL_SPEED = new AiDecision(1, false);
    }

    /**
     * Returns the mob's current AI interval. Hurt mobs and mobs targeting a
     * player reset the cache and run at full speed; otherwise the cached
     * interval is reused until the next scheduled evaluation.
     */
    public static int resolveAiInterval(Mob mob, EntityPerfFlagHolder holder) {
        // Fighting or hurt mobs clear the cache so the next calm tick re-evaluates immediately.
        if (mob.hurtTime > 0 || mob.getTarget() instanceof Player) {
            holder.entityperf$setNextAiEvalTick(0);
            holder.entityperf$setInactive(false);
            holder.entityperf$setAiInterval(1);
            return 1;
        }

        // Cached until nextAiEvalTick; a zero value never takes this branch.
        if (mob.tickCount < holder.entityperf$getNextAiEvalTick()) {
            return holder.entityperf$getAiInterval();
        }

        AiDecision decision = ServerHooks.evaluate(mob);
        holder.entityperf$setAiInterval(decision.interval());
        holder.entityperf$setInactive(decision.inactive());
        // Per-entity stagger so evaluations don't all land on the same tick.
        holder.entityperf$setNextAiEvalTick(mob.tickCount + AI_EVAL_PERIOD_TICKS + (mob.getId() & 3));
        return decision.interval();
    }

    private DynamicAiOptimizer() {}

    /**
     * Pure distance → interval policy.
     * <ul>
     *   <li>Under TPS protection the activation range is scaled by the
     *       emergency multiplier (at least 0.1, range at least 4 blocks) and
     *       the maximum interval is doubled, capped at 20.</li>
     *   <li>In a chunk over the soft cap the range is scaled by a further 0.6
     *       (at least 4 blocks) and the maximum interval raised to at least 6,
     *       capped at 20.</li>
     *   <li>Within range the interval is 1, or 2 under critical lag beyond
     *       8 blocks.</li>
     *   <li>Past the range the interval grows by one per {@code stepBlocks}
     *       of extra distance (starting at 2), doubled under critical lag
     *       (capped at 20), and clamped to the maximum interval.</li>
     * </ul>
     */
    public static int computeTickInterval(double distanceBlocks,
                                          int baseActivationRange,
                                          int stepBlocks,
                                          int maxTickInterval,
                                          boolean tpsProtectionActive,
                                          boolean criticalTpsLag,
                                          double emergencyMultiplier,
                                          boolean chunkOverSoftCap) {
        int safeStep = Math.max(1, stepBlocks);
        int safeMax = Math.max(1, maxTickInterval);

        // Under TPS protection, shrink the effective activation range so far
        // mobs cross the throttle threshold sooner.
        double effectiveStartRange = baseActivationRange;
        if (tpsProtectionActive) {
            // Example: range 32 with multiplier 0.5 gives 16; multiplier 0.05 gives 3.2, raised to
            // the 4-block minimum.
            effectiveStartRange = Math.max(4.0, baseActivationRange * Math.max(0.1, emergencyMultiplier));
            // Raise the effective max interval under lag.
            safeMax = Math.min(20, safeMax * 2);
        }

        // Per-chunk soft cap; stacks with TPS protection.
        if (chunkOverSoftCap) {
            effectiveStartRange = Math.max(4.0, effectiveStartRange * 0.6);
            // Raises the maximum to at least 6, but a maximum already above 20 is cut to 20.
            safeMax = Math.min(20, Math.max(safeMax, 6));
        }

        if (distanceBlocks <= effectiveStartRange) {
            // Under critical lag, mobs within range but past 8 blocks still
            // run at interval 2.
            if (criticalTpsLag && distanceBlocks > 8.0) return 2;
            return 1;
        }
        double excessDistance = distanceBlocks - effectiveStartRange;
        // Example: range 32, step 8, distance 50 gives 1 + 18/8 = 3 steps and interval 4.
        int additionalSteps = 1 + (int)(excessDistance / safeStep);
        int interval = 1 + additionalSteps;

        // Under critical TPS lag, far mobs are throttled twice as hard.
        if (criticalTpsLag) interval = Math.min(20, interval * 2);

        // An interval of 20 from critical lag is still clamped by safeMax.
        return Math.min(safeMax, Math.max(1, interval));
    }

    /**
     * Whether a mob with the given tick interval should be skipped on the
     * tick {@code gameTime}. The entity id offsets the schedule so mobs with
     * the same interval run on different ticks.
     */
    public static boolean shouldSkipTickBySchedule(long gameTime, int entityId, int tickInterval) {
        if (tickInterval <= 1) {
            return false;
        }
        // The long cast keeps abs of Integer.MIN_VALUE positive.
        long offset = Math.abs((long) entityId);
        // Example: interval 4, id 5 skips every tick except where gameTime + 5 is a multiple of 4.
        return (gameTime + offset) % tickInterval != 0;
    }

    /**
     * Whether to skip the goal-selector tick for this mob on this tick.
     */
    public static boolean shouldSkipGoalSelection(int tickCount, int entityId, int interval) {
        if (interval <= 1) return false;
        // Indexes pairs of ticks: the goal selector runs on two consecutive
        // ticks out of every 2 * interval.
        long fullTickIndex = (Math.abs((long) tickCount) + Math.abs((long) entityId)) >>> 1;
        return fullTickIndex % interval != 0;
    }

    /**
     * Evaluates the mob's AI interval directly, bypassing the per-entity cache.
     */
    public static int computeAiInterval(Mob mob) {
        return ServerHooks.evaluate(mob).interval();
    }

    private static final class ServerHooks {
        private static AiDecision evaluate(Mob mob) {
            if (mob == null) {
                return AiDecision.FULL_SPEED;
            }
            Level level = mob.level();
            if (level.isClientSide()) {
                return AiDecision.FULL_SPEED;
            }
            if (!ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_MOD)
                    || !ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_DYNAMIC_AI_TICKING)) {
                return AiDecision.FULL_SPEED;
            }
            if (EntityRuleEngine.isProtectedEntity(mob)) {
                return AiDecision.FULL_SPEED;
            }
            // Mobs fighting a player or close to their target stay at full speed.
            if (mob.getTarget() instanceof Player
                    || (mob.getTarget() != null && mob.distanceToSqr(mob.getTarget()) <= 6.0 * 6.0)) {
                return AiDecision.FULL_SPEED;
            }

            // Only non-spectator players within 256 blocks count; with none, the mob is treated as
            // 256 blocks away.
            Player nearestPlayer = level.getNearestPlayer(
                mob.getX(), mob.getY(), mob.getZ(),
                256.0,
                p -> !p.isSpectator());
            double distanceBlocks = nearestPlayer == null ? 256.0 : Math.sqrt(mob.distanceToSqr(nearestPlayer));

            EntityRuleEngine.TypeRuleEntry typeRule = EntityRuleEngine.getCachedTypeRule(mob);

            int baseRange;
            int maxInterval;
            EntityRuleEngine.CustomEntityRule customRule = typeRule.customRule();
            if (customRule != null) {
                baseRange = customRule.activationRange();
                maxInterval = customRule.maxTickInterval();
            } else {
                baseRange = getCategoryActivationRange(mob);
                maxInterval = ServerPerfConfig.getInt(ServerPerfConfig.MAX_TICK_INTERVAL);
            }

            boolean chunkOverCap = ChunkDensityManager.isChunkOverSoftCap(
                level, mob.chunkPosition(), mob.getType().getCategory());

            int interval = DynamicAiOptimizer.computeTickInterval(
                distanceBlocks, baseRange,
                ServerPerfConfig.getInt(ServerPerfConfig.DISTANCE_STEP_BLOCKS),
                maxInterval,
                TpsMonitor.isTpsProtectionActive(),
                TpsMonitor.isCriticalLag(),
                ServerPerfConfig.getDouble(ServerPerfConfig.EMERGENCY_DISTANCE_MULTIPLIER),
                chunkOverCap);

            // Inactivity uses the unscaled base range, not the TPS or chunk-adjusted one.
            boolean inactive = InactiveMobOptimizer.isEnabled()
                && InactiveMobOptimizer.isBeyondInactiveRange(distanceBlocks, baseRange, InactiveMobOptimizer.rangeMultiplier())
                && InactiveMobOptimizer.isEligibleType(mob);

            return new AiDecision(interval, inactive);
        }

        /**
         * Activation range from config for the mob's category; villagers have
         * their own setting.
         */
        private static int getCategoryActivationRange(Mob mob) {
            if (mob instanceof Villager) {
                return ServerPerfConfig.getInt(ServerPerfConfig.VILLAGER_ACTIVATION_RANGE);
            }
            MobCategory cat = mob.getType().getCategory();
            return switch (cat) {
                case MONSTER -> ServerPerfConfig.getInt(ServerPerfConfig.MONSTER_ACTIVATION_RANGE);
                case WATER_CREATURE, WATER_AMBIENT, AMBIENT, UNDERGROUND_WATER_CREATURE
                    -> ServerPerfConfig.getInt(ServerPerfConfig.AMBIENT_WATER_ACTIVATION_RANGE);
                case CREATURE -> ServerPerfConfig.getInt(ServerPerfConfig.ANIMAL_ACTIVATION_RANGE);
                default -> ServerPerfConfig.getInt(ServerPerfConfig.ANIMAL_ACTIVATION_RANGE);
            };
        }
    }
}
