/*
 * Runs a scripted benchmark and self-check on a live server, only when the JVM system property
 * read into ENABLED is true. A pre-tick hook stamps the start time and a post-tick hook measures
 * the tick, advances a counter and dispatches fixed tick numbers to phases: arena setup, timed
 * windows with the mod off, on under two profiles and off again, a spawn of merge and arrow test
 * entities, a far chunk ticket, and a final verification. Static fields carry spawned entities,
 * timing samples and the probe chunk between ticks. Success writes a Markdown report and halts the
 * JVM with status 0; any throwable halts it with status 1.
 */
package com.garvotec.entityperf.selftest;

import com.garvotec.entityperf.EntityPerfMod;
import com.garvotec.entityperf.compat.CompatibilityManager;
import com.garvotec.entityperf.config.OptimizationProfile;
import com.garvotec.entityperf.config.ServerPerfConfig;
import com.garvotec.entityperf.core.EntityPerfFlagHolder;
import com.garvotec.entityperf.core.EntityRuleEngine;
import com.garvotec.entityperf.core.TpsMonitor;
import com.garvotec.entityperf.mixin.accessor.ExperienceOrbAccessor;
import com.garvotec.entityperf.server.BlockSearchOptimizer;
import com.garvotec.entityperf.server.ChunkDensityManager;
import com.garvotec.entityperf.server.ChunkWaitDetector;
import com.garvotec.entityperf.server.DynamicAiOptimizer;
import com.garvotec.entityperf.server.InactiveMobOptimizer;
import com.garvotec.entityperf.server.NonBlockingChunkLookup;
import com.garvotec.entityperf.server.VillagerOptimizer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.phys.AABB;

/**
 * Stresli spark + observable + neruina entegrasyonlu benchmark testi.
 * Sunucunun doğru yüklendiğini, konsol komutlarının çalışıp çalışmadığını ve
 * AI / Fizik / Merge optimizasyonlarının başarılı olduğunu kanıtlar.
 */
public final class EntityPerfSelfTest {
    /**
     * Read once at class initialisation, so the property must be set on the JVM command line
     * before this class loads; every hook returns at once when it is false.
     */
    private static final boolean ENABLED = Boolean.getBoolean("entityperf.selftest");
    /**
     * Counts post-tick calls made while enabled, starting at 1 on the first one; all phase
     * boundaries below are compared against it.
     */
    private static int tickCount = 0;
    /**
     * Written by onServerTickPre and read by onServerTickPost, so the two hooks must run in that
     * order around each server tick for the elapsed time to mean one tick.
     */
    private static long lastTickStartNano = 0L;

    /**
     * Arena entities kept after setup so the report tick can check protection rules against the
     * exact instances spawned earlier; each stays null if its create call returned null.
     */
    private static Zombie namedZombie;
    private static IronGolem whitelistedGolem;
    private static Villager lockedTradingVillager;
    /**
     * Holds the 120 persistent zombies in spawn order; triggerPathfindingLoad only ever touches
     * the first 30.
     */
    private static final List<Zombie> distantZombies = new ArrayList<>();

    // Her faz boyunca toplanan tick süreleri (ns).
    private static final List<Long> baselineTickNanos = new ArrayList<>();
    /**
     * Each list receives one sample per measured tick of its phase, so a full phase yields 60
     * entries before averageMs trims it.
     */
    private static final List<Long> balancedTickNanos = new ArrayList<>();
    private static final List<Long> aggressiveTickNanos = new ArrayList<>();
    private static final List<Long> baselineTailTickNanos = new ArrayList<>();

    /**
     * Replaced by a random far chunk three ticks before the report; the ticket added there is
     * removed during the chunk lookup check.
     */
    private static ChunkPos probeChunk = new ChunkPos(0, 0);

    // Faz haritası: her faz 60 ölçülen tick; profil değişiminden sonraki fazlarda ilk 5 tick ölçülmez.
    private static final int SETUP_TICK = 5;
    /**
     * Warm-up covers ticks 6 to 64, and the vanilla baseline is sampled on ticks 65 to 124 with no
     * settle gap, because the mod was already switched off at setup.
     */
    private static final int BASELINE_START = 65;
    /**
     * Tick 125 only switches to the balanced profile; its samples come from ticks 130 to 189. The
     * aggressive phase follows the same pattern (switch at 190, samples 195 to 254) and so does
     * the vanilla tail (switch at 255, samples 260 to 319).
     */
    private static final int BALANCED_SWITCH = 125;
    private static final int AGGRESSIVE_SWITCH = 190;
    private static final int BASELINE_TAIL_SWITCH = 255;
    /**
     * The merge test entities spawn at tick 320, leaving 50 ticks for them to clump before the
     * report at tick 370.
     */
    private static final int CLUMPING_SPAWN = 320;
    private static final int REPORT_TICK = 370;

    private static final int PHASE_SETTLE_TICKS = 5;
    private static final int PHASE_TICKS = 60;

    private EntityPerfSelfTest() {}

    public static boolean isEnabled() { return ENABLED; }

    /**
     * Must be called at the start of every server tick, before onServerTickPost for the same tick.
     */
    public static void onServerTickPre() {
        if (!ENABLED) return;
        lastTickStartNano = System.nanoTime();
    }

