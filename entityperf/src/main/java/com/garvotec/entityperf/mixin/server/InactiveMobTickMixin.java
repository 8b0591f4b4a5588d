package com.garvotec.entityperf.mixin.server;

import com.garvotec.entityperf.core.EntityPerfFlagHolder;
import com.garvotec.entityperf.core.TpsMonitor;
import com.garvotec.entityperf.server.DynamicAiOptimizer;
import com.garvotec.entityperf.server.InactiveMobOptimizer;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels {@code aiStep} on server-side mobs that are flagged inactive, on
 * the ticks their inactive schedule says to skip.
 */
@Mixin(value = LivingEntity.class, priority = 1100)
public abstract class InactiveMobTickMixin {

    /**
     * Runs at HEAD of every living entity's aiStep; the Mob and server-side check below keeps
     * players, armor stands and client copies untouched.
     */
    @Inject(method = "aiStep", at = @At("HEAD"), cancellable = true)
    private void entityperf$onAiStep(CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof Mob mob) || self.level().isClientSide()) {
            return;
        }
        EntityPerfFlagHolder holder = (EntityPerfFlagHolder) self;

        // Refreshes the cached interval and inactive flag that the skip check below reads.
        DynamicAiOptimizer.resolveAiInterval(mob, holder);

        // The inactive flag read here was just refreshed above, so hurt or player-targeting mobs
        // already run at full speed on this tick.
        if (InactiveMobOptimizer.shouldSkipAiStep(mob, holder)) {
            // Keep the idle counter advancing while aiStep is skipped.
            mob.setNoActionTime(mob.getNoActionTime() + 1);
            // Counted only on ticks where aiStep is actually cancelled.
            TpsMonitor.recordInactiveTickSkipped();
            ci.cancel();
        }
    }
}
