/*
 * Defines the server-side NeoForge config spec for the entity performance settings and exposes
 * every setting as a static handle. The static initializer defines each value inside named
 * sections, opened with push and closed with pop, and builds SPEC only at the end. Other code
 * reads the values through getBool, getInt and getDouble, which return the declared default when a
 * read yields null or throws. applyProfile copies a profile's preset numbers into a fixed group of
 * these values unless the profile is CUSTOM. It then saves the spec and asks EntityRuleEngine to
 * reload its rules.
 */
package com.garvotec.entityperf.config;

import com.garvotec.entityperf.core.EntityRuleEngine;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Every handle is a static final assigned exactly once in the static block, so the whole spec
 * exists as soon as the class is initialized on first access.
 */
public final class ServerPerfConfig {

    /**
     * Assigned as the last step of the static block, after every value has been defined on the
     * same builder; applyProfile persists changes through it with save().
     */
    public static final ModConfigSpec SPEC;

    // --- General ---
    public static final ModConfigSpec.BooleanValue ENABLE_MOD;
    /**
     * Stored by enum constant name. applyProfile writes it on every call, CUSTOM included, so
     * after a call it names the profile just applied.
     */
    public static final ModConfigSpec.EnumValue<OptimizationProfile> ACTIVE_PROFILE;

    // --- Module 1: Dynamic AI & Activation ---
    public static final ModConfigSpec.BooleanValue ENABLE_DYNAMIC_AI_TICKING;
    /**
     * The four activation ranges are in blocks and are bounded 8 to 128, except the ambient/water
     * range, which may go down to 6. Every non-CUSTOM profile overwrites all four.
     */
    public static final ModConfigSpec.IntValue MONSTER_ACTIVATION_RANGE;
    public static final ModConfigSpec.IntValue ANIMAL_ACTIVATION_RANGE;
    public static final ModConfigSpec.IntValue VILLAGER_ACTIVATION_RANGE;
    public static final ModConfigSpec.IntValue AMBIENT_WATER_ACTIVATION_RANGE;
    /**
     * Bounded 1 to 20. At 1, even the farthest entities keep a one-tick interval. At the default
     * 6, they run AI once every 6 ticks.
     */
    public static final ModConfigSpec.IntValue MAX_TICK_INTERVAL;
    public static final ModConfigSpec.IntValue DISTANCE_STEP_BLOCKS;
    /**
     * A plain switch that no profile touches; only the user or the config file changes it.
     */
    public static final ModConfigSpec.BooleanValue SKIP_DISTANT_IDLE_TRAVEL;

    // --- Module 1b: Inactive Mob Ticking (Paper activation range benzeri) ---
    public static final ModConfigSpec.BooleanValue ENABLE_INACTIVE_MOB_TICKING;
    /**
     * The minimum of 1.25 keeps the inactive threshold beyond the activation range: an animal
     * range of 24 gives 24 × 1.25 = 30 blocks at the minimum and 48 blocks at the default 2.0.
     */
    public static final ModConfigSpec.DoubleValue INACTIVE_RANGE_MULTIPLIER;
    /**
     * Bounded 2 to 20. The floor of 2 means an inactive mob skips at least every other aiStep.
     * Neither this value nor the multiplier above is changed by applyProfile.
     */
    public static final ModConfigSpec.IntValue INACTIVE_TICK_INTERVAL;

    // --- Module 2: Collisions & Farms ---
    public static final ModConfigSpec.BooleanValue ENABLE_COLLISION_THROTTLING;
    /**
     * Counts neighbouring entities. At the default 8, a mob with 9 or more entities around it gets
     * its collision checks thinned out.
     */
    public static final ModConfigSpec.IntValue CRAMMING_THRESHOLD;
    /**
     * At 1, crowded entities still check collisions every tick. At the default 4, they check once
     * per 4 ticks.
     */
    public static final ModConfigSpec.IntValue COLLISION_TICK_INTERVAL;
    public static final ModConfigSpec.BooleanValue SKIP_PASSIVE_FARM_COLLISIONS;

