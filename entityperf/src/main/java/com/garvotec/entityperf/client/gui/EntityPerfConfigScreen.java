/*
 * Builds a tabbed settings screen that reads and writes the mod's server and client config values,
 * and edits the entity whitelist and custom per-entity rules. Each call to init recreates every
 * widget from the live config values, and currentTab chooses which of the five tab builders runs.
 * Sliders and toggles write straight into the config value objects. Choosing a profile applies it
 * and rebuilds the screen. Closing the screen, by Done or onClose, saves both config specs,
 * reloads EntityRuleEngine from config and returns to the parent screen.
 */
package com.garvotec.entityperf.client.gui;

import com.garvotec.entityperf.compat.CompatibilityManager;
import com.garvotec.entityperf.config.ClientPerfConfig;
import com.garvotec.entityperf.config.OptimizationProfile;
import com.garvotec.entityperf.config.ServerPerfConfig;
import com.garvotec.entityperf.core.EntityRuleEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

public class EntityPerfConfigScreen extends Screen {

    private final Screen parent;
    /**
     * Index of the visible tab, from 0 to 4. It is a field and init never resets it, so
     * rebuildWidgets keeps the same tab open while it recreates the widgets.
     */
    private int currentTab = 0;
    
    /**
     * Assigned in init before any tab is built, so the slider callbacks that switch it to CUSTOM
     * find it already set.
     */
    private CycleButton<OptimizationProfile> profileButton;
    private EditBox whitelistInputBox;
    private EditBox customRuleInputBox;
    /**
     * Feedback line for the rule editor tab. render draws it only on tab 4, and switching tabs
     * clears it to an empty string.
     */
    private String ruleStatusMessage = "";
    /**
     * RGB colour for ruleStatusMessage: green for success, yellow for an entry already present or
     * invalid, red for a failure.
     */
    private int ruleStatusColor = 0x55FF55;

    public EntityPerfConfigScreen(Screen parent) {
        super(Component.translatable("entityperf.gui.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // Runs when the screen opens and on every rebuildWidgets call, so each layout position
        // below is measured from the current screen width and height.
        int centerX = this.width / 2;

        // 1. Profil Seçici (En Üstte)
        this.profileButton = this.addRenderableWidget(CycleButton.builder((OptimizationProfile profile) -> Component.translatable(profile.translationKey))
                .withValues(OptimizationProfile.values())
                .withInitialValue(ServerPerfConfig.ACTIVE_PROFILE.get())
                .withTooltip(profile -> Tooltip.create(Component.translatable("entityperf.gui.profile.tooltip"))) 
                .create(centerX - 155, 22, 310, 20, Component.translatable("entityperf.gui.profile"), (button, value) -> {
                    // applyProfile can change many config values at once. Rebuilding afterwards
                    // recreates every slider and toggle so they show the new values instead of the
                    // old ones.
                    ServerPerfConfig.applyProfile(value);
                    rebuildWidgets(); // Menü sekmelerini ve widget değerlerini güncelle
                }));

        // 2. Sekme Butonları
        int tabWidth = 60;
        // Five tabs 60 wide with a 2-pixel gap. The last tab starts at startX + 4 * 62 = startX +
        // 248 and ends at startX + 308, inside the 310-wide profile button above.
        int startX = centerX - 155;
        String[] tabKeys = {
            "entityperf.gui.tab.server_ai",
            "entityperf.gui.tab.collision_clump",
            "entityperf.gui.tab.client_fps",
            "entityperf.gui.tab.smart_guard",
            "entityperf.gui.tab.custom_rules"
        };

        for (int i = 0; i < tabKeys.length; i++) {
            final int tabIdx = i;
            // The label colour is fixed when the button is built, so the gold highlight moves only
            // because the click handler rebuilds every widget.
            Button tabBtn = Button.builder(Component.translatable(tabKeys[i]).withStyle(currentTab == i ? ChatFormatting.GOLD : ChatFormatting.WHITE), button -> {
                currentTab = tabIdx;
                ruleStatusMessage = ""; // Mesajı temizle
                rebuildWidgets();
            }).bounds(startX + i * (tabWidth + 2), 46, tabWidth, 20).build();
            this.addRenderableWidget(tabBtn);
        }

        // 3. Seçili Sekmeye Göre Ayarları Widget Olarak Yerleştirme
        int leftX = centerX - 155;
        int rightX = centerX + 5;
        int rowY = 72;
        int rowSpacing = 23;

        // There is no default branch. currentTab is only ever set by the tab buttons, to 0 through
        // 4, and case 4 takes centerX because that editor lays out its own rows.
        switch (currentTab) {
            case 0:
                buildServerAiTab(leftX, rightX, rowY, rowSpacing);
                break;
            case 1:
                buildCollisionAndClumpingTab(leftX, rightX, rowY, rowSpacing);
                break;
            case 2:
                buildClientFpsTab(leftX, rightX, rowY, rowSpacing);
                break;
            case 3:
                buildSmartGuardTab(leftX, rightX, rowY, rowSpacing);
                break;
            case 4:
                buildCustomRulesEditorTab(centerX, leftX, rowY);
                break;
        }

        // 4. Kaydet ve Çık Butonu
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> {
            // Saves both specs before reloading the rule engine, so the reload reads the values
            // just written. onClose repeats this sequence for the Escape path.
            ServerPerfConfig.SPEC.save();
            ClientPerfConfig.SPEC.save();
            EntityRuleEngine.reloadFromConfig();
            if (minecraft != null) minecraft.setScreen(parent);
        }).bounds(centerX - 100, this.height - 26, 200, 20).build());
    }

