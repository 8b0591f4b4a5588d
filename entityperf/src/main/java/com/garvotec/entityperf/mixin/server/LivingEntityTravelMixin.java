/*
 * Adds the per-entity fields behind EntityPerfFlagHolder to every LivingEntity and cancels
 * travel() for idle grounded server mobs. DynamicAiOptimizer.resolveAiInterval writes the
 * interval, next-evaluation tick and inactive flag, and InactiveMobOptimizer.shouldSkipAiStep then
 * reads them. MobAiTickMixin sets the skipped-this-tick flag at the head of serverAiStep and reads
 * it in the wrapped goal-selector tick. The travel check does not use these fields.
 */
package com.garvotec.entityperf.mixin.server;

import com.garvotec.entityperf.config.ServerPerfConfig;
import com.garvotec.entityperf.core.EntityPerfFlagHolder;
import com.garvotec.entityperf.core.TpsMonitor;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Holds the per-entity state behind {@link EntityPerfFlagHolder} and
 * short-circuits {@code travel()} for server-side mobs that stand idle on
 * the ground (one of every four ticks still runs).
 */
@Mixin(value = LivingEntity.class, priority = 1100)
public abstract class LivingEntityTravelMixin implements EntityPerfFlagHolder {

    /**
     * Only meaningful within one serverAiStep: it is set at its head and read by the goal-selector
     * wrap later in the same call.
     */
    @Unique private boolean entityperf$aiSkippedThisTick = false;

    @Override
    public boolean entityperf$isAiSkippedThisTick() {
        return entityperf$aiSkippedThisTick;
    }

    @Override
    public void entityperf$setAiSkippedThisTick(boolean skipped) {
        entityperf$aiSkippedThisTick = skipped;
    }

    @Unique private int entityperf$aiInterval = 1;

    @Override
    public int entityperf$getAiInterval() {
        return entityperf$aiInterval;
    }

    @Override
    public void entityperf$setAiInterval(int interval) {
        // Stored value is never below 1, so setAiInterval(0) or a negative value stores 1, which
        // shouldSkipGoalSelection treats as never skipping.
        entityperf$aiInterval = Math.max(1, interval);
    }

    /**
     * Starting at 0 makes the first resolveAiInterval call do a full evaluation; resolveAiInterval
     * writes 0 again while the mob is hurt or targets a player, forcing re-evaluation afterwards.
     */
    @Unique private int entityperf$nextAiEvalTick = 0;

    @Override
    public int entityperf$getNextAiEvalTick() {
        return entityperf$nextAiEvalTick;
    }

    @Override
    public void entityperf$setNextAiEvalTick(int tick) {
        entityperf$nextAiEvalTick = tick;
    }

    @Unique private boolean entityperf$inactive = false;

    @Override
    public boolean entityperf$isInactive() {
        return entityperf$inactive;
    }

    @Override
    public void entityperf$setInactive(boolean inactive) {
        entityperf$inactive = inactive;
    }

    @Unique private boolean entityperf$lockedInTradingCell = false;

    @Override
    public boolean entityperf$isLockedInTradingCell() {
        return entityperf$lockedInTradingCell;
    }

    @Override
    public void entityperf$setLockedInTradingCell(boolean locked) {
        entityperf$lockedInTradingCell = locked;
    }

    @Unique private int entityperf$nextCellCheckTick = 0;

    @Override
    public int entityperf$getNextCellCheckTick() {
        return entityperf$nextCellCheckTick;
    }

    @Override
    public void entityperf$setNextCellCheckTick(int tick) {
        entityperf$nextCellCheckTick = tick;
    }

    @Inject(method = "travel", at = @At("HEAD"), cancellable = true)
    private void entityperf$onTravel(Vec3 travelVector, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof Mob) || self.level().isClientSide()) {
            return;
        }
        if (!ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_MOD)
            || !ServerPerfConfig.getBool(ServerPerfConfig.SKIP_DISTANT_IDLE_TRAVEL)) {
            return;
        }
        // Being hurt, in fluid, on a climbable block, riding or ridden all keep normal travel, so
        // knockback, swimming, climbing and mount movement still run.
        if (self.onGround()
            && self.hurtTime <= 0
            && !self.isInWaterOrBubble()
            && !self.isInLava()
            && !self.onClimbable()
            && !self.isPassenger()
            && !self.isVehicle()) {

            Vec3 dm = self.getDeltaMovement();
            // A squared horizontal speed below 0.0001 means under 0.01 blocks per tick, with no
            // square root needed.
            double horizSpeedSqr = dm.x * dm.x + dm.z * dm.z;
            // Requires no movement input and vertical motion between -0.09 and 0, so a jumping mob
            // or one falling faster keeps normal travel.
            if (travelVector.x == 0.0
                && travelVector.y == 0.0
                && travelVector.z == 0.0
                && horizSpeedSqr < 0.0001
                && dm.y <= 0.0
                && dm.y >= -0.09) {

                // (tickCount + id) & 3 == 0 lets a real travel() tick run every
                // 4th tick, staggered per entity.
                if (((self.tickCount + self.getId()) & 3) != 0) {
                    TpsMonitor.recordTravelSkipped();
                    ci.cancel();
                }
            }
        }
    }
}
