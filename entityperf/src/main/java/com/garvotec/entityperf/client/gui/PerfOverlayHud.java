package com.garvotec.entityperf.client.gui;

import com.garvotec.entityperf.client.ClientEntityCuller;
import com.garvotec.entityperf.config.ClientPerfConfig;
import com.garvotec.entityperf.config.OptimizationProfile;
import com.garvotec.entityperf.config.ServerPerfConfig;
import com.garvotec.entityperf.core.TpsMonitor;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Hotbar ({@link VanillaGuiLayers#HOTBAR}) katmanından sonra performans istatistiklerini gösterir.
 * <p>
 * Yerel sunucu varken (tek oyunculu) profil, TPS/MSPT ve sunucu tarafı sayaçlar gösterilir.
 * Uzak sunucuda bu değerler yerine {@code /entityperf status} komutuna yönlendiren bir satır
 * basılır. Son satır her durumda istemci tarafı ayıklama sayaçlarını gösterir.
 */
public final class PerfOverlayHud {

    private PerfOverlayHud() {
    }

    public static void onRenderGuiPost(RenderGuiLayerEvent.Post event) {
        // The event fires after every GUI layer, so drawing only after the hotbar keeps the panel
        // from being drawn several times per frame.
        if (!event.getName().equals(VanillaGuiLayers.HOTBAR)) return;
        if (!ClientPerfConfig.SHOW_PERF_OVERLAY_HUD.get()) return;

        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn while the GUI is hidden or the debug screen is open, and the culler
        // counters are not updated either.
        if (mc.options.hideGui || mc.getDebugOverlay().showDebugScreen()) return;

        // Her karede istemci ayıklama sayaçlarını güncelle.
        ClientEntityCuller.onClientFrameTick();

        GuiGraphics graphics = event.getGuiGraphics();
        boolean hasLocalServer = mc.getSingleplayerServer() != null;
        double tps = TpsMonitor.getCurrentTps();
        double mspt = TpsMonitor.getAverageMspt();
        String profileName = ServerPerfConfig.ACTIVE_PROFILE.get().name();

        String line1;
        if (hasLocalServer) {
            // Locale.ROOT keeps the decimal separator a dot regardless of the system locale.
            line1 = String.format(Locale.ROOT,
                    "\u26a1 EntityPerf [%s] | FPS: %d | TPS: %.1f (%.1f ms)",
                    profileName, mc.getFps(), tps, mspt);
        } else {
            // Uzak sunucu: sunucu sayaçları burada bilinmez, bunun yerine durum komutu gösterilir.
            line1 = String.format(Locale.ROOT, "\u26a1 EntityPerf | FPS: %d | Sunucu TPS: /entityperf status", mc.getFps());
        }

        String line2;
        if (hasLocalServer) {
            line2 = String.format(Locale.ROOT,
                    "CPU Kısılan AI: %d/sn | Çarpışma: %d/sn | Birleşen: %d",
                    TpsMonitor.getLastSecondAiSkipped(),
                    TpsMonitor.getLastSecondCollisionsSkipped(),
                    TpsMonitor.getTotalItemsMerged() + TpsMonitor.getTotalXpOrbsMerged());
        } else {
            line2 = "Uzak sunucu: sunucu optimizasyonlarını sunucudaki config yönetir";
        }

        // Uzak sunucuda TPS bilinmediğinden ilk satır normal renkte çizilir.
        if (!hasLocalServer) {
            tps = 20.0;
        }

        // İstemci tarafı ayıklama: çizilen ve mesafe / duvar arkası nedeniyle gizlenen varlık sayıları.
        String line3 = String.format(Locale.ROOT,
                "FPS Çizilen: %d | Gizlenen (Mesafe: %d | Duvar Arkası: %d)",
                ClientEntityCuller.getDisplayedRendered(),
                ClientEntityCuller.getDisplayedCulledDistance(),
                ClientEntityCuller.getDisplayedCulledOcclusion());

        int padding = 5;
        // Panel width follows the widest of the three lines plus 5 pixels on each side. For
        // example, a 200 px line gives a width of 210.
        int width = Math.max(mc.font.width(line1), Math.max(mc.font.width(line2), mc.font.width(line3))) + padding * 2;

        // The background is fixed at 36 pixels high (y 4 to 40), which covers three 10-pixel text
        // rows starting at y=8. Adding a line means raising this bottom edge. Alpha 0x90 leaves
        // the panel semi-transparent.
        graphics.fill(4, 4, 4 + width, 40, 0x9010141C);

        // Thresholds against a 20 TPS ideal: 18.5 or more is green, 15.0 up to 18.5 is yellow, and
        // anything lower is red. On a remote server tps was forced to 20.0, so the first line is
        // always green there.
        int tpsColor = tps >= 18.5 ? 0x55FF55 : (tps >= 15.0 ? 0xFFFF55 : 0xFF5555);
        graphics.drawString(mc.font, line1, 8, 8, tpsColor, true);
        graphics.drawString(mc.font, line2, 8, 18, 0xE0E0E0, true);
        graphics.drawString(mc.font, line3, 8, 28, 0x88DDFF, true);
    }
}
