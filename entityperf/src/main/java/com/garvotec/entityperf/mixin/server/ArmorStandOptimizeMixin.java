package com.garvotec.entityperf.mixin.server;

import com.garvotec.entityperf.config.ServerPerfConfig;
import com.garvotec.entityperf.core.TpsMonitor;

import net.minecraft.world.entity.decoration.ArmorStand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into ArmorStand to skip expensive entity collision push on markers
 * or no-gravity armor stands, and to throttle it for all others.
 */
@Mixin(value = ArmorStand.class, priority = 1100)
public abstract class ArmorStandOptimizeMixin {

    @Shadow public abstract boolean isMarker();

    /**
     * Cancelling at HEAD skips the whole push pass for this armor stand on that tick.
     */
    @Inject(method = "pushEntities", at = @At("HEAD"), cancellable = true)
    private void entityperf$onArmorStandPushEntities(CallbackInfo ci) {
        if (!ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_MOD)
                || !ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_ARMOR_STAND_OPTIMIZATION)) return;

        ArmorStand self = (ArmorStand) (Object) this;
        // Skip collision for markers or no-gravity armor stands; others push only every 8th tick
        if (isMarker() || self.isNoGravity()
                || (self.level().getGameTime() + self.getId()) % 8 != 0) {
            // Every skipped push is counted here, including the skips for markers and no-gravity
            // stands.
            TpsMonitor.recordCollisionSkipped();
            ci.cancel();
        }
    }
}
