/*
 * Detects once which of a fixed set of other mods are present through the NeoForge ModList, and
 * stores each result in a static boolean flag. The flags feed three consumers: simple getters, the
 * raytrace culling decision, and a display list of names. init must run after ModList is
 * available. Until it succeeds every flag stays false, so all callers treat those mods as absent.
 * The initialized flag turns later init calls into no-ops, so the flags are never refreshed during
 * a run.
 */
package com.garvotec.entityperf.compat;

import com.garvotec.entityperf.EntityPerfMod;
import com.garvotec.entityperf.config.ClientPerfConfig;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.ModList;

/**
 * <b>Akıllı Uyumluluk ve Çakışma Önleme Yöneticisi (Conflict Manager)</b>
 * <p>
 * Sistemde yüklü olan yaygın performans modlarını (Sodium, Iris, Lithium, Neruina, AI-Improvements vb.)
 * algılar ve bunlarla aynı anda çalışırken tekrarlı/çakışan işlemlerin atlanıp atlanmayacağına karar verir.
 */
public final class CompatibilityManager {

    /**
     * Every flag starts false and is only written inside init; several flags stand for a group of
     * alternative mod IDs.
     */
    private static boolean sodiumLoaded = false;
    private static boolean irisLoaded = false;
    private static boolean entityCullingLoaded = false;
    private static boolean immediatelyFastLoaded = false;
    private static boolean lithiumOrCanaryLoaded = false;
    private static boolean neruinaLoaded = false;
    private static boolean aiImprovementsLoaded = false;
    private static boolean modernFixOrFerriteLoaded = false;
    private static boolean sparkLoaded = false;
    private static boolean observableLoaded = false;

    /**
     * Set only after a complete scan, so a scan that bails out early can be retried by a later
     * init call.
     */
    private static boolean initialized = false;

    private CompatibilityManager() {
    }

    /** Yüklü modları bir kez tarar; ModList henüz hazır değilse hiçbir şey yapmaz */
    public static void init() {
        if (initialized) return;
        ModList modList = ModList.get();
        // Returning here leaves initialized false, so the next init call tries the scan again
        // instead of locking in all-false flags.
        if (modList == null) return;

        // Each ID is checked separately and OR'd, so any single ID from the group is enough to
        // mark the group loaded.
        sodiumLoaded = modList.isLoaded("sodium") || modList.isLoaded("embeddium") || modList.isLoaded("rubidium");
        irisLoaded = modList.isLoaded("iris") || modList.isLoaded("oculus");
        entityCullingLoaded = modList.isLoaded("entityculling") || modList.isLoaded("culllessleaves");
        immediatelyFastLoaded = modList.isLoaded("immediatelyfast");
        lithiumOrCanaryLoaded = modList.isLoaded("lithium") || modList.isLoaded("canary") || modList.isLoaded("radium");
        neruinaLoaded = modList.isLoaded("neruina");
        aiImprovementsLoaded = modList.isLoaded("aiimprovements");
        modernFixOrFerriteLoaded = modList.isLoaded("modernfix") || modList.isLoaded("ferritecore") || modList.isLoaded("badoptimizations");
        sparkLoaded = modList.isLoaded("spark");
        observableLoaded = modList.isLoaded("observable");

        // Marked only after every flag has been assigned, so a finished scan is never repeated.
        initialized = true;

        EntityPerfMod.LOGGER.info("[EntityPerf] Uyumluluk Taramasi -> Sodium/Embeddium: {}, Iris: {}, EntityCulling: {}, ImmediatelyFast: {}, Lithium/Canary: {}, Neruina: {}, AI-Improvements: {}, Spark: {}, Observable: {}",
            sodiumLoaded, irisLoaded, entityCullingLoaded, immediatelyFastLoaded, lithiumOrCanaryLoaded, neruinaLoaded, aiImprovementsLoaded, sparkLoaded, observableLoaded);
    }

    /**
     * Each getter returns false when init has not yet completed a scan.
     */
    public static boolean isSodiumLoaded() { return sodiumLoaded; }
    public static boolean isIrisLoaded() { return irisLoaded; }
    public static boolean isEntityCullingLoaded() { return entityCullingLoaded; }
    public static boolean isImmediatelyFastLoaded() { return immediatelyFastLoaded; }
    public static boolean isLithiumOrCanaryLoaded() { return lithiumOrCanaryLoaded; }
    public static boolean isNeruinaLoaded() { return neruinaLoaded; }
    public static boolean isAiImprovementsLoaded() { return aiImprovementsLoaded; }
    public static boolean isSparkLoaded() { return sparkLoaded; }
    public static boolean isObservableLoaded() { return observableLoaded; }

    /**
     * <b>Duvar Arkasi Gizleme (Raytraced Culling) Hesaplama Kurali:</b><br>
     * Eger sistemde "EntityCulling" modu da yuklu ise ve "autoDisableIfEntityCullingLoaded" aktifse,
     * Raytraced Culling kapatilir.
     */
    public static boolean shouldRunInternalRaytraceCulling() {
        // The master switch is read from config on every call, so toggling it takes effect without
        // another scan.
        if (!ClientPerfConfig.ENABLE_RAYTRACE_CULLING.get()) return false;
        // For example, with culling enabled, entityCullingLoaded true and auto-disable true, the
        // result is false; with auto-disable false, it is true.
        if (entityCullingLoaded && ClientPerfConfig.AUTO_DISABLE_IF_ENTITYCULLING_LOADED.get()) {
            return false;
        }
        return true;
    }

    /** Algilanan yuklu performans modlarinin adlarini liste olarak dondurur */
    public static List<String> getDetectedPerformanceMods() {
        // Builds a new list on each call, in fixed flag order, and returns it empty when nothing
        // is detected or before init. The modernFixOrFerriteLoaded flag reaches callers only
        // through this list.
        List<String> detected = new ArrayList<>();
        if (sodiumLoaded) detected.add("Sodium/Embeddium");
        if (irisLoaded) detected.add("Iris/Oculus");
        if (entityCullingLoaded) detected.add("EntityCulling");
        if (immediatelyFastLoaded) detected.add("ImmediatelyFast");
        if (lithiumOrCanaryLoaded) detected.add("Lithium/Canary");
        if (neruinaLoaded) detected.add("Neruina");
        if (aiImprovementsLoaded) detected.add("AI-Improvements");
        if (modernFixOrFerriteLoaded) detected.add("ModernFix/Ferrite");
        if (sparkLoaded) detected.add("Spark");
        if (observableLoaded) detected.add("Observable");
        return detected;
    }
}
