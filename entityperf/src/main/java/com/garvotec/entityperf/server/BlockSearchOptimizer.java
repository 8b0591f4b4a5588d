/*
 * Gives a cheap yes-or-no pre-check for whether a box around a position could hold a given block.
 * It reads the block palettes of the chunk sections the box overlaps instead of the blocks
 * themselves. A false answer means no loaded, non-air section in range lists the block, so a full
 * search there would find nothing in loaded chunks.
 */
package com.garvotec.entityperf.server;

import com.garvotec.entityperf.config.ServerPerfConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;

/**
 * Pre-checks the palettes of loaded chunk sections for a target block, so a block search can be
 * skipped when the area cannot contain it.
 */
public final class BlockSearchOptimizer {

    private BlockSearchOptimizer() {}

    public static boolean isEnabled() {
        return ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_MOD)
                && ServerPerfConfig.getBool(ServerPerfConfig.OPTIMIZE_BLOCK_SEARCH_GOALS);
    }

    /**
     * Returns true on the first section whose palette may hold the target, and false when none
     * does. A null target returns true so the caller falls back to a normal search. Chunks that
     * are not loaded are skipped rather than loaded.
     */
    public static boolean mayContainBlock(ServerLevel level, BlockPos origin, int searchRange, int verticalStart, int verticalRange, Block target) {
        if (target == null) {
            return true;
        }
        // Example: origin x 100 and range 16 give blocks 85 to 115, which map to chunk columns 5
        // to 7.
        int horizontal = Math.max(0, searchRange - 1);
        // Example: origin y 64 with start 1 and range 4 give span 4, so y runs from 59 to 68 and
        // covers sections 3 to 4; minY reaches one block further below than maxY reaches above.
        int span = Math.max(Math.abs(verticalStart), Math.abs(verticalRange));
        int minY = origin.getY() - span - 1;
        int maxY = origin.getY() + span;

        int minChunkX = SectionPos.blockToSectionCoord(origin.getX() - horizontal);
        int maxChunkX = SectionPos.blockToSectionCoord(origin.getX() + horizontal);
        int minChunkZ = SectionPos.blockToSectionCoord(origin.getZ() - horizontal);
        int maxChunkZ = SectionPos.blockToSectionCoord(origin.getZ() + horizontal);
        // Clamping to build height keeps section coordinates inside the level.
        int minSectionY = SectionPos.blockToSectionCoord(Math.max(minY, level.getMinBuildHeight()));
        int maxSectionY = SectionPos.blockToSectionCoord(Math.min(maxY, level.getMaxBuildHeight() - 1));

        for (int cx = minChunkX; cx <= maxChunkX; cx++) {
            for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) {
                    continue;
                }
                LevelChunkSection[] sections = chunk.getSections();
                for (int sy = minSectionY; sy <= maxSectionY; sy++) {
                    int index = level.getSectionIndexFromSectionY(sy);
                    if (index < 0 || index >= sections.length) {
                        continue;
                    }
                    LevelChunkSection section = sections[index];
                    if (section == null || section.hasOnlyAir()) {
                        continue;
                    }
                    // A palette may list a block that is no longer present, so true is only a
                    // maybe, while false rules the section out.
                    if (section.maybeHas(state -> state.is(target))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