    /**
     * Two-column grid. Row n sits at rowY + sp * n, so with rowY 72 and sp 23 the seventh row (n =
     * 6) lands at y = 210.
     */
    private void buildServerAiTab(int leftX, int rightX, int rowY, int sp) {
        addBoolToggle(leftX, rowY, "entityperf.opt.enable_mod", ServerPerfConfig.ENABLE_MOD);
        addBoolToggle(rightX, rowY, "entityperf.opt.dynamic_ai", ServerPerfConfig.ENABLE_DYNAMIC_AI_TICKING);
        
        // The min and max values here only set the slider's track. A value chosen on the slider
        // always falls inside them.
        addIntSlider(leftX, rowY + sp, "entityperf.opt.monster_range", ServerPerfConfig.MONSTER_ACTIVATION_RANGE, 8, 128, " blok");
        addIntSlider(rightX, rowY + sp, "entityperf.opt.animal_range", ServerPerfConfig.ANIMAL_ACTIVATION_RANGE, 8, 128, " blok");
        
        addIntSlider(leftX, rowY + sp * 2, "entityperf.opt.villager_range", ServerPerfConfig.VILLAGER_ACTIVATION_RANGE, 8, 128, " blok");
        // The ambient range slider starts at 6, so its track is 6 to 128, unlike the other
        // activation ranges, which start at 8.
        addIntSlider(rightX, rowY + sp * 2, "entityperf.opt.ambient_range", ServerPerfConfig.AMBIENT_WATER_ACTIVATION_RANGE, 6, 128, " blok");
        
        addIntSlider(leftX, rowY + sp * 3, "entityperf.opt.max_tick_interval", ServerPerfConfig.MAX_TICK_INTERVAL, 1, 20, " tick");
        addIntSlider(rightX, rowY + sp * 3, "entityperf.opt.distance_step", ServerPerfConfig.DISTANCE_STEP_BLOCKS, 4, 64, " blok");
        
        addBoolToggle(leftX, rowY + sp * 4, "entityperf.opt.tps_protection", ServerPerfConfig.ENABLE_TPS_PROTECTION);
        // The TPS threshold slider moves in whole tenths between 5.0 and 19.8 because
        // addDoubleSlider rounds to 0.1.
        addDoubleSlider(rightX, rowY + sp * 4, "entityperf.opt.tps_threshold", ServerPerfConfig.TPS_TRIGGER_THRESHOLD, 5.0, 19.8, " TPS");
        
        addBoolToggle(leftX, rowY + sp * 5, "entityperf.opt.optimize_villagers", ServerPerfConfig.OPTIMIZE_VILLAGERS);
        addBoolToggle(rightX, rowY + sp * 5, "entityperf.opt.lobotomize_villagers", ServerPerfConfig.LOBOTOMIZE_LOCKED_VILLAGERS);
        
        addBoolToggle(leftX, rowY + sp * 6, "entityperf.opt.skip_idle_travel", ServerPerfConfig.SKIP_DISTANT_IDLE_TRAVEL);
        addBoolToggle(rightX, rowY + sp * 6, "entityperf.opt.throttle_zombie_goals", ServerPerfConfig.THROTTLE_ZOMBIE_VILLAGE_GOALS);
    }

