/*
 * Merges nearby dropped item stacks and experience orbs on the server to reduce their entity
 * count. Each merge method is gated by config flags and runs only on ticks where game time plus
 * entity id divides evenly by a configured interval. Items absorb compatible neighbours up to the
 * max stack size and take over their pickup delay and age, while crowded chunks reported by
 * ChunkDensityManager get a shorter interval and wider radius. Orbs absorb whole neighbouring orbs
 * while the combined experience stays within a configured maximum. Each method reports the number
 * of fully absorbed entities to TpsMonitor.
 */
package com.garvotec.entityperf.server;

import com.garvotec.entityperf.config.ServerPerfConfig;
import com.garvotec.entityperf.core.TpsMonitor;
import com.garvotec.entityperf.mixin.accessor.ExperienceOrbAccessor;
import com.garvotec.entityperf.mixin.accessor.ItemEntityAccessor;

import java.util.List;
import java.util.Objects;

import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class SmartClumpingHandler {
    /**
     * Items whose pickup delay or age equals one of these sentinel values are never merged.
     */
    private static final int INFINITE_PICKUP_DELAY = 32767;
    private static final int INFINITE_LIFETIME = -32768;
    /**
     * Cap for the radius after the crowded-chunk doubling.
     */
    private static final double MAX_ITEM_RADIUS = 12.0;

    private SmartClumpingHandler() {
    }

    public static void trySmartMergeItems(ItemEntity self) {
        if (self == null || self.isRemoved()) {
            return;
        }

        Level level = self.level();
        if (level.isClientSide()) {
            return;
        }

        if (!ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_MOD)
            || !ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_ITEM_MERGING)) {
            return;
        }

        // Clamping to at least 1 keeps the modulo below from dividing by zero.
        int interval = Math.max(1, ServerPerfConfig.getInt(ServerPerfConfig.ITEM_MERGE_INTERVAL_TICKS));
        double radius = ServerPerfConfig.getDouble(ServerPerfConfig.ITEM_MERGE_RADIUS);

        ChunkDensityManager.ChunkStats stats =
            ChunkDensityManager.getChunkStats(level, self.chunkPosition());

        // Crowded chunk: an interval of 20 becomes 10, and a radius of 4.0 becomes 8.0, while 7.0
        // would become 12.0 rather than 14.0.
        if (stats != null
            && ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_CHUNK_ENTITY_CAP)
            && stats.items() > ServerPerfConfig.getInt(ServerPerfConfig.CHUNK_ITEM_CAP)) {
            interval = Math.max(1, interval / 2);
            radius = Math.min(MAX_ITEM_RADIUS, radius * 2.0);
        }

        // Adding the entity id staggers the work: with interval 20 at game time 1000, id 7 gives
        // 1007 % 20 = 7 and skips, while id 0 runs.
        if (((level.getGameTime() + self.getId()) % interval) != 0L) {
            return;
        }

        // Radii of 0.6 or less skip the search entirely.
        if (radius <= 0.6 || !isMergeCandidate(self)) {
            return;
        }

        ItemStack stack = self.getItem();
        int maxStackSize = stack.getMaxStackSize();

        // A full or empty stack has nothing to gain, so no search runs.
        if (stack.isEmpty() || stack.getCount() >= maxStackSize) {
            return;
        }

        // Vertical reach is three quarters of horizontal: radius 4 searches 4 blocks sideways and
        // 3 up and down.
        AABB searchBox = self.getBoundingBox().inflate(radius, radius * 0.75, radius);

        List<ItemEntity> neighbours = level.getEntitiesOfClass(
            ItemEntity.class,
            searchBox,
            other -> other != self && canMergeItems(self, other)
        );

        int mergedCount = 0;

        for (ItemEntity other : neighbours) {
            // Rechecked each pass because earlier transfers fill self; once it reaches the max,
            // the remaining neighbours are left alone.
            if (self.isRemoved() || self.getItem().getCount() >= maxStackSize) {
                break;
            }

            ItemStack selfStack = self.getItem();
            ItemStack otherStack = other.getItem();

            int space = maxStackSize - selfStack.getCount();
            // Example: self holds 40 of 64 and other holds 30, so space is 24, transfer is 24,
            // self becomes 64 and other keeps 6.
            int transfer = Math.min(space, otherStack.getCount());

            if (transfer <= 0) {
                break;
            }

            self.setItem(selfStack.copyWithCount(selfStack.getCount() + transfer));

            ItemEntityAccessor selfAcc = (ItemEntityAccessor) self;
            ItemEntityAccessor otherAcc = (ItemEntityAccessor) other;

            // The merged stack keeps the longer pickup delay and the smaller age of the two
            // entities.
            self.setPickUpDelay(Math.max(selfAcc.entityperf$getPickupDelay(), otherAcc.entityperf$getPickupDelay()));
            selfAcc.entityperf$setAge(Math.min(self.getAge(), other.getAge()));

            ItemStack remaining = otherStack.copyWithCount(otherStack.getCount() - transfer);

            // Only a fully emptied neighbour is discarded and counted; a partly drained one stays
            // with its remainder.
            if (remaining.isEmpty()) {
                other.setItem(ItemStack.EMPTY);
                other.discard();
                mergedCount++;
            } else {
                other.setItem(remaining);
            }
        }

        if (mergedCount > 0) {
            TpsMonitor.recordItemsMerged(mergedCount);
        }
    }

    private static boolean isMergeCandidate(ItemEntity item) {
        if (!item.isAlive() || item.isRemoved()) {
            return false;
        }

        int pickupDelay = ((ItemEntityAccessor) item).entityperf$getPickupDelay();
        int age = item.getAge();

        // Besides the sentinels, items aged 6000 or more are excluded.
        return pickupDelay != INFINITE_PICKUP_DELAY
            && age != INFINITE_LIFETIME
            && age < 6000;
    }

    private static boolean canMergeItems(ItemEntity a, ItemEntity b) {
        if (!isMergeCandidate(a) || !isMergeCandidate(b)) {
            return false;
        }

        // Both targets must be equal, with two null targets counting as equal.
        if (!Objects.equals(a.getTarget(), b.getTarget())) {
            return false;
        }

        ItemStack stackA = a.getItem();
        ItemStack stackB = b.getItem();

        if (stackA.isEmpty() || stackB.isEmpty()) {
            return false;
        }

        if (stackA.getCount() >= stackA.getMaxStackSize()
            || stackB.getCount() >= stackB.getMaxStackSize()) {
            return false;
        }

        // Full stacks are rejected above, so this final check only requires the same item with
        // identical components.
        return ItemStack.isSameItemSameComponents(stackA, stackB);
    }

    public static void trySmartMergeXpOrbs(ExperienceOrb self) {
        if (self == null || self.isRemoved()) {
            return;
        }

        Level level = self.level();
        if (level.isClientSide()) {
            return;
        }

        if (!ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_MOD)
            || !ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_XP_MERGING)) {
            return;
        }

        // Unlike items, orbs use a fixed radius and interval with no crowded-chunk adjustment.
        int interval = Math.max(1, ServerPerfConfig.getInt(ServerPerfConfig.XP_MERGE_INTERVAL_TICKS));

        if (((level.getGameTime() + self.getId()) % interval) != 0L) {
            return;
        }

        long maxVal = ServerPerfConfig.getInt(ServerPerfConfig.MAX_MERGED_XP_VALUE);
        long selfTotal = totalXp(self);

        // Orbs already at or above the cap, or holding no experience, never start a merge.
        if (selfTotal >= maxVal || selfTotal <= 0L) {
            return;
        }

        double radius = ServerPerfConfig.getDouble(ServerPerfConfig.XP_MERGE_RADIUS);
        AABB searchBox = self.getBoundingBox().inflate(radius, radius * 0.75, radius);

        List<ExperienceOrb> others = level.getEntitiesOfClass(
            ExperienceOrb.class,
            searchBox,
            orb -> orb != self && !orb.isRemoved() && orb.value > 0
        );

        if (others.isEmpty()) {
            return;
        }

        int mergedOrbs = 0;

        for (ExperienceOrb other : others) {
            if (other.isRemoved() || other.value <= 0) {
                continue;
            }

            long otherTotal = totalXp(other);

            // A neighbour that would push the total past the cap is skipped, not split: at a cap
            // of 1000 with selfTotal 900, an orb worth 150 is passed over and one worth 100 is
            // absorbed.
            if (selfTotal + otherTotal > maxVal) {
                continue;
            }

            selfTotal += otherTotal;

            // The absorbed orb is zeroed and its count set to 1 before discard, so it carries no
            // experience of its own afterwards.
            other.value = 0;
            ((ExperienceOrbAccessor) other).entityperf$setCount(1);
            other.discard();

            mergedOrbs++;

            if (selfTotal >= maxVal) {
                break;
            }
        }

        if (mergedOrbs > 0) {
            // Count reset to 1 puts the whole total into value; the int cast fits because the
            // total never exceeds the cap.
            self.value = (int) selfTotal;
            ((ExperienceOrbAccessor) self).entityperf$setCount(1);
            TpsMonitor.recordXpMerged(mergedOrbs);
        }
    }

    private static long totalXp(ExperienceOrb orb) {
        // Total is value times count, with count at least 1: value 5 with count 3 gives 15,
        // computed as long to avoid overflow.
        int count = Math.max(1, ((ExperienceOrbAccessor) orb).entityperf$getCount());
        return (long) orb.value * count;
    }
}