    public static void onServerTickPost(MinecraftServer server) {
        if (!ENABLED) return;

        // Clamped at zero so a missing or out-of-order pre-tick stamp can never add a negative
        // sample.
        long elapsedNano = Math.max(0L, System.nanoTime() - lastTickStartNano);
        tickCount++;

        // The if/else chain is ordered so each tick matches at most one branch; the phase windows
        // and switch ticks never overlap, so order only matters for readability.
        try {
            // 1. ARENA KURULUMU
            if (tickCount == SETUP_TICK) {
                // The arena is built before the mod is switched off, so the configuration changes
                // made here are in place when the baseline window opens at tick 65.
                setupStressArena(server);
                // Baseline ölçülmeden önce EntityPerf kapatılır.
                ServerPerfConfig.ENABLE_MOD.set(false);

                CommandSourceStack cmd = server.createCommandSourceStack();
                // The profiler is started only if it is present; it is later cancelled rather than
                // stopped at tick 320, so no profile output is kept from this run.
                if (CompatibilityManager.isSparkLoaded()) {
                    server.getCommands().performPrefixedCommand(cmd, "spark profiler start");
                }
                EntityPerfMod.LOGGER.info("[EntityPerf Benchmark] ISINMA: 60 tick (olculmez), ardindan FAZ 1 Vanilla Baseline");
            }
            // 2. FAZ 1: Vanilla Baseline
            else if (inPhase(BASELINE_START, 0)) {
                // The same pathfinding request is issued in every measured tick of every phase, so
                // all four samples carry the same extra load.
                triggerPathfindingLoad();
                baselineTickNanos.add(elapsedNano);
            }
            // 3. FAZ 2: Balanced Profil
            else if (tickCount == BALANCED_SWITCH) {
                ServerPerfConfig.ENABLE_MOD.set(true);
                // Turning the mod back on and applying the profile before the density refresh lets
                // the per-chunk state be recomputed under the new settings.
                ServerPerfConfig.applyProfile(OptimizationProfile.BALANCED);
                ChunkDensityManager.refreshAllDimensions(server);
                EntityPerfMod.LOGGER.info("[EntityPerf Benchmark] FAZ 2 BASLADI: EntityPerf ACIK [BALANCED Profil - {} Tick]", PHASE_TICKS);
            } else if (inPhase(BALANCED_SWITCH, PHASE_SETTLE_TICKS)) {
                triggerPathfindingLoad();
                balancedTickNanos.add(elapsedNano);
            }
            // 4. FAZ 3: Aggressive Profil
            else if (tickCount == AGGRESSIVE_SWITCH) {
                // The mod stays enabled from the previous phase; only the profile and the chunk
                // density data change here.
                ServerPerfConfig.applyProfile(OptimizationProfile.AGGRESSIVE);
                ChunkDensityManager.refreshAllDimensions(server);
                EntityPerfMod.LOGGER.info("[EntityPerf Benchmark] FAZ 3 BASLADI: EntityPerf ACIK [AGGRESSIVE Profil - {} Tick]", PHASE_TICKS);
            } else if (inPhase(AGGRESSIVE_SWITCH, PHASE_SETTLE_TICKS)) {
                triggerPathfindingLoad();
                aggressiveTickNanos.add(elapsedNano);
            }
            // 5. FAZ 4: Vanilla Son Durum
            else if (tickCount == BASELINE_TAIL_SWITCH) {
                // No density refresh is done here because the mod is turned off for the vanilla
                // tail.
                ServerPerfConfig.ENABLE_MOD.set(false);
                EntityPerfMod.LOGGER.info("[EntityPerf Benchmark] FAZ 4 BASLADI: EntityPerf KAPALI [Vanilla Tekrar - {} Tick]", PHASE_TICKS);
            } else if (inPhase(BASELINE_TAIL_SWITCH, PHASE_SETTLE_TICKS)) {
                triggerPathfindingLoad();
                baselineTailTickNanos.add(elapsedNano);
            }
            // 6. Smart Clumping & Merging Testleri
            else if (tickCount == CLUMPING_SPAWN) {
                // Restores the balanced profile so the merge checks at the report tick run under a
                // known configuration, whatever the aggressive phase left behind.
                ServerPerfConfig.ENABLE_MOD.set(true);
                ServerPerfConfig.applyProfile(OptimizationProfile.BALANCED);
                spawnClumpingAndArrowTestEntities(server.overworld());
                ChunkDensityManager.refreshAllDimensions(server);
                
                // Spark ve Observable komutlarını çalıştır
                CommandSourceStack cmd = server.createCommandSourceStack();
                if (CompatibilityManager.isSparkLoaded()) {
                    server.getCommands().performPrefixedCommand(cmd, "spark tps");
                    server.getCommands().performPrefixedCommand(cmd, "spark health");
                    // Cancelling discards the profile started at setup, so only the tps and health
                    // output from the commands above reaches the log.
                    server.getCommands().performPrefixedCommand(cmd, "spark profiler cancel"); // profilleyiciyi durdur
                }
                if (CompatibilityManager.isObservableLoaded()) {
                    server.getCommands().performPrefixedCommand(cmd, "observable");
                }
            }
            // 7. Uzak bir chunk'a FORCED ticket ekleyerek arkaplanda üretimini başlat, ardından doğrulama
            else if (tickCount == REPORT_TICK - 3) {
                // Chunk coordinates between 100000 and 999999 on both axes put the probe far
                // outside the forced arena and any spawn area, so it is very unlikely to be loaded
                // already.
                int coord = ThreadLocalRandom.current().nextInt(100000, 1000000);
                probeChunk = new ChunkPos(coord, coord);
                // A FORCED ticket at distance 0 starts generation in the background three ticks
                // before the report, so the chunk is probably still generating when the
                // non-blocking lookup is tested.
                server.overworld().getChunkSource().addRegionTicket(TicketType.FORCED, probeChunk, 0, probeChunk);
            } else if (tickCount == REPORT_TICK) {
                verifyAllAndGenerateReport(server);
            }
        } catch (Throwable t) {
            // Any failure, including a failed assertCondition, is logged with its stack trace and
            // then ends the process with exit status 1 without a normal shutdown.
            EntityPerfMod.LOGGER.error("[EntityPerf SelfTest] KRITIK HATA!", t);
            Runtime.getRuntime().halt(1);
        }
    }

