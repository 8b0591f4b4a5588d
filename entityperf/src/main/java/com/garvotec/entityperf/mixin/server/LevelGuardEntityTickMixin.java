package com.garvotec.entityperf.mixin.server;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.garvotec.entityperf.server.EntityCrashGuard;

import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Failure-oriented crash guard at the Level per-entity tick wrapper.
 *
 * <p>Adds a narrow safety net around each non-player top-level Entity.tick()
 * invocation. Quarantined non-player entities are skipped before every future
 * dispatch, so one persistently broken entity cannot keep crashing the tick loop.</p>
 */
@Mixin(value = Level.class, priority = 1200)
public abstract class LevelGuardEntityTickMixin {

    @WrapOperation(
            method = "guardEntityTick",
            at = @At(value = "INVOKE", target = "Ljava/util/function/Consumer;accept(Ljava/lang/Object;)V"))
    private void entityperf$guardTick(Consumer<Object> consumer, Object target, Operation<Void> original) {
        // Players, non-entity targets, and ticks while the guard is inactive are passed through
        // with no try block.
        if (!(target instanceof Entity entity) || entity instanceof Player || !EntityCrashGuard.isGuardActive()) {
            original.call(consumer, target);
            return;
        }
        // Quarantined entities are never ticked again while the guard is active.
        if (EntityCrashGuard.isQuarantined(entity)) {
            return;
        }
        try {
            original.call(consumer, target);
        } catch (Throwable throwable) {
            // OutOfMemoryError is always rethrown, and so is any failure the guard declines to
            // handle; otherwise the exception is swallowed and the loop continues.
            if (throwable instanceof OutOfMemoryError
                    || !EntityCrashGuard.handleTickingEntityException(entity, throwable)) {
                throw throwable;
            }
        }
    }

}
