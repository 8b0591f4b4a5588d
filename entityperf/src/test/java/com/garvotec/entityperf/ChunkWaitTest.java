/*
 * Drives the chunk lookup mixins on a started test host. A forced region ticket starts generation
 * of a fresh chunk, and a load=false lookup of it must then return null at once and raise the
 * avoided-wait counter. Synchronous loads made from named caller methods must be attributed by
 * ChunkWaitDetector and listed by the chunkwaits command. A test that turns a config flag off
 * restores it in a finally block, because the host and its config are static and shared by the
 * tests in this class.
 */
package com.garvotec.entityperf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import com.garvotec.entityperf.config.ServerPerfConfig;
import com.garvotec.entityperf.server.ChunkWaitDetector;
import com.garvotec.entityperf.server.NonBlockingChunkLookup;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.status.ChunkStatus;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import othermod.SlowCaller;

/** Jobs 18 and 19: non-blocking chunk lookups and the chunk wait detector on the host's chunk loading. */
class ChunkWaitTest {
    /**
     * Starts at 1000 and steps by 10 on each use, so every test asks for a chunk column that no
     * earlier call has touched. For example, the first generating() call uses x=1000 and the next
     * uses x=1010.
     */
    private static final AtomicInteger nextChunk = new AtomicInteger(1000);
    private static ServerChunkCache chunks;

    @BeforeAll
    static void start() throws Exception {
        TestHost.start();
        chunks = TestHost.level().getChunkSource();
    }

    /**
     * Puts a level 0 FORCED ticket on a fresh chunk so the server begins generating it, and
     * returns before generation ends. That leaves a pending future for the following load=false
     * lookup to cut short.
     */
    private static ChunkPos generating() {
        ChunkPos pos = new ChunkPos(nextChunk.getAndAdd(10), 0);
        chunks.addRegionTicket(TicketType.FORCED, pos, 0, pos);
        return pos;
    }

    @Test
    void loadFalseLookupOfAGeneratingChunkReturnsAtOnce() {
        ChunkPos pos = generating();
        long avoided = NonBlockingChunkLookup.getAvoidedWaits();
        long start = System.nanoTime();
        assertNull(chunks.getChunk(pos.x, pos.z, ChunkStatus.FULL, false));
        // The null must come back in under half of ServerChunkCache.GENERATION_MILLIS, converted
        // to nanoseconds, which a real wait for the generating chunk could not do.
        assertTrue(System.nanoTime() - start < ServerChunkCache.GENERATION_MILLIS * 1_000_000L / 2);
        assertEquals(avoided + 1, NonBlockingChunkLookup.getAvoidedWaits());
        // A chunk already loaded at the origin still comes back. An unticketed chunk returns null
        // through an already-done future, so it is not counted and the counter stays at avoided +
        // 1.
        assertNotNull(chunks.getChunk(0, 0, ChunkStatus.FULL, false));
        assertNull(chunks.getChunk(-5000, 0, ChunkStatus.FULL, false));
        assertEquals(avoided + 1, NonBlockingChunkLookup.getAvoidedWaits());

        // With the feature off, the same kind of lookup waits for generation and gets the chunk,
        // and the counter must not move.
        ServerPerfConfig.NON_BLOCKING_CHUNK_LOOKUPS.set(false);
        try {
            ChunkPos waited = generating();
            assertNotNull(chunks.getChunk(waited.x, waited.z, ChunkStatus.FULL, false));
            assertEquals(avoided + 1, NonBlockingChunkLookup.getAvoidedWaits());
        } finally {
            ServerPerfConfig.NON_BLOCKING_CHUNK_LOOKUPS.set(true);
        }
    }

    @Test
    void slowSynchronousLoadIsRecordedAttributedAndListed() {
        // Clears earlier records so that index 0 of topSources can only come from this test's
        // first load.
        ChunkWaitDetector.reset();
        // A loading getChunk on a fresh column waits past the detector threshold, and the wait is
        // attributed to the method that wrapped the call.
        SlowCaller.load(() -> TestHost.level().getChunk(nextChunk.getAndAdd(10), 7));
        assertEquals("othermod.SlowCaller.load", ChunkWaitDetector.topSources(5).get(0).source());
        // Nests the load inside two handler-named methods. The assertion only needs some recorded
        // source to be the othermod handler in its mixin: form, not that it outranks the others.
        SlowCaller.handler$zzb000$spark$onTick(() -> SlowCaller.handler$zza000$othermod$onTick(
                () -> TestHost.level().getChunk(nextChunk.getAndAdd(10), 7)));
        assertTrue(ChunkWaitDetector.topSources(5).stream().anyMatch(s -> s.source().equals(
                "mixin:othermod (SlowCaller.handler$zza000$othermod$onTick)")), ChunkWaitDetector.topSources(5).toString());

        TestHost.Console admin = new TestHost.Console(4);
        // After the two slow waits recorded above, the command returns 2.
        assertEquals(2, admin.run("entityperf chunkwaits"));
        assertTrue(admin.all().contains("othermod.SlowCaller.load | 1 kez"), admin.all());
        admin.run("entityperf chunkwaits reset");
        admin.run("entityperf chunkwaits");
        assertTrue(admin.all().contains("Kayitli yavas chunk beklemesi yok."), admin.all());

        // With the detector off, the mixin skips timing altogether, so a fresh slow load leaves
        // the list empty after the reset run just above.
        ServerPerfConfig.ENABLE_CHUNK_WAIT_DETECTOR.set(false);
        try {
            TestHost.level().getChunk(nextChunk.getAndAdd(10), 7);
            assertTrue(ChunkWaitDetector.topSources(5).isEmpty());
        } finally {
            ServerPerfConfig.ENABLE_CHUNK_WAIT_DETECTOR.set(true);
        }
    }

    @Test
    void mixinHandlerNamesGiveTheirModId() {
        // A mod id is read only from names built like prefix$code$modid$method with a
        // six-character code. A five-character code, the mixinextras prefix and a plain method
        // name all give empty, while underscores and digits are accepted in the id.
        assertEquals(Optional.of("othermod"), ChunkWaitDetector.extractMixinModId("handler$zza000$othermod$onTick"));
        assertEquals(Optional.of("mod_2"), ChunkWaitDetector.extractMixinModId("wrapOperation$abc123$mod_2$x"));
        assertEquals(Optional.empty(), ChunkWaitDetector.extractMixinModId("mixinextras$bridge$abc123$x"));
        assertEquals(Optional.empty(), ChunkWaitDetector.extractMixinModId("handler$zza00$othermod$onTick"));
        assertEquals(Optional.empty(), ChunkWaitDetector.extractMixinModId("getChunk"));
    }
}
