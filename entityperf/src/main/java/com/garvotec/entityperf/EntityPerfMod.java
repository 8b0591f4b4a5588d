/*
 * Entry point that registers both config files, runs the compatibility check, and routes NeoForge
 * events into the mod's static managers. The config load and reload events rebuild the rule
 * engine, but only for the server spec. Each server tick is bracketed by a Pre and a Post handler.
 * Both feed TpsMonitor, Post also runs ChunkDensityManager, and either one calls the self-test
 * hooks only while the self-test is enabled. Natural and chunk-generation spawns can be cancelled
 * by the density manager. Client-only setup runs solely on the client distribution.
 */
package com.garvotec.entityperf;

import com.mojang.logging.LogUtils;
import com.garvotec.entityperf.client.EntityPerfClientSetup;
import com.garvotec.entityperf.command.EntityPerfCommands;
import com.garvotec.entityperf.compat.CompatibilityManager;
import com.garvotec.entityperf.config.ClientPerfConfig;
import com.garvotec.entityperf.config.ServerPerfConfig;
import com.garvotec.entityperf.core.EntityRuleEngine;
import com.garvotec.entityperf.core.TpsMonitor;
import com.garvotec.entityperf.selftest.EntityPerfSelfTest;
import com.garvotec.entityperf.server.ChunkDensityManager;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

@Mod(EntityPerfMod.MOD_ID)
public class EntityPerfMod {

    public static final String MOD_ID = "entityperf";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * NeoForge's loader supplies the mod event bus and container. Config events arrive on the mod
     * bus, while ticks, spawns and commands arrive on the global game bus.
     */
    public EntityPerfMod(IEventBus modEventBus, ModContainer modContainer) {
        // 1. Konfigurasyonlari kaydet (Server: COMMON, Client: CLIENT)
        modContainer.registerConfig(ModConfig.Type.COMMON, ServerPerfConfig.SPEC, "entityperf-server.toml");
        modContainer.registerConfig(ModConfig.Type.CLIENT, ClientPerfConfig.SPEC, "entityperf-client.toml");

        // 2. Mod uyumluluklarini kontrol et
        CompatibilityManager.init();

        // 3. Eventleri dinle
        modEventBus.addListener(this::onConfigLoad);
        modEventBus.addListener(this::onConfigReload);
        
        // Oyun olay yoneticisine kaydol (tick, spawn ve komut olaylari icin)
        NeoForge.EVENT_BUS.addListener(this::onServerTickPre);
        NeoForge.EVENT_BUS.addListener(this::onServerTickPost);
        NeoForge.EVENT_BUS.addListener(this::onFinalizeSpawn);
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);

        // 4. Sadece Client tarafinda ic arayuz katmanini kur!
        if (FMLEnvironment.dist == Dist.CLIENT) {
            EntityPerfClientSetup.init(modEventBus, modContainer);
        }

        LOGGER.info("[EntityPerf] 1.21.1 NeoForge Entity Optimizasyon Modu basariyla yuklendi!");
    }

    /**
     * Loading fires for every registered config, the client one included. The reference comparison
     * against the server spec filters out client config events.
     */
    private void onConfigLoad(final ModConfigEvent.Loading event) {
        if (event.getConfig().getSpec() == ServerPerfConfig.SPEC) {
            EntityRuleEngine.reloadFromConfig();
        }
    }

    private void onConfigReload(final ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == ServerPerfConfig.SPEC) {
            EntityRuleEngine.reloadFromConfig();
        }
    }

    /**
     * Runs at the start of every server tick. With onServerTickPost, it gives TpsMonitor both ends
     * of each tick.
     */
    private void onServerTickPre(ServerTickEvent.Pre event) {
        TpsMonitor.onServerTickPre();
        // Self-Test icin tick-baslangic kancasi.
        if (EntityPerfSelfTest.isEnabled()) EntityPerfSelfTest.onServerTickPre();
    }

    /**
     * The density manager receives the server instance at the end of every tick. The self-test
     * flag is checked again on each tick.
     */
    private void onServerTickPost(ServerTickEvent.Post event) {
        TpsMonitor.onServerTickPost();
        ChunkDensityManager.onServerTickPost(event.getServer());
        // Self-Test icin tick-bitis kancasi.
        if (EntityPerfSelfTest.isEnabled()) EntityPerfSelfTest.onServerTickPost(event.getServer());
    }

    /**
     * Only NATURAL and CHUNK_GENERATION spawns are considered. Every other spawn type passes
     * through untouched. A denied spawn is cancelled rather than the entity being removed
     * afterwards.
     */
    private void onFinalizeSpawn(FinalizeSpawnEvent event) {
        MobSpawnType spawnType = event.getSpawnType();
        if (spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION) {
            Mob entity = event.getEntity();
            if (ChunkDensityManager.shouldDenyNaturalSpawn(entity.level(), entity.chunkPosition(), entity)) {
                event.setSpawnCancelled(true);
            }
        }
    }

    /**
     * The command tree is registered on the dispatcher each time the game fires the command
     * registration event.
     */
    private void onRegisterCommands(RegisterCommandsEvent event) {
        EntityPerfCommands.register(event.getDispatcher());
    }
}
