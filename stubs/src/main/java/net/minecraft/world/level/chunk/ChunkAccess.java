// Stand-in for Minecraft's ChunkAccess: a chunk's sections from the bottom of the world
// (y -64) to the top (y 320), and its block entities.
package net.minecraft.world.level.chunk;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkAccess implements BlockGetter {
    /**
     * Fixed for every chunk, where Minecraft takes the height from the level.
     */
    public static final int MIN_Y = -64;
    public static final int HEIGHT = 384;

    protected final ChunkPos chunkPos;
    protected final LevelChunkSection[] sections = new LevelChunkSection[HEIGHT >> 4];
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    protected ChunkAccess(ChunkPos chunkPos) {
        this.chunkPos = chunkPos;
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        int y = pos.getY();
        if (y < MIN_Y || y >= MIN_Y + HEIGHT) return Blocks.AIR.defaultBlockState();
        return sections[(y - MIN_Y) >> 4].getBlockState(pos.getX() & 15, (y - MIN_Y) & 15, pos.getZ() & 15);
    }

    public BlockState setBlockState(BlockPos pos, BlockState state) {
        int y = pos.getY();
        if (y < MIN_Y || y >= MIN_Y + HEIGHT) return null;
        // Returns the old state even when unchanged, where Minecraft's LevelChunk returns null for
        // no change.
        BlockState old = sections[(y - MIN_Y) >> 4].setBlockState(pos.getX() & 15, (y - MIN_Y) & 15, pos.getZ() & 15, state);
        blockEntities.remove(pos);
        if (state.getBlock().hasBlockEntity()) blockEntities.put(pos.immutable(), new BlockEntity(pos.immutable(), state));
        return old;
    }

    public Collection<BlockEntity> getBlockEntities() {
        return blockEntities.values();
    }
}
