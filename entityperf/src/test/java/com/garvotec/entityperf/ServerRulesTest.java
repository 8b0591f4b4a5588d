/*
 * Calls the mod's rule methods directly against one world that the @BeforeAll step builds once.
 * The rules covered are the AI tick interval and schedule formulas, which entities count as
 * protected, the block-search prefilter, item merging and crowd push skipping. The merge and push
 * tests call level.tick() themselves, so those effects come from the world's own ticking. Nothing
 * clears the level between tests, so entities added by one test stay in it for every later test.
 */
package com.garvotec.entityperf;

import static com.garvotec.entityperf.server.DynamicAiOptimizer.computeTickInterval;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.garvotec.entityperf.core.EntityRuleEngine;
import com.garvotec.entityperf.mixin.accessor.ItemEntityAccessor;
import com.garvotec.entityperf.server.BlockSearchOptimizer;
import com.garvotec.entityperf.server.ChunkDensityManager;
import com.garvotec.entityperf.server.CollisionOptimizer;
import com.garvotec.entityperf.server.DynamicAiOptimizer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The rules the server jobs rest on, on a bare stand-in world with the configs' defaults. */
class ServerRulesTest {
    private static MinecraftServer server;
    private static ServerLevel level;
    private static ServerPlayer player;

    @BeforeAll
    static void world() {
        server = new MinecraftServer(false);
        level = server.overworld();
        level.getChunk(0, 0);
        player = new ServerPlayer(server, level, "Oyuncu", 0);
    }

    @Test
    void tickIntervalPolicy() {
        // With the other arguments fixed, raising the first argument from 10 to 50 to 500 moves
        // the result from 1 to 3 to 6. Setting the fifth flag doubles the 500 case from 6 to 12.
        assertEquals(1, computeTickInterval(10, 32, 10, 6, false, false, 0.5, false));
        assertEquals(2, computeTickInterval(12, 32, 10, 6, true, true, 0.5, false));
        assertEquals(3, computeTickInterval(50, 32, 10, 6, false, false, 0.5, false));
        assertEquals(6, computeTickInterval(500, 32, 10, 6, false, false, 0.5, false));
        assertEquals(2, computeTickInterval(20, 32, 10, 6, true, false, 0.5, false));
        assertEquals(12, computeTickInterval(500, 32, 10, 6, true, false, 0.5, false));
        // With the fifth flag set and the seventh argument at 0.05, a first argument of only 5
        // still yields 2.
        assertEquals(2, computeTickInterval(5, 32, 10, 6, true, false, 0.05, false));
        // With the last flag set and the fourth argument at 2, the results are 2 at 20 and 6 at
        // 500.
        assertEquals(2, computeTickInterval(20, 32, 10, 2, false, false, 0.5, true));
        assertEquals(6, computeTickInterval(500, 32, 10, 2, false, false, 0.5, true));
        assertEquals(20, computeTickInterval(500, 32, 4, 20, false, true, 0.5, false));
        // With zero third and fourth arguments the result is 1, meaning every tick, even at 500.
        assertEquals(1, computeTickInterval(500, 32, 0, 0, false, false, 0.5, false));
    }

    @Test
    void schedulesStaggerByIdAndGoalSelectionRunsInPairs() {
        // An interval of 1 never skips. With interval 4 and a second argument of 3, value 1 runs
        // and value 2 skips. A negative second argument still lets value 3 run.
        assertFalse(DynamicAiOptimizer.shouldSkipTickBySchedule(7, 3, 1));
        assertFalse(DynamicAiOptimizer.shouldSkipTickBySchedule(1, 3, 4));
        assertTrue(DynamicAiOptimizer.shouldSkipTickBySchedule(2, 3, 4));
        assertFalse(DynamicAiOptimizer.shouldSkipTickBySchedule(3, -5, 4));
        // With interval 3, values 0 and 1 run, value 2 skips and value 6 runs again, so selection
        // runs in pairs with one skip between them.
        assertFalse(DynamicAiOptimizer.shouldSkipGoalSelection(0, 0, 3));
        assertFalse(DynamicAiOptimizer.shouldSkipGoalSelection(1, 0, 3));
        assertTrue(DynamicAiOptimizer.shouldSkipGoalSelection(2, 0, 3));
        assertFalse(DynamicAiOptimizer.shouldSkipGoalSelection(6, 0, 3));
    }