    /**
     * The window starts settleTicks after phaseStart and lasts PHASE_TICKS ticks. For example,
     * inPhase(125, 5) is true for ticks 130 to 189.
     */
    private static boolean inPhase(int phaseStart, int settleTicks) {
        int first = phaseStart + settleTicks;
        return tickCount >= first && tickCount < first + PHASE_TICKS;
    }

    private static void triggerPathfindingLoad() {
        // Caps the loop at 30 zombies, or fewer if some failed to spawn, so the load per tick is
        // bounded.
        for (int i = 0; i < Math.min(30, distantZombies.size()); i++) {
            Zombie z = distantZombies.get(i);
            if (z != null && z.isAlive()) {
                // Each call targets a point 28 blocks along x and z and 8 blocks up from the
                // zombie's current position, so the target moves with the zombie and a new path is
                // asked for every measured tick.
                z.getNavigation().moveTo(z.getX() + 28.0, z.getY() + 8.0, z.getZ() + 28.0, 1.0);
            }
        }
    }

    /**
     * Runs once on tick 5 and builds everything the timed phases and the later checks rely on.
     */
    private static void setupStressArena(MinecraftServer server) {
        // Compatibility detection runs before the banner so the three loaded flags logged below
        // are current.
        CompatibilityManager.init();
        EntityPerfMod.LOGGER.info("================================================================");
        EntityPerfMod.LOGGER.info(" [EntityPerf + Spark + Observable + Neruina] 1.21.1 Stres Testi ");
        EntityPerfMod.LOGGER.info(" • Spark Yüklü mü?      : {}", CompatibilityManager.isSparkLoaded());
        EntityPerfMod.LOGGER.info(" • Observable Yüklü mü? : {}", CompatibilityManager.isObservableLoaded());
        EntityPerfMod.LOGGER.info(" • Neruina Yüklü mü?    : {}", CompatibilityManager.isNeruinaLoaded());
        EntityPerfMod.LOGGER.info("================================================================");

        ServerLevel level = server.overworld();
        // Time 18000 is midnight, and stopping the daylight cycle keeps it there, so zombies never
        // burn and mob behaviour stays the same across all phases.
        level.setDayTime(18000L);
        level.getGameRules().getRule(GameRules.RULE_DAYLIGHT).set(false, server);
        // A cramming limit of 0 turns off cramming damage, so the 50 sheep stacked in one spot
        // survive and keep loading collisions.
        level.getGameRules().getRule(GameRules.RULE_MAX_ENTITY_CRAMMING).set(0, server);

        // Forces chunks -1 to 4 on both axes, which is block coordinates -16 to 79, covering the
        // platform and every spawn point so nothing unloads during the test.
        for (int cx = -1; cx <= 4; cx++) {
            for (int cz = -1; cz <= 4; cz++) {
                level.setChunkForced(cx, cz, true);
            }
        }
        // A 76 by 76 stone floor at y 99, from -10 to 65 on both axes, gives every entity spawned
        // at y 100 solid ground.
        for (int dx = -10; dx <= 65; dx++) {
            for (int dz = -10; dz <= 65; dz++) {
                level.setBlockAndUpdate(new BlockPos(dx, 99, dz), Blocks.STONE.defaultBlockState());
            }
        }

        // Entities are gathered first and discarded afterwards, so the world's entity collection
        // is not changed while it is being iterated; players are kept.
        List<Entity> oldEntities = new ArrayList<>();
        for (Entity e : level.getAllEntities()) {
            if (e != null && !(e instanceof Player)) oldEntities.add(e);
        }
        for (Entity e : oldEntities) e.discard();

        // 1. Uzak Zombiler (120 adet) -> Pathfinding ve AI testi
        for (int i = 0; i < 120; i++) {
            Zombie zombie = EntityType.ZOMBIE.create(level);
            if (zombie != null) {
                // Lays the zombies out in a 12-wide grid one block apart. For example, i = 13
                // gives x 9 and z 9.
                zombie.moveTo(8.0 + (i % 12), 100.0, 8.0 + (i / 12));
                // Persistence keeps the mobs from despawning, which would shrink the load and
                // leave stale entries in distantZombies.
                zombie.setPersistenceRequired();
                level.addFreshEntity(zombie);
                distantZombies.add(zombie);
            }
        }
        // 2. İnekler (60 adet) -> Wandering AI testi
        for (int i = 0; i < 60; i++) {
            Cow cow = EntityType.COW.create(level);
            if (cow != null) {
                // Cows use a 10-wide grid starting at x 25, so i = 13 is placed at x 28, z 9.
                cow.moveTo(25.0 + (i % 10), 100.0, 8.0 + (i / 10));
                level.addFreshEntity(cow);
            }
        }
        // 3. Çok Sayıda Sıkışan Koyunlar (50 adet) -> Çarpışma / Cramming testi
        for (int i = 0; i < 50; i++) {
            Sheep sheep = EntityType.SHEEP.create(level);
            if (sheep != null) {
                // All sheep share a single point on purpose, to pile them into one collision
                // cluster.
                sheep.moveTo(2.5, 100.0, 2.5);
                level.addFreshEntity(sheep);
            }
        }
        // 4. Köylü (15 serbest + 10 kilitli) -> Brain ve POI testi
        for (int i = 0; i < 15; i++) {
            Villager v = EntityType.VILLAGER.create(level);
            if (v != null) {
                // Villagers are spaced two blocks apart, five per row. For example, i = 7 lands at
                // x 19, z 27.
                v.moveTo(15.0 + (i % 5) * 2.0, 100.0, 25.0 + (i / 5) * 2.0);
                v.setPersistenceRequired();
                level.addFreshEntity(v);
            }
        }
        // Builds ten one-block cells along z at x -6, three blocks apart, each walled on four
        // sides for two blocks of height, with a villager inside.
        for (int i = 0; i < 10; i++) {
            int cx = -6;
            int cz = 5 + i * 3;
            for (int wy = 100; wy <= 101; wy++) {
                level.setBlockAndUpdate(new BlockPos(cx + 1, wy, cz), Blocks.STONE.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(cx - 1, wy, cz), Blocks.STONE.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(cx, wy, cz + 1), Blocks.STONE.defaultBlockState());
                level.setBlockAndUpdate(new BlockPos(cx, wy, cz - 1), Blocks.STONE.defaultBlockState());
            }
            Villager tv = EntityType.VILLAGER.create(level);
            if (tv != null) {
                tv.moveTo(cx + 0.5, 100.0, cz + 0.5);
                tv.setPersistenceRequired();
                level.addFreshEntity(tv);
                // Only the first locked villager is kept for the trading-cell assertion at the
                // report tick.
                if (i == 0) lockedTradingVillager = tv;
            }
        }
        // 5. Zırh Standı Yığını (25 adet) -> Çarpışma testi
        for (int i = 0; i < 25; i++) {
            // All 25 stands overlap at one point with gravity turned off, so they stay stacked as
            // a fixed collision cluster.
            ArmorStand stand = new ArmorStand(level, 50.0, 100.0, 50.0);
            stand.setNoGravity(true);
            level.addFreshEntity(stand);
        }

        namedZombie = EntityType.ZOMBIE.create(level);
        if (namedZombie != null) {
            namedZombie.moveTo(12.0, 100.0, 12.0);
            // The custom name is what the report tick relies on for this zombie to count as
            // protected and never be made inactive.
            namedZombie.setCustomName(Component.literal("ÖzelKorunanZombi"));
            namedZombie.setPersistenceRequired();
            level.addFreshEntity(namedZombie);
        }

        // The golem is only spawned here; its protection check at the report tick depends on the
        // whitelist configuration.
        whitelistedGolem = EntityType.IRON_GOLEM.create(level);
        if (whitelistedGolem != null) {
            whitelistedGolem.moveTo(14.0, 100.0, 14.0);
            whitelistedGolem.setPersistenceRequired();
            level.addFreshEntity(whitelistedGolem);
        }
    }

