/*
 * Exercises the server optimizations inside the shared host world. Each test spawns mobs, items or
 * blocks near a fixed player and advances the server with TestHost.tick. It then reads the
 * TpsMonitor counters, AI intervals or entity state the mixins leave behind. Tests that change a
 * config value set it back in a finally block. After each test, clear() discards every entity
 * except the player and refreshes chunk densities. Placed blocks are not undone, so walls and the
 * turtle egg stay for later tests.
 */
package com.garvotec.entityperf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.LongSupplier;

import com.garvotec.entityperf.config.ServerPerfConfig;
import com.garvotec.entityperf.core.EntityPerfFlagHolder;
import com.garvotec.entityperf.core.EntityRuleEngine;
import com.garvotec.entityperf.core.TpsMonitor;
import com.garvotec.entityperf.mixin.accessor.ExperienceOrbAccessor;
import com.garvotec.entityperf.server.ChunkDensityManager;
import com.garvotec.entityperf.server.DynamicAiOptimizer;
import com.garvotec.entityperf.server.EntityCrashGuard;
import com.garvotec.entityperf.server.VillagerOptimizer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.goal.RemoveBlockGoal;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 4 and 6 to 17: the server optimizations as the stand-in world's ticks run the mixins. */
class ServerWorldTest {
    /**
     * This is the ground height that every spawn and placed block in these tests uses.
     */
    private static final int Y = -60;
    private static ServerLevel level;
    private static ServerPlayer player;

    @BeforeAll
    static void start() throws Exception {
        TestHost.start();
        level = TestHost.level();
        // Loads chunks x -2 to 7 in row z 0, covering x from -32 to 127, so the mobs 50 and 100
        // blocks east are in loaded chunks.
        for (int cx = -2; cx <= 7; cx++) level.getChunk(cx, 0);
        player = new ServerPlayer(TestHost.server, level, "Oyuncu", 4);
        player.moveTo(0.5, Y, 0.5);
        TestHost.server.getPlayerList().placeNewPlayer(player);
        // Natural spawning is off so that only entities a test adds are counted. The spawn test
        // turns it on just for itself.
        level.getGameRules().getRule(GameRules.RULE_DOMOBSPAWNING).set(false, TestHost.server);
    }

    @AfterEach
    void clear() {
        // Discards everything except the player, ticks once, then refreshes densities so the next
        // test starts from new counts.
        for (Entity e : level.getAllEntities()) if (e != player) e.discard();
        TestHost.tick(1);
        ChunkDensityManager.refreshAllDimensions(TestHost.server);
    }

    private static <T extends Mob> T spawn(EntityType<T> type, double x, double z) {
        T mob = type.create(level);
        mob.moveTo(x, Y, z);
        level.addFreshEntity(mob);
        return mob;
    }

    /**
     * Returns how much a counter grew over the given ticks, so totals from earlier tests don't
     * matter.
     */
    private static long rise(LongSupplier counter, int ticks) {
        long before = counter.getAsLong();
        TestHost.tick(ticks);
        return counter.getAsLong() - before;
    }

    @Test
    void chunkHardCapCancelsNaturalSpawnsOnlyAndSoftCapSlowsAi() {
        // A hard cap of 20 is filled exactly by the twenty cows below. The finally block puts back
        // 110.
        ServerPerfConfig.CHUNK_TOTAL_MOB_HARD_CAP.set(20);
        try {
            // i % 5 and i / 5 lay the cows on a 5 by 4 grid from (20, 20) to (24, 23), all inside
            // chunk (1, 1), which spans 16 to 31.
            for (int i = 0; i < 20; i++) spawn(EntityType.COW, 20 + (i % 5), 20 + (i / 5));
            TestHost.tick(20);
            assertEquals(20, ChunkDensityManager.getChunkStats(level, new ChunkPos(1, 1)).animals());
            Cow natural = EntityType.COW.create(level);
            natural.moveTo(24, Y, 24);
            // A natural spawn into the full chunk is refused, while a command spawn at the same
            // spot still goes through.
            assertFalse(NaturalSpawner.spawn(level, natural, MobSpawnType.NATURAL));
            Cow commanded = EntityType.COW.create(level);
            commanded.moveTo(24, Y, 24);
            assertTrue(NaturalSpawner.spawn(level, commanded, MobSpawnType.COMMAND));

            // The cow at 16.5 shares the herd's chunk and gets an interval above 1. The cow at
            // -15.5 is alone in chunk (-1, -1) and runs every tick.
            Cow crowded = spawn(EntityType.COW, 16.5, 16.5);
            Cow alone = spawn(EntityType.COW, -15.5, -15.5);
            assertTrue(DynamicAiOptimizer.computeAiInterval(crowded) > 1);
            assertEquals(1, DynamicAiOptimizer.computeAiInterval(alone));
        } finally {
            ServerPerfConfig.CHUNK_TOTAL_MOB_HARD_CAP.set(110);
        }
    }

