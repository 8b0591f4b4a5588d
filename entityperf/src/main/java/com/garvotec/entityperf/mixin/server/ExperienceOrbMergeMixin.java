/*
 * After every vanilla tick of an XP orb, hands the orb to SmartClumpingHandler to try merging it
 * with nearby orbs.
 */
package com.garvotec.entityperf.mixin.server;

import com.garvotec.entityperf.server.SmartClumpingHandler;

import net.minecraft.world.entity.ExperienceOrb;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Merges nearby XP orbs after each tick. */
@Mixin(value = ExperienceOrb.class, priority = 1100)
public abstract class ExperienceOrbMergeMixin {

    /**
     * Tail injection, so the orb's own tick has finished and its position is current before
     * merging is tried.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void entityperf$onXpOrbTickTail(CallbackInfo ci) {
        ExperienceOrb self = (ExperienceOrb) (Object) this;
        SmartClumpingHandler.trySmartMergeXpOrbs(self);
    }
}
