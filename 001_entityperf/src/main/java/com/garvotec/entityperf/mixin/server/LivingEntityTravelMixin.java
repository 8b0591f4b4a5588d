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
 * Mixin into LivingEntity to skip unnecessary server-side travel calls and
 * support expensive server AI cadence optimizations.
 */
@Mixin(value = LivingEntity.class, priority = 1100)
public abstract class LivingEntityTravelMixin implements EntityPerfFlagHolder {

    /**
     * These per-entity fields back the EntityPerfFlagHolder interface that the AI and trading-cell
     * logic use.
     */
    @Unique private boolean entityperf$aiSkippedThisTick = false;
    @Unique private int entityperf$aiInterval = 1;
    @Unique private boolean entityperf$lockedInTradingCell = false;
    @Unique private int entityperf$nextCellCheckTick = 0;

    @Override
    public boolean entityperf$isAiSkippedThisTick() {
        return entityperf$aiSkippedThisTick;
    }

    @Override
    public void entityperf$setAiSkippedThisTick(boolean skipped) {
        this.entityperf$aiSkippedThisTick = skipped;
    }

    @Override
    public int entityperf$getAiInterval() {
        return entityperf$aiInterval;
    }

    @Override
    public void entityperf$setAiInterval(int interval) {
        // The interval is clamped to at least 1, so a zero or negative value still means run every
        // tick.
        this.entityperf$aiInterval = Math.max(1, interval);
    }

    @Override
    public boolean entityperf$isLockedInTradingCell() {
        return entityperf$lockedInTradingCell;
    }

    @Override
    public void entityperf$setLockedInTradingCell(boolean locked) {
        this.entityperf$lockedInTradingCell = locked;
    }

    @Override
    public int entityperf$getNextCellCheckTick() {
        return entityperf$nextCellCheckTick;
    }

    @Override
    public void entityperf$setNextCellCheckTick(int tick) {
        this.entityperf$nextCellCheckTick = tick;
    }

    @Inject(method = "travel", at = @At("HEAD"), cancellable = true)
    private void entityperf$onTravel(Vec3 travelVector, CallbackInfo ci) {
        // Only server-side Mobs are throttled; players and other living entities always travel.
        if (!((LivingEntity) (Object) this instanceof Mob mob) || mob.level().isClientSide()) return;

        if (!ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_MOD)
                || !ServerPerfConfig.getBool(ServerPerfConfig.SKIP_DISTANT_IDLE_TRAVEL)) return;

        // Safety: don't skip if entity is in special movement states
        if (!mob.onGround() || mob.hurtTime > 0 || mob.isInWaterOrBubble()
                || mob.isInLava() || mob.onClimbable()
                || mob.isPassenger() || mob.isVehicle()) return;

        // Safety: don't skip if entity has input or is moving
        Vec3 dm = mob.getDeltaMovement();
        double horizSpeedSqr = dm.x * dm.x + dm.z * dm.z;
        if (travelVector.x != 0.0 || travelVector.y != 0.0 || travelVector.z != 0.0) return;
        // The negated comparisons also send NaN velocities to vanilla.
        if (!(horizSpeedSqr < 0.0001)) return;
        if (!(dm.y <= 0.0)) return; // moving up
        // Small negative y is allowed because resting entities on the ground carry a gravity pull
        // each tick.
        if (!(dm.y >= -0.09)) return; // falling

        // Skip ~75% of idle ticks (run every 4th tick, staggered by entity id)
        if (((mob.tickCount + mob.getId()) & 3) != 0) {
            TpsMonitor.recordTravelSkipped();
            ci.cancel();
        }
    }
}