    private void buildCollisionAndClumpingTab(int leftX, int rightX, int rowY, int sp) {
        addBoolToggle(leftX, rowY, "entityperf.opt.collision_throttle", ServerPerfConfig.ENABLE_COLLISION_THROTTLING);
        // Each toggle sits beside a slider on the same row, but the slider is not disabled when
        // its toggle is off. Both stay editable.
        addIntSlider(rightX, rowY, "entityperf.opt.cramming_threshold", ServerPerfConfig.CRAMMING_THRESHOLD, 2, 64, " mob");
        
        addIntSlider(leftX, rowY + sp, "entityperf.opt.collision_interval", ServerPerfConfig.COLLISION_TICK_INTERVAL, 1, 20, " tick");
        addBoolToggle(rightX, rowY + sp, "entityperf.opt.skip_passive_collisions", ServerPerfConfig.SKIP_PASSIVE_FARM_COLLISIONS);
        
        addBoolToggle(leftX, rowY + sp * 2, "entityperf.opt.item_merging", ServerPerfConfig.ENABLE_ITEM_MERGING);
        addDoubleSlider(rightX, rowY + sp * 2, "entityperf.opt.item_radius", ServerPerfConfig.ITEM_MERGE_RADIUS, 0.5, 12.0, " blok");
        
        addBoolToggle(leftX, rowY + sp * 3, "entityperf.opt.xp_merging", ServerPerfConfig.ENABLE_XP_MERGING);
        addDoubleSlider(rightX, rowY + sp * 3, "entityperf.opt.xp_radius", ServerPerfConfig.XP_MERGE_RADIUS, 0.5, 16.0, " blok");
        
        addBoolToggle(leftX, rowY + sp * 4, "entityperf.opt.pathfinding_throttle", ServerPerfConfig.ENABLE_PATHFINDING_THROTTLE);
        addIntSlider(rightX, rowY + sp * 4, "entityperf.opt.failed_path_delay", ServerPerfConfig.FAILED_PATH_RETRY_DELAY_TICKS, 5, 200, " tick");
        
        addBoolToggle(leftX, rowY + sp * 5, "entityperf.opt.chunk_cap", ServerPerfConfig.ENABLE_CHUNK_ENTITY_CAP);
        addIntSlider(rightX, rowY + sp * 5, "entityperf.opt.chunk_hard_cap", ServerPerfConfig.CHUNK_TOTAL_MOB_HARD_CAP, 20, 500, " mob");
        
        addBoolToggle(leftX, rowY + sp * 6, "entityperf.opt.falling_block_opt", ServerPerfConfig.OPTIMIZE_FALLING_BLOCKS);
        addIntSlider(rightX, rowY + sp * 6, "entityperf.opt.villager_brain_interval", ServerPerfConfig.VILLAGER_BRAIN_TICK_INTERVAL, 1, 20, " tick");
    }