    @Test
    void naturalSpawnsNearThePlayerGoThroughFinalizeSpawnEvent() {
        List<FinalizeSpawnEvent> spawns = new ArrayList<>();
        List<Double> distances = new ArrayList<>();
        // Keeps only natural spawns and records each mob's squared distance to the player at the
        // moment the event fires.
        NeoForge.EVENT_BUS.addListener((FinalizeSpawnEvent e) -> {
            if (e.getSpawnType() == MobSpawnType.NATURAL) {
                spawns.add(e);
                distances.add(e.getEntity().distanceToSqr(player));
            }
        });
        level.getGameRules().getRule(GameRules.RULE_DOMOBSPAWNING).set(true, TestHost.server);
        try {
            // Runs up to 60 rounds of 20 ticks, 1200 in all, and stops at the first recorded
            // spawn. Spawning is turned off again even if ticking throws.
            for (int i = 0; i < 60 && spawns.isEmpty(); i++) TestHost.tick(20);
        } finally {
            level.getGameRules().getRule(GameRules.RULE_DOMOBSPAWNING).set(false, TestHost.server);
        }
        assertFalse(spawns.isEmpty());
        Mob mob = spawns.get(0).getEntity();
        // 24 * 24 compares the squared distance against 24 blocks. The mob must also stand in a
        // loaded block.
        assertTrue(distances.get(0) >= 24 * 24 && level.isLoaded(mob.blockPosition()), mob + " " + distances);
        assertTrue(((List<?>) level.getAllEntities()).contains(mob));
    }

    @Test
    void distantMobsAreThrottledButProtectedOnesAndCustomRulesAreHonoured() {
        // Zombies are placed 50 and 100 blocks east of the player, plus a named one at 100.
        Zombie far = spawn(EntityType.ZOMBIE, 50.5, 0.5);
        Zombie veryFar = spawn(EntityType.ZOMBIE, 100.5, 0.5);
        Zombie named = spawn(EntityType.ZOMBIE, 100.5, 4.5);
        named.setCustomName(Component.literal("Bob"));
        TestHost.tick(5);
        assertTrue(rise(TpsMonitor::getTotalAiTicksSkipped, 40) > 10);
        assertTrue(rise(TpsMonitor::getTotalTravelTicksSkipped, 40) > 10);
        assertTrue(rise(TpsMonitor::getTotalInactiveTicksSkipped, 40) > 10);
        // Only the unnamed zombie at 100 turns inactive: the one at 50 is nearer and the named one
        // is protected.
        assertTrue(((EntityPerfFlagHolder) veryFar).entityperf$isInactive());
        assertFalse(((EntityPerfFlagHolder) far).entityperf$isInactive());
        assertFalse(((EntityPerfFlagHolder) named).entityperf$isInactive());
        assertEquals(1, DynamicAiOptimizer.computeAiInterval(named));
        // The named zombie runs AI every tick, while the unnamed one at 50 gets an interval of 3.
        assertEquals(3, DynamicAiOptimizer.computeAiInterval(far));

        // With this custom rule, far drops to interval 1 and veryFar to 2. The rule is removed
        // afterwards.
        EntityRuleEngine.addOrUpdateCustomRule("minecraft:zombie=2|80");
        try {
            assertEquals(1, DynamicAiOptimizer.computeAiInterval(far));
            assertEquals(2, DynamicAiOptimizer.computeAiInterval(veryFar));
        } finally {
            EntityRuleEngine.removeCustomRule("minecraft:zombie");
        }
        // Whitelisting the type also brings far back to interval 1.
        EntityRuleEngine.addWhitelistEntry("minecraft:zombie");
        try {
            assertEquals(1, DynamicAiOptimizer.computeAiInterval(far));
        } finally {
            EntityRuleEngine.removeWhitelistEntry("minecraft:zombie");
        }
    }

    @Test
    void crammedSheepAndArmorStandsSkipPushes() {
        // Five armor stands at one point must skip at least 10 pushes in 16 ticks. Calling clear()
        // by hand empties the world for the sheep case.
        for (int i = 0; i < 5; i++) level.addFreshEntity(new ArmorStand(level, -6.5, Y, 6.5));
        assertTrue(rise(TpsMonitor::getTotalCollisionsSkipped, 16) >= 10);
        clear();
        for (int i = 0; i < 20; i++) spawn(EntityType.SHEEP, 5.5, 5.5);
        // Twenty ticks pass before counting starts, then more than 100 skipped pushes are needed
        // over the next 20.
        TestHost.tick(20);
        assertTrue(rise(TpsMonitor::getTotalCollisionsSkipped, 20) > 100);
    }