    // --- Module 3: Clumping ---
    public static final ModConfigSpec.BooleanValue ENABLE_ITEM_MERGING;
    /**
     * The lower bound equals the radius the description gives as the vanilla default, so this
     * setting can only widen merging, never narrow it.
     */
    public static final ModConfigSpec.DoubleValue ITEM_MERGE_RADIUS;
    public static final ModConfigSpec.IntValue ITEM_MERGE_INTERVAL_TICKS;
    public static final ModConfigSpec.BooleanValue ENABLE_XP_MERGING;
    public static final ModConfigSpec.DoubleValue XP_MERGE_RADIUS;
    public static final ModConfigSpec.IntValue XP_MERGE_INTERVAL_TICKS;
    /**
     * Bounded 100 to 1,000,000. applyProfile never sets it, so a profile switch leaves a user's
     * choice intact.
     */
    public static final ModConfigSpec.IntValue MAX_MERGED_XP_VALUE;

    // --- Module 4: TPS Protection ---
    public static final ModConfigSpec.BooleanValue ENABLE_TPS_PROTECTION;
    /**
     * The trigger range (5.0 to 19.8) and the critical range (2.0 to 18.0) overlap, so the spec
     * alone does not keep the critical threshold below the trigger. The defaults of 14.0 and 18.0
     * do.
     */
    public static final ModConfigSpec.DoubleValue TPS_TRIGGER_THRESHOLD;
    public static final ModConfigSpec.DoubleValue CRITICAL_TPS_THRESHOLD;
    /**
     * Bounded 0.1 to 0.9, so, per its description, it can only shrink ranges. At 0.5, a 32-block
     * monster range becomes 16 blocks.
     */
    public static final ModConfigSpec.DoubleValue EMERGENCY_DISTANCE_MULTIPLIER;

    // --- Module 5: Pathfinding & Brain ---
    public static final ModConfigSpec.BooleanValue ENABLE_PATHFINDING_THROTTLE;
    /**
     * At 20 ticks per second, the default of 40 ticks is a two-second wait before a failed path
     * search is retried.
     */
    public static final ModConfigSpec.IntValue FAILED_PATH_RETRY_DELAY_TICKS;
    /**
     * A multiplier of 1 leaves the recalculation period of distant mobs unstretched. The default
     * of 3 triples it.
     */
    public static final ModConfigSpec.IntValue DISTANT_PATH_RECALC_MULTIPLIER;
    
    public static final ModConfigSpec.BooleanValue OPTIMIZE_VILLAGERS;
    public static final ModConfigSpec.BooleanValue LOBOTOMIZE_LOCKED_VILLAGERS;
    /**
     * At 1, villagers keep running their heavy brain scans every tick. The default of 3 runs them
     * once per 3 ticks.
     */
    public static final ModConfigSpec.IntValue VILLAGER_BRAIN_TICK_INTERVAL;
    
    public static final ModConfigSpec.BooleanValue THROTTLE_ZOMBIE_VILLAGE_GOALS;
    /**
     * Bounded 1 to 40 ticks; profiles overwrite it together with the villager brain interval.
     */
    public static final ModConfigSpec.IntValue ZOMBIE_GOAL_SCAN_INTERVAL;

    public static final ModConfigSpec.BooleanValue OPTIMIZE_BLOCK_SEARCH_GOALS;

    // --- Module 6: Chunk Caps ---
    public static final ModConfigSpec.BooleanValue ENABLE_CHUNK_ENTITY_CAP;
    /**
     * The per-category caps and the total hard cap are bounded independently. The defaults, 45
     * monsters plus 40 animals, sum to 85, which stays under the hard cap of 110.
     */
    public static final ModConfigSpec.IntValue CHUNK_MONSTER_CAP;
    public static final ModConfigSpec.IntValue CHUNK_ANIMAL_CAP;
    public static final ModConfigSpec.IntValue CHUNK_ITEM_CAP;
    public static final ModConfigSpec.IntValue CHUNK_TOTAL_MOB_HARD_CAP;
    /**
     * A switch left alone by applyProfile, unlike the four numeric caps above it.
     */
    public static final ModConfigSpec.BooleanValue PREVENT_SPAWNS_ON_HARD_CAP;

