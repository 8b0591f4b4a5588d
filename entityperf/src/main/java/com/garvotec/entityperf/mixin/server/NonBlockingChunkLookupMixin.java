package com.garvotec.entityperf.mixin.server;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.garvotec.entityperf.server.NonBlockingChunkLookup;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Keeps "give it only if it is there" (load=false) chunk lookups on the server thread from
 * waiting for a chunk whose generation is still under way.
 */
@Mixin(value = ServerChunkCache.class, priority = 1100)
public abstract class NonBlockingChunkLookupMixin {

    /**
     * A chunk already at the asked status comes back as vanilla returns it; a pending one is
     * answered with an already completed "not loaded" future, so the wait that follows ends at
     * once.
     */
    @WrapOperation(
            method = "getChunk(IILnet/minecraft/world/level/chunk/status/ChunkStatus;Z)Lnet/minecraft/world/level/chunk/ChunkAccess;",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/server/level/ServerChunkCache;getChunkFutureMainThread(IILnet/minecraft/world/level/chunk/status/ChunkStatus;Z)Ljava/util/concurrent/CompletableFuture;"))
    private CompletableFuture<ChunkAccess> entityperf$skipPendingChunk(ServerChunkCache chunkCache, int chunkX, int chunkZ,
                                                                       ChunkStatus status, boolean load,
                                                                       Operation<CompletableFuture<ChunkAccess>> original) {
        // The original call always runs, so vanilla still sees the lookup and can schedule the
        // chunk.
        CompletableFuture<ChunkAccess> future = original.call(chunkCache, chunkX, chunkZ, status, load);
        // Loading lookups keep vanilla's wait; only load=false lookups may come back empty.
        if (load || future.isDone() || !NonBlockingChunkLookup.isEnabled()) {
            return future;
        }
        // Counted only when a pending wait is actually replaced.
        NonBlockingChunkLookup.recordAvoidedWait();
        // The wait on this future ends at once, and its value is null.
        return CompletableFuture.completedFuture(null);
    }
}