    @Test
    void walledVillagerIsLockedAndThinnedButATradingOneIsNot() {
        // Stone on all four sides of block (10, 10), at both heights, boxes in the villager
        // spawned at its centre.
        for (int y = Y; y <= Y + 1; y++) {
            for (BlockPos wall : List.of(new BlockPos(11, y, 10), new BlockPos(9, y, 10), new BlockPos(10, y, 11), new BlockPos(10, y, 9))) {
                level.setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
            }
        }
        Villager locked = spawn(EntityType.VILLAGER, 10.5, 10.5);
        Villager trading = spawn(EntityType.VILLAGER, -10.5, 10.5);
        trading.setTradingPlayer(player);
        assertTrue(rise(TpsMonitor::getTotalVillagerBrainTicksSkipped, 40) > 20);
        assertTrue(VillagerOptimizer.isLockedInTradingCell(locked));
        assertFalse(VillagerOptimizer.isLockedInTradingCell(trading));
        // The trading villager must not skip the heavy scan on any of 40 calls.
        for (int i = 0; i < 40; i++) assertFalse(VillagerOptimizer.shouldSkipHeavyBrainScan(trading));
    }

    @Test
    void zombieGoalsAreThrottledAndTheEggSearchSkippedWithoutAnEgg() {
        // A zombie with no egg nearby must have at least one block scan skipped and at least 10
        // goals throttled within 20 ticks.
        spawn(EntityType.ZOMBIE, 20.5, 0.5);
        long goals = TpsMonitor.getTotalZombieGoalsThrottled();
        assertTrue(rise(TpsMonitor::getTotalBlockScansSkipped, 20) >= 1);
        assertTrue(TpsMonitor.getTotalZombieGoalsThrottled() - goals >= 10);

        // The egg is 8.5 blocks from the hunter, so the search must go ahead. A RemoveBlockGoal
        // must be running within 30 ticks.
        level.setBlockAndUpdate(new BlockPos(-20, Y, 5), Blocks.TURTLE_EGG.defaultBlockState());
        Zombie hunter = spawn(EntityType.ZOMBIE, -20.5, -3.5);
        boolean found = false;
        for (int i = 0; i < 30 && !found; i++) {
            TestHost.tick(1);
            found = hunter.getGoalSelector().getRunningGoals().stream().anyMatch(g -> g instanceof RemoveBlockGoal);
        }
        assertTrue(found, "the zombie never went for the egg");
    }

    @Test
    void failedPathsBackOffUnlessTheMobChasesAPlayer() {
        Zombie z = spawn(EntityType.ZOMBIE, 30.5, -5.5);
        TestHost.tick(2);
        // This first request, to a point 28 blocks off on x and z and 8 up, primes the back-off.
        // The identical request after it returns false and adds exactly one to the throttle
        // counter.
        z.getNavigation().moveTo(z.getX() + 28, z.getY() + 8, z.getZ() + 28, 1.0);
        long before = TpsMonitor.getTotalPathfindsThrottled();
        assertFalse(z.getNavigation().moveTo(z.getX() + 28, z.getY() + 8, z.getZ() + 28, 1.0));
        assertEquals(before + 1, TpsMonitor.getTotalPathfindsThrottled());
        // With the player as the target no back-off applies: the request succeeds and the counter
        // stays the same.
        z.setTarget(player);
        assertTrue(z.getNavigation().moveTo(player.getX(), player.getY(), player.getZ(), 1.0));
        assertEquals(before + 1, TpsMonitor.getTotalPathfindsThrottled());
    }

