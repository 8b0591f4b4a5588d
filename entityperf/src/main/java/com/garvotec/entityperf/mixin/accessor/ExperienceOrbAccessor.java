package com.garvotec.entityperf.mixin.accessor;

import net.minecraft.world.entity.ExperienceOrb;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** XP value accessor for smart XP clumping. */
@Mixin(ExperienceOrb.class)
public interface ExperienceOrbAccessor {

	/**
	 * Reads and writes the orb's stored XP value, so merging can move XP from one orb into
	 * another.
	 */
	@Accessor("count")
	int entityperf$getCount();

	@Accessor("count")
	void entityperf$setCount(int value);
}
