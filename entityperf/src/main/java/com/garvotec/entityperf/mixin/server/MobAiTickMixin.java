package com.garvotec.entityperf.mixin.server;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.garvotec.entityperf.core.EntityPerfFlagHolder;
import com.garvotec.entityperf.core.TpsMonitor;
import com.garvotec.entityperf.server.DynamicAiOptimizer;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Throttles goal-selector ticks in {@code Mob.serverAiStep} (see
 * {@link DynamicAiOptimizer#shouldSkipGoalSelection}). The skip decision is
 * taken at HEAD and stored on the entity for the wrapped call to read; on
 * skipped ticks only the already running goals are ticked.
 */
@Mixin(value = Mob.class, priority = 1100)
public abstract class MobAiTickMixin {

    @Shadow @Final protected GoalSelector goalSelector;

    /**
     * The interval is recomputed and stored here before the goal-selector wrap reads the skip
     * flag, so the order of these calls matters.
     */
    @Inject(method = "serverAiStep", at = @At("HEAD"))
    private void entityperf$onServerAiStep(CallbackInfo ci) {
        Mob self = (Mob) (Object) this;
        EntityPerfFlagHolder holder = (EntityPerfFlagHolder) self;
        int interval = DynamicAiOptimizer.resolveAiInterval(self, holder);
        // Uses tickCount and id, so each entity's schedule depends only on its own age and id.
        boolean skip = DynamicAiOptimizer.shouldSkipGoalSelection(self.tickCount, self.getId(), interval);
        holder.entityperf$setAiInterval(interval);
        holder.entityperf$setAiSkippedThisTick(skip);
    }

    @WrapOperation(
        method = "serverAiStep",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/ai/goal/GoalSelector;tick()V"))
    private void entityperf$throttleGoalSelection(
        GoalSelector selector,
        Operation<Void> original) {

        // On skipped ticks, new goals are not selected, but running goals still tick so ongoing
        // behaviour continues. The target selector's tick is wrapped too, so only the goal
        // selector's call counts the skipped tick.
        if (((EntityPerfFlagHolder) this).entityperf$isAiSkippedThisTick()) {
            if (selector == goalSelector) TpsMonitor.recordAiSkipped();
            selector.tickRunningGoals(false);
            return;
        }
        original.call(selector);
    }
}
