package com.garvotec.entityperf.mixin.server;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.garvotec.entityperf.server.ChunkWaitDetector;

import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Times the server thread's wait for a chunk in getChunk and hands slow ones to
 * {@link ChunkWaitDetector}, which attributes them from the stack this handler runs in.
 */
@Mixin(value = ServerChunkCache.class, priority = 1100)
public abstract class ChunkWaitDetectorMixin {

    /**
     * Wraps only the managedBlock call, so the measured time is the blocking wait itself and not
     * the lookup around it.
     */
    @WrapOperation(
            method = "getChunk(IILnet/minecraft/world/level/chunk/status/ChunkStatus;Z)Lnet/minecraft/world/level/chunk/ChunkAccess;",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/util/thread/BlockableEventLoop;managedBlock(Ljava/util/function/BooleanSupplier;)V"))
    private void entityperf$timeChunkWait(BlockableEventLoop executor, BooleanSupplier done, Operation<Void> original,
                                          int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        // When disabled, the wait runs with no timing at all.
        if (!ChunkWaitDetector.isEnabled()) {
            original.call(executor, done);
            return;
        }
        long start = System.nanoTime();
        original.call(executor, done);
        // The elapsed time covers everything managedBlock runs on this thread until the chunk is
        // ready.
        long nanos = System.nanoTime() - start;
        // Only waits over the configured threshold are recorded; short ones cost one nanoTime pair.
        if (nanos > ChunkWaitDetector.thresholdNanos()) {
            // Called on the waiting thread, so the detector sees the stack that caused the wait.
            ChunkWaitDetector.recordSlowWait(nanos, chunkX, chunkZ);
        }
    }
}