    private void buildClientFpsTab(int leftX, int rightX, int rowY, int sp) {
        addBoolToggle(leftX, rowY, "entityperf.opt.client_enable", ClientPerfConfig.ENABLE_CLIENT_OPTIMIZATIONS);
        addBoolToggle(rightX, rowY, "entityperf.opt.hud_overlay", ClientPerfConfig.SHOW_PERF_OVERLAY_HUD);
        
        addBoolToggle(leftX, rowY + sp, "entityperf.opt.raytrace_culling", ClientPerfConfig.ENABLE_RAYTRACE_CULLING);
        // Values on this tab are ClientPerfConfig entries. Moving one of these sliders still marks
        // the server profile as CUSTOM, because addIntSlider always does so.
        addIntSlider(rightX, rowY + sp, "entityperf.opt.culling_cache", ClientPerfConfig.CULLING_CACHE_TICKS, 1, 10, " tick");
        
        addIntSlider(leftX, rowY + sp * 2, "entityperf.opt.monster_render_dist", ClientPerfConfig.MONSTER_RENDER_DISTANCE, 16, 192, " blok");
        addIntSlider(rightX, rowY + sp * 2, "entityperf.opt.animal_render_dist", ClientPerfConfig.ANIMAL_RENDER_DISTANCE, 12, 192, " blok");
        
        addIntSlider(leftX, rowY + sp * 3, "entityperf.opt.item_render_dist", ClientPerfConfig.ITEM_RENDER_DISTANCE, 8, 128, " blok");
        addIntSlider(rightX, rowY + sp * 3, "entityperf.opt.block_entity_dist", ClientPerfConfig.BLOCK_ENTITY_RENDER_DISTANCE, 16, 256, " blok");
        
        addBoolToggle(leftX, rowY + sp * 4, "entityperf.opt.lod_enable", ClientPerfConfig.ENABLE_LOD_OPTIMIZATION);
        addIntSlider(rightX, rowY + sp * 4, "entityperf.opt.shadow_cutoff", ClientPerfConfig.SHADOW_CUTOFF_DISTANCE, 4, 96, " blok");
        
        addIntSlider(leftX, rowY + sp * 5, "entityperf.opt.nametag_cutoff", ClientPerfConfig.NAMETAG_CUTOFF_DISTANCE, 4, 96, " blok");
        // Toggles write their value and save it at once. Unlike the sliders, they leave the active
        // profile as it is.
        addBoolToggle(rightX, rowY + sp * 5, "entityperf.opt.auto_compat_cull", ClientPerfConfig.AUTO_DISABLE_IF_ENTITYCULLING_LOADED);
    }

    private void buildSmartGuardTab(int leftX, int rightX, int rowY, int sp) {
        addBoolToggle(leftX, rowY, "entityperf.opt.protect_named", ServerPerfConfig.PROTECT_NAMED_ENTITIES);
        addBoolToggle(rightX, rowY, "entityperf.opt.protect_tamed", ServerPerfConfig.PROTECT_TAMED_AND_LEASHED);
        
        addBoolToggle(leftX, rowY + sp, "entityperf.opt.protect_vehicles", ServerPerfConfig.PROTECT_PASSENGERS_AND_VEHICLES);
        addBoolToggle(rightX, rowY + sp, "entityperf.opt.protect_bosses", ServerPerfConfig.PROTECT_BOSSES);
        
        addBoolToggle(leftX, rowY + sp * 2, "entityperf.opt.protect_villagers", ServerPerfConfig.PROTECT_TRADING_OR_PANICKING_VILLAGERS);
        // This tab uses the same two-column grid as the server tab, rows 0 to 6, and the last row
        // fills only the left column.
        addBoolToggle(rightX, rowY + sp * 2, "entityperf.opt.prevent_spawns_cap", ServerPerfConfig.PREVENT_SPAWNS_ON_HARD_CAP);
        
        addIntSlider(leftX, rowY + sp * 3, "entityperf.opt.chunk_monster_cap", ServerPerfConfig.CHUNK_MONSTER_CAP, 10, 300, " mob");
        addIntSlider(rightX, rowY + sp * 3, "entityperf.opt.chunk_animal_cap", ServerPerfConfig.CHUNK_ANIMAL_CAP, 10, 300, " mob");
        
        addBoolToggle(leftX, rowY + sp * 4, "entityperf.opt.armor_stand_opt", ServerPerfConfig.ENABLE_ARMOR_STAND_OPTIMIZATION);
        addBoolToggle(rightX, rowY + sp * 4, "entityperf.opt.projectile_cleanup", ServerPerfConfig.ENABLE_PROJECTILE_CLEANUP);
        
        addIntSlider(leftX, rowY + sp * 5, "entityperf.opt.arrow_despawn_ticks", ServerPerfConfig.GROUNDED_ARROW_MAX_TICKS, 20, 1200, " tick");
        addBoolToggle(rightX, rowY + sp * 5, "entityperf.opt.crash_guard", ServerPerfConfig.ENABLE_ENTITY_CRASH_GUARD);
        
        addBoolToggle(leftX, rowY + sp * 6, "entityperf.opt.block_search_opt", ServerPerfConfig.OPTIMIZE_BLOCK_SEARCH_GOALS);
    }

