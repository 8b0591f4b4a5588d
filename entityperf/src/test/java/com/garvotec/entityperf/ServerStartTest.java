/*
 * Boots the shared host once and checks the config files it writes and the rule engine they feed.
 * It also checks that edits to the server file reload the rules while edits to the client file do
 * not. Last, it checks that the TPS monitor reacts to ticks slowed by a sleep in a tick listener.
 * That listener stays for the whole class and sleeps only while slowTickMillis is above zero.
 */
package com.garvotec.entityperf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.garvotec.entityperf.config.ClientPerfConfig;
import com.garvotec.entityperf.config.ServerPerfConfig;
import com.garvotec.entityperf.core.EntityRuleEngine;
import com.garvotec.entityperf.core.TpsMonitor;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 1 to 3: loading, config load and reload, and the TPS monitor fed by the server's ticks. */
class ServerStartTest {
    /**
     * Volatile, so a value a test sets is seen by whichever thread posts the tick event. Zero lets
     * ticks run at full speed.
     */
    private static volatile long slowTickMillis;

    @BeforeAll
    static void start() throws Exception {
        TestHost.start();
        NeoForge.EVENT_BUS.addListener((ServerTickEvent.Pre e) -> {
            if (slowTickMillis > 0) {
                try {
                    Thread.sleep(slowTickMillis);
                } catch (InterruptedException ignored) {
                }
            }
        });
    }

    @Test
    void loadingWritesBothConfigsWithDefaultsAndFeedsTheRuleEngine() throws Exception {
        String server = Files.readString(TestHost.gameDir.resolve("config/entityperf-server.toml"));
        String client = Files.readString(TestHost.gameDir.resolve("config/entityperf-client.toml"));
        assertTrue(server.contains("activeProfile = \"BALANCED\""), server);
        assertTrue(server.contains("#Tum sunucu/islemci entity optimizasyonlarini aktif eder."), server);
        assertTrue(client.contains("showPerfOverlayHud = false"), client);
        assertTrue(EntityRuleEngine.isWhitelistedId("minecraft:iron_golem"));
        // The bat's default custom rule gives an activation range of 12.
        assertEquals(12, EntityRuleEngine.getCustomRule("minecraft:bat").activationRange());
    }

    @Test
    void editingTheServerFileReloadsRulesButTheClientFileDoesNot() throws Exception {
        Path serverFile = TestHost.gameDir.resolve("config/entityperf-server.toml");
        // Adds cow after the allay entry of the whitelist on disk, then polls until the rule
        // engine reports it.
        Files.writeString(serverFile, Files.readString(serverFile).replace("\"minecraft:allay\"", "\"minecraft:allay\", \"minecraft:cow\""));
        assertTrue(waitFor(() -> EntityRuleEngine.isWhitelistedId("minecraft:cow")), "Reloading did not reach the rule engine");

        // Pig goes only into the in-memory config value. If the client reload rebuilt the rules
        // from config, pig would show up in the last check.
        List<String> inMemory = new ArrayList<>(ServerPerfConfig.ENTITY_WHITELIST.get());
        inMemory.add("minecraft:pig");
        ServerPerfConfig.ENTITY_WHITELIST.set(inMemory);
        Path clientFile = TestHost.gameDir.resolve("config/entityperf-client.toml");
        // Waiting for the value 7 proves the client reload ran before the pig check.
        Files.writeString(clientFile, Files.readString(clientFile).replace("cullingCacheTicks = 3", "cullingCacheTicks = 7"));
        assertTrue(waitFor(() -> ClientPerfConfig.CULLING_CACHE_TICKS.get() == 7), "client file was not reloaded");
        assertFalse(EntityRuleEngine.isWhitelistedId("minecraft:pig"), "a client file edit reloaded the rules");
    }

    @Test
    void serverTicksFeedTheTpsMonitorAndItsProtection() {
        TestHost.tick(5);
        assertTrue(TpsMonitor.getAverageMspt() < 50.0 && !TpsMonitor.isTpsProtectionActive());
        // 120 ticks that each sleep 80 ms give a mean of at least 80 ms per tick. That caps the
        // rate at 1000 / 80 = 12.5 TPS.
        slowTickMillis = 80;
        TestHost.tick(120);
        slowTickMillis = 0;
        assertTrue(TpsMonitor.getAverageMspt() >= 80.0, "mspt " + TpsMonitor.getAverageMspt());
        assertTrue(TpsMonitor.getCurrentTps() <= 12.5);
        assertTrue(TpsMonitor.isTpsProtectionActive() && TpsMonitor.isCriticalLag());
    }

    private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart, for about ten seconds, then returns the result of
        // one final check.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        return condition.getAsBoolean();
    }
}
