/*
 * Declares the client-side options as a NeoForge ModConfigSpec, all assembled in one static
 * initializer. The options fall into four sections: general switches, occlusion culling,
 * per-category render distance and distance-based detail cutoffs. Each public field is a handle
 * whose get() returns the value currently held by the config. SPEC is the built spec that the mod
 * registers. Every push is matched by a pop, so each key sits under its own section path in the
 * config file. defineInRange gives each numeric option a default plus inclusive minimum and
 * maximum bounds.
 */
package com.garvotec.entityperf.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * <b>EntityPerf Akıllı İstemci (Client) Görsel Optimizasyon Konfigürasyonu</b>
 * <p>
 * Bu ayarlar oyuncuların FPS değerlerini arttırmak,
 * arkadaki görünmeyen canlı ve entity animasyonlarını kısıtlamak için kullanılır.
 */
public final class ClientPerfConfig {
    /**
     * Assigned last in the static block, once every value handle has been defined on the builder.
     */
    public static final ModConfigSpec SPEC;

    // Genel Aç/Kapa Seçenekleri
    public static final ModConfigSpec.BooleanValue ENABLE_CLIENT_OPTIMIZATIONS;
    /**
     * Defaults to false, so the overlay stays hidden until a user turns it on.
     */
    public static final ModConfigSpec.BooleanValue SHOW_PERF_OVERLAY_HUD;

    // 1. DUVAR ARKASI GIZLEME (RAYTRACED ENTITY CULLING)
    public static final ModConfigSpec.BooleanValue ENABLE_RAYTRACE_CULLING;
    /**
     * Read by CompatibilityManager.shouldRunInternalRaytraceCulling after ENABLE_RAYTRACE_CULLING.
     * Turning it off keeps the internal culling running even when the EntityCulling flag is set.
     */
    public static final ModConfigSpec.BooleanValue AUTO_DISABLE_IF_ENTITYCULLING_LOADED;
    /**
     * Integer tick count from 1 to 10, default 3. At the standard 20 ticks per second, the default
     * keeps a result for 0.15 seconds.
     */
    public static final ModConfigSpec.IntValue CULLING_CACHE_TICKS;
    /**
     * Distance in blocks from 2.0 to 32.0, default 8.0. Entities closer than this are always
     * drawn.
     */
    public static final ModConfigSpec.DoubleValue CULLING_MIN_DISTANCE;
    /**
     * Fractional block margin from 0.05 to 1.5, default 0.4.
     */
    public static final ModConfigSpec.DoubleValue HITBOX_EXPANSION_MARGIN; // Kaybolma payi

    // 2. KATEGORI BAZLI DINAMIK RENDER DISTANCE (FPS IYILESTIRMESI)
    public static final ModConfigSpec.BooleanValue ENABLE_CATEGORY_RENDER_DISTANCE;
    /**
     * Each category has its own bounds in blocks; monsters range from 16 to 192, default 64.
     */
    public static final ModConfigSpec.IntValue MONSTER_RENDER_DISTANCE;
    public static final ModConfigSpec.IntValue ANIMAL_RENDER_DISTANCE;
    public static final ModConfigSpec.IntValue AMBIENT_RENDER_DISTANCE;
    public static final ModConfigSpec.IntValue ITEM_RENDER_DISTANCE;
    public static final ModConfigSpec.IntValue XP_ORB_RENDER_DISTANCE;
    /**
     * Has the widest range of the distance options, 16 to 256 blocks, default 64.
     */
    public static final ModConfigSpec.IntValue BLOCK_ENTITY_RENDER_DISTANCE;

    // 3. UZAK ENTITY DETAY KISIMA (LOD)
    public static final ModConfigSpec.BooleanValue ENABLE_LOD_OPTIMIZATION;
    /**
     * Every cutoff in the lod section is a whole-block distance; this one ranges from 4 to 96,
     * default 24.
     */
    public static final ModConfigSpec.IntValue SHADOW_CUTOFF_DISTANCE;
    public static final ModConfigSpec.IntValue NAMETAG_CUTOFF_DISTANCE;
    /**
     * Ranges from 8 to 128 blocks, default 32, so burning entities keep their extra fire model
     * farther out than shadows by default.
     */
    public static final ModConfigSpec.IntValue FIRE_ANIMATION_CUTOFF_DISTANCE; // Yanan entityler icin uzaklik limiti