    /**
     * Lays out two input rows, each made of an EditBox and two buttons. The whitelist row is at
     * rowY + 12 and the custom rule row is 52 pixels lower. render draws the headings and
     * summaries for both rows.
     */
    private void buildCustomRulesEditorTab(int centerX, int leftX, int rowY) {
        // 1. Whitelist (Muafiyet) Editörü
        whitelistInputBox = new EditBox(this.font, leftX, rowY + 12, 190, 18, Component.literal("minecraft:villager"));
        // Input is capped at 80 characters. The hint text shows only while the box is empty.
        whitelistInputBox.setMaxLength(80);
        whitelistInputBox.setHint(Component.literal("Örn: minecraft:villager").withStyle(ChatFormatting.DARK_GRAY));
        this.addRenderableWidget(whitelistInputBox);

        this.addRenderableWidget(Button.builder(Component.literal("+ Muaf Ekle").withStyle(ChatFormatting.GREEN), button -> {
            String val = whitelistInputBox.getValue();
            // addWhitelistEntry returns false both for a duplicate and for an ID it rejects, so
            // one warning message covers both cases.
            if (EntityRuleEngine.addWhitelistEntry(val)) {
                ruleStatusMessage = "✔ Muaf listesine eklendi: " + val;
                ruleStatusColor = 0x55FF55;
                // The box is cleared only on success. After a failure the text stays in place so
                // the user can correct it.
                whitelistInputBox.setValue("");
            } else {
                ruleStatusMessage = "⚠ Zaten listede veya geçersiz ID!";
                ruleStatusColor = 0xFFFF55;
            }
        }).bounds(leftX + 195, rowY + 11, 56, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("- Çıkar").withStyle(ChatFormatting.RED), button -> {
            String val = whitelistInputBox.getValue();
            // Removal reads the same box as adding, so the user types the entity ID once and picks
            // either button.
            if (EntityRuleEngine.removeWhitelistEntry(val)) {
                ruleStatusMessage = "✔ Muaf listesinden çıkarıldı: " + val;
                ruleStatusColor = 0x55FF55;
                whitelistInputBox.setValue("");
            } else {
                ruleStatusMessage = "✖ Muaf listesinde bulunamadı!";
                ruleStatusColor = 0xFF5555;
            }
        }).bounds(leftX + 254, rowY + 11, 56, 20).build());

        // 2. Kişiye Özel Kural (Custom Rules) Editörü
        int ruleRowY = rowY + 52;
        customRuleInputBox = new EditBox(this.font, leftX, ruleRowY + 12, 190, 18, Component.literal("minecraft:sheep=6|16"));
        customRuleInputBox.setMaxLength(100);
        customRuleInputBox.setHint(Component.literal("Örn: minecraft:sheep=6|16").withStyle(ChatFormatting.DARK_GRAY));
        this.addRenderableWidget(customRuleInputBox);

        this.addRenderableWidget(Button.builder(Component.literal("+ Kural Kaydet").withStyle(ChatFormatting.AQUA), button -> {
            String val = customRuleInputBox.getValue();
            // The Optional is empty when parsing fails. When it is present, the message shows the
            // stored rule as rebuilt by toConfigString, not the raw text that was typed.
            Optional<EntityRuleEngine.CustomEntityRule> saved = EntityRuleEngine.addOrUpdateCustomRule(val);
            if (saved.isPresent()) {
                ruleStatusMessage = "✔ Özel kural kaydedildi: " + saved.get().toConfigString();
                ruleStatusColor = 0x55FF55;
                customRuleInputBox.setValue("");
            } else {
                ruleStatusMessage = "✖ Format hatası! Örnek: minecraft:sheep=6|16";
                ruleStatusColor = 0xFF5555;
            }
        }).bounds(leftX + 195, ruleRowY + 11, 70, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("- Sil").withStyle(ChatFormatting.RED), button -> {
            String val = customRuleInputBox.getValue();
            // The failure text asks for the bare entity ID, so removal looks up a rule by ID and
            // not by the full "id=tick|distance" string.
            if (EntityRuleEngine.removeCustomRule(val)) {
                ruleStatusMessage = "✔ Özel kural silindi: " + val;
                ruleStatusColor = 0x55FF55;
                customRuleInputBox.setValue("");
            } else {
                ruleStatusMessage = "✖ Kural bulunamadı (Sadece entity ID yazın)";
                ruleStatusColor = 0xFF5555;
            }
        }).bounds(leftX + 268, ruleRowY + 11, 42, 20).build());
    }