    @Test
    void protectedEntities() {
        // A null entity counts as protected.
        assertTrue(EntityRuleEngine.isProtectedEntity(null));
        Zombie plain = EntityType.ZOMBIE.create(level);
        assertFalse(EntityRuleEngine.isProtectedEntity(plain));
        Zombie hurt = EntityType.ZOMBIE.create(level);
        // Damage from another zombie gives no protection, but the later hit from the player does.
        hurt.hurt(1, EntityType.ZOMBIE.create(level));
        assertFalse(EntityRuleEngine.isProtectedEntity(hurt));
        hurt.hurt(1, player);
        assertTrue(EntityRuleEngine.isProtectedEntity(hurt));
        Zombie dying = EntityType.ZOMBIE.create(level);
        // A 100-point hit with a null attacker still protects, so here the rule does not need a
        // player as the source.
        dying.hurt(100, null);
        assertTrue(EntityRuleEngine.isProtectedEntity(dying));
        Zombie named = EntityType.ZOMBIE.create(level);
        named.setCustomName(Component.literal("Bob"));
        assertTrue(EntityRuleEngine.isProtectedEntity(named));
        Zombie rider = EntityType.ZOMBIE.create(level);
        rider.startRiding(EntityType.COW.create(level));
        assertTrue(EntityRuleEngine.isProtectedEntity(rider));
        Cow leashed = EntityType.COW.create(level);
        leashed.setLeashedTo(player);
        assertTrue(EntityRuleEngine.isProtectedEntity(leashed));
        // The ender dragon and iron golem types are protected with no other state set.
        assertTrue(EntityRuleEngine.isProtectedEntity(EntityType.ENDER_DRAGON.create(level)));
        assertTrue(EntityRuleEngine.isProtectedEntity(EntityType.IRON_GOLEM.create(level)));

        Villager villager = EntityType.VILLAGER.create(level);
        // A fresh villager is not protected. The steps below add one reason at a time.
        assertFalse(EntityRuleEngine.isProtectedEntity(villager));
        Zombie hostile = EntityType.ZOMBIE.create(level);
        hostile.moveTo(13, 0, 0);
        villager.getBrain().setMemory(MemoryModuleType.NEAREST_HOSTILE, hostile);
        assertFalse(EntityRuleEngine.isProtectedEntity(villager));
        // Moving the remembered hostile from x 13 to x 11 flips the result, so the threat distance
        // the rule uses lies between those two.
        hostile.moveTo(11, 0, 0);
        assertTrue(EntityRuleEngine.isProtectedEntity(villager));
        // The memory is erased before the hit, so the protection that follows comes from the
        // damage alone.
        villager.getBrain().eraseMemory(MemoryModuleType.NEAREST_HOSTILE);
        villager.hurt(1, hostile);
        assertTrue(EntityRuleEngine.isProtectedEntity(villager));
        Villager trader = EntityType.VILLAGER.create(level);
        trader.setTradingPlayer(player);
        assertTrue(EntityRuleEngine.isProtectedEntity(trader));
    }

