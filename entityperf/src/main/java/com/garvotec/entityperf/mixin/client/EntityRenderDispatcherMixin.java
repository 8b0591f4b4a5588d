/*
 * Adds distance-based culling on top of the dispatcher's own visibility test and drops shadows and
 * fire on far entities, leaving each decision to ClientEntityCuller. Shadows are turned off by
 * clearing the dispatcher's shared shouldRenderShadow flag at the head of render and putting it
 * back at its return, so those two hooks work as a pair for each entity drawn.
 */
package com.garvotec.entityperf.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.garvotec.entityperf.client.ClientEntityCuller;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin into EntityRenderDispatcher for client-side rendering optimization.
 * Wraps vanilla's built-in shouldRender distance check and suppresses
 * shadow/fire rendering based on camera distance.
 */
@Mixin(value = EntityRenderDispatcher.class, priority = 1100)
public abstract class EntityRenderDispatcherMixin {

    /**
     * Read during render and shared by every entity drawn, so any change made here must be undone
     * before the next entity.
     */
    @Shadow private boolean shouldRenderShadow;

    /**
     * Value of shouldRenderShadow before this render call cleared it; it only means something
     * while entityperf$shadowModified is true.
     */
    @Unique private boolean entityperf$savedShadowState;
    @Unique private boolean entityperf$shadowModified;

    /**
     * After vanilla's shouldRender, apply additional distance optimizations.
     */
    @Inject(method = "shouldRender", at = @At("RETURN"), cancellable = true)
    private <E extends Entity> void entityperf$afterShouldRender(
            E entity, Frustum frustum,
            double camX, double camY, double camZ,
            CallbackInfoReturnable<Boolean> cir) {
        // A vanilla false is kept as is, so the culler can only hide entities and never makes a
        // hidden one visible.
        if (!cir.getReturnValueZ()) return; // vanilla already said no
        if (ClientEntityCuller.shouldSkipEntityRender(entity, camX, camY, camZ)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "render", at = @At("HEAD"))
    private <E extends Entity> void entityperf$beforeRender(
            E entity, double x, double y, double z,
            float rotationYaw, float partialTicks,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            CallbackInfo ci) {
        // Reset first so a flag left over from an earlier call cannot trigger a restore for this
        // entity.
        entityperf$shadowModified = false;
        if (!shouldRenderShadow) return;

        // Treats x, y, z as offsets from the camera; for example 3, 4, 0 gives 25, a distance of 5
        // blocks.
        double distSqr = x * x + y * y + z * z;
        if (ClientEntityCuller.shouldSuppressShadow(entity, distSqr)) {
            entityperf$savedShadowState = shouldRenderShadow;
            shouldRenderShadow = false;
            entityperf$shadowModified = true;
        }
    }

    /**
     * Suppress fire animation for distant entities.
     * Fire rendering is skipped beyond configured distance.
     */
    @WrapOperation(
            method = "render",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/Entity;displayFireAnimation()Z"))
    private boolean entityperf$lodFireAnimation(Entity entity, Operation<Boolean> original) {
        // The vanilla check runs first, so the distance lookup happens only for entities that
        // would show fire.
        if (!original.call(entity)) return false;

        double distSqr = ((EntityRenderDispatcher) (Object) this).distanceToSqr(entity);
        return !ClientEntityCuller.shouldSuppressFire(entity, distSqr);
    }

    @Inject(method = "render", at = @At("RETURN"))
    private <E extends Entity> void entityperf$afterRender(
            E entity, double x, double y, double z,
            float rotationYaw, float partialTicks,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            CallbackInfo ci) {
        // Restores only what this call changed, so a flag turned off elsewhere stays off.
        if (entityperf$shadowModified) {
            shouldRenderShadow = entityperf$savedShadowState;
            entityperf$shadowModified = false;
        }
    }
}
