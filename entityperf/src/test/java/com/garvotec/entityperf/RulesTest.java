package com.garvotec.entityperf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.garvotec.entityperf.compat.CompatibilityManager;
import com.garvotec.entityperf.config.OptimizationProfile;
import com.garvotec.entityperf.config.ServerPerfConfig;
import com.garvotec.entityperf.core.EntityRuleEngine;
import com.garvotec.entityperf.core.EntityRuleEngine.CustomEntityRule;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;

/** The rules the server jobs rest on, in a JVM where no config has been loaded yet. */
class RulesTest {

    @Test
    void profileNamesAliasesAndFallback() {
        assertEquals(OptimizationProfile.AGGRESSIVE, OptimizationProfile.fromName("  vds "));
        assertEquals(OptimizationProfile.AGGRESSIVE, OptimizationProfile.fromName("Aggressive_VDS"));
        assertEquals(OptimizationProfile.FARM_REDSTONE_SAFE, OptimizationProfile.fromName("safe"));
        assertEquals(OptimizationProfile.CUSTOM, OptimizationProfile.fromName("custom"));
        assertEquals(OptimizationProfile.BALANCED, OptimizationProfile.fromName(null));
        assertEquals(OptimizationProfile.BALANCED, OptimizationProfile.fromName("unknown"));
    }

    @Test
    void customRuleParsing() {
        for (String bad : List.of("", "=5", "mod:x=", "zombie=5", "mod:x=|24", "mod:x=a|4")) {
            assertTrue(EntityRuleEngine.parseCustomRule(bad).isEmpty(), bad);
        }
        assertEquals(new CustomEntityRule("mod:x", 40, 4), EntityRuleEngine.parseCustomRule("MOD:X=100|2").orElseThrow());
        assertEquals(new CustomEntityRule("mod:x", 1, 256), EntityRuleEngine.parseCustomRule(" mod:x = 0 | 999 ").orElseThrow());
        assertEquals(24, EntityRuleEngine.parseCustomRule("mod:x=5").orElseThrow().activationRange());
    }

    @Test
    void configReadsFallBackToDefaultsBeforeLoading() {
        assertEquals(32, ServerPerfConfig.getInt(ServerPerfConfig.MONSTER_ACTIVATION_RANGE));
        assertEquals(2.0, ServerPerfConfig.getDouble(ServerPerfConfig.INACTIVE_RANGE_MULTIPLIER));
        assertTrue(ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_MOD));
    }

    @Test
    void compatibilityListFollowsTheLoadedMods() {
        ModList.of(List.of(new ModContainer("entityperf"), new ModContainer("embeddium"), new ModContainer("canary"),
                new ModContainer("ferritecore"), new ModContainer("neruina")));
        CompatibilityManager.init();
        assertEquals(List.of("Sodium/Embeddium", "Lithium/Canary", "Neruina", "ModernFix/Ferrite"),
                CompatibilityManager.getDetectedPerformanceMods());
        assertTrue(CompatibilityManager.isNeruinaLoaded() && !CompatibilityManager.isSparkLoaded());
    }
}