    // --- Modules 7, 8, 9 & 10: Special Entities (Armor Stands, Arrows, Falling Blocks & Crash Guard) ---
    public static final ModConfigSpec.BooleanValue ENABLE_ARMOR_STAND_OPTIMIZATION;
    public static final ModConfigSpec.BooleanValue ENABLE_PROJECTILE_CLEANUP;
    /**
     * Bounded 20 to 1200 ticks. The upper bound matches the vanilla lifetime the description
     * names, so this setting can only shorten it. The default of 200 ticks is ten seconds at 20
     * ticks per second.
     */
    public static final ModConfigSpec.IntValue GROUNDED_ARROW_MAX_TICKS;
    public static final ModConfigSpec.BooleanValue OPTIMIZE_FALLING_BLOCKS;
    public static final ModConfigSpec.BooleanValue ENABLE_ENTITY_CRASH_GUARD;

    // --- Smart Exceptions ---
    public static final ModConfigSpec.BooleanValue PROTECT_NAMED_ENTITIES;
    /**
     * The five protection switches are plain booleans with no profile presets. They are read only
     * through their own handles.
     */
    public static final ModConfigSpec.BooleanValue PROTECT_TAMED_AND_LEASHED;
    public static final ModConfigSpec.BooleanValue PROTECT_PASSENGERS_AND_VEHICLES;
    public static final ModConfigSpec.BooleanValue PROTECT_BOSSES;
    public static final ModConfigSpec.BooleanValue PROTECT_TRADING_OR_PANICKING_VILLAGERS;

    // --- Entity-Specific Rules ---
    public static final ModConfigSpec.ConfigValue<List<? extends String>> ENTITY_WHITELIST;
    /**
     * Each entry is parsed elsewhere. The validator below only checks that a separator and a
     * namespace are present.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> CUSTOM_ENTITY_TICK_RATES;

    // --- Module 12 & 13: Non-Blocking Chunk Lookups & Wait Detection ---
    public static final ModConfigSpec.BooleanValue NON_BLOCKING_CHUNK_LOOKUPS;
    public static final ModConfigSpec.BooleanValue ENABLE_CHUNK_WAIT_DETECTOR;
    /**
     * Measured in milliseconds, bounded 1 to 1000. At the default 5, any main-thread chunk wait
     * longer than 5 ms is recorded.
     */
    public static final ModConfigSpec.IntValue CHUNK_WAIT_THRESHOLD_MS;

