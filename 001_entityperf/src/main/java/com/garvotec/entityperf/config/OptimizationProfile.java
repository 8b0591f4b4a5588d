package com.garvotec.entityperf.config;

import java.util.Locale;

/**
 * Each constant passes its values positionally, in the exact order of the constructor parameters.
 * Inserting or swapping a field means changing every constant, or values shift silently into the
 * wrong slot.
 */
public enum OptimizationProfile {
    /**
     * The rows are grouped as: key; four ranges and maxTickInterval; step, cramming, collision
     * interval, farm flag; item/xp merge radius and interval; TPS trigger, critical TPS, emergency
     * multiplier; path retry delay and multiplier; four chunk caps; villager and zombie intervals.
     */
    BALANCED(
        "entityperf.profile.balanced",
        32, 24, 24, 16, 6,
        10, 8, 4, true,
        2.5, 10, 3.5, 10,
        18.0, 14.0, 0.5,
        40, 3,
        45, 40, 150, 110,
        3, 6
    ),
    /**
     * The critical TPS threshold is kept below the trigger threshold in every profile, for example
     * 16.0 below 19.0 here.
     */
    AGGRESSIVE_VDS(
        "entityperf.profile.aggressive_vds",
        20, 14, 16, 10, 8,
        8, 4, 6, true,
        4.0, 8, 5.5, 8,
        19.0, 16.0, 0.35,
        60, 5,
        25, 20, 80, 65,
        5, 10
    ),
    FARM_REDSTONE_SAFE(
        "entityperf.profile.farm_safe",
        48, 36, 40, 24, 2,
        16, 16, 2, false,
        1.5, 15, 2.5, 15,
        16.5, 12.5, 0.7,
        20, 2,
        80, 70, 250, 180,
        2, 3
    ),
    /**
     * CUSTOM starts with the BALANCED values except maxTickInterval 4, distanceStepBlocks 12 and
     * skipPassiveFarmCollisions false.
     */
    CUSTOM(
        "entityperf.profile.custom",
        32, 24, 24, 16, 4,
        12, 8, 4, false,
        2.5, 10, 3.5, 10,
        18.0, 14.0, 0.5,
        40, 3,
        45, 40, 150, 110,
        3, 6
    );

    public final String translationKey;
    public final int monsterRange;
    public final int animalRange;
    public final int villagerRange;
    public final int ambientWaterRange;
    public final int maxTickInterval;
    public final int distanceStepBlocks;
    public final int crammingThreshold;
    public final int collisionTickInterval;
    public final boolean skipPassiveFarmCollisions;
    public final double itemMergeRadius;
    public final int itemMergeIntervalTicks;
    public final double xpMergeRadius;
    public final int xpMergeIntervalTicks;
    public final double tpsTriggerThreshold;
    public final double criticalTpsThreshold;
    public final double emergencyDistanceMultiplier;
    public final int failedPathRetryDelayTicks;
    public final int distantPathRecalcMultiplier;
    public final int chunkMonsterCap;
    public final int chunkAnimalCap;
    public final int chunkItemCap;
    public final int chunkTotalMobHardCap;
    public final int villagerBrainTickInterval;
    public final int zombieGoalScanInterval;

    OptimizationProfile(
        String translationKey,
        int monsterRange,
        int animalRange,
        int villagerRange,
        int ambientWaterRange,
        int maxTickInterval,
        int distanceStepBlocks,
        int crammingThreshold,
        int collisionTickInterval,
        boolean skipPassiveFarmCollisions,
        double itemMergeRadius,
        int itemMergeIntervalTicks,
        double xpMergeRadius,
        int xpMergeIntervalTicks,
        double tpsTriggerThreshold,
        double criticalTpsThreshold,
        double emergencyDistanceMultiplier,
        int failedPathRetryDelayTicks,
        int distantPathRecalcMultiplier,
        int chunkMonsterCap,
        int chunkAnimalCap,
        int chunkItemCap,
        int chunkTotalMobHardCap,
        int villagerBrainTickInterval,
        int zombieGoalScanInterval
    ) {
        this.translationKey = translationKey;
        this.monsterRange = monsterRange;
        this.animalRange = animalRange;
        this.villagerRange = villagerRange;
        this.ambientWaterRange = ambientWaterRange;
        this.maxTickInterval = maxTickInterval;
        this.distanceStepBlocks = distanceStepBlocks;
        this.crammingThreshold = crammingThreshold;
        this.collisionTickInterval = collisionTickInterval;
        this.skipPassiveFarmCollisions = skipPassiveFarmCollisions;
        this.itemMergeRadius = itemMergeRadius;
        this.itemMergeIntervalTicks = itemMergeIntervalTicks;
        this.xpMergeRadius = xpMergeRadius;
        this.xpMergeIntervalTicks = xpMergeIntervalTicks;
        this.tpsTriggerThreshold = tpsTriggerThreshold;
        this.criticalTpsThreshold = criticalTpsThreshold;
        this.emergencyDistanceMultiplier = emergencyDistanceMultiplier;
        this.failedPathRetryDelayTicks = failedPathRetryDelayTicks;
        this.distantPathRecalcMultiplier = distantPathRecalcMultiplier;
        this.chunkMonsterCap = chunkMonsterCap;
        this.chunkAnimalCap = chunkAnimalCap;
        this.chunkItemCap = chunkItemCap;
        this.chunkTotalMobHardCap = chunkTotalMobHardCap;
        this.villagerBrainTickInterval = villagerBrainTickInterval;
        this.zombieGoalScanInterval = zombieGoalScanInterval;
    }

    /**
     * Null, unknown or blank input falls back to BALANCED. Matching ignores case and surrounding
     * spaces, so " vds " maps to AGGRESSIVE_VDS.
     */
    public static OptimizationProfile fromName(String raw) {
        if (raw == null) return BALANCED;
        // Locale.ROOT keeps the upper-casing locale-independent; under a Turkish locale, "i" would
        // otherwise become a dotted "İ" and the matching would fail.
        String normalized = raw.trim().toUpperCase(Locale.ROOT);
        return switch (normalized) {
            case "AGGRESSIVE", "AGGRESSIVE_VDS", "VDS" -> AGGRESSIVE_VDS;
            case "FARM_SAFE", "FARM_REDSTONE_SAFE", "SAFE" -> FARM_REDSTONE_SAFE;
            case "CUSTOM" -> CUSTOM;
            default -> BALANCED;
        };
    }
}
