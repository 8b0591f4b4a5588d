/*
 * Cuts the cost of Brain ticks by cancelling startEachNonRunningBehavior, the pass that tries to
 * start idle behaviors. It cancels for two cases: villagers the villager optimizer says to skip,
 * and any entity holding an AI interval above 1 whose scheduled tick is off. Behaviors that are
 * already running are not touched by this hook.
 */
package com.garvotec.entityperf.mixin.server;

import com.garvotec.entityperf.core.EntityPerfFlagHolder;
import com.garvotec.entityperf.core.TpsMonitor;
import com.garvotec.entityperf.server.DynamicAiOptimizer;
import com.garvotec.entityperf.server.VillagerOptimizer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.npc.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Brain.class, priority = 1100)
public abstract class VillagerBrainMixin<E extends LivingEntity> {

    @Inject(method = "startEachNonRunningBehavior", at = @At("HEAD"), cancellable = true)
    private void entityperf$onStartEachNonRunningBehavior(ServerLevel level, E owner, CallbackInfo ci) {
        // The villager case returns at once, so it is not counted by the AI-skip metric and the
        // interval schedule is not consulted.
        if (owner instanceof Villager villager && VillagerOptimizer.shouldSkipHeavyBrainScan(villager)) {
            ci.cancel();
            return;
        }

        if (owner instanceof EntityPerfFlagHolder holder) {
            int interval = holder.entityperf$getAiInterval();
            // This schedule is keyed on the owner's tickCount and id, unlike the goal and
            // collision throttles, which key on level game time.
            if (interval > 1 && DynamicAiOptimizer.shouldSkipTickBySchedule(owner.tickCount, owner.getId(), interval)) {
                TpsMonitor.recordAiSkipped();
                ci.cancel();
            }
        }
    }
}
