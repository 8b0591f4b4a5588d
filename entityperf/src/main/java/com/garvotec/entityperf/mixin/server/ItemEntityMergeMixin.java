/*
 * After every vanilla tick of a dropped item, hands it to SmartClumpingHandler to try merging it
 * with nearby stacks.
 */
package com.garvotec.entityperf.mixin.server;

import com.garvotec.entityperf.server.SmartClumpingHandler;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Merges nearby item stacks after each tick. */
@Mixin(value = ItemEntity.class, priority = 1100)
public abstract class ItemEntityMergeMixin {

    /**
     * Tail injection, so the item's own tick has finished and its position is current before
     * merging is tried.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void entityperf$onItemTickTail(CallbackInfo ci) {
        ItemEntity self = (ItemEntity) (Object) this;
        SmartClumpingHandler.trySmartMergeItems(self);
    }
}
