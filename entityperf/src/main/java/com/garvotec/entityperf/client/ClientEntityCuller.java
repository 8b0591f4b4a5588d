/*
 * Decides on the client, per frame, whether an entity or block entity render is skipped and
 * whether shadows, name tags or fire are dropped by distance. For entities, a few exemptions come
 * first, then a per-category distance limit, then a raytrace occlusion test whose results are
 * cached per entity id for a configurable number of game ticks. Each entity decision bumps one
 * per-frame counter. onClientFrameTick copies those counters into volatile display fields at most
 * every 500 ms, then zeroes them. It must run once per frame, or the counters keep growing across
 * frames. All state is static and shared between calls.
 */
package com.garvotec.entityperf.client;

import com.garvotec.entityperf.compat.CompatibilityManager;
import com.garvotec.entityperf.config.ClientPerfConfig;

import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ClientEntityCuller {

    // Occluded (engellenmiş) entity önbelleği (200 ticklik cleanup)
    private static final Int2LongOpenHashMap OCCLUSION_CACHE = new Int2LongOpenHashMap(1024);
    /**
     * Game time of the last full cache clear. It is compared against the current level's time to
     * trigger the next clear.
     */
    private static long lastCacheCleanupTick = 0;

    // =================================================================================
    // 🔢 DÖNGÜSEL KARE/FRAME SAYACI BLOKLARI (Performans izleme ve canlı overlay HUD için)
    // =================================================================================
    private static int currentFrameCulledDistance = 0;
    private static int currentFrameCulledOcclusion = 0;
    private static int currentFrameRendered = 0;

    /**
     * Volatile so that a reader on another thread sees the latest snapshot. These hold one frame's
     * counts, not a sum over the half second.
     */
    private static volatile int displayedCulledDistance = 0;
    private static volatile int displayedCulledOcclusion = 0;
    private static volatile int displayedRendered = 0;

    /**
     * Wall-clock time of the last snapshot. Starting at 0 makes the very first frame tick take a
     * snapshot at once.
     */
    private static long lastHudSnapshotMillis = 0L;

    private ClientEntityCuller() {}

    /**
     * Ekran Render Döngüsü başladığında kare sayaçlarını sıfırlar ve HUD göstergesini günceller.
     */
    public static void onClientFrameTick() {
        long now = System.currentTimeMillis();
        // Yarım saniye (500ms) aralıklarla HUD değerlerini güncelle ki okunabilirlik artsın
        if (now - lastHudSnapshotMillis >= 500L) {
            displayedCulledDistance = currentFrameCulledDistance;
            displayedCulledOcclusion = currentFrameCulledOcclusion;
            displayedRendered = currentFrameRendered;
            lastHudSnapshotMillis = now;
        }

        // Kare başı sayaçları sıfırla
        currentFrameCulledDistance = 0;
        currentFrameCulledOcclusion = 0;
        currentFrameRendered = 0;
    }

    /**
     * Ana filtreleme metodu.
     * True dönerse Minecraft renderer maliyeti engellenir.
     */
    public static boolean shouldSkipEntityRender(Entity entity, double camX, double camY, double camZ) {
        if (entity == null || !ClientPerfConfig.ENABLE_CLIENT_OPTIMIZATIONS.get()) {
            currentFrameRendered++;
            return false;
        }

        // Oyuncular ve önemli boss varlıkları asla gizlenmesin!
        if (entity instanceof Player || entity instanceof EnderDragon || entity instanceof WitherBoss) {
            currentFrameRendered++;
            return false;
        }

        // Glowing (ışıldayan) varlıklar asla gizlenmez
        if (entity.isCurrentlyGlowing()) {
            currentFrameRendered++;
            return false;
        }

        // Binek üzerindeki varlıklar asla gizlenmez
        if (entity.isPassenger()) {
            currentFrameRendered++;
            return false;
        }

        // Öklid mesafe hesaplaması
        double dx = entity.getX() - camX;
        double dy = entity.getY() - camY;
        double dz = entity.getZ() - camZ;
        // Distances stay squared to avoid a square root. Example: with a 64-block limit (4096), an
        // entity at dx = 50, dz = 50 gives 5000 and is culled, even though each axis is under 64.
        double distSqr = dx * dx + dy * dy + dz * dz;

        // 1. Adım: Kategori bazlı görünme mesafesi sınırı
        if (ClientPerfConfig.ENABLE_CATEGORY_RENDER_DISTANCE.get()) {
            int maxDist = getMaxRenderDistanceForEntity(entity);
            // The cast to double comes before the multiply, so a large configured distance cannot
            // overflow an int.
            if (distSqr > (double)maxDist * maxDist) {
                currentFrameCulledDistance++;
                return true; // Uzak -> Render maliyeti yok!
            }
        }

        // 2. Adım: Dahili Raytrace Culling (uyumluluk yöneticisi izin veriyorsa)
        if (CompatibilityManager.shouldRunInternalRaytraceCulling()) {
            double minDist = ClientPerfConfig.CULLING_MIN_DISTANCE.get();
            // Entities inside the minimum distance are never raytraced and always render if they
            // got this far.
            if (distSqr > minDist * minDist) {
                if (isEntityOccludedCached(entity, camX, camY, camZ)) {
                    currentFrameCulledOcclusion++;
                    return true; // Engellenmiş (örneğin taşın arkasında) -> Render maliyeti yok!
                }
            }
        }

        currentFrameRendered++;
        return false;
    }

    /**
     * Item and XP orb checks take precedence over the mob category. Any category not listed falls
     * back to the monster distance.
     */
    private static int getMaxRenderDistanceForEntity(Entity entity) {
        if (entity instanceof ItemEntity) {
            return ClientPerfConfig.ITEM_RENDER_DISTANCE.get();
        }
        if (entity instanceof ExperienceOrb) {
            return ClientPerfConfig.XP_ORB_RENDER_DISTANCE.get();
        }
        
        MobCategory category = entity.getType().getCategory();
        return switch (category) {
            case MONSTER -> ClientPerfConfig.MONSTER_RENDER_DISTANCE.get();
            case CREATURE -> ClientPerfConfig.ANIMAL_RENDER_DISTANCE.get();
            case AMBIENT, WATER_CREATURE, WATER_AMBIENT, UNDERGROUND_WATER_CREATURE -> ClientPerfConfig.AMBIENT_RENDER_DISTANCE.get();
            default -> ClientPerfConfig.MONSTER_RENDER_DISTANCE.get();
        };
    }

    /**
     * A missing level counts as visible. A cached result is reused while the game time is at or
     * before its expiry, so a 5-tick duration stored at tick 1000 serves ticks 1000 through 1005.
     * The result reflects the camera position at the time it was computed.
     */
    private static boolean isEntityOccludedCached(Entity entity, double camX, double camY, double camZ) {
        Level level = entity.level();
        if (level == null) {
            return false;
        }

        long gameTime = level.getGameTime();
        
        // Periyodik önbellek temizleme (200 oyun tick = 10 sn). A game time behind the last cleanup
        // means another world was joined, so its entries are dropped as well.
        if (gameTime - lastCacheCleanupTick > 200 || gameTime < lastCacheCleanupTick) {
            OCCLUSION_CACHE.clear();
            lastCacheCleanupTick = gameTime;
        }

        int id = entity.getId();
        if (OCCLUSION_CACHE.containsKey(id)) {
            long packed = OCCLUSION_CACHE.get(id);
            // The unsigned shift drops the flag bit and recovers the stored expiry tick.
            long expireTick = packed >>> 1;
            if (gameTime <= expireTick) {
                return (packed & 1L) == 1L;
            }
        }

        // Reached on a cache miss or an expired entry. The fresh result overwrites any old value
        // for this id.
        boolean occluded = performRaytraceOcclusionCheck(level, entity, camX, camY, camZ);
        
        // Değer: üst bitler son geçerlilik tick'i, en alt bit engellenme sonucu
        int cacheDuration = ClientPerfConfig.CULLING_CACHE_TICKS.get();
        long expire = gameTime + cacheDuration;
        long packedValue = (expire << 1) | (occluded ? 1L : 0L);
        OCCLUSION_CACHE.put(id, packedValue);
        
        return occluded;
    }

    /**
     * Casts up to three rays, at the box centre, the top and near the bottom. The first clear ray
     * ends the check as visible. Because inflate grows the box on both sides, the centre is
     * unchanged while the top and bottom points move outward. Example: a 1.95-tall box at y = 64
     * with a 0.5 margin gives top 66.45 and bottom point 63.6.
     */
    private static boolean performRaytraceOcclusionCheck(Level level, Entity entity, double camX, double camY, double camZ) {
        Vec3 camPos = new Vec3(camX, camY, camZ);
        
        // Entity sınırlayıcı kutusunu (BoundingBox) ayarlanabilir bir margin payı ile genişletiyoruz
        // ki kenarları görünen entityler yanlışlıkla gizlenmesin.
        double margin = ClientPerfConfig.HITBOX_EXPANSION_MARGIN.get();
        AABB box = entity.getBoundingBox().inflate(margin);
        
        // Kutunun merkez noktası
        double centerX = (box.minX + box.maxX) * 0.5;
        double centerY = (box.minY + box.maxY) * 0.5;
        double centerZ = (box.minZ + box.maxZ) * 0.5;

        // 1. Nokta Kontrolü: Entity'nin tam geometrisel merkezi (Center)
        if (hasLineOfSight(level, camPos, new Vec3(centerX, centerY, centerZ), entity)) {
            return false;
        }

        // 2. Nokta Kontrolü: Kutunun üst kısmı (Top)
        if (hasLineOfSight(level, camPos, new Vec3(centerX, box.maxY, centerZ), entity)) {
            return false;
        }

        // 3. Nokta Kontrolü: Entity'nin ayak seviyesi (Feet line / Bottom + 0.1 payı)
        if (hasLineOfSight(level, camPos, new Vec3(centerX, box.minY + 0.1, centerZ), entity)) {
            return false;
        }

        return true; // Üç raycast'in hepsi bloklara engellendi -> gerçekten kapalı
    }

    private static boolean hasLineOfSight(Level level, Vec3 from, Vec3 to, Entity entity) {
        // level.clip tests only blocks, so MISS means no block lies between the points. VISUAL
        // shapes are used, and fluids are ignored, so water or lava never hides an entity.
        ClipContext ctx = new ClipContext(from, to, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, entity);
        return level.clip(ctx).getType() == HitResult.Type.MISS;
    }

    // --- DETAY İZOLASYON SAĞLAYICILAR ---

    public static boolean shouldSuppressShadow(Entity entity, double distSqr) {
        if (!ClientPerfConfig.ENABLE_CLIENT_OPTIMIZATIONS.get() || !ClientPerfConfig.ENABLE_LOD_OPTIMIZATION.get()) return false;
        int cutoff = ClientPerfConfig.SHADOW_CUTOFF_DISTANCE.get();
        return distSqr > (double)cutoff * cutoff;
    }

    public static boolean shouldSuppressNameTag(Entity entity, double distSqr) {
        if (!ClientPerfConfig.ENABLE_CLIENT_OPTIMIZATIONS.get() || !ClientPerfConfig.ENABLE_LOD_OPTIMIZATION.get()) return false;
        if (entity instanceof Player) return false; // Oyuncular asla gizlenmez
        int cutoff = ClientPerfConfig.NAMETAG_CUTOFF_DISTANCE.get();
        return distSqr > (double)cutoff * cutoff;
    }

    public static boolean shouldSuppressFire(Entity entity, double distSqr) {
        if (!ClientPerfConfig.ENABLE_CLIENT_OPTIMIZATIONS.get() || !ClientPerfConfig.ENABLE_LOD_OPTIMIZATION.get()) return false;
        if (entity instanceof Player) return false;
        int cutoff = ClientPerfConfig.FIRE_ANIMATION_CUTOFF_DISTANCE.get();
        return distSqr > (double)cutoff * cutoff;
    }

    /**
     * Measures from the main camera's own position to the block's centre (+0.5 on each axis). It
     * returns false until the renderer and camera exist. It is gated by the category-distance flag
     * and never touches the frame counters.
     */
    public static boolean shouldSkipBlockEntityRender(BlockEntity blockEntity) {
        if (blockEntity == null || !ClientPerfConfig.ENABLE_CLIENT_OPTIMIZATIONS.get() || !ClientPerfConfig.ENABLE_CATEGORY_RENDER_DISTANCE.get()) return false;
        
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameRenderer == null || mc.gameRenderer.getMainCamera() == null) return false;
        
        Vec3 camPos = mc.gameRenderer.getMainCamera().getPosition();
        BlockPos pos = blockEntity.getBlockPos();
        
        // Block Entity'nin tam merkez koordinat noktası
        double dx = (pos.getX() + 0.5) - camPos.x;
        double dy = (pos.getY() + 0.5) - camPos.y;
        double dz = (pos.getZ() + 0.5) - camPos.z;
        double distSqr = dx * dx + dy * dy + dz * dz;
        
        int maxDist = ClientPerfConfig.BLOCK_ENTITY_RENDER_DISTANCE.get();
        return distSqr > (double)maxDist * maxDist;
    }

    /**
     * The three getters return the last snapshot, not live frame counts.
     */
    public static int getDisplayedCulledDistance() { return displayedCulledDistance; }
    public static int getDisplayedCulledOcclusion() { return displayedCulledOcclusion; }
    public static int getDisplayedRendered() { return displayedRendered; }
}
