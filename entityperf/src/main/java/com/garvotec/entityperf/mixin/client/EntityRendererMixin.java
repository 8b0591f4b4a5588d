/*
 * Hides name tags on entities the culler judges too far away, measuring with the dispatcher's
 * squared distance to the entity.
 */
package com.garvotec.entityperf.mixin.client;

import com.garvotec.entityperf.client.ClientEntityCuller;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin into EntityRenderer for name tag LOD optimization.
 * Suppresses name tags on entities beyond a configured distance.
 */
@Mixin(value = EntityRenderer.class, priority = 1100)
public abstract class EntityRendererMixin<T extends Entity> {

    @Shadow @Final protected EntityRenderDispatcher entityRenderDispatcher;

    /**
     * Runs at head: a suppressed tag returns false before vanilla's checks, and otherwise vanilla
     * decides as usual.
     */
    @Inject(method = "shouldShowName", at = @At("HEAD"), cancellable = true)
    private void entityperf$onShouldShowName(T entity, CallbackInfoReturnable<Boolean> cir) {
        // Without a dispatcher there is no distance to measure, so vanilla's result stands.
        if (entityRenderDispatcher == null) return;
        double distSqr = entityRenderDispatcher.distanceToSqr(entity);
        if (ClientEntityCuller.shouldSuppressNameTag(entity, distSqr)) {
            cir.setReturnValue(false);
        }
    }
}