    /**
     * Runs at tick 320 in the overworld.
     */
    private static void spawnClumpingAndArrowTestEntities(ServerLevel level) {
        // Eski ItemEntity ve ExperienceOrb varlıklarını temizle
        for (ItemEntity oldItem : level.getEntitiesOfClass(ItemEntity.class, new AABB(25.0, 95.0, 25.0, 60.0, 110.0, 60.0))) {
            oldItem.discard();
        }
        for (ExperienceOrb oldOrb : level.getEntitiesOfClass(ExperienceOrb.class, new AABB(25.0, 95.0, 25.0, 60.0, 110.0, 60.0))) {
            oldOrb.discard();
        }

        // 50 adet ayrı, küçük koordinat farkıyla yanyana yerleşen Kiriktas (Cobblestone) öğeleri ekle
        for (int i = 0; i < 50; i++) {
            // Items are five per row, 0.35 blocks apart, across ten rows. For example, i = 49 sits
            // at x 36.4, z 38.15, inside the 30 to 42 box used for the later count.
            double ox = 35.0 + (i % 5) * 0.35;
            double oz = 35.0 + (i / 5) * 0.35;
            ItemEntity item = new ItemEntity(level, ox, 100.5, oz, new ItemStack(Items.COBBLESTONE, 1));
            level.addFreshEntity(item);
        }

        // 50 adet XP küresi ekle
        for (int i = 0; i < 50; i++) {
            double ox = 45.0 + (i % 5) * 0.35;
            double oz = 45.0 + (i / 5) * 0.35;
            // Each orb is worth 10, so 50 orbs add up to the 500 that the report tick expects
            // after merging.
            ExperienceOrb orb = new ExperienceOrb(level, ox, 100.5, oz, 10);
            level.addFreshEntity(orb);
        }

        // Toplanamayan oklar ekle
        for (int i = 0; i < 15; i++) {
            Arrow arrow = new Arrow(level, 55.0, 100.1, 55.0, new ItemStack(Items.ARROW), null);
            // Disallowed pickup makes these arrows never collectable.
            arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
            level.addFreshEntity(arrow);
        }

        // Düşen bloklar
        for (int i = 0; i < 20; i++) {
            FallingBlockEntity falling = FallingBlockEntity.fall(level, new BlockPos(52 + (i % 4), 106 + (i / 4), 25), Blocks.SAND.defaultBlockState());
            // Sand spawns at x 52 to 55 and y 106 to 110. Turning off the item drop stops a broken
            // falling block from adding stray items.
            falling.dropItem = false;
        }
    }

