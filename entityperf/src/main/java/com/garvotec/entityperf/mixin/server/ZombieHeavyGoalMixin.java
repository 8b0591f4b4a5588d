/*
 * Throttles the canUse check of MoveThroughVillageGoal and MoveToBlockGoal for any mob using them,
 * on the server only. When the mod and the zombie-goal setting are on and the configured interval
 * exceeds 1, canUse reports false on the ticks the schedule helper marks as skipped. The goal's
 * own search then runs only on the remaining ticks.
 */
package com.garvotec.entityperf.mixin.server;

import com.garvotec.entityperf.config.ServerPerfConfig;
import com.garvotec.entityperf.core.TpsMonitor;
import com.garvotec.entityperf.server.DynamicAiOptimizer;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MoveThroughVillageGoal;
import net.minecraft.world.entity.ai.goal.MoveToBlockGoal;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = {MoveThroughVillageGoal.class, MoveToBlockGoal.class}, priority = 1100)
public abstract class ZombieHeavyGoalMixin {

    // remap = false shadows the field by the name mob as written, in both target classes.
    @Shadow(remap = false) @Final
    protected PathfinderMob mob;

    @Inject(method = "canUse", at = @At("HEAD"), cancellable = true)
    private void entityperf$onCanUse(CallbackInfoReturnable<Boolean> cir) {
        if (mob == null || mob.level().isClientSide()) {
            return;
        }
        if (!ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_MOD)
                || !ServerPerfConfig.getBool(ServerPerfConfig.THROTTLE_ZOMBIE_VILLAGE_GOALS)) {
            return;
        }
        int interval = ServerPerfConfig.getInt(ServerPerfConfig.ZOMBIE_GOAL_SCAN_INTERVAL);
        if (interval > 1 && DynamicAiOptimizer.shouldSkipTickBySchedule(mob.level().getGameTime(), mob.getId(), interval)) {
            TpsMonitor.recordZombieGoalThrottled();
            // Returning false only stops the goal from starting on this tick; it does not stop a
            // goal that is already running.
            cir.setReturnValue(false);
        }
    }
}
