package com.garvotec.entityperf.mixin.accessor;

import net.minecraft.world.entity.ExperienceOrb;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Orb count accessor for smart XP clumping. */
@Mixin(ExperienceOrb.class)
public interface ExperienceOrbAccessor {

	/**
	 * Reads and writes how many orbs of the same value this orb stands for, so merging can move XP
	 * from one orb into another.
	 */
	@Accessor("count")
	int entityperf$getCount();

	@Accessor("count")
	void entityperf$setCount(int value);
}
