// Stand-in for Minecraft's Zombie: registers the goals the mod's mixins target, a turtle egg
// RemoveBlockGoal (search range 24, vertical 3) and MoveThroughVillageGoal.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.MoveThroughVillageGoal;
import net.minecraft.world.entity.ai.goal.RemoveBlockGoal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(4, new RemoveBlockGoal(Blocks.TURTLE_EGG, this, 1.0, 3));
        // Vanilla supplies canBreakDoors here; this stub always gives false.
        this.goalSelector.addGoal(6, new MoveThroughVillageGoal(this, 1.0, true, 4, () -> false));
    }

    @Override
    public float getFollowRange() {
        return 35.0f;
    }
}
