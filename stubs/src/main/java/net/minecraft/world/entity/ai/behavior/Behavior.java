// Stand-in for Minecraft's brain behaviours: one a brain may start and then ticks until it stops.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public interface Behavior<E extends LivingEntity> {
    boolean tryStart(ServerLevel level, E entity, long gameTime);

    /** Ticks a running behaviour; returns false once it has stopped. */
    boolean tickOrStop(ServerLevel level, E entity, long gameTime);
}