    static {
        // A single builder collects every section. Its push/pop nesting decides the path of each
        // key in the config file, for example dynamic_ai.monsterActivationRange.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // Each section opened with push must be closed with pop before the next one starts.
        // Otherwise, the following keys would nest inside this section.
        builder.comment("EntityPerf - Genel Sunucu & Islemci (VDS) Optimizasyon Ayarlari").push("general");
        ENABLE_MOD = builder
                .comment("Tum sunucu/islemci entity optimizasyonlarini aktif eder.")
                .define("enableMod", true);
        ACTIVE_PROFILE = builder
                .comment("Aktif optimizasyon profili: BALANCED, AGGRESSIVE, FARM_REDSTONE_SAFE, CUSTOM")
                .defineEnum("activeProfile", OptimizationProfile.BALANCED);
        builder.pop();

        // Module 1 mapping
        builder.comment("Modul 1: Dinamik AI, Tick Kisma (DAB) ve Hareketsiz Fizik Atlamasi").push("dynamic_ai");
        ENABLE_DYNAMIC_AI_TICKING = builder
                .comment("Oyuncudan uzaklastikca entity yapay zeka (AI) calisma sikligini kademeli azaltir.")
                .define("enableDynamicAiTicking", true);
        // defineInRange takes the name, default, minimum and maximum in that order, so 32 is the
        // default and 8 to 128 is the allowed span against which the spec validates loaded values.
        MONSTER_ACTIVATION_RANGE = builder
                .comment("Canavarlarin (Monster) tam hizda AI calistiracagi mesafe (blok).")
                .defineInRange("monsterActivationRange", 32, 8, 128);
        ANIMAL_ACTIVATION_RANGE = builder
                .comment("Pasif hayvanlarin (Creature) tam hizda AI calistiracagi mesafe (blok).")
                .defineInRange("animalActivationRange", 24, 8, 128);
        VILLAGER_ACTIVATION_RANGE = builder
                .comment("Koylulerin (Villager) tam hizda AI calistiracagi mesafe (blok).")
                .defineInRange("villagerActivationRange", 24, 8, 128);
        AMBIENT_WATER_ACTIVATION_RANGE = builder
                .comment("Yarasa, balik gibi ambiyans/su canlilarinin tam hizda calisacagi mesafe (blok).")
                .defineInRange("ambientWaterActivationRange", 16, 6, 128);
        MAX_TICK_INTERVAL = builder
                .comment("En uzaktaki entitylerin AI'sinin kac tick'te bir calisacagi (Orn: 6 = 6 tick'te 1 kez).")
                .defineInRange("maxTickInterval", 6, 1, 20);
        // Worked example: with range 32 and step 10, a monster at 52 blocks gets interval 4; the
        // interval stops growing at maxTickInterval.
        DISTANCE_STEP_BLOCKS = builder
                .comment("Aktivasyon mesafesinden sonra her kac blokta bir tick araliginin 1 artacagi.")
                .defineInRange("distanceStepBlocks", 10, 4, 64);
        SKIP_DISTANT_IDLE_TRAVEL = builder
                .comment("AI adimi atlanan veya yerde tamamen sabit duran canlilarin gereksiz 3B blok carpisma (travel/move) taramasini atlar.")
                .define("skipDistantIdleTravel", true);
        // These inactive-ticking keys are still inside the dynamic_ai section, because that
        // section's pop comes only after INACTIVE_TICK_INTERVAL.
        ENABLE_INACTIVE_MOB_TICKING = builder
                .comment("Aktivasyon mesafesinin cok uzaginda kalan moblarin AI + hareket (aiStep) adimini seyreltir (Paper activation range mantigi).",
                        "Koylu, baskin yagmacilari, korunan moblar, havadaki ve bogulabilecek moblar ASLA pasiflestirilmez.")
                .define("enableInactiveMobTicking", true);
        INACTIVE_RANGE_MULTIPLIER = builder
                .comment("Pasif tick'in baslayacagi mesafe = kategori aktivasyon mesafesi x bu carpan (Orn: canavar 32 x 2.0 = 64 blok).")
                .defineInRange("inactiveRangeMultiplier", 2.0, 1.25, 8.0);
        INACTIVE_TICK_INTERVAL = builder
                .comment("Pasif moblarin aiStep'inin kac tick'te bir calisacagi. TPS korumasi aktifken iki katina cikar.")
                .defineInRange("inactiveTickInterval", 4, 2, 20);
        builder.pop();

        // Module 2 mapping
        builder.comment("Modul 2: Sikisik Entity & Farm Carpisma Optimizasyonu (Collision Throttling)").push("collisions");
        ENABLE_COLLISION_THROTTLING = builder
                .comment("Mob farmlarinda veya dar alanlarda sikisan canlilarin itme (push) hesaplarini optimize eder.")
                .define("enableCollisionThrottling", true);
        CRAMMING_THRESHOLD = builder
                .comment("Bir canlinin etrafinda bu sayidan fazla entity varsa agir carpisma taramasi seyreltilir.")
                .defineInRange("crammingThreshold", 8, 2, 64);
        COLLISION_TICK_INTERVAL = builder
                .comment("Yogunluk altindaki entitylerin kac tick'te bir carpisma kontrolu yapacagi.")
                .defineInRange("collisionTickInterval", 4, 1, 20);
        SKIP_PASSIVE_FARM_COLLISIONS = builder
                .comment("Cok sayida pasif ciftlik hayvani (inek, koyun vb.) sikistiginda birbirini itme taramasini seyreltir (cramming hasari korunur).")
                .define("skipPassiveFarmCollisions", true);
        builder.pop();

        // Module 3 mapping
        builder.comment("Modul 3: Esya (Item) ve XP Kuresi Birlestirme (Smart Clumping)").push("clumping");
        ENABLE_ITEM_MERGING = builder
                .comment("Yere sacilan esyalari daha genis yaricapta hizla birlestirir.")
                .define("enableItemMerging", true);
        ITEM_MERGE_RADIUS = builder
                .comment("Yerdeki ayni tur esyalarin birlesme yaricapi (blok). Vanilla varsayilani 0.5'tir.")
                .defineInRange("itemMergeRadius", 2.5, 0.5, 12.0);
        ITEM_MERGE_INTERVAL_TICKS = builder
                .comment("Genis yaricapli esya birlestirme kontrol sikligi (tick).")
                .defineInRange("itemMergeIntervalTicks", 10, 2, 100);
        ENABLE_XP_MERGING = builder
                .comment("Yerdeki XP kurelerini toplam XP degerini kaybetmeden tek bir kurede birlestirir.")
                .define("enableXpMerging", true);
        XP_MERGE_RADIUS = builder
                .comment("XP kurelerinin birlesme yaricapi (blok).")
                .defineInRange("xpMergeRadius", 3.5, 0.5, 16.0);
        XP_MERGE_INTERVAL_TICKS = builder
                .comment("XP kuresi birlestirme kontrol sikligi (tick).")
                .defineInRange("xpMergeIntervalTicks", 10, 2, 100);
        MAX_MERGED_XP_VALUE = builder
                .comment("Tek bir birlesmis XP kuresinin tasiyabilecegi maksimum XP puani.")
                .defineInRange("maxMergedXpValue", 32767, 100, 1000000);
        builder.pop();

        // Module 4 mapping
        builder.comment("Modul 4: Dinamik TPS Korumasi (Dynamic Load Shedding)").push("tps_protection");
        ENABLE_TPS_PROTECTION = builder
                .comment("VDS/Sunucu TPS'i dustugunde otomatik olarak aktivasyon mesafesini daraltir ve AI'yi yavaslatir.")
                .define("enableTpsProtection", true);
        TPS_TRIGGER_THRESHOLD = builder
                .comment("Korumanin devreye girecegi TPS esigi (Orn: 18.0 TPS alti).")
                .defineInRange("tpsTriggerThreshold", 18.0, 5.0, 19.8);
        CRITICAL_TPS_THRESHOLD = builder
                .comment("Acil durum modunun devreye girecegi kritik TPS esigi (Uzaktaki moblarin AI'sini gecici dondurur).")
                .defineInRange("criticalTpsThreshold", 14.0, 2.0, 18.0);
        EMERGENCY_DISTANCE_MULTIPLIER = builder
                .comment("TPS dustugunde aktivasyon mesafelerinin carpilacagi oran (Orn: 0.5 = mesafeleri yariya indirir).")
                .defineInRange("emergencyDistanceMultiplier", 0.5, 0.1, 0.9);
        builder.pop();

        // Module 5 mapping
        builder.comment("Modul 5: Yol Bulma (Pathfinding A*), Koylu Brain ve Zombi Hedef Optimizasyonu")
                .push("pathfinding_and_brain");
        ENABLE_PATHFINDING_THROTTLE = builder
                .comment("Agir A* yol bulma hesaplamalarinda basarisiz aramalari geciktirir ve uzak moblarin rota yenilemesini seyreltir.")
                .define("enablePathfindingThrottle", true);
        FAILED_PATH_RETRY_DELAY_TICKS = builder
                .comment("Hedefe ulasamayan bir canlinin tekrar A* yol aramasi yapmadan once bekleyecegi sure (tick).")
                .defineInRange("failedPathRetryDelayTicks", 40, 5, 200);
        DISTANT_PATH_RECALC_MULTIPLIER = builder
                .comment("Uzaktaki moblarin yol yeniden hesaplama periyodu carpani.")
                .defineInRange("distantPathRecalcMultiplier", 3, 1, 10);
        OPTIMIZE_VILLAGERS = builder
                .comment("Koylulerin (Villager) agir Brain/POI ve Sensor taramalarini ticaret/stok yenilemeyi bozmadan optimize eder.")
                .define("optimizeVillagers", true);
        LOBOTOMIZE_LOCKED_VILLAGERS = builder
                .comment("1x1 hucreye (Trading Hall) kapatilmis koylulerin gereksiz yol bulma ve POI aramalarini kapatir (Stok yenileme calisir).")
                .define("lobotomizeLockedVillagers", true);
        VILLAGER_BRAIN_TICK_INTERVAL = builder
                .comment("Koylulerin agir Brain (AcquirePoi / Sensor) taramalarinin kac tick'te bir calisacagi.")
                .defineInRange("villagerBrainTickInterval", 3, 1, 20);
        THROTTLE_ZOMBIE_VILLAGE_GOALS = builder
                .comment("Zombilerin %97 GoalSelector yuku olusturan MoveThroughVillageGoal ve RemoveBlockGoal taramalarini seyreltir.")
                .define("throttleZombieVillageGoals", true);
        ZOMBIE_GOAL_SCAN_INTERVAL = builder
                .comment("Zombilerin koy POI ve blok kirma hedefi arama periyodu (tick).")
                .defineInRange("zombieGoalScanInterval", 6, 1, 40);
        OPTIMIZE_BLOCK_SEARCH_GOALS = builder
                .comment("Zombilerin kaplumbaga yumurtasi arama (RemoveBlockGoal) gibi blok arama hedeflerinde, aranan blok",
                        "cevredeki chunk bolumlerinde hic yoksa ~15.000 konumluk taramayi tamamen atlar. Oyun davranisi vanilla ile aynidir.")
                .define("optimizeBlockSearchGoals", true);
        builder.pop();

        // Module 6 mapping
        builder.comment("Modul 6: Chunk Basina Entity Sinirlandirma (Soft/Hard Cap)").push("chunk_caps");
        ENABLE_CHUNK_ENTITY_CAP = builder
                .comment("Tek bir chunk icinde asiri entity biriktiginde AI kisma veya yeni spawn engelleme uygular.")
                .define("enableChunkEntityCap", true);
        CHUNK_MONSTER_CAP = builder
                .comment("Chunk basina maksimum canavar (Monster) sayisi (Soft Cap - asildiginda AI agresif kisilir).")
                .defineInRange("chunkMonsterCap", 45, 10, 500);
        CHUNK_ANIMAL_CAP = builder
                .comment("Chunk basina maksimum hayvan (Animal) sayisi.")
                .defineInRange("chunkAnimalCap", 40, 10, 500);
        CHUNK_ITEM_CAP = builder
                .comment("Chunk basina maksimum yerdeki esya yigini sayisi.")
                .defineInRange("chunkItemCap", 150, 20, 1000);
        CHUNK_TOTAL_MOB_HARD_CAP = builder
                .comment("Chunk basina toplam canli Hard Cap siniri.")
                .defineInRange("chunkTotalMobHardCap", 110, 20, 1000);
        PREVENT_SPAWNS_ON_HARD_CAP = builder
                .comment("Chunk toplam canli siniri (Hard Cap) asildiginda o chunkta yeni dogal mob dogmasini engeller.")
                .define("preventSpawnsOnHardCap", true);
        builder.pop();

        // Modules 7, 8, 9 & 10 mapping
        builder.comment("Modul 7, 8, 9 & 10: Zirh Askisi, Ok, FallingBlock ve Ticking Entity Cokme Kalkani").push("special_entities");
        ENABLE_ARMOR_STAND_OPTIMIZATION = builder
                .comment("Sabit/Dekoratif Zirh Askilarinin (ArmorStand) gereksiz carpisma ve itme taramalarini atlar.")
                .define("enableArmorStandOptimization", true);
        ENABLE_PROJECTILE_CLEANUP = builder
                .comment("Yere saplanmis ve oyuncu tarafindan alinamaz (iskelet oku vb.) oklarin birikmesini onler.")
                .define("enableProjectileCleanup", true);
        GROUNDED_ARROW_MAX_TICKS = builder
                .comment("Yere saplanan alinamaz oklarin kac tick sonra silinecegi (Vanilla: 1200 tick, Onerilen: 200 tick).")
                .defineInRange("groundedArrowMaxTicks", 200, 20, 1200);
        OPTIMIZE_FALLING_BLOCKS = builder
                .comment("Cok sayida dusen kum/cakil (FallingBlock) olustugunda gereksiz sivi ve carpisma taramalarini hafifletir.")
                .define("optimizeFallingBlocks", true);
        ENABLE_ENTITY_CRASH_GUARD = builder
                .comment("Neruina yuklu degilse, tick sirasinda hata firlatan bozuk entitylerin sunucuyu cokertmesini onler ve karantinaya alir.")
                .define("enableEntityCrashGuard", true);
        builder.pop();

        // Smart Exceptions mapping
        builder.comment("Oyun Mekanigi Korumalari (Smart Exceptions)").push("smart_exceptions");
        PROTECT_NAMED_ENTITIES = builder
                .comment("Isim etiketi (Name Tag / CustomName) olan canlilari asla kisitlama.")
                .define("protectNamedEntities", true);
        PROTECT_TAMED_AND_LEASHED = builder
                .comment("Evcillestirilmis (kurt, kedi, at vb.) veya tasmayla (lead) bagli canlilari koru.")
                .define("protectTamedAndLeashed", true);
        PROTECT_PASSENGERS_AND_VEHICLES = builder
                .comment("Vagon (Minecart) veya Tekne (Boat) icindeki canlilari koru (Redstone/Demir farmi dostu).")
                .define("protectPassengersAndVehicles", true);
        PROTECT_BOSSES = builder
                .comment("Ender Dragon, Wither, Warden ve modlu Boss'lari asla kisitlama.")
                .define("protectBosses", true);
        PROTECT_TRADING_OR_PANICKING_VILLAGERS = builder
                .comment("Oyuncuyla ticaret yapan veya demir farminda korkutulan (panicking) koyluleri koru.")
                .define("protectTradingOrPanickingVillagers", true);
        builder.pop();

        // Modules 12 & 13 mapping
        builder.comment("Modul 12 & 13: Beklemesiz Chunk Sorgusu ve Chunk Bekleme Dedektoru").push("chunk_waits");
        NON_BLOCKING_CHUNK_LOOKUPS = builder
                .comment("'Yukleme, sadece varsa ver' (load=false) chunk sorgularinin, chunk yuklenirken ana thread'i bekletmesini onler.",
                        "Tum modlar ve vanilla icin gecerlidir (Paper chunk sistemiyle ayni davranis). Spark'ta bu bekleme 6+ saniyelik tick'lere yol aciyordu.",
                        "Chunk zaten hazirsa sonuc vanilla ile aynidir; hazir degilse beklemek yerine 'yuklu degil' doner.")
                .define("nonBlockingChunkLookups", true);
        ENABLE_CHUNK_WAIT_DETECTOR = builder
                .comment("Ana thread'in bir chunk'i bekledigi yavas anlari olcer ve hangi modun sebep oldugunu kaydeder (/entityperf chunkwaits).")
                .define("enableChunkWaitDetector", true);
        CHUNK_WAIT_THRESHOLD_MS = builder
                .comment("Bu sureden (ms) uzun suren chunk beklemeleri kaydedilir ve yoneticilere log'da bildirilir.")
                .defineInRange("chunkWaitThresholdMs", 5, 1, 1000);
        builder.pop();

        // Custom rules mapping
        builder.comment("Entity Bazli Ozel Kurallar (Per-Entity Whitelist & Custom Tick Rate)").push("entity_rules");
        // The list may be empty. Each element must be a String containing a colon, so
        // "minecraft:iron_golem" passes and "iron_golem" fails validation.
        ENTITY_WHITELIST = builder
                .comment("Optimizasyondan tamamen muaf tutulacak entity ID listesi (Orn: 'minecraft:iron_golem').")
                .defineListAllowEmpty("entityWhitelist", 
                        List.of("minecraft:ender_dragon", "minecraft:wither", "minecraft:warden", "minecraft:elder_guardian", "minecraft:iron_golem", "minecraft:allay"), 
                        obj -> obj instanceof String s && s.contains(":"));
        // The validator requires both "=" and ":" but does not look for "|". So
        // "minecraft:sheep=6|16" and "minecraft:sheep=6" both pass, while "minecraft:sheep" fails.
        CUSTOM_ENTITY_TICK_RATES = builder
                .comment("Belirli entity turleri icin ozel kurallar. Format: 'namespace:id=maxTickInterval|activationRange'. Orn: 'minecraft:sheep=6|16'")
                .defineListAllowEmpty("customEntityTickRates",
                        List.of("minecraft:bat=8|12", "minecraft:cod=6|12", "minecraft:salmon=6|12"),
                        obj -> obj instanceof String s && (s.contains("=") && s.contains(":")));
        builder.pop();

        // Built only after every define and matching pop has run, so the spec contains the full
        // set of sections above.
        SPEC = builder.build();
    }

