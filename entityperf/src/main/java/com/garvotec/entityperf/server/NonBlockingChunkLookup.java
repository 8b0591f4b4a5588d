/*
 * Reports whether non-blocking chunk lookups are on, which needs both the ENABLE_MOD master switch
 * and its own switch, and counts the chunk waits they avoided.
 */
package com.garvotec.entityperf.server;

import com.garvotec.entityperf.config.ServerPerfConfig;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Config switch for non-blocking chunk lookups and a counter of the waits
 * they avoided.
 */
public final class NonBlockingChunkLookup {

    /**
     * AtomicLong keeps increments from concurrent callers from being lost; nothing in this class
     * resets it.
     */
    private static final AtomicLong AVOIDED_WAITS = new AtomicLong();

    private NonBlockingChunkLookup() {}

    public static boolean isEnabled() {
        return ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_MOD)
            && ServerPerfConfig.getBool(ServerPerfConfig.NON_BLOCKING_CHUNK_LOOKUPS);
    }

    public static void recordAvoidedWait() {
        AVOIDED_WAITS.incrementAndGet();
    }

    public static long getAvoidedWaits() {
        return AVOIDED_WAITS.get();
    }
}
