package com.garvotec.entityperf.server;

import com.garvotec.entityperf.config.ServerPerfConfig;
import com.garvotec.entityperf.core.EntityPerfFlagHolder;
import com.garvotec.entityperf.core.TpsMonitor;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.raid.Raider;

/**
 * Decides when a mob far beyond its activation range may skip
 * {@code aiStep} entirely on scheduled ticks.
 */
public final class InactiveMobOptimizer {

    private InactiveMobOptimizer() {}

    public static boolean isEnabled() {
        return ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_MOD)
            && ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_INACTIVE_MOB_TICKING);
    }

    public static double rangeMultiplier() {
        return ServerPerfConfig.getDouble(ServerPerfConfig.INACTIVE_RANGE_MULTIPLIER);
    }

    public static boolean isBeyondInactiveRange(double distanceBlocks,
                                                int baseActivationRange,
                                                double multiplier) {
        // The multiplier is floored at 1, so the inactive range is never shorter than the
        // activation range.
        return distanceBlocks > baseActivationRange * Math.max(1.0, multiplier);
    }

    // Villagers and raiders taking part in a raid are never made inactive.
    public static boolean isEligibleType(Mob mob) {
        if (mob instanceof AbstractVillager) return false;
        if (mob instanceof Raider raider && raider.getCurrentRaid() != null) return false;
        return true;
    }

    /**
     * Whether the mob can have its {@code aiStep} skipped without physical
     * risk: not riding or ridden, in lava only if fire immune, in water only
     * if it can breathe there, and otherwise on the ground (bats excepted).
     */
    public static boolean isPhysicallySafeToPause(Mob mob) {
        // Ridden or riding mobs always keep ticking.
        if (mob.isPassenger() || mob.isVehicle()) return false;       // riding something
        if (mob.isInLava()) return mob.fireImmune();
        // Water breathers may pause in water; others keep ticking.
        if (mob.isInWaterOrBubble()) return mob.canBreatheUnderwater();
        if (mob instanceof Bat) return true;
        return mob.onGround();                                        // falling/mid-air → keep ticking
    }

    /**
     * Whether {@code aiStep} should be skipped this tick for an inactive mob.
     * The inactive interval is doubled (capped at 20) under TPS protection.
     */
    public static boolean shouldSkipAiStep(Mob mob,
                                           EntityPerfFlagHolder holder) {
        if (!holder.entityperf$isInactive() || !isEnabled()) {
            return false;
        }
        int interval = ServerPerfConfig.getInt(ServerPerfConfig.INACTIVE_TICK_INTERVAL);
        if (TpsMonitor.isTpsProtectionActive()) {
            // Example: interval 8 becomes 16; 15 becomes 20.
            interval = Math.min(20, interval * 2);
        }
        // mob.tickCount is passed as the game time, so the schedule follows the mob's own age.
        if (!DynamicAiOptimizer.shouldSkipTickBySchedule(mob.tickCount, mob.getId(), interval)) {
            return false;
        }
        return isPhysicallySafeToPause(mob);
    }
}
