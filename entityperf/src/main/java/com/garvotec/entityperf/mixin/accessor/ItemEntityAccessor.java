package com.garvotec.entityperf.mixin.accessor;

import net.minecraft.world.entity.item.ItemEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Access to ItemEntity fields needed by smart clumping. */
@Mixin(ItemEntity.class)
public interface ItemEntityAccessor {

	/**
	 * Merging reads the pickup delay, and can reset the item's age after a merge.
	 */
	@Accessor("pickupDelay")
	int entityperf$getPickupDelay();

	@Accessor("age")
	void entityperf$setAge(int age);
}