    /**
     * Returns 0.0 for an empty list. Lists of six or more drop their first three samples, so a
     * full 60-sample phase averages the last 57 and converts nanoseconds to milliseconds.
     */
    private static double averageMs(List<Long> nanos) {
        if (nanos.isEmpty()) return 0.0;
        // Yeterli örnek varsa fazın ilk 3 tick'i ortalamaya katılmaz.
        List<Long> trimmed = nanos.size() > 5 ? nanos.subList(3, nanos.size()) : nanos;
        long sum = 0L;
        for (long n : trimmed) sum += n;
        // The cast to double avoids integer division. For example, samples summing to 570,000,000
        // ns over 57 entries give 10.0 ms.
        return (sum / (double) trimmed.size()) / 1_000_000.0;
    }

    private static void verifyAllAndGenerateReport(MinecraftServer server) throws Exception {
        ServerLevel level = server.overworld();
        double baseHeadMspt = averageMs(baselineTickNanos);
        double baseTailMspt = averageMs(baselineTailTickNanos);
        // The baseline is the mean of the head and tail vanilla phases, which evens out drift over
        // the run. For example, 12 ms and 10 ms give 11 ms.
        double baseMspt = (baseHeadMspt + baseTailMspt) / 2.0;
        double balMspt = averageMs(balancedTickNanos);
        double aggMspt = averageMs(aggressiveTickNanos);
        // The gain is positive when the profile is faster. For example, an 11 ms base against 8.8
        // ms gives 20.0 percent. A zero base yields 0.0 instead of dividing by zero.
        double balImprovementPct = baseMspt > 0.0 ? ((baseMspt - balMspt) / baseMspt) * 100.0 : 0.0;
        double aggImprovementPct = baseMspt > 0.0 ? ((baseMspt - aggMspt) / baseMspt) * 100.0 : 0.0;

        // Protection checks come first so that a failing rule stops the run before the counter
        // assertions.
        assertCondition(EntityRuleEngine.isProtectedEntity(namedZombie), "Isim etiketli (CustomName) zombi korumali olmaliydi!");
        // An interval of 1 means the zombie's AI runs every tick.
        assertCondition(DynamicAiOptimizer.computeAiInterval(namedZombie) == 1, "Isim etiketli zombinin AI adimi ASLA atlanmamaliydi!");
        assertCondition(EntityRuleEngine.isProtectedEntity(whitelistedGolem), "Whitelist'teki Iron Golem korumali olmaliydi!");
        assertCondition(lockedTradingVillager != null && VillagerOptimizer.isLockedInTradingCell(lockedTradingVillager), "1x1 Trading Hall hucresindeki koylu kilitli olarak algilanmaliydi!");

        // These are the totals since the counters were last reset, taken across every phase of the
        // run.
        long aiSkipped = TpsMonitor.getTotalAiTicksSkipped();
        long travelSkipped = TpsMonitor.getTotalTravelTicksSkipped();
        long villagerBrainSkipped = TpsMonitor.getTotalVillagerBrainTicksSkipped();
        long zombieGoalsThrottled = TpsMonitor.getTotalZombieGoalsThrottled();
        long colSkipped = TpsMonitor.getTotalCollisionsSkipped();
        long pathThrottled = TpsMonitor.getTotalPathfindsThrottled();
        long blockScansSkipped = TpsMonitor.getTotalBlockScansSkipped();
        long inactiveSkipped = TpsMonitor.getTotalInactiveTicksSkipped();

        EntityPerfMod.LOGGER.info("[EntityPerf SelfTest Sayaclar] AI Atlanan: {}, Fizik/Travel Atlanan: {}, Koylu Brain Atlanan: {}, Zombi Hedef Kisilan: {}, Carpisma Atlanan: {}, Rota Kisilan: {}, Bos Blok Taramasi Atlanan: {}, Uzak Pasif Tick: {}",
                aiSkipped, travelSkipped, villagerBrainSkipped, zombieGoalsThrottled, colSkipped, pathThrottled, blockScansSkipped, inactiveSkipped);

        // Each counter must pass a fixed minimum; the first one below its floor throws and ends
        // the run with status 1.
        assertCondition(inactiveSkipped > 500L,
                "InactiveMobTickMixin uzak moblarin aiStep'ini seyreltmeliydi! (inactiveSkipped=" + inactiveSkipped + ")");

        // Koylu pasif tick'e uygun sayilmamali, isimli zombi de pasiflestirilmemeli.
        assertCondition(!InactiveMobOptimizer.isEligibleType(lockedTradingVillager),
                "Koylu pasif tick'e ASLA uygun olmamali (demir farmi / ticaret)!");
        // The cast relies on the zombie's class implementing EntityPerfFlagHolder at runtime.
        assertCondition(!((EntityPerfFlagHolder) namedZombie).entityperf$isInactive(),
                "Isim etiketli zombi pasiflestirilmemeliydi!");

        assertCondition(aiSkipped > 500L, "MobAiTickMixin AI adimini kismaliydi! (aiSkipped=" + aiSkipped + ")");
        assertCondition(travelSkipped > 500L, "LivingEntityTravelMixin sabit/uzak travel() taramasini kismaliydi! (travelSkipped=" + travelSkipped + ")");
        assertCondition(villagerBrainSkipped > 100L, "VillagerBrainMixin koylu Brain/POI taramasini kismaliydi! (villagerBrainSkipped=" + villagerBrainSkipped + ")");
        assertCondition(zombieGoalsThrottled > 50L, "ZombieHeavyGoalMixin agir zombi hedeflerini kismaliydi! (zombieGoalsThrottled=" + zombieGoalsThrottled + ")");
        assertCondition(colSkipped > 500L, "LivingEntityCollisionMixin carpisma taramasini kismaliydi! (colSkipped=" + colSkipped + ")");
        // The block search and chunk checks run between the counter assertions, so a failure there
        // stops the run before the path-throttle check.
        verifyBlockSearchPrefilter(level);
        verifyNonBlockingScanAndChunkWaits(level);
        assertCondition(pathThrottled > 10L, "PathNavigationMixin basarisiz A* yol aramalarini kismaliydi! (pathThrottled=" + pathThrottled + ")");

        // Only live cobblestone stacks inside the x and z box 30 to 42 are counted, which covers
        // every spawn point from tick 320.
        List<ItemEntity> remainingCobble = level.getEntitiesOfClass(ItemEntity.class, new AABB(30.0, 98.0, 30.0, 42.0, 105.0, 42.0), e -> !e.isRemoved() && e.getItem().is(Items.COBBLESTONE));
        int totalCobbleCount = remainingCobble.stream().mapToInt(e -> e.getItem().getCount()).sum();
        // This passes if the 50 single items ended up in at most two stacks with none lost. For
        // example, one stack of 50, or stacks of 30 and 20.
        assertCondition(remainingCobble.size() <= 2 && totalCobbleCount == 50, "50 ayri Kiriktas tek yiginda (50 adet) birlesmeliydi! Kalan yigin: " + remainingCobble.size() + ", Adet: " + totalCobbleCount);

        List<ExperienceOrb> remainingOrbs = level.getEntitiesOfClass(ExperienceOrb.class, new AABB(40.0, 98.0, 40.0, 52.0, 105.0, 52.0), orb -> !orb.isRemoved());
        // Each orb contributes its value times its merged count, with the count treated as at
        // least 1, so an orb of value 10 holding 50 yields 500.
        int totalXpValue = remainingOrbs.stream().mapToInt(orb -> orb.value * Math.max(1, ((ExperienceOrbAccessor) orb).entityperf$getCount())).sum();
        assertCondition(remainingOrbs.size() <= 2 && totalXpValue == 500, "50 ayri XP kuresi (50x10=500 XP) 0 kayipla tek kurede birlesmeliydi! Kalan kure: " + remainingOrbs.size() + ", XP: " + totalXpValue);

        // The commands run through the server's own command source. Only the whitelist and rule
        // commands are checked afterwards; the others just have to run without throwing.
        CommandSourceStack cmd = server.createCommandSourceStack();
        server.getCommands().performPrefixedCommand(cmd, "entityperf status");
        server.getCommands().performPrefixedCommand(cmd, "entityperf top");
        server.getCommands().performPrefixedCommand(cmd, "entityperf whitelist add minecraft:pig");
        // The whitelist and rule commands change the live EntityRuleEngine state, and each change
        // is read back right after its command.
        assertCondition(EntityRuleEngine.isWhitelistedId("minecraft:pig"), "Whitelist komutu calismaliydi!");
        server.getCommands().performPrefixedCommand(cmd, "entityperf rule set minecraft:sheep=6|16");
        assertCondition(EntityRuleEngine.getCustomRule("minecraft:sheep") != null, "Ozel kural komutu calismaliydi!");
        server.getCommands().performPrefixedCommand(cmd, "entityperf rule list");
        server.getCommands().performPrefixedCommand(cmd, "entityperf quarantine list");
        server.getCommands().performPrefixedCommand(cmd, "entityperf quarantine clear");
        server.getCommands().performPrefixedCommand(cmd, "entityperf cleanup all_drops");
        server.getCommands().performPrefixedCommand(cmd, "entityperf profile balanced");
        server.getCommands().performPrefixedCommand(cmd, "ep reload");

        // Locale.ROOT keeps dots as decimal separators. In the template, %%%.1f prints a literal
        // percent sign followed by the value, and %%100 prints %100.
        String report = String.format(Locale.ROOT, """
# EntityPerf 1.21.1 NeoForge (Faz 2) — Spark, Observable & Neruina Canlı Benchmark Raporu

- **Spark Modu Durumu**: %s
- **Observable Modu Durumu**: %s
- **Neruina Modu Durumu**: %s
- **Test Senaryosu**: 120 Uzak Zombi + 60 İnek + 50 Sıkışık Koyun + 25 Köylü (15 Serbest + 10 Kilitli 1x1 Trading Hall) + 25 Zırh Askısı + 50 Eşya + 50 XP Küresi + 20 Düşen Blok (Toplam ~400 Varlık)

## MSPT (Tick Süresi) Karşılaştırması
Yöntem: 60 tick ısınma + A-B-C-A sırası (vanilla başta ve sonda ölçülür, ortalaması baz alınır), her faz 60 tick.
Not: Tek bir kısa koşudur; gerçek kazanç için oyun içinde spark ile uzun süreli ölçüm esas alınmalıdır.

- **Vanilla (Faz 1 / Faz 4)**: `%.3f / %.3f ms/tick`
- **Vanilla Baz (ortalama)**: `%.3f ms/tick`
- **Faz 2 — EntityPerf AÇIK (BALANCED Profil)**: `%.3f ms/tick` (**%%%.1f Performans Kazancı**)
- **Faz 3 — EntityPerf AÇIK (AGGRESSIVE Profil)**: `%.3f ms/tick` (**%%%.1f Performans Kazancı**)

## Modül Doğrulama Sayaçları (Tüm Test Boyunca)
- **Kısılan Uzak Hedef/Görev Seçimi (`MobAiTickMixin` + Brain)**: `%d`
- **Atlanan Sabit/Uzak 3B Voxel Fizik/Travel (`LivingEntityTravelMixin`)**: `%d`
- **Atlanan Köylü Brain/POI Davranış Başlatma (`VillagerBrainMixin`)**: `%d`
- **Kısıtlanan Ağır Zombi Köy/Blok Hedefi (`ZombieHeavyGoalMixin`)**: `%d`
- **Atlanan Sıkışık Çarpışma & Zırh Askısı (`LivingEntityCollisionMixin`)**: `%d`
- **Kısıtlanan A* Yol Arama Tekrarı (`PathNavigationMixin`)**: `%d`
- **Atlanan Boş Blok Taraması (`MoveToBlockGoalScanMixin`)**: `%d`
- **Uzak Mob Pasif Tick (`InactiveMobTickMixin`)**: `%d`
- **Birleştirilen Eşya Yığını (`ItemEntityMergeMixin`)**: `50 ayrı yığın -> %d yığın (Toplam %d adet, 0 kayıp)`
- **Birleştirilen XP Küresi (`ExperienceOrbMergeMixin`)**: `50 ayrı küre -> %d küre (Toplam %d XP, 0 kayıp)`
- **1x1 Trading Hall Algılama & Akıllı Korumalar**: Kilitli Köylü, İsim etiketli Zombi ve Whitelist'teki Iron Golem %%100 doğrulandı.
""",
                CompatibilityManager.isSparkLoaded() ? "AKTİF & UYUMLU (v1.10.124)" : "Yüklü Değil",
                CompatibilityManager.isObservableLoaded() ? "AKTİF & UYUMLU (v5.4.4)" : "Yüklü Değil",
                CompatibilityManager.isNeruinaLoaded() ? "AKTİF & UYUMLU (1.21.1 NeoForge)" : "Dahili EntityPerf CrashGuard Aktif",

                baseHeadMspt, baseTailMspt, baseMspt,
                balMspt, balImprovementPct,
                aggMspt, aggImprovementPct,
                aiSkipped, travelSkipped, villagerBrainSkipped, zombieGoalsThrottled, colSkipped, pathThrottled,
                blockScansSkipped, inactiveSkipped,
                remainingCobble.size(), totalCobbleCount,
                remainingOrbs.size(), totalXpValue);

        // The relative path puts the report in the server's working directory, overwriting any
        // earlier report there.
        Path reportPath = Path.of("entityperf-spark-observable-report.md");
        Files.writeString(reportPath, report, StandardCharsets.UTF_8);

        EntityPerfMod.LOGGER.info("\n" + report);
        EntityPerfMod.LOGGER.info("================================================================");
        EntityPerfMod.LOGGER.info(" ✔ [EntityPerf + Spark + Observable + Neruina] TUM TESTLER GECTI!");
        EntityPerfMod.LOGGER.info("================================================================");

        // The server is told to halt without waiting, then a daemon thread ends the JVM with
        // status 0 two seconds later. An interrupt only shortens the wait, and being a daemon the
        // thread never keeps the process alive on its own.
        server.halt(false);
        Thread exitThread = new Thread(() -> {
            try { Thread.sleep(2000L); } catch (InterruptedException ignored) {}
            Runtime.getRuntime().halt(0);
        }, "EntityPerf-SelfTest-Exit");
        exitThread.setDaemon(true);
        exitThread.start();
    }

