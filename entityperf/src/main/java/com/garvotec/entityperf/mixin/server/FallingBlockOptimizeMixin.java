package com.garvotec.entityperf.mixin.server;

import com.garvotec.entityperf.config.ServerPerfConfig;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Improves server-side FallingBlockEntity handling:
 *
 * Stuck-entity cleanup: if a falling block has been in the air for an
 * abnormally long time (not on ground, no motion), discard it to prevent
 * server clutter.
 */
@Mixin(value = FallingBlockEntity.class, priority = 1100)
public abstract class FallingBlockOptimizeMixin extends Entity {

    /**
     * `time` counts the ticks this falling block has existed and is compared to the stuck limit.
     */
    @Shadow public int time;
    @Shadow public boolean dropItem;
    @Shadow public abstract BlockState getBlockState();

    /** Maximum ticks a falling block can exist before considered stuck. */
    @Unique private static final int ENTITYPERF$STUCK_TICKS = 300;

    /** Near-zero motion threshold (squared) for stuck detection. */
    @Unique private static final double ENTITYPERF$STUCK_SPEED_SQR = 0.0001;

    protected FallingBlockOptimizeMixin(EntityType<?> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Cancelling at HEAD keeps vanilla from ticking a block that was just discarded.
     */
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void entityperf$onFallingBlockTick(CallbackInfo ci) {
        if (this.level().isClientSide()) return;
        if (!ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_MOD)
            || !ServerPerfConfig.getBool(ServerPerfConfig.OPTIMIZE_FALLING_BLOCKS)) return;

        // Stuck detection: existed too long, not on ground, and not moving
        if (this.time > ENTITYPERF$STUCK_TICKS
                && !this.onGround()
                && !(this.getDeltaMovement().lengthSqr() > ENTITYPERF$STUCK_SPEED_SQR)) {
            // If dropItem was set, attempt to spawn the block item before discarding
            if (this.dropItem && this.level().getGameRules().getBoolean(GameRules.RULE_DOENTITYDROPS)) {
                // The drop follows the same entity-drops game rule that vanilla respects, so the
                // block is not lost when drops are enabled.
                this.spawnAtLocation(this.getBlockState().getBlock());
            }
            this.discard();
            ci.cancel();
        }
    }
}
