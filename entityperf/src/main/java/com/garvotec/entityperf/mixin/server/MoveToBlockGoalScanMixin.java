/*
 * Lets a block-search goal skip its full nearby-block scan when BlockSearchOptimizer reports the
 * wanted block cannot be in range, counting each skip in TpsMonitor. When the scan does run, the
 * goal's BlockScanHolder marks it active from the head of findNearestBlock until its return.
 */
package com.garvotec.entityperf.mixin.server;

import com.garvotec.entityperf.core.BlockScanHolder;
import com.garvotec.entityperf.core.TpsMonitor;
import com.garvotec.entityperf.server.BlockSearchOptimizer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MoveToBlockGoal;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = MoveToBlockGoal.class, priority = 1100)
public abstract class MoveToBlockGoalScanMixin {

	/**
	 * Shadowed search parameters, passed unchanged to the pre-check so it covers the same area the
	 * vanilla scan would.
	 */
	@Shadow @Final protected PathfinderMob mob;
	@Shadow @Final private int searchRange;
	@Shadow @Final private int verticalSearchRange;
	@Shadow protected int verticalSearchStart;

	@Inject(method = "findNearestBlock", at = @At("HEAD"), cancellable = true)
	private void entityperf$beforeFindNearestBlock(CallbackInfoReturnable<Boolean> cir) {
		// Goals not carrying BlockScanHolder have no target block to query and are left to
		// vanilla.
		if (!(this instanceof BlockScanHolder holder)) return;
		if (!(mob.level() instanceof ServerLevel level) || !BlockSearchOptimizer.isEnabled()) return;

		if (!BlockSearchOptimizer.mayContainBlock(
				level,
				mob.blockPosition(),
				searchRange,
				verticalSearchStart,
				verticalSearchRange,
				holder.entityperf$getTargetBlock()
		)) {
			TpsMonitor.recordBlockScanSkipped();
			// Returning false matches what vanilla reports for a scan that found nothing.
			cir.setReturnValue(false);
			return;
		}

		// Mark this call while the vanilla scan runs; cleared again at RETURN.
		holder.entityperf$setScanActive(true);
	}

	@Inject(method = "findNearestBlock", at = @At("RETURN"))
	private void entityperf$afterFindNearestBlock(CallbackInfoReturnable<Boolean> cir) {
		if (this instanceof BlockScanHolder holder) {
			holder.entityperf$setScanActive(false);
		}
	}
}