    /**
     * The private constructor keeps this holder of static handles from being instantiated.
     */
    private ServerPerfConfig() {
    }

    /**
     * Returns the configured value, unboxed. If get() returns null, or throws (as a config value
     * does when read before its file is loaded), the default declared in the static block is
     * returned instead, so callers never see an exception from here.
     */
    public static boolean getBool(ModConfigSpec.BooleanValue val) {
        try {
            Boolean b = val.get();
            return b != null ? b : val.getDefault();
        } catch (Exception e) {
            // Any exception from get() lands here and yields the declared default rather than
            // propagating to the caller.
            return val.getDefault();
        }
    }

    /**
     * Same fallback as getBool for integer values. For example, reading MAX_TICK_INTERVAL before
     * the config loads gives 6.
     */
    public static int getInt(ModConfigSpec.IntValue val) {
        try {
            Integer i = val.get();
            return i != null ? i : val.getDefault();
        } catch (Exception e) {
            return val.getDefault();
        }
    }

    /**
     * Same fallback for doubles. For example, reading TPS_TRIGGER_THRESHOLD when get() throws
     * gives 18.0.
     */
    public static double getDouble(ModConfigSpec.DoubleValue val) {
        try {
            Double d = val.get();
            return d != null ? d : val.getDefault();
        } catch (Exception e) {
            return val.getDefault();
        }
    }

