/*
 * Measures server tick durations and turns them into a rolling average of milliseconds per tick
 * and a derived TPS, and keeps running totals of skipped or merged work. Callers invoke
 * onServerTickPre and onServerTickPost around each server tick. Post records the elapsed time in a
 * 100-sample ring buffer and, every 20th call, turns three of the totals into per-window deltas.
 * The protection checks compare the derived TPS with thresholds read from ServerPerfConfig, and
 * the record methods bump atomic counters that the getters expose.
 */
package com.garvotec.entityperf.core;

import com.garvotec.entityperf.config.ServerPerfConfig;

import java.util.concurrent.atomic.AtomicLong;

public final class TpsMonitor {
    private static final int SAMPLE_SIZE = 100;
    /**
     * Ring buffer of recent tick durations; sampleIndex is the next slot to overwrite, and
     * filledSamples counts valid slots until the buffer first wraps.
     */
    private static final long[] TICK_DURATIONS_NANOS = new long[SAMPLE_SIZE];
    private static int sampleIndex = 0;
    private static int filledSamples = 0;

    private static long currentTickStartNanos = 0L;

    /**
     * The starting values report a healthy server (5 ms, 20 TPS) until the first tick is recorded;
     * both fields are volatile so other threads read the latest values.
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

    private static final AtomicLong inactiveTicksSkipped = new AtomicLong(0);

    /**
     * Per-window deltas of the AI, collision and travel totals, refreshed every 20 ticks; the
     * snapshot fields below hold the totals from the previous refresh.
     */
    private static volatile long lastSecondAiSkipped = 0;
    private static volatile long lastSecondCollisionsSkipped = 0;
    private static volatile long lastSecondTravelSkipped = 0;

    private static int tickCounter = 0;
    private static long snapshotAiSkipped = 0;
    private static long snapshotCollisionsSkipped = 0;
    private static long snapshotTravelSkipped = 0;

    private TpsMonitor() {
    }

    public static void onServerTickPre() {
        currentTickStartNanos = System.nanoTime();
    }

    public static void onServerTickPost() {
        // Zero means onServerTickPre has not run yet, so there is no start time to measure from.
        if (currentTickStartNanos <= 0) {
            return;
        }

        // Clamped at zero so a negative difference cannot enter the average.
        long elapsedNanos = Math.max(0L, System.nanoTime() - currentTickStartNanos);
        recordTickDurationNanos(elapsedNanos);

        tickCounter++;
        // The window is 20 recorded ticks, which equals one second only while the server holds 20
        // TPS.
        if (tickCounter >= 20) {
            tickCounter = 0;

            long currentAi = aiTicksSkipped.get();
            long currentCol = collisionsSkipped.get();
            long currentTravel = travelTicksSkipped.get();

            // Delta since the last snapshot; for example, totals of 1500 now and 1200 before give
            // 300, and the result is clamped at zero.
            lastSecondAiSkipped = Math.max(0L, currentAi - snapshotAiSkipped);
            lastSecondCollisionsSkipped = Math.max(0L, currentCol - snapshotCollisionsSkipped);
            lastSecondTravelSkipped = Math.max(0L, currentTravel - snapshotTravelSkipped);

            snapshotAiSkipped = currentAi;
            snapshotCollisionsSkipped = currentCol;
            snapshotTravelSkipped = currentTravel;
        }
    }

    /**
     * Synchronized so the buffer, index and count change together; the average is recomputed on
     * each call by summing every filled slot.
     */
    public static synchronized void recordTickDurationNanos(long elapsedNanos) {
        TICK_DURATIONS_NANOS[sampleIndex] = elapsedNanos;
        sampleIndex = (sampleIndex + 1) % SAMPLE_SIZE;
        if (filledSamples < SAMPLE_SIZE) {
            filledSamples++;
        }

        long sumNanos = 0L;
        // Slots fill from index 0, so before the buffer wraps the first filledSamples entries are
        // exactly the recorded ones; after that all 100 are summed.
        for (int i = 0; i < filledSamples; i++) {
            sumNanos += TICK_DURATIONS_NANOS[i];
        }

        // filledSamples is at least 1 here, so the division is defined; for example, samples of 40
        // ms and 60 ms give 50 ms.
        double avgNanos = (double) sumNanos / filledSamples;
        averageMspt = avgNanos / 1_000_000.0D;
        currentTps = computeTpsFromMspt(averageMspt);
    }

    /**
     * An average at or below 50 ms counts as the full 20 TPS. Above that, TPS is 1000/mspt, so 80
     * ms gives 12.5, with a floor of 0.1, so 20000 ms gives 0.1 rather than 0.05.
     */
    public static double computeTpsFromMspt(double mspt) {
        if (mspt <= 50.0D) {
            return 20.0D;
        }
        return Math.max(0.1D, Math.min(20.0D, 1000.0D / mspt));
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
        // The comparison is strict: with a threshold of 18 it becomes true only once the average
        // exceeds about 55.6 ms (1000/18).
        return currentTps < ServerPerfConfig.getDouble(ServerPerfConfig.TPS_TRIGGER_THRESHOLD);
    }

    public static boolean isCriticalLag() {
        if (!ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_TPS_PROTECTION)) {
            return false;
        }
        // Applies the same test against the critical threshold.
        return currentTps < ServerPerfConfig.getDouble(ServerPerfConfig.CRITICAL_TPS_THRESHOLD);
    }

    public static void recordAiSkipped() {
        aiTicksSkipped.incrementAndGet();
    }

    public static void recordCollisionSkipped() {
        collisionsSkipped.incrementAndGet();
    }

    public static void recordItemsMerged(int amount) {
        // Amounts of zero or less are ignored, so these two totals never decrease.
        if (amount > 0) {
            itemsMerged.addAndGet(amount);
        }
    }

    public static void recordXpMerged(int amount) {
        if (amount > 0) {
            xpOrbsMerged.addAndGet(amount);
        }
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

    public static void recordInactiveTickSkipped() {
        inactiveTicksSkipped.incrementAndGet();
    }

    public static long getTotalInactiveTicksSkipped() {
        return inactiveTicksSkipped.get();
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
