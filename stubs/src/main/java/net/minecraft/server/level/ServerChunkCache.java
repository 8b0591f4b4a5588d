// Stand-in for Minecraft's ServerChunkCache: the server's loaded chunks and their generation.
// Chunks are generated one at a time on a worker thread; the terrain is a plain flat fill (stone
// from y -64 to -61) and each chunk takes GENERATION_MILLIS, a fixed time that stands in for the
// host's terrain generation. On the server thread getChunk waits for the chunk's future through
// the main-thread executor's managedBlock, as the host does.
package net.minecraft.server.level;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.minecraft.core.BlockPos;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class ServerChunkCache {
    public static final long GENERATION_MILLIS = 40L;
    public static final int SURFACE_Y = -60;

    private static final Executor WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Worker-Main");
        t.setDaemon(true);
        return t;
    });

    private final ServerLevel level;
    public final BlockableEventLoop mainThreadProcessor;
    private final Map<Long, LevelChunk> loaded = new ConcurrentHashMap<>();
    private final Map<Long, CompletableFuture<ChunkAccess>> generating = new ConcurrentHashMap<>();
    private final Map<Long, Integer> tickets = new ConcurrentHashMap<>();

    public ServerChunkCache(ServerLevel level, BlockableEventLoop mainThreadProcessor) {
        this.level = level;
        this.mainThreadProcessor = mainThreadProcessor;
    }

    /**
     * status is ignored here and every chunk is generated to full, where Minecraft stops at the
     * requested status.
     */
    public ChunkAccess getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        if (!mainThreadProcessor.isSameThread()) {
            return CompletableFuture.supplyAsync(() -> getChunk(chunkX, chunkZ, status, load), mainThreadProcessor).join();
        }
        CompletableFuture<ChunkAccess> future = getChunkFutureMainThread(chunkX, chunkZ, status, load);
        mainThreadProcessor.managedBlock(future::isDone);
        return future.join();
    }

    /** A chunk being generated has a ticket; with load false an absent chunk with none gives null. */
    private CompletableFuture<ChunkAccess> getChunkFutureMainThread(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        LevelChunk chunk = loaded.get(key);
        if (chunk != null) return CompletableFuture.completedFuture(chunk);
        CompletableFuture<ChunkAccess> pending = generating.get(key);
        if (pending != null) return pending;
        return load ? schedule(chunkX, chunkZ) : CompletableFuture.completedFuture(null);
    }

    private CompletableFuture<ChunkAccess> schedule(int chunkX, int chunkZ) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        return generating.computeIfAbsent(key, k -> CompletableFuture.supplyAsync(() -> {
            LevelChunk chunk = generate(new ChunkPos(chunkX, chunkZ));
            loaded.put(key, chunk);
            generating.remove(key);
            return chunk;
        }, WORKER));
    }

    private LevelChunk generate(ChunkPos pos) {
        try {
            Thread.sleep(GENERATION_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        LevelChunk chunk = new LevelChunk(level, pos);
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = ChunkAccess.MIN_Y; y < SURFACE_Y; y++) {
                    chunk.setBlockState(new BlockPos(pos.x * 16 + x, y, pos.z * 16 + z), Blocks.STONE.defaultBlockState());
                }
            }
        }
        return chunk;
    }

    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return loaded.get(ChunkPos.asLong(chunkX, chunkZ));
    }

    public Iterable<LevelChunk> getLoadedChunks() {
        return loaded.values();
    }

    /** Keeps the chunk loaded and starts its generation on the worker if it is absent. */
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        // Type, distance and value are ignored here and only a ticket count per chunk is kept;
        // Minecraft also loads the surrounding chunks by distance.
        tickets.merge(pos.toLong(), 1, Integer::sum);
        getChunkFutureMainThread(pos.x, pos.z, ChunkStatus.FULL, true);
    }

    /** Releases a ticket; a chunk left with none and no entity in it is unloaded. */
    public <T> void removeRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
        long key = pos.toLong();
        Integer left = tickets.computeIfPresent(key, (k, n) -> n > 1 ? n - 1 : null);
        // Unloads at once here; Minecraft unloads later and does not look for entities first.
        if (left == null && level.getEntitiesInChunk(pos).isEmpty()) {
            loaded.remove(key);
        }
    }
}
