package com.garvotec.entityperf.mixin.server;

import com.garvotec.entityperf.config.ServerPerfConfig;
import com.garvotec.entityperf.core.TpsMonitor;
import com.garvotec.entityperf.server.CollisionOptimizer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into LivingEntity to throttle entity collision push.
 *
 * When many entities overlap in the same area, the push algorithm becomes
 * extremely expensive. This mixin:
 * 1) Lets {@link CollisionOptimizer} skip pushEntities for selected entities.
 * 2) Caps push calls per entity per tick to prevent O(n^2) cascades.
 */
@Mixin(value = LivingEntity.class, priority = 1100)
public abstract class LivingEntityCollisionMixin {

    /**
     * The counter is reset at every pushEntities HEAD, so the limit applies to each push pass on
     * its own.
     */
    @Unique private int entityperf$pushesThisTick = 0;
    @Unique private int entityperf$maxPushesThisTick = Integer.MAX_VALUE;

    @Inject(method = "pushEntities", at = @At("HEAD"), cancellable = true)
    private void entityperf$onPushEntities(CallbackInfo ci) {
        entityperf$pushesThisTick = 0;
        LivingEntity self = (LivingEntity) (Object) this;

        // An optimizer skip cancels the pass before the limit is set, so the previous tick's limit
        // is kept.
        if (CollisionOptimizer.shouldSkipPushEntities(self)) {
            ci.cancel();
            return;
        }

        if (!ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_MOD)
                || !ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_COLLISION_THROTTLING)) {
            entityperf$maxPushesThisTick = Integer.MAX_VALUE;
            return;
        }

        entityperf$maxPushesThisTick = ServerPerfConfig.getInt(ServerPerfConfig.CRAMMING_THRESHOLD);
    }

    @Inject(method = "doPush", at = @At("HEAD"), cancellable = true)
    private void entityperf$onDoPush(Entity target, CallbackInfo ci) {
        // Increment first, so the first push counts as 1 and a limit of N lets exactly N pushes
        // through.
        int count = ++entityperf$pushesThisTick;
        int limit = entityperf$maxPushesThisTick;
        if (count > limit) {
            // Only the first push over the limit is recorded, giving one skip count per pass
            // rather than one per blocked push.
            if (count == limit + 1) {
                TpsMonitor.recordCollisionSkipped();
            }
            ci.cancel();
        }
    }
}