    @Test
    void itemsAndOrbsMergeWithoutLossUnderTheCap() {
        // Ten stacks of 5 make 50 items and five orbs of 30 make 150 XP. The XP cap is lowered to
        // 100 for the run, then restored to 32767.
        for (int i = 0; i < 10; i++) level.addFreshEntity(new ItemEntity(level, -10 + i * 0.2, Y + 0.5, -10, new ItemStack(Items.COBBLESTONE, 5)));
        for (int i = 0; i < 5; i++) level.addFreshEntity(new ExperienceOrb(level, -20 + i * 0.3, Y + 0.5, -20, 30));
        ServerPerfConfig.MAX_MERGED_XP_VALUE.set(100);
        try {
            TestHost.tick(40);
        } finally {
            ServerPerfConfig.MAX_MERGED_XP_VALUE.set(32767);
        }
        List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class, new AABB(-15, -64, -15, -5, -50, -5));
        // At most two stacks may remain, and their counts must still sum to 50.
        assertTrue(items.size() <= 2, "stacks: " + items.size());
        assertEquals(50, items.stream().mapToInt(e -> e.getItem().getCount()).sum());
        List<ExperienceOrb> orbs = level.getEntitiesOfClass(ExperienceOrb.class, new AABB(-25, -64, -25, -15, -50, -15));
        assertTrue(orbs.size() < 5);
        int total = 0;
        for (ExperienceOrb orb : orbs) {
            // A merged orb can carry a count, so its XP is value times count, with a count of 0
            // read as 1. Each orb stays within 100, and the total must remain 150.
            int xp = orb.value * Math.max(1, ((ExperienceOrbAccessor) orb).entityperf$getCount());
            assertTrue(xp <= 100);
            total += xp;
        }
        assertEquals(150, total);
    }

    @Test
    void groundedUnpickableArrowsGoAndStuckFallingBlocksAreRemoved() {
        // Arrows get a 20-tick grounded limit, later restored to 200. The arrow left at its
        // constructor's pickup setting goes within 40 ticks, while the ALLOWED one stays.
        ServerPerfConfig.GROUNDED_ARROW_MAX_TICKS.set(20);
        try {
            Arrow unpickable = new Arrow(level, 3.5, Y + 1, 3.5, new ItemStack(Items.ARROW), null);
            Arrow pickable = new Arrow(level, 3.5, Y + 1, -3.5, new ItemStack(Items.ARROW), null);
            pickable.pickup = AbstractArrow.Pickup.ALLOWED;
            level.addFreshEntity(unpickable);
            level.addFreshEntity(pickable);
            TestHost.tick(40);
            assertTrue(unpickable.isRemoved());
            assertFalse(pickable.isRemoved());
        } finally {
            ServerPerfConfig.GROUNDED_ARROW_MAX_TICKS.set(200);
        }
        FallingBlockEntity stuck = FallingBlockEntity.fall(level, new BlockPos(4, Y + 10, 4), Blocks.SAND.defaultBlockState());
        // With gravity off the sand hangs in the air. It must survive 300 ticks and be gone after
        // 302, so the limit is reached on tick 301 or 302.
        stuck.setNoGravity(true);
        TestHost.tick(300);
        assertFalse(stuck.isRemoved());
        TestHost.tick(2);
        assertTrue(stuck.isRemoved());
        // Removal drops one item rather than placing the sand, so its starting block stays air.
        assertTrue(level.getBlockState(new BlockPos(4, Y + 10, 4)).isAir());
        assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, new AABB(3, Y, 3, 6, Y + 12, 6)).size());
    }

    @Test
    void crashingEntityIsQuarantinedWhileTheServerKeepsTicking() {
        // Every tick of this zombie throws. Within three ticks the guard must quarantine it and
        // send the player a message.
        Zombie broken = new Zombie(EntityType.ZOMBIE, level) {
            @Override
            public void tick() {
                throw new IllegalStateException("bozuk");
            }
        };
        broken.moveTo(2.5, Y, -8.5);
        level.addFreshEntity(broken);
        TestHost.tick(3);
        assertTrue(EntityCrashGuard.isQuarantined(broken));
        assertTrue(player.getMessages().stream().anyMatch(m -> m.getString().contains("Çökme Kalkanı")));
        // The quarantine list must name the entity type and the exception message. Clearing it
        // removes the entity and brings the count to zero.
        TestHost.Console admin = new TestHost.Console(4);
        admin.run("entityperf quarantine list");
        assertTrue(admin.all().contains("minecraft:zombie") && admin.all().contains("bozuk"), admin.all());
        admin.run("entityperf quarantine clear");
        assertTrue(broken.isRemoved() && EntityCrashGuard.getQuarantinedCount() == 0);

        // A player whose tick throws is not quarantined: the exception escapes TestHost.tick. The
        // finally block discards the player so that later ticks don't throw.
        ServerPlayer brokenPlayer = new ServerPlayer(TestHost.server, level, "Bozuk", 0) {
            @Override
            public void tick() {
                throw new IllegalStateException("oyuncu");
            }
        };
        level.addFreshEntity(brokenPlayer);
        try {
            assertThrows(IllegalStateException.class, () -> TestHost.tick(1));
        } finally {
            brokenPlayer.discard();
        }
    }

    @Test
    void statusShowsTheCountersRising() {
        List<Zombie> zombies = new ArrayList<>();
        // Ten zombies stacked about 45 blocks out are both distant and crowded. After 45 ticks,
        // the status lines for AI, travel and collisions must not read zero per second.
        for (int i = 0; i < 10; i++) zombies.add(spawn(EntityType.ZOMBIE, 45.5, 5.5));
        TestHost.tick(45);
        TestHost.Console admin = new TestHost.Console(4);
        admin.run("entityperf status");
        assertFalse(admin.all().contains("AI: 0/sn"), admin.all());
        assertFalse(admin.all().contains("Travel: 0/sn"), admin.all());
        assertFalse(admin.all().contains("Çarpışma: 0/sn"), admin.all());
    }
}
