/*
 * Lets an external scan reuse the chunk lookups made by RemoveBlockGoal's target check. Through
 * BlockScanHolder a caller reads the goal's block and toggles a scan flag. While the flag is set,
 * getChunk calls inside isValidTarget return a one-entry cached chunk when the coordinates repeat.
 * Toggling the flag in either direction clears that cache.
 */
package com.garvotec.entityperf.mixin.server;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.garvotec.entityperf.core.BlockScanHolder;

import net.minecraft.world.entity.ai.goal.RemoveBlockGoal;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = RemoveBlockGoal.class, priority = 1100)
public abstract class RemoveBlockGoalMixin implements BlockScanHolder {

    @Shadow @Final
    private Block blockToRemove;

    @Unique
    private boolean entityperf$scanActive;

    /**
     * Packed coordinates of the cached chunk; Long.MIN_VALUE marks the cache as empty.
     */
    @Unique
    private long entityperf$cachedChunkKey = Long.MIN_VALUE;

    @Unique
    private ChunkAccess entityperf$cachedChunk;

    @Override
    public Block entityperf$getTargetBlock() {
        return this.blockToRemove;
    }

    @Override
    public void entityperf$setScanActive(boolean active) {
        // Clearing here means a chunk fetched in one scan is never served in a later one, where it
        // may no longer be current.
        this.entityperf$scanActive = active;
        this.entityperf$cachedChunkKey = Long.MIN_VALUE;
        this.entityperf$cachedChunk = null;
    }

    /**
     * While a scan is active, reuses the last fetched chunk for consecutive lookups in the same chunk.
     */
    @WrapOperation(
        method = "isValidTarget",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/level/LevelReader;getChunk(IILnet/minecraft/world/level/chunk/status/ChunkStatus;Z)Lnet/minecraft/world/level/chunk/ChunkAccess;"
        )
    )
    private ChunkAccess entityperf$cachedGetChunk(LevelReader level, int chunkX, int chunkZ, ChunkStatus leastStatus, boolean allowGeneration,
                                                  Operation<ChunkAccess> original) {
        if (!this.entityperf$scanActive) {
            return original.call(level, chunkX, chunkZ, leastStatus, allowGeneration);
        }
        // Only the most recent chunk is kept, so alternating between two chunks refetches each
        // time; the cache pays off when successive positions fall in the same chunk.
        long key = ChunkPos.asLong(chunkX, chunkZ);
        if (key != this.entityperf$cachedChunkKey) {
            this.entityperf$cachedChunk = original.call(level, chunkX, chunkZ, leastStatus, allowGeneration);
            this.entityperf$cachedChunkKey = key;
        }
        return this.entityperf$cachedChunk;
    }
}