    @Test
    void blockSearchPrefilterEdges() {
        // The three numbers after the origin are 24, 0 and 3 in every call. Only the origin's
        // height and the wanted block change.
        BlockPos origin = new BlockPos(8, -60, 8);
        // A null block leaves nothing to filter by, and the answer is true.
        assertTrue(BlockSearchOptimizer.mayContainBlock(level, origin, 24, 0, 3, null));
        assertTrue(BlockSearchOptimizer.mayContainBlock(level, origin, 24, 0, 3, Blocks.STONE));
        // No turtle egg has been placed yet, so the answer is false. Stone is also not found from
        // an origin at y 100.
        assertFalse(BlockSearchOptimizer.mayContainBlock(level, origin, 24, 0, 3, Blocks.TURTLE_EGG));
        assertFalse(BlockSearchOptimizer.mayContainBlock(level, new BlockPos(8, 100, 8), 24, 0, 3, Blocks.STONE));
        BlockPos egg = new BlockPos(2, -58, 2);
        // Placing and then removing the egg leaves the world as it was, yet the test expects true
        // afterwards, so a stale yes is accepted.
        level.setBlockAndUpdate(egg, Blocks.TURTLE_EGG.defaultBlockState());
        level.setBlockAndUpdate(egg, Blocks.AIR.defaultBlockState());
        assertTrue(BlockSearchOptimizer.mayContainBlock(level, origin, 24, 0, 3, Blocks.TURTLE_EGG));
        // From y 40 the answer is false again, so the placed egg only widens the answer near its
        // own height.
        assertFalse(BlockSearchOptimizer.mayContainBlock(level, new BlockPos(8, 40, 8), 24, 0, 3, Blocks.TURTLE_EGG));
    }

    @Test
    void itemsMergeOnlyWhenBothAreCandidates() {
        // Four items of 5 cobblestone, 0.2 apart on x. One is plain. The other three each fail
        // candidacy in one way: a set pickup target, a pickup delay of 32767, or an age of 6000
        // set through the accessor.
        ItemEntity a = item(1.0), reserved = item(1.2), frozen = item(1.4), old = item(1.6);
        reserved.setTarget(UUID.randomUUID());
        frozen.setPickUpDelay(32767);
        ((ItemEntityAccessor) old).entityperf$setAge(6000);
        for (int i = 0; i < 12; i++) level.tick();
        // After 12 ticks none of the other three has joined a, which still holds 5. The reserved
        // and frozen items were not removed either.
        assertEquals(5, a.getItem().getCount());
        assertTrue(!reserved.isRemoved() && !frozen.isRemoved());
        ItemEntity b = item(1.1);
        for (int i = 0; i < 12; i++) level.tick();
        // A second plain item 0.1 away lets exactly one of the pair absorb the other. Either one
        // may survive, so the count check picks whichever is still present.
        assertTrue(a.isRemoved() != b.isRemoved());
        assertEquals(10, (a.isRemoved() ? b : a).getItem().getCount());
    }

    @Test
    void collisionSkipsFollowCrowdsAndSpareProtectedOnes() {
        // Twenty cows are put at one spot, then densities are refreshed so the collision rule sees
        // the crowd at the first check.
        Cow[] herd = new Cow[20];
        for (int i = 0; i < herd.length; i++) {
            herd[i] = EntityType.COW.create(level);
            herd[i].moveTo(5, -60, 5);
            level.addFreshEntity(herd[i]);
        }
        ChunkDensityManager.refreshAllDimensions(server);
        int skipped = 0;
        for (int t = 0; t < 8; t++) {
            // The check runs before each tick. Seven skips in eight ticks means one push in eight
            // still runs for a crowded mob.
            if (CollisionOptimizer.shouldSkipPushEntities(herd[0])) skipped++;
            level.tick();
        }
        assertEquals(7, skipped);
        // A cow hit by the player, a rider, its mount and the player itself must never be skipped
        // in the same crowd.
        herd[1].hurt(1, player);
        herd[2].startRiding(herd[3]);
        for (int t = 0; t < 8; t++) {
            assertFalse(CollisionOptimizer.shouldSkipPushEntities(herd[1]) || CollisionOptimizer.shouldSkipPushEntities(herd[2])
                    || CollisionOptimizer.shouldSkipPushEntities(herd[3]) || CollisionOptimizer.shouldSkipPushEntities(player));
        }
    }

    private static ItemEntity item(double x) {
        // Each helper item holds 5 cobblestone at y -60 and z 1 and is added to the shared level
        // at once.
        ItemEntity item = new ItemEntity(level, x, -60, 1, new ItemStack(Items.COBBLESTONE, 5));
        level.addFreshEntity(item);
        return item;
    }
}