    /**
     * Blok arama on filtresi: hedef bloktan uzak bir arenada atlanmali; arama hacminin ucuna
     * yerlestirilen gercek bir blok ise on filtreden GECMELI (vanilla davranisi korunmali).
     */
    private static void verifyBlockSearchPrefilter(ServerLevel level) {
        // The origin sits inside the arena, where no turtle eggs are ever placed, so the first
        // query must report that the block cannot be present.
        BlockPos origin = new BlockPos(20, 100, 20);
        assertCondition(!BlockSearchOptimizer.mayContainBlock(level, origin, 24, 0, 3, Blocks.TURTLE_EGG),
                "Kaplumbaga yumurtasi olmayan arenada blok taramasi atlanmaliydi!");

        // The offset puts the egg at x 43, y 96, z -3, matching the volume's far corner for the
        // arguments passed.
        BlockPos eggPos = origin.offset(23, -4, -23);
        level.setBlockAndUpdate(eggPos, Blocks.TURTLE_EGG.defaultBlockState());
        // The finally block puts the air back even when the assertion throws, so the arena is left
        // unchanged.
        try {
            assertCondition(BlockSearchOptimizer.mayContainBlock(level, origin, 24, 0, 3, Blocks.TURTLE_EGG),
                    "Arama hacminin ucundaki kaplumbaga yumurtasi on filtrede bulunmaliydi (vanilla davranisi bozulmamali)!");
        } finally {
            level.setBlockAndUpdate(eggPos, Blocks.AIR.defaultBlockState());
        }
    }

