/*
 * Client-only setup, run from the mod constructor under the client distribution check. It
 * registers the in-game config screen factory and two key mappings, attaches the HUD render
 * listener, and polls the keys after every client tick. The key mappings must be registered
 * through RegisterKeyMappingsEvent before their presses can be consumed in the tick handler.
 * Toggling the HUD writes the flag straight into the client config and saves it, so the choice
 * persists.
 */
package com.garvotec.entityperf.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.garvotec.entityperf.client.gui.EntityPerfConfigScreen;
import com.garvotec.entityperf.client.gui.PerfOverlayHud;
import com.garvotec.entityperf.config.ClientPerfConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Sadece Minecraft İstemcisinde (Client Dist) çalışması garanti edilen
 * UI / Klavye / Olay yöneticisi. Sunucuda (Dedicated Server) asla çalışmaz!
 */
public final class EntityPerfClientSetup {

    /**
     * The name and category strings are translation keys, and the category groups both keys in the
     * controls menu. The integer is the default key code, which players can rebind.
     */
    public static final KeyMapping OPEN_CONFIG_KEY = new KeyMapping(
            "key.entityperf.open_config",
            InputConstants.Type.KEYSYM,
            297, // F8
            "key.categories.entityperf"
    );

    public static final KeyMapping TOGGLE_HUD_KEY = new KeyMapping(
            "key.entityperf.toggle_hud",
            InputConstants.Type.KEYSYM,
            298, // F9
            "key.categories.entityperf"
    );

    private EntityPerfClientSetup() {}

    /**
     * The factory receives the parent screen, which is passed on to the config screen.
     */
    public static void init(IEventBus modEventBus, ModContainer modContainer) {
        // 1. In-Game UI Konfigürasyon Ayarlar Ekranı Kaydı
        modContainer.registerExtensionPoint(IConfigScreenFactory.class,
                (container, parentScreen) -> new EntityPerfConfigScreen(parentScreen));

        // 2. Kısayol Tuşlarını Kaydet (KeyMapping Registration)
        modEventBus.addListener(EntityPerfClientSetup::onRegisterKeyMappings);

        // 3. HUD Overlay GUI Render
        NeoForge.EVENT_BUS.addListener(PerfOverlayHud::onRenderGuiPost);

        // 4. Tuş Basımını Dinle ve Oyun İçinde Canlı Güncelle
        NeoForge.EVENT_BUS.addListener(EntityPerfClientSetup::onClientTickPost);
    }

    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_CONFIG_KEY);
        event.register(TOGGLE_HUD_KEY);
    }

    /**
     * Runs after every client tick. While no player exists, for example on menus, it returns
     * before polling, so presses are not consumed.
     */
    private static void onClientTickPost(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Ayarlar ekranına git (Kapatmaya çalışmak yerine ekranda değilsek aç)
        while (OPEN_CONFIG_KEY.consumeClick()) {
            if (mc.screen == null) {
                mc.setScreen(new EntityPerfConfigScreen(null));
            }
        }

        // Performans HUD Panelini Canlı Olarak Aç/Kapat
        while (TOGGLE_HUD_KEY.consumeClick()) {
            boolean nextState = !ClientPerfConfig.SHOW_PERF_OVERLAY_HUD.get();
            ClientPerfConfig.SHOW_PERF_OVERLAY_HUD.set(nextState);
            ClientPerfConfig.SPEC.save();
            
            // Bilgilendirici sohbet mesajı
            mc.player.displayClientMessage(
                    Component.literal("[EntityPerf] Canlı Performans HUD: ")
                            .withStyle(ChatFormatting.AQUA)
                            .append(Component.literal(nextState ? "AÇIK" : "KAPALI")
                                    .withStyle(nextState ? ChatFormatting.GREEN : ChatFormatting.RED, ChatFormatting.BOLD)),
                    true
            );
        }
    }
}
