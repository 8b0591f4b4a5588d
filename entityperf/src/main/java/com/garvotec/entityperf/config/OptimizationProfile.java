/*
 * Defines four named presets of entity tuning values, each an immutable bundle of a translation
 * key plus ranges, tick intervals, merge radii, TPS thresholds, pathfinding delays, per-chunk caps
 * and scan intervals. The values are passed by position to one constructor, which copies them into
 * public final fields, so code holding a constant reads its numbers directly. fromName turns a
 * free-form text setting into a constant and falls back to BALANCED for null or unrecognized
 * input.
 */
package com.garvotec.entityperf.config;

import java.util.Locale;

public enum OptimizationProfile {

        /**
         * Arguments bind by position to the constructor's parameter list, so here the 9th value
         * (true) is skipPassiveFarmCollisions and the 14th and 15th (18.0, 14.0) are
         * tpsTriggerThreshold and criticalTpsThreshold; inserting or reordering a parameter shifts
         * every value after it in all four constants.
         */
        BALANCED(
                        "entityperf.profile.balanced",
                        32,
                        24,
                        24,
                        16,
                        6,
                        10,
                        8,
                        4,
                        true,
                        2.5,
                        10,
                        3.5,
                        10,
                        18.0,
                        14.0,
                        0.50,
                        40,
                        3,
                        45,
                        40,
                        150,
                        110,
                        3,
                        6),

        /**
         * Compared with BALANCED, the four ranges, crammingThreshold and the four chunk caps are
         * smaller, while maxTickInterval, both merge radii, distantPathRecalcMultiplier and the
         * villager and zombie intervals are larger, and both TPS thresholds are higher (19.0 and
         * 16.0).
         */
        AGGRESSIVE(
                        "entityperf.profile.aggressive",
                        20,
                        14,
                        16,
                        10,
                        8,
                        8,
                        4,
                        6,
                        true,
                        4.0,
                        8,
                        5.5,
                        8,
                        19.0,
                        16.0,
                        0.35,
                        60,
                        5,
                        25,
                        20,
                        80,
                        65,
                        5,
                        10),

        /**
         * Along with CUSTOM, it sets skipPassiveFarmCollisions to false; of the four presets it
         * has the largest ranges and chunk caps, the shortest maxTickInterval (2) and the lowest
         * TPS thresholds (16.5 and 12.5).
         */
        FARM_REDSTONE_SAFE(
                        "entityperf.profile.farm_safe",
                        48,
                        36,
                        40,
                        24,
                        2,
                        16,
                        16,
                        2,
                        false,
                        1.5,
                        15,
                        2.5,
                        15,
                        16.5,
                        12.5,
                        0.70,
                        20,
                        2,
                        80,
                        70,
                        250,
                        180,
                        2,
                        3),

        /**
         * Carries the same values as BALANCED except maxTickInterval 4 instead of 6,
         * distanceStepBlocks 12 instead of 10, and skipPassiveFarmCollisions false.
         */
        CUSTOM(
                        "entityperf.profile.custom",
                        32, 24, 24, 16, 4, 12, 8, 4, false,
                        2.5, 10, 3.5, 10, 18.0, 14.0, 0.50, 40, 3,
                        45, 40, 150, 110, 3, 6);

        /**
         * Key for a localized display name, one per constant.
         */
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

        /**
         * In every preset tpsTriggerThreshold is above criticalTpsThreshold, so the critical level
         * is the deeper of the two drops.
         */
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

        /**
         * Only copies its arguments, with no range checks, so a zero or negative interval would be
         * stored as given.
         */
        OptimizationProfile(
                        String translationKey,
                        int monsterRange, int animalRange, int villagerRange, int ambientWaterRange,
                        int maxTickInterval, int distanceStepBlocks, int crammingThreshold, int collisionTickInterval, boolean skipPassiveFarmCollisions,
                        double itemMergeRadius, int itemMergeIntervalTicks,
                        double xpMergeRadius, int xpMergeIntervalTicks,
                        double tpsTriggerThreshold, double criticalTpsThreshold,
                        double emergencyDistanceMultiplier, int failedPathRetryDelayTicks, int distantPathRecalcMultiplier,
                        int chunkMonsterCap, int chunkAnimalCap, int chunkItemCap, int chunkTotalMobHardCap,
                        int villagerBrainTickInterval, int zombieGoalScanInterval) {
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
         * Matching trims the input and upper-cases it with Locale.ROOT, so case and surrounding
         * spaces are ignored and locale-specific case rules cannot change the result; for example
         * "  vds " becomes "VDS" and returns AGGRESSIVE.
         */
        public static OptimizationProfile fromName(String raw) {
                // A null setting yields BALANCED instead of failing on trim.
                if (raw == null)
                        return BALANCED;
                switch (raw.trim().toUpperCase(Locale.ROOT)) {
                        case "AGGRESSIVE":
                        case "AGGRESSIVE_VDS":
                        case "VDS":
                                return AGGRESSIVE;
                        case "FARM_SAFE":
                        case "FARM_REDSTONE_SAFE":
                        case "SAFE":
                                return FARM_REDSTONE_SAFE;
                        case "CUSTOM":
                                return CUSTOM;
                        case "BALANCED":
                        // Any unmatched text, such as "turbo", falls through to BALANCED.
                        default:
                                return BALANCED;
                }
        }
}
