package com.garvotec.entityperf.mixin.server;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.garvotec.entityperf.core.EntityPerfFlagHolder;
import com.garvotec.entityperf.core.TpsMonitor;
import com.garvotec.entityperf.server.DynamicAiOptimizer;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Server AI optimization for mobs.
 *
 * At HEAD, computes per-mob dynamic AI interval and stagger decision.
 * Then wraps serverAiStep's internal goalSelector.tick() call so goal selection
 * can be skipped while already running goals keep ticking.
 */
@Mixin(value = Mob.class, priority = 1100)
public abstract class MobAiTickMixin {

    @Inject(method = "serverAiStep", at = @At("HEAD"))
    private void entityperf$onServerAiStep(CallbackInfo ci) {
        Mob self = (Mob) (Object) this;

        // The interval and skip decision are computed once at HEAD and stored on the mob, so the
        // wrapped goal tick later in the same step reads them.
        int interval = DynamicAiOptimizer.computeAiInterval(self);
        boolean skip = DynamicAiOptimizer.shouldSkipGoalSelection(self.tickCount, self.getId(), interval);

        EntityPerfFlagHolder holder = (EntityPerfFlagHolder) self;
        // The setter clamps the interval to at least 1.
        holder.entityperf$setAiInterval(interval);
        holder.entityperf$setAiSkippedThisTick(skip);
    }

    @WrapOperation(
            method = "serverAiStep",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/ai/goal/GoalSelector;tick()V"
            )
    )
    private void entityperf$throttleGoalSelection(GoalSelector goalSelector, Operation<Void> original) {
        // On a skipped tick, new goal selection is skipped, but goals that are already running
        // keep ticking, so active behaviour does not stall.
        if (((EntityPerfFlagHolder) (Object) this).entityperf$isAiSkippedThisTick()) {
            TpsMonitor.recordAiSkipped();
            goalSelector.tickRunningGoals(false);
            return;
        }

        original.call(goalSelector);
    }
}
