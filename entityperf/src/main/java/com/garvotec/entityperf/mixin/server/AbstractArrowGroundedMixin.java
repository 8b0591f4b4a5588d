package com.garvotec.entityperf.mixin.server;

import com.garvotec.entityperf.config.ServerPerfConfig;

import net.minecraft.world.entity.projectile.AbstractArrow;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into AbstractArrow to remove arrows stuck in walls after a timeout.
 * Runs at TAIL of vanilla's despawn logic.
 */
@Mixin(value = AbstractArrow.class, priority = 1100)
public abstract class AbstractArrowGroundedMixin {

    @Shadow private int life;
    @Shadow public AbstractArrow.Pickup pickup;

    /**
     * This runs after vanilla's own despawn check, so `life` has already been advanced this tick.
     */
    @Inject(method = "tickDespawn", at = @At("TAIL"))
    private void entityperf$onTickDespawnTail(CallbackInfo ci) {
        if (!ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_MOD)
                || !ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_PROJECTILE_CLEANUP)) return;

        AbstractArrow self = (AbstractArrow) (Object) this;
        // Arrows already removed this tick, and client copies, are left alone so that discard runs
        // only once and only on the server.
        if (self.isRemoved() || self.level().isClientSide()) return;

        // Only clean up grounded arrows that are not pickable
        if (pickup == AbstractArrow.Pickup.ALLOWED) return;

        int maxTicks = ServerPerfConfig.getInt(ServerPerfConfig.GROUNDED_ARROW_MAX_TICKS);
        // Arrows that players may pick up are kept; others go once their life counter reaches the
        // configured limit.
        if (life >= maxTicks) {
            self.discard();
        }
    }
}
