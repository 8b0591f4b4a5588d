// Stand-in for Minecraft's LevelChunkSection: 16x16x16 block states and a palette that keeps
// every state ever placed in it (so maybeHas can answer "possibly" for a removed one).
package net.minecraft.world.level.chunk;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];
    private final Set<BlockState> palette = new LinkedHashSet<>();
    private int nonEmptyBlockCount;

    public LevelChunkSection() {
        java.util.Arrays.fill(states, Blocks.AIR.defaultBlockState());
        palette.add(Blocks.AIR.defaultBlockState());
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states[(y << 8) | (z << 4) | x];
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        int i = (y << 8) | (z << 4) | x;
        BlockState old = states[i];
        states[i] = state;
        palette.add(state);
        if (!old.isAir()) nonEmptyBlockCount--;
        if (!state.isAir()) nonEmptyBlockCount++;
        return old;
    }

    public boolean hasOnlyAir() {
        return nonEmptyBlockCount == 0;
    }

    public boolean maybeHas(Predicate<BlockState> predicate) {
        for (BlockState s : palette) {
            if (predicate.test(s)) return true;
        }
        return false;
    }
}
