// Stand-in for Minecraft's MoveToBlockGoal: now and then searches the box around the mob
// (searchRange across, verticalSearchRange up and down from verticalSearchStart) for the nearest
// valid target block and walks to it.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.LevelReader;

public abstract class MoveToBlockGoal extends Goal {
    protected final PathfinderMob mob;
    public final double speedModifier;
    protected int nextStartTick;
    protected BlockPos blockPos = new BlockPos(0, 0, 0);
    private final int searchRange;
    private final int verticalSearchRange;
    protected int verticalSearchStart;

    public MoveToBlockGoal(PathfinderMob mob, double speedModifier, int searchRange, int verticalSearchRange) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.searchRange = searchRange;
        this.verticalSearchRange = verticalSearchRange;
    }

    @Override
    public boolean canUse() {
        if (nextStartTick > 0) {
            nextStartTick--;
            return false;
        }
        // The wait here is fixed by the entity id, whereas Minecraft draws it at random.
        nextStartTick = 200 + Math.floorMod(mob.getId() * 31, 200);
        return findNearestBlock();
    }

    @Override
    public boolean canContinueToUse() {
        // The goal ends here once navigation finishes, while Minecraft keeps it going as long as
        // the target stays valid, within a cap of tries.
        return isValidTarget(mob.level(), blockPos) && !mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(blockPos.getX() + 0.5, blockPos.getY() + 1, blockPos.getZ() + 0.5, speedModifier);
    }

    protected boolean findNearestBlock() {
        BlockPos origin = mob.blockPosition();
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (int dy = verticalSearchStart; dy <= verticalSearchRange; dy = dy > 0 ? -dy : 1 - dy) {
            for (int dx = -searchRange + 1; dx < searchRange; dx++) {
                for (int dz = -searchRange + 1; dz < searchRange; dz++) {
                    BlockPos pos = origin.offset(dx, dy - 1, dz);
                    if (isValidTarget(mob.level(), pos)) {
                        double d = pos.distSqr(origin);
                        if (d < bestDist) {
                            bestDist = d;
                            best = pos;
                        }
                    }
                }
            }
        }
        if (best == null) return false;
        blockPos = best;
        return true;
    }

    protected abstract boolean isValidTarget(LevelReader level, BlockPos pos);
}