    /**
     * Synchronized on the class, so two concurrent profile applications cannot interleave their
     * sets and leave a mix of two profiles' values.
     */
    public static synchronized void applyProfile(OptimizationProfile profile) {
        // Set before the branch, so choosing CUSTOM still records the profile while leaving every
        // individual value as it was.
        ACTIVE_PROFILE.set(profile);
        if (profile != OptimizationProfile.CUSTOM) {
            // Copies the profile's preset numbers into the activation, collision, clumping, TPS,
            // pathfinding and chunk-cap values. This method itself performs no range check on the
            // profile fields.
            MONSTER_ACTIVATION_RANGE.set(profile.monsterRange);
            ANIMAL_ACTIVATION_RANGE.set(profile.animalRange);
            VILLAGER_ACTIVATION_RANGE.set(profile.villagerRange);
            AMBIENT_WATER_ACTIVATION_RANGE.set(profile.ambientWaterRange);
            MAX_TICK_INTERVAL.set(profile.maxTickInterval);
            DISTANCE_STEP_BLOCKS.set(profile.distanceStepBlocks);
            
            CRAMMING_THRESHOLD.set(profile.crammingThreshold);
            COLLISION_TICK_INTERVAL.set(profile.collisionTickInterval);
            // The only boolean that a profile overwrites. The enable switches and protection flags
            // keep whatever the user set.
            SKIP_PASSIVE_FARM_COLLISIONS.set(profile.skipPassiveFarmCollisions);
            
            ITEM_MERGE_RADIUS.set(profile.itemMergeRadius);
            ITEM_MERGE_INTERVAL_TICKS.set(profile.itemMergeIntervalTicks);
            XP_MERGE_RADIUS.set(profile.xpMergeRadius);
            XP_MERGE_INTERVAL_TICKS.set(profile.xpMergeIntervalTicks);
            
            TPS_TRIGGER_THRESHOLD.set(profile.tpsTriggerThreshold);
            CRITICAL_TPS_THRESHOLD.set(profile.criticalTpsThreshold);
            EMERGENCY_DISTANCE_MULTIPLIER.set(profile.emergencyDistanceMultiplier);
            
            FAILED_PATH_RETRY_DELAY_TICKS.set(profile.failedPathRetryDelayTicks);
            DISTANT_PATH_RECALC_MULTIPLIER.set(profile.distantPathRecalcMultiplier);
            VILLAGER_BRAIN_TICK_INTERVAL.set(profile.villagerBrainTickInterval);
            ZOMBIE_GOAL_SCAN_INTERVAL.set(profile.zombieGoalScanInterval);
            
            CHUNK_MONSTER_CAP.set(profile.chunkMonsterCap);
            CHUNK_ANIMAL_CAP.set(profile.chunkAnimalCap);
            CHUNK_ITEM_CAP.set(profile.chunkItemCap);
            // The inactive-ticking values, the maximum merged XP value and the spawn-prevention
            // switch lie outside this block, so profiles never change them.
            CHUNK_TOTAL_MOB_HARD_CAP.set(profile.chunkTotalMobHardCap);
        }
        // Writes the updated values to the config file before the rule engine reloads, so the file
        // on disk and the reloaded rules describe the same profile.
        SPEC.save();
        // Profil uygulandiginda EntityRuleEngine kurallari yeni degerlerle yeniden yuklenir
        EntityRuleEngine.reloadFromConfig();
    }
}