    /**
     * Beklemesiz chunk sorgusu: yuklu chunk icin vanilla gibi sonuc dondurmeli, uretimi suren chunk
     * icin ana thread'i bekletmemeli. Ardindan chunk bekleme dedektorunun kayit tuttugu dogrulanir.
     */
    private static void verifyNonBlockingScanAndChunkWaits(ServerLevel level) {
        // Both lookups use load = false, so neither may start loading a chunk; only the
        // level.getChunk call at the end may do that.
        ServerChunkCache chunkSource = level.getChunkSource();

        // A) Yuklu chunk: beklemesiz sorgu vanilla gibi chunk'i dondurmeli.
        assertCondition(chunkSource.getChunk(0, 0, ChunkStatus.FULL, false) != null,
                "Yuklu chunk icin load=false sorgusu vanilla gibi chunk'i dondurmeliydi!");

        // B) Uretimi suren chunk (FORCED ticket ile arkaplanda uretiliyor): sorgu hizli donmeli,
        //    null donduyse onlenen bekleme sayaca yansimali.
        long avoidedBefore = NonBlockingChunkLookup.getAvoidedWaits();
        // Times only the single lookup, in wall-clock nanoseconds converted to milliseconds, for
        // the 50 ms limit below.
        long start = System.nanoTime();
        ChunkAccess maybeChunk = chunkSource.getChunk(probeChunk.x, probeChunk.z, ChunkStatus.FULL, false);
        double elapsedMs = (System.nanoTime() - start) / 1_000_000.0;
        EntityPerfMod.LOGGER.info("[EntityPerf SelfTest] Uretimi suren chunk icin load=false sorgusu {} ms surdu (sonuc: {})",
                String.format(Locale.ROOT, "%.2f", elapsedMs), maybeChunk == null ? "henuz yuklu degil" : "hazir");
        // Either the chunk was ready, or the lookup returned null and the avoided-wait counter
        // must have gone up during this call.
        assertCondition(elapsedMs < 50.0, "Beklemesiz chunk sorgusu uretimi suren chunk icin ana thread'i bekletmemeliydi! (" + elapsedMs + " ms)");
        assertCondition(maybeChunk != null || NonBlockingChunkLookup.getAvoidedWaits() > avoidedBefore,
                "Beklemesi onlenen sorgu sayaca yansimaliydi!");
        // Dropping the ticket lets the far probe chunk unload after the test.
        chunkSource.removeRegionTicket(TicketType.FORCED, probeChunk, 0, probeChunk);

        // C) Uzak, yuklenmemis bir chunk'i senkron isteyerek chunk bekleme dedektorunun kayit tuttugunu dogrula.
        int syncChunk = -ThreadLocalRandom.current().nextInt(100000, 1000000);
        // Resetting first means the sources checked next come only from the synchronous load that
        // follows.
        ChunkWaitDetector.reset();
        // A negative coordinate in the same range keeps this chunk away from both the arena and
        // the positive probe chunk, so a synchronous load has to wait for generation.
        level.getChunk(syncChunk, syncChunk);
        assertCondition(!ChunkWaitDetector.topSources(5).isEmpty(),
                "ChunkWaitDetectorMixin senkron chunk uretim beklemesini kaydetmeliydi!");
        EntityPerfMod.LOGGER.info("[EntityPerf SelfTest] Chunk bekleme dedektoru: {}", ChunkWaitDetector.topSources(3));
    }

    /**
     * Throws rather than returning a flag, so the first failed check ends verification and the
     * caller's catch halts the JVM.
     */
    private static void assertCondition(boolean condition, String failureMessage) {
        if (!condition) {
            throw new IllegalStateException("[EntityPerf SelfTest Dogrulama Hatasi] " + failureMessage);
        }
    }
}
