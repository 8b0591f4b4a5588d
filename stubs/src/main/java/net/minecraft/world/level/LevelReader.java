// Stand-in for Minecraft's LevelReader: reads blocks and chunks of a level.
package net.minecraft.world.level;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public interface LevelReader extends BlockGetter {
    /** The chunk at those chunk coordinates, loading it when {@code load} is set; else null if absent. */
    ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load);

    default ChunkAccess getChunk(int chunkX, int chunkZ) {
        return getChunk(chunkX, chunkZ, ChunkStatus.FULL, true);
    }
}
