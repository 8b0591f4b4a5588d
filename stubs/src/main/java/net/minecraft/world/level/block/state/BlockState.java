// Stand-in for Minecraft's BlockState: a placed block's state and its collision shape.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        // True for any non-solid block without a block entity, where Minecraft counts only air
        // blocks.
        return !block.isSolid() && !block.hasBlockEntity();
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.isSolid() ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    public VoxelShape getVisualShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos);
    }

    @Override
    public String toString() {
        return "Block{" + block + "}";
    }
}
