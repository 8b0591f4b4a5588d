/*
 * Throttles server-side pathfinding for each navigation object. The HEAD hook on createPath
 * refuses requests with a null path while game time is before a stored deadline. The RETURN hook
 * moves that deadline forward whenever a computed path is null or cannot reach its target. A HEAD
 * hook on recomputePath cancels most recomputations for mobs with no player within 24 blocks,
 * letting one tick in a configured number through. All three hooks pass through on the client,
 * when the mod or the throttle setting is off, and when the mob is targeting a player.
 */
package com.garvotec.entityperf.mixin.server;

import com.garvotec.entityperf.config.ServerPerfConfig;
import com.garvotec.entityperf.core.EntityRuleEngine;
import com.garvotec.entityperf.core.TpsMonitor;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Throttles pathfinding: after a failed or unreachable path, new path requests are refused
 * (returning {@code null}) until a retry delay has passed, and path recomputation for mobs far
 * from players only runs on a fraction of ticks.
 *
 * <p>Protected entities (see {@link EntityRuleEngine}) and mobs targeting a player are never throttled.
 */
@Mixin(value = PathNavigation.class, priority = 1100)
public abstract class PathNavigationMixin {

    @Shadow @Final
    protected Mob mob;

    @Shadow @Final
    protected Level level;

    /**
     * Game tick before which createPath is refused. It starts at 0, so the first request is never
     * refused, and it lives on each navigation object, so each mob has its own backoff.
     */
    @Unique
    private long entityperf$nextAllowedPathAttemptTick = 0L;

    @Inject(
        method = "createPath(Ljava/util/Set;IZIF)Lnet/minecraft/world/level/pathfinder/Path;",
        at = @At("HEAD"),
        cancellable = true
    )
    private void entityperf$beforeCreatePath(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy, float followRange,
                                             CallbackInfoReturnable<Path> cir) {
        if (level == null || level.isClientSide() || mob == null) {
            return;
        }
        if (!ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_MOD)
                || !ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_PATHFINDING_THROTTLE)) {
            return;
        }
        if (EntityRuleEngine.isProtectedEntity(mob) || mob.getTarget() instanceof Player) {
            return;
        }
        long now = level.getGameTime();
        // Setting the return value cancels createPath before any search runs. A refused call
        // therefore never reaches the RETURN hook and does not push the deadline further out.
        if (now < entityperf$nextAllowedPathAttemptTick) {
            TpsMonitor.recordPathfindThrottled();
            cir.setReturnValue(null);
        }
    }

    @Inject(
        method = "createPath(Ljava/util/Set;IZIF)Lnet/minecraft/world/level/pathfinder/Path;",
        at = @At("RETURN")
    )
    private void entityperf$afterCreatePath(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy, float followRange,
                                            CallbackInfoReturnable<Path> cir) {
        if (level == null || level.isClientSide() || mob == null) {
            return;
        }
        if (!ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_MOD)
                || !ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_PATHFINDING_THROTTLE)) {
            return;
        }
        // Protected entities are not excluded here, so a protected mob's failed path still sets
        // the deadline, even though the HEAD hook never enforces it for that mob.
        if (mob.getTarget() instanceof Player) {
            return;
        }
        Path result = cir.getReturnValue();
        // A path object that exists but cannot reach counts as a failure too. Example: a delay of
        // 40 with TPS protection on becomes 80, so a failure at game time 1000 refuses requests
        // until 1080.
        if (result == null || !result.canReach()) {
            int retryDelay = ServerPerfConfig.getInt(ServerPerfConfig.FAILED_PATH_RETRY_DELAY_TICKS);
            if (TpsMonitor.isTpsProtectionActive()) {
                retryDelay *= 2; // Expand backoff under TPS pressure
            }
            this.entityperf$nextAllowedPathAttemptTick = level.getGameTime() + retryDelay;
        }
    }

    @Inject(
        method = "recomputePath",
        at = @At("HEAD"),
        cancellable = true
    )
    private void entityperf$onRecomputePath(CallbackInfo ci) {
        if (level == null || level.isClientSide() || mob == null) {
            return;
        }
        if (!ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_MOD)
                || !ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_PATHFINDING_THROTTLE)) {
            return;
        }
        if (EntityRuleEngine.isProtectedEntity(mob) || mob.getTarget() instanceof Player) {
            return;
        }
        // A multiplier of 1 or less turns the distance throttle off.
        int mult = ServerPerfConfig.getInt(ServerPerfConfig.DISTANT_PATH_RECALC_MULTIPLIER);
        if (mult <= 1) {
            return;
        }
        Player nearest = level.getNearestPlayer(mob, 64.0);
        // Players are searched within 64 blocks. The mob counts as distant when none is found or
        // the nearest is beyond 24 blocks, compared squared as 576.
        if (nearest == null || mob.distanceToSqr(nearest) > 24.0 * 24.0) {
            // Adding the entity id staggers mobs across ticks. Example: multiplier 4, id 7 and
            // game time 1001 give 1008 % 4 = 0, so this recompute runs; at 1002 it is cancelled.
            if ((level.getGameTime() + mob.getId()) % mult != 0L) {
                TpsMonitor.recordPathfindThrottled();
                ci.cancel();
            }
        }
    }
}
