// Stand-in for Minecraft's MoveThroughVillageGoal: at night a mob walks through a nearby village's
// points of interest. The stand-in world has no village points of interest (no beds or bells), so
// the search finds none and the goal is never used, as in a world without villages.
package net.minecraft.world.entity.ai.goal;

import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.PathfinderMob;

public class MoveThroughVillageGoal extends Goal {
    protected final PathfinderMob mob;
    private final boolean onlyAtNight;

    public MoveThroughVillageGoal(PathfinderMob mob, double speedModifier, boolean onlyAtNight, int distanceToPoi, BooleanSupplier canDealWithDoors) {
        this.mob = mob;
        this.onlyAtNight = onlyAtNight;
    }

    @Override
    public boolean canUse() {
        long time = mob.level().getDayTime() % 24000L;
        if (onlyAtNight && (time < 13000L || time > 23000L)) return false;
        return findVillagePointOfInterest();
    }

    private boolean findVillagePointOfInterest() {
        return false;
    }
}
