/*
 * Checks the rules the server jobs rest on: profile name parsing, custom rule parsing with
 * clamping, config reads before any config is loaded, and how the detected mods switch internal
 * culling. The last test builds its own mod list and loads a client config into a temporary
 * folder. It then unloads every config in finally, so the other tests run with nothing loaded.
 */
package com.garvotec.entityperf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import com.garvotec.entityperf.compat.CompatibilityManager;
import com.garvotec.entityperf.config.ClientPerfConfig;
import com.garvotec.entityperf.config.OptimizationProfile;
import com.garvotec.entityperf.config.ServerPerfConfig;
import com.garvotec.entityperf.core.EntityRuleEngine;
import com.garvotec.entityperf.core.EntityRuleEngine.CustomEntityRule;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.Test;

/** The rules the server jobs rest on, in a JVM where no config has been loaded yet. */
class RulesTest {

    @Test
    void profileNamesAliasesAndFallback() {
        // Names are trimmed and case-insensitive, and aliases map to profiles; null or an unknown
        // name falls back to BALANCED.
        assertEquals(OptimizationProfile.AGGRESSIVE, OptimizationProfile.fromName("  vds "));
        assertEquals(OptimizationProfile.AGGRESSIVE, OptimizationProfile.fromName("Aggressive_VDS"));
        assertEquals(OptimizationProfile.FARM_REDSTONE_SAFE, OptimizationProfile.fromName("safe"));
        assertEquals(OptimizationProfile.CUSTOM, OptimizationProfile.fromName("custom"));
        assertEquals(OptimizationProfile.BALANCED, OptimizationProfile.fromName(null));
        assertEquals(OptimizationProfile.BALANCED, OptimizationProfile.fromName("unknown"));
    }

    @Test
    void customRuleParsing() {
        // Refused inputs: an empty string, no id, no value, an id without a namespace, an empty
        // interval and a non-numeric interval.
        for (String bad : List.of("", "=5", "mod:x=", "zombie=5", "mod:x=|24", "mod:x=a|4")) {
            assertTrue(EntityRuleEngine.parseCustomRule(bad).isEmpty(), bad);
        }
        // The id is lowercased and the numbers are clamped. Interval 100 becomes 40 and range 2
        // becomes 4; interval 0 becomes 1 and range 999 becomes 256; spaces are allowed, and a
        // missing range defaults to 24.
        assertEquals(new CustomEntityRule("mod:x", 40, 4), EntityRuleEngine.parseCustomRule("MOD:X=100|2").orElseThrow());
        assertEquals(new CustomEntityRule("mod:x", 1, 256), EntityRuleEngine.parseCustomRule(" mod:x = 0 | 999 ").orElseThrow());
        assertEquals(24, EntityRuleEngine.parseCustomRule("mod:x=5").orElseThrow().activationRange());
    }

    @Test
    void configReadsFallBackToDefaultsBeforeLoading() {
        // Before any config is loaded, the getters return the defaults: 32, 2.0 and true.
        assertEquals(32, ServerPerfConfig.getInt(ServerPerfConfig.MONSTER_ACTIVATION_RANGE));
        assertEquals(2.0, ServerPerfConfig.getDouble(ServerPerfConfig.INACTIVE_RANGE_MULTIPLIER));
        assertTrue(ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_MOD));
    }

    @Test
    void compatibilityFollowsTheLoadedMods() throws Exception {
        ModContainer mod = new ModContainer("entityperf");
        // The expected names come out in a different order from this mod list, so the order is set
        // by the manager itself.
        ModList.of(List.of(mod, new ModContainer("embeddium"), new ModContainer("canary"), new ModContainer("culllessleaves"),
                new ModContainer("ferritecore"), new ModContainer("neruina")));
        CompatibilityManager.init();
        assertEquals(List.of("Sodium/Embeddium", "EntityCulling", "Lithium/Canary", "Neruina", "ModernFix/Ferrite"),
                CompatibilityManager.getDetectedPerformanceMods());
        assertTrue(CompatibilityManager.isNeruinaLoaded() && !CompatibilityManager.isSparkLoaded());

        // The client spec must be registered and loaded before the client settings below can be
        // set.
        mod.registerConfig(ModConfig.Type.CLIENT, ClientPerfConfig.SPEC, "entityperf-client.toml");
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, Files.createTempDirectory("rules").resolve("config"));
        try {
            // With an EntityCulling entry detected and auto-disable on, internal raytrace culling
            // stays off. Turning auto-disable off enables it, but only while raytrace culling
            // itself is still switched on.
            assertFalse(CompatibilityManager.shouldRunInternalRaytraceCulling());
            ClientPerfConfig.AUTO_DISABLE_IF_ENTITYCULLING_LOADED.set(false);
            assertTrue(CompatibilityManager.shouldRunInternalRaytraceCulling());
            ClientPerfConfig.ENABLE_RAYTRACE_CULLING.set(false);
            assertFalse(CompatibilityManager.shouldRunInternalRaytraceCulling());
        } finally {
            ConfigTracker.INSTANCE.unloadAll();
        }
    }
}
