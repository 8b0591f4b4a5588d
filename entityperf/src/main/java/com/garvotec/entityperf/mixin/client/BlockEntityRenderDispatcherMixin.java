package com.garvotec.entityperf.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.garvotec.entityperf.client.ClientEntityCuller;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into BlockEntityRenderDispatcher for the block entity render distance.
 * Chests, signs, heads and the like beyond the configured distance are not drawn.
 */
@Mixin(value = BlockEntityRenderDispatcher.class, priority = 1100)
public abstract class BlockEntityRenderDispatcherMixin {

    /**
     * Cancelling at HEAD skips the whole draw; this check can only hide block entities that
     * vanilla would draw, never draw ones it would skip.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private <E extends BlockEntity> void entityperf$beforeRenderBlockEntity(
            E blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
            CallbackInfo ci) {
        // Asked once per block entity draw. When it returns false, vanilla's render runs
        // unchanged.
        if (ClientEntityCuller.shouldSkipBlockEntityRender(blockEntity)) {
            // The cancel skips only this block entity for this draw, and the next call checks it
            // again.
            ci.cancel();
        }
    }
}