    /**
     * The write is saved at once with configVal.save(). The Done button and onClose still save the
     * whole spec again later.
     */
    private void addBoolToggle(int x, int y, String key, ModConfigSpec.BooleanValue configVal) {
        this.addRenderableWidget(CycleButton.onOffBuilder(configVal.get())
                .create(x, y, 150, 20, Component.translatable(key), (button, val) -> {
                    configVal.set(val);
                    configVal.save();
                }));
    }

    /**
     * Maps the stored value onto the slider's 0..1 position. For a range of 8..128 with a current
     * value of 32, the position is (32 - 8) / 120 = 0.2.
     */
    private void addIntSlider(int x, int y, String key, ModConfigSpec.IntValue configVal, int min, int max, String unitSuffix) {
        int current = configVal.get();
        double normalized = (double) (current - min) / (max - min);

        this.addRenderableWidget(new AbstractSliderButton(x, y, 150, 20, Component.empty(), normalized) {
            {
                // The constructor received an empty label. Calling updateMessage in the instance
                // initializer shows the name and value as soon as the slider is created.
                this.updateMessage();
            }

            @Override
            protected void updateMessage() {
                // Rounds to the nearest whole step. At position 0.5 on 8..128, 0.5 * 120 = 60, so
                // the value is 68. The label and the stored value use the same formula, so they
                // always agree.
                int val = min + (int) Math.round(this.value * (max - min));
                this.setMessage(Component.translatable(key).append(": " + val + unitSuffix));
            }

            @Override
            protected void applyValue() {
                int val = min + (int) Math.round(this.value * (max - min));
                // configVal.set only changes the value in memory. It is written to disk when the
                // spec is saved, on Done or on close.
                configVal.set(val);
                // Değer manuel değiştiğinde profili özelleştirilmiş (Custom) olarak işaretle
                ServerPerfConfig.ACTIVE_PROFILE.set(OptimizationProfile.CUSTOM);
                // Updates the button so it shows CUSTOM without the user reopening the screen.
                // Dragging any slider, client ones included, marks the profile as CUSTOM.
                profileButton.setValue(OptimizationProfile.CUSTOM);
            }
        });
    }