    static {
        // Local builder used only during class initialization. Every final field below must be
        // assigned exactly once in this block.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // The comment call attaches to the section opened by push, not to the first key inside it.
        builder.comment("EntityPerf - Istemci (Client FPS) ve Render Ayarlari").push("client_general");
        ENABLE_CLIENT_OPTIMIZATIONS = builder
            .comment("Istemci tarafli FPS / Entity Render optimizasyonlarini aktif eder.")
            .define("enableClientOptimizations", true);
        SHOW_PERF_OVERLAY_HUD = builder
            .comment("Sol ust kosede canli TPS, MSPT ve gizlenen/optimize edilen entity sayacini gosterir.")
            .define("showPerfOverlayHud", false);
        // Closes client_general. A missing pop would nest the next section's keys under this one.
        builder.pop();

        builder.comment("Duvar Arkasi Gizleme (Raytrace Occlusion Culling)").push("occlusion_culling");
        ENABLE_RAYTRACE_CULLING = builder
            .comment("Duvarlarin, bloklarin ve magaralarin arkasinda kalan gorunmeyen entitylerin cizimini atlar.")
            .define("enableRaytraceCulling", true);
        AUTO_DISABLE_IF_ENTITYCULLING_LOADED = builder
            .comment("Sistemde 'EntityCulling' modu yukluyse cifte islem yapmamak icin sadece duvar arkasi testi otomatik devre disi birakir.")
            .define("autoDisableIfEntityCullingLoaded", true);
        // Range 1 to 10 with a default of 3; defineInRange returns an IntValue handle, not the
        // number itself.
        CULLING_CACHE_TICKS = builder
            .comment("Gorunurluk testi sonucunun kac tick boyunca onbellekte (cache) tutulacagi.")
            .defineInRange("cullingCacheTicks", 3, 1, 10);
        CULLING_MIN_DISTANCE = builder
            .comment("Bu mesafeden (blok) daha yakin entityler duvar arkasi testine sokulmadan her zaman cizilir.")
            .defineInRange("cullingMinDistance", 8.0, 2.0, 32.0);
        HITBOX_EXPANSION_MARGIN = builder
            .comment("Koselerden cikan canlilarin gec gorunmesini onlemek icin sinir kutusu (AABB) genisletme payi.")
            .defineInRange("hitboxExpansionMargin", 0.4, 0.05, 1.5);
        builder.pop();

        builder.comment("Kategori Bazli Dinamik Cizim Mesafesi (Render Distance)").push("render_distance");
        ENABLE_CATEGORY_RENDER_DISTANCE = builder
            .comment("Entity kategorilerine gore ozel maksimum gorunme mesafesi uygular.")
            .define("enableCategoryRenderDistance", true);
        MONSTER_RENDER_DISTANCE = builder
            .comment("Canavarlarin (Monster) maksimum cizim mesafesi (blok).")
            .defineInRange("monsterRenderDistance", 64, 16, 192);
        ANIMAL_RENDER_DISTANCE = builder
            .comment("Hayvanlarin (Animal) maksimum cizim mesafesi (blok).")
            .defineInRange("animalRenderDistance", 48, 12, 192);
        AMBIENT_RENDER_DISTANCE = builder
            .comment("Ambiyans ve su canlilarinin maksimum cizim mesafesi (blok).")
            .defineInRange("ambientRenderDistance", 32, 8, 128);
        ITEM_RENDER_DISTANCE = builder
            .comment("Yerdeki esyalarin (Item) maksimum cizim mesafesi (blok).")
            .defineInRange("itemRenderDistance", 32, 8, 128);
        XP_ORB_RENDER_DISTANCE = builder
            .comment("XP kurelerinin maksimum cizim mesafesi (blok).")
            .defineInRange("xpOrbRenderDistance", 24, 8, 128);
        BLOCK_ENTITY_RENDER_DISTANCE = builder
            .comment("Sandik, tabela, kafa gibi Block Entity'lerin maksimum cizim mesafesi (blok).")
            .defineInRange("blockEntityRenderDistance", 64, 16, 256);
        builder.pop();

        builder.comment("Uzak Entity Detay Kisma (LOD - Level of Detail)").push("lod");
        ENABLE_LOD_OPTIMIZATION = builder
            .comment("Uzaktaki entitylerin golge, isim etiketi ve agir efektlerini kisarak FPS kazandirir.")
            .define("enableLodOptimization", true);
        SHADOW_CUTOFF_DISTANCE = builder
            .comment("Bu mesafeden (blok) uzaktaki entitylerin yer golgesi cizilmez.")
            .defineInRange("shadowCutoffDistance", 24, 4, 96);
        NAMETAG_CUTOFF_DISTANCE = builder
            .comment("Bu mesafeden (blok) uzaktaki entitylerin isim etiketi (NameTag) cizilmez.")
            .defineInRange("nameTagCutoffDistance", 24, 4, 96);
        FIRE_ANIMATION_CUTOFF_DISTANCE = builder
            .comment("Bu mesafeden (blok) uzaktaki yanan entitylerin ekstra ates/duman modeli cizilmez.")
            .defineInRange("fireAnimationCutoffDistance", 32, 8, 128);
        builder.pop();

        // Freezes the definitions into the spec. Anything defined on the builder after this line
        // would not be part of SPEC.
        SPEC = builder.build();
    }

    /**
     * Private constructor, so the class is used only through its static fields.
     */
    private ClientPerfConfig() {
    }
}
