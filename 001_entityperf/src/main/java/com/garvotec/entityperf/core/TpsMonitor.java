package com.garvotec.entityperf.core;

import com.garvotec.entityperf.config.ServerPerfConfig;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps a rolling average of the last 100 tick durations and the counters for skipped and merged
 * work.
 */
public final class TpsMonitor {

    private TpsMonitor() {
    }

    private static final int SAMPLE_SIZE = 100;
    private static final long[] TICK_DURATIONS_NANOS = new long[SAMPLE_SIZE];
    private static int sampleIndex = 0;
    private static int filledSamples = 0;

    private static long currentTickStartNanos = 0L;

    /**
     * Starts at 5 ms and 20 TPS so that protection stays off before any tick is sampled.
     */
    private static volatile double averageMspt = 5.0;
    private static volatile double currentTps = 20.0;

    private static final AtomicLong aiTicksSkipped = new AtomicLong(0);
    private static final AtomicLong collisionsSkipped = new AtomicLong(0);
    private static final AtomicLong itemsMerged = new AtomicLong(0);
    private static final AtomicLong xpOrbsMerged = new AtomicLong(0);
    private static final AtomicLong pathfindsThrottled = new AtomicLong(0);
    private static final AtomicLong travelTicksSkipped = new AtomicLong(0);
    private static final AtomicLong villagerBrainTicksSkipped = new AtomicLong(0);
    private static final AtomicLong zombieGoalsThrottled = new AtomicLong(0);
    private static final AtomicLong blockScansSkipped = new AtomicLong(0);

    private static volatile long lastSecondAiSkipped = 0;
    private static volatile long lastSecondCollisionsSkipped = 0;
    private static volatile long lastSecondTravelSkipped = 0;

    private static int tickCounter = 0;
    private static long snapshotAiSkipped = 0;
    private static long snapshotCollisionsSkipped = 0;
    private static long snapshotTravelSkipped = 0;

    public static void onServerTickPre() {
        currentTickStartNanos = System.nanoTime();
    }

    public static void onServerTickPost() {
        // Skips Post until Pre has stamped a start time once, so a first tick missing its start is
        // never recorded.
        if (currentTickStartNanos <= 0) {
            return;
        }

        long endNanos = System.nanoTime();
        // Clamped at zero so a negative interval cannot lower the average.
        long elapsedNanos = Math.max(0, endNanos - currentTickStartNanos);

        recordTickDurationNanos(elapsedNanos);

        // Every 20 ticks, publish the counter deltas since the previous snapshot
        tickCounter++;
        // At 20 TPS, 20 ticks is one second, so these deltas are per-second rates only while the
        // server keeps up.
        if (tickCounter >= 20) {
            tickCounter = 0;

            long currentAi = aiTicksSkipped.get();
            long currentCol = collisionsSkipped.get();
            long currentTravel = travelTicksSkipped.get();

            // Deltas are clamped at zero so a counter below its snapshot never yields a negative
            // rate.
            lastSecondAiSkipped = Math.max(0, currentAi - snapshotAiSkipped);
            lastSecondCollisionsSkipped = Math.max(0, currentCol - snapshotCollisionsSkipped);
            lastSecondTravelSkipped = Math.max(0, currentTravel - snapshotTravelSkipped);

            snapshotAiSkipped = currentAi;
            snapshotCollisionsSkipped = currentCol;
            snapshotTravelSkipped = currentTravel;
        }
    }

    /**
     * Synchronized because this is public and may be called outside the tick thread. The buffer is
     * a ring; only the first filledSamples slots are summed until it fills.
     */
    public static synchronized void recordTickDurationNanos(long elapsedNanos) {
        TICK_DURATIONS_NANOS[sampleIndex] = elapsedNanos;
        sampleIndex = (sampleIndex + 1) % SAMPLE_SIZE;
        if (filledSamples < SAMPLE_SIZE) {
            filledSamples++;
        }

        long sumNanos = 0;
        for (int i = 0; i < filledSamples; i++) {
            sumNanos += TICK_DURATIONS_NANOS[i];
        }

        // For example, samples summing 2,500,000,000 ns over 100 ticks give 25 ms MSPT.
        double avgNanos = (double) sumNanos / (double) filledSamples;
        averageMspt = avgNanos / 1_000_000.0;
        currentTps = computeTpsFromMspt(averageMspt);
    }

    public static double computeTpsFromMspt(double mspt) {
        // At or below 50 ms per tick the server keeps up, so TPS is 20. Above that, 1000/MSPT is
        // clamped to 0.1..20; for example, 80 ms gives 12.5 TPS.
        if (mspt <= 50.0) {
            return 20.0;
        }
        return Math.max(0.1, Math.min(20.0, 1000.0 / mspt));
    }

    public static double getAverageMspt() {
        return averageMspt;
    }

    public static double getCurrentTps() {
        return currentTps;
    }

    public static boolean isTpsProtectionActive() {
        if (!ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_TPS_PROTECTION)) {
            return false;
        }
        return currentTps < ServerPerfConfig.getDouble(ServerPerfConfig.TPS_TRIGGER_THRESHOLD);
    }

    /**
     * Uses the critical threshold, which is usually set lower than the trigger threshold used by
     * isTpsProtectionActive.
     */
    public static boolean isCriticalLag() {
        if (!ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_TPS_PROTECTION)) {
            return false;
        }
        return currentTps < ServerPerfConfig.getDouble(ServerPerfConfig.CRITICAL_TPS_THRESHOLD);
    }

    public static void recordAiSkipped() {
        aiTicksSkipped.incrementAndGet();
    }

    public static void recordCollisionSkipped() {
        collisionsSkipped.incrementAndGet();
    }

    /**
     * Non-positive counts are ignored so the totals never go down.
     */
    public static void recordItemsMerged(int count) {
        if (count > 0) itemsMerged.addAndGet(count);
    }

    public static void recordXpMerged(int count) {
        if (count > 0) xpOrbsMerged.addAndGet(count);
    }

    public static void recordPathfindThrottled() {
        pathfindsThrottled.incrementAndGet();
    }

    public static void recordTravelSkipped() {
        travelTicksSkipped.incrementAndGet();
    }

    public static void recordVillagerBrainSkipped() {
        villagerBrainTicksSkipped.incrementAndGet();
    }

    public static void recordZombieGoalThrottled() {
        zombieGoalsThrottled.incrementAndGet();
    }

    public static void recordBlockScanSkipped() {
        blockScansSkipped.incrementAndGet();
    }

    public static long getTotalBlockScansSkipped() {
        return blockScansSkipped.get();
    }

    public static long getTotalAiTicksSkipped() {
        return aiTicksSkipped.get();
    }

    public static long getLastSecondAiSkipped() {
        return lastSecondAiSkipped;
    }

    public static long getTotalCollisionsSkipped() {
        return collisionsSkipped.get();
    }

    public static long getLastSecondCollisionsSkipped() {
        return lastSecondCollisionsSkipped;
    }

    public static long getTotalItemsMerged() {
        return itemsMerged.get();
    }

    public static long getTotalXpOrbsMerged() {
        return xpOrbsMerged.get();
    }

    public static long getTotalPathfindsThrottled() {
        return pathfindsThrottled.get();
    }

    public static long getTotalTravelTicksSkipped() {
        return travelTicksSkipped.get();
    }

    public static long getLastSecondTravelSkipped() {
        return lastSecondTravelSkipped;
    }

    public static long getTotalVillagerBrainTicksSkipped() {
        return villagerBrainTicksSkipped.get();
    }

    public static long getTotalZombieGoalsThrottled() {
        return zombieGoalsThrottled.get();
    }
}