    private void addDoubleSlider(int x, int y, String key, ModConfigSpec.DoubleValue configVal, double min, double max, String unitSuffix) {
        double current = configVal.get();
        // Same mapping as the integer slider, done in double arithmetic, so no cast is needed.
        double normalized = (current - min) / (max - min);

        this.addRenderableWidget(new AbstractSliderButton(x, y, 150, 20, Component.empty(), normalized) {
            {
                this.updateMessage();
            }

            @Override
            protected void updateMessage() {
                double val = min + (this.value * (max - min));
                // Locale.ROOT keeps a dot as the decimal separator whatever the system locale.
                // %.1f shows the unrounded value to one decimal place.
                this.setMessage(Component.translatable(key).append(String.format(Locale.ROOT, ": %.1f%s", val, unitSuffix)));
            }

            @Override
            protected void applyValue() {
                // 1 ondalık basamağa (step 0.1) uygun yuvarla
                double val = Math.round((min + (this.value * (max - min))) * 10.0) / 10.0;
                configVal.set(val);
                // Like the integer slider, this marks the server profile as CUSTOM both in config
                // and on the button.
                ServerPerfConfig.ACTIVE_PROFILE.set(OptimizationProfile.CUSTOM);
                profileButton.setValue(OptimizationProfile.CUSTOM);
            }
        });
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first, so the title and info lines below are drawn on top of them.
        super.render(graphics, mouseX, mouseY, partialTick);
        int centerX = this.width / 2;
        int leftX = centerX - 155;

        graphics.drawCenteredString(this.font, this.title, centerX, 8, 0x55FFFF);

        if (currentTab == 4) {
            // Heading y positions match the editor layout: 72 is rowY, and 124 is rowY + 52, the
            // custom rule row.
            graphics.drawString(this.font, "1) Optimizasyondan Tamamen Muaf Entity Ekle / Çıkar (Whitelist):", leftX, 72, 0xFFD700, true);
            graphics.drawString(this.font, "2) Kişiye Özel Tick & Mesafe Kuralı ('entity_id=tickAralığı|mesafeBlok'):", leftX, 124, 0x55FFFF, true);
            // Whitelist listesini oyuncuya göster
            List<String> wl = new ArrayList<>(EntityRuleEngine.getWhitelistSnapshot());
            // Shows at most five IDs. With 7 entries the line reads "(7)", lists the first five
            // and ends with " ...". With none, the list part is empty.
            String wlSummary = "Aktif Muafiyet (" + wl.size() + "): " + String.join(", ", wl.subList(0, Math.min(5, wl.size()))) + (wl.size() > 5 ? " ..." : "");
            graphics.drawString(this.font, wlSummary, leftX, 166, 0xCCCCCC, true);

            // Özel kuralları göster
            Map<String, EntityRuleEngine.CustomEntityRule> rules = EntityRuleEngine.getCustomRulesSnapshot();
            // The rules are taken from the map's values in its iteration order, each turned into
            // its config string.
            List<String> ruleStrings = rules.values().stream()
                    .map(EntityRuleEngine.CustomEntityRule::toConfigString)
                    .toList();
            // Shows at most four rules with no ellipsis, and "Yok" when none exist.
            String ruleSummary = "Aktif Özel Kurallar (" + ruleStrings.size() + "): " + (ruleStrings.isEmpty() ? "Yok" : String.join(", ", ruleStrings.subList(0, Math.min(4, ruleStrings.size()))));
            graphics.drawString(this.font, ruleSummary, leftX, 180, 0x88FFAA, true);

            // The status line appears only after an add or remove on this tab. Switching tabs
            // clears it.
            if (!ruleStatusMessage.isEmpty()) {
                graphics.drawCenteredString(this.font, ruleStatusMessage, centerX, 198, ruleStatusColor);
            }
        }

        // Bilgi uyarıları
        boolean remoteServer = minecraft != null && minecraft.level != null && minecraft.getSingleplayerServer() == null;
        // Tab 2 holds client-only settings, so the warning is left off there.
        if (remoteServer && currentTab != 2) {
            graphics.drawCenteredString(this.font, "Uzak sunucudasın: bu sekme sunucuyu etkilemez, sunucu sahibi config/entityperf-server.toml veya /entityperf kullanmalı", centerX, this.height - 50, 0xFFAA00);
        }

        List<String> compat = CompatibilityManager.getDetectedPerformanceMods();
        // The line shows a fixed compatibility note when no performance mods are detected, and
        // otherwise lists the detected ones.
        String compatLine = compat.isEmpty()
                ? "Sodium / Iris / EntityCulling ile %100 Uyumlu | Kısayollar: F8 (Menü) / F9 (HUD)"
                : "Algılanan Uyumlu Modlar: " + String.join(", ", compat) + " | Kısayollar: F8 / F9";
        graphics.drawCenteredString(this.font, compatLine, centerX, this.height - 38, 0xAAAAAA);
    }

    @Override
    public void onClose() {
        ServerPerfConfig.SPEC.save();
        ClientPerfConfig.SPEC.save();
        EntityRuleEngine.reloadFromConfig();
        if (this.minecraft != null) {
            this.minecraft.setScreen(parent);
        }
    }
}
