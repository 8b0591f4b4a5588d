// Stand-in for Minecraft's RemoveBlockGoal: walks to a block of one kind (a zombie to a turtle
// egg) and breaks it. isValidTarget reads the block through the chunk (LevelReader.getChunk).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/**
 * Nothing here checks the mobGriefing rule, unlike Minecraft's goal.
 */
public class RemoveBlockGoal extends MoveToBlockGoal {
    private final Block blockToRemove;

    public RemoveBlockGoal(Block blockToRemove, PathfinderMob mob, double speedModifier, int verticalSearchRange) {
        super(mob, speedModifier, 24, verticalSearchRange);
        this.blockToRemove = blockToRemove;
    }

    @Override
    public void tick() {
        // The block breaks as soon as the mob is near, while Minecraft digs for a while first.
        if (mob.blockPosition().distSqr(blockPos.above()) <= 2.0) {
            mob.level().setBlockAndUpdate(blockPos, Blocks.AIR.defaultBlockState());
        }
    }

    @Override
    protected boolean isValidTarget(LevelReader level, BlockPos pos) {
        ChunkAccess chunk = level.getChunk(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ()),
                ChunkStatus.FULL, false);
        return chunk != null && chunk.getBlockState(pos).is(blockToRemove)
                && chunk.getBlockState(pos.above()).isAir() && chunk.getBlockState(pos.above(2)).isAir();
    }
}
