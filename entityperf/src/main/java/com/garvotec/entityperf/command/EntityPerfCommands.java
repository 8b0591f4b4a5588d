/*
 * Builds the "/entityperf" command tree and its "/ep" alias, and turns each branch into a chat
 * report or a state change on the shared monitoring, rule, density, crash-guard and chunk-wait
 * classes. Only the bare root, "status" and "top" are open to every source; every other branch is
 * gated behind permission level 2 on its own literal. Handlers read live counters at call time and
 * print formatted chat lines. Feedback is passed to sendSuccess as Supplier lambdas, so any local
 * a line needs is first copied into an effectively final variable. Most handlers return 1, a few
 * return a count, and failed rule edits return 0.
 */
package com.garvotec.entityperf.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.garvotec.entityperf.compat.CompatibilityManager;
import com.garvotec.entityperf.config.OptimizationProfile;
import com.garvotec.entityperf.config.ServerPerfConfig;
import com.garvotec.entityperf.core.EntityRuleEngine;
import com.garvotec.entityperf.core.TpsMonitor;
import com.garvotec.entityperf.server.ChunkDensityManager;
import com.garvotec.entityperf.server.ChunkWaitDetector;
import com.garvotec.entityperf.server.EntityCrashGuard;
import com.garvotec.entityperf.server.NonBlockingChunkLookup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;

/**
 * EntityPerf modu için interaktif in-game komut sistemi.
 *
 * Temel komutlar:
 * - /entityperf status (Durum ve istatistikleri listeler)
 * - /entityperf top (Boyuttaki entity türü sayıları ve en yoğun chunk'lar)
 * - /entityperf cleanup <items|xp|monsters|all_drops> (Acil temizlik araçları)
 * - /entityperf profile <balanced|aggressive|farm_safe> (Dinamik profil değiştirme)
 * - /entityperf whitelist <list|add|remove>
 * - /entityperf rule <list|set|remove>
 * - /entityperf quarantine [list|clear]
 * - /entityperf chunkwaits [reset]
 * - /entityperf reload (Kuralları ve yoğunluk tablolarını yeniden yükler)
 */
public final class EntityPerfCommands {

    /**
     * Only static members exist here, so instances are blocked.
     */
    private EntityPerfCommands() {}

    /**
     * Must be called with the server's command dispatcher during command registration; it
     * registers the root first and then the alias that redirects to it.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires(...) checks sit on each admin literal rather than on the root, which keeps
        // the bare command, status and top usable by players without permission level 2.
        var root = Commands.literal("entityperf")
                // Default executes as status
                .executes(ctx -> sendStatus(ctx.getSource()))
                
                // Status command
                .then(Commands.literal("status")
                        .executes(ctx -> sendStatus(ctx.getSource())))
                
                // Top chunk density command
                .then(Commands.literal("top")
                        .executes(ctx -> sendTopAnalysis(ctx.getSource())))
                
                // Profile command (Admin)
                .then(Commands.literal("profile")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.argument("preset", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(List.of("balanced", "aggressive", "farm_safe"), builder))
                                .executes(ctx -> changeProfile(ctx.getSource(), StringArgumentType.getString(ctx, "preset")))))
                
                // Whitelist commands (Admin)
                .then(Commands.literal("whitelist")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.literal("list")
                                .executes(ctx -> listWhitelist(ctx.getSource())))
                        .then(Commands.literal("add")
                                .then(Commands.argument("entity_id", StringArgumentType.greedyString())
                                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(BuiltInRegistries.ENTITY_TYPE.keySet().stream().map(ResourceLocation::toString), builder))
                                        .executes(ctx -> addWhitelist(ctx.getSource(), StringArgumentType.getString(ctx, "entity_id")))))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("entity_id", StringArgumentType.greedyString())
                                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(EntityRuleEngine.getWhitelistSnapshot(), builder))
                                        .executes(ctx -> removeWhitelist(ctx.getSource(), StringArgumentType.getString(ctx, "entity_id"))))))
                
                // Rule commands (Admin)
                .then(Commands.literal("rule")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.literal("list")
                                .executes(ctx -> listCustomRules(ctx.getSource())))
                        .then(Commands.literal("set")
                                .then(Commands.argument("rule_spec", StringArgumentType.greedyString())
                                        .executes(ctx -> setCustomRule(ctx.getSource(), StringArgumentType.getString(ctx, "rule_spec")))))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("entity_id", StringArgumentType.greedyString())
                                        .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(EntityRuleEngine.getCustomRulesSnapshot().keySet(), builder))
                                        .executes(ctx -> removeCustomRule(ctx.getSource(), StringArgumentType.getString(ctx, "entity_id"))))))
                
                // Quarantine commands (Admin)
                .then(Commands.literal("quarantine")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> listQuarantine(ctx.getSource()))
                        .then(Commands.literal("list")
                                .executes(ctx -> listQuarantine(ctx.getSource())))
                        .then(Commands.literal("clear")
                                .executes(ctx -> clearQuarantine(ctx.getSource()))))
                
                // Emergency Cleanup command (Admin)
                .then(Commands.literal("cleanup")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.argument("target", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(List.of("items", "xp", "monsters", "all_drops"), builder))
                                .executes(ctx -> runEmergencyCleanup(ctx.getSource(), StringArgumentType.getString(ctx, "target")))))
                
                // Reload command (Admin)
                .then(Commands.literal("reload")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> reloadRules(ctx.getSource())))

                // Chunk wait instrumentation (Admin)
                .then(Commands.literal("chunkwaits")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> sendChunkWaits(ctx.getSource()))
                        .then(Commands.literal("reset")
                                .executes(ctx -> resetChunkWaits(ctx.getSource()))));

        // The alias redirects to the registered root node, so "/ep" inherits every subcommand and
        // each permission check without duplicating the tree. The root must be registered first so
        // the redirect has a node to point at. A redirect is only followed when input comes after
        // it, so the bare alias runs the bare root's command itself.
        var registered = dispatcher.register(root);
        
        // Register alias "/ep"
        dispatcher.register(Commands.literal("ep").executes(registered.getCommand()).redirect(registered));
    }

    /**
     * Lists at most ten slow chunk-wait sources from ChunkWaitDetector under a header that shows
     * the configured threshold and the count of waits avoided by NonBlockingChunkLookup. It
     * returns the number of sources printed, or 1 when there are none, so three recorded sources
     * give a result of 3.
     */
    private static int sendChunkWaits(CommandSourceStack source) {
        List<ChunkWaitDetector.WaitSource> top = ChunkWaitDetector.topSources(10);
        // The threshold is read from the config each time the command runs, so the header reflects
        // the current setting rather than a cached one.
        source.sendSuccess(() -> Component.literal("⚡ EntityPerf - Ana Thread Chunk Beklemeleri (esik: "
                + ServerPerfConfig.getInt(ServerPerfConfig.CHUNK_WAIT_THRESHOLD_MS) + " ms)")
                .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD), false);
        source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT,
                        " • Beklemesiz chunk sorgusu ile önlenen bekleme: %d", NonBlockingChunkLookup.getAvoidedWaits()))
                .withStyle(ChatFormatting.GRAY), false);
        // With no recorded sources only a green notice is printed, and the result is still 1 so
        // the command counts as successful.
        if (top.isEmpty()) {
            source.sendSuccess(() -> Component.literal(" • Kayitli yavas chunk beklemesi yok.")
                    .withStyle(ChatFormatting.GREEN), false);
            return 1;
        }
        for (ChunkWaitDetector.WaitSource s : top) {
            // Millisecond totals are printed with no decimals, and Locale.ROOT keeps the output
            // independent of the server's default locale.
            source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT,
                            " • %s | %d kez | toplam %.0f ms | en uzun %.0f ms",
                            s.source(), s.count(), s.totalMs(), s.maxMs()))
                    .withStyle(s.maxMs() >= 100 ? ChatFormatting.RED : ChatFormatting.YELLOW), false);
        }
        return top.size();
    }

    /**
     * Clears ChunkWaitDetector's statistics; the confirmation is sent with the broadcast flag set
     * so other operators see that the data was reset.
     */
    private static int resetChunkWaits(CommandSourceStack source) {
        ChunkWaitDetector.reset();
        source.sendSuccess(() -> Component.literal("[EntityPerf] Chunk bekleme istatistikleri sifirlandi.")
                .withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Counts live entities across every loaded dimension, then prints one status report combining
     * those counts with TpsMonitor figures, the active profile, the mod switch, the quarantine
     * size and detected compatibility mods.
     */
    private static int sendStatus(CommandSourceStack source) {
        MinecraftServer server = source.getServer();
        
        // 1. Calculate real-time entity counts across all levels
        int totalEntities = 0;
        int totalMobs = 0;
        int totalItems = 0;
        int totalXp = 0;

        // getAllLevels covers every dimension, so the totals are server-wide rather than limited
        // to the caller's level.
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                // Null and already-removed entities are skipped so the report counts only entities
                // still present in the world.
                if (entity != null && !entity.isRemoved()) {
                    totalEntities++;
                    // The else-if chain puts each entity in at most one category; entities that
                    // are neither mobs, item entities nor experience orbs, such as players, raise
                    // only the total.
                    if (entity instanceof Mob) {
                        totalMobs++;
                    } else if (entity instanceof ItemEntity) {
                        totalItems++;
                    } else if (entity instanceof ExperienceOrb) {
                        totalXp++;
                    }
                }
            }
        }

        double tps = TpsMonitor.getCurrentTps();
        double mspt = TpsMonitor.getAverageMspt();
        // TPS colour bands: 19.0 and above is green, 16.0 up to 19.0 is yellow, below 16.0 is red,
        // so 19.5 prints green, 17.2 yellow and 15.0 red.
        ChatFormatting tpsColor = tps >= 19.0 ? ChatFormatting.GREEN : (tps >= 16.0 ? ChatFormatting.YELLOW : ChatFormatting.RED);
        OptimizationProfile profile = ServerPerfConfig.ACTIVE_PROFILE.get();

        // An empty list of detected mods is shown as a standard vanilla label instead of an empty
        // string.
        List<String> compatMods = CompatibilityManager.getDetectedPerformanceMods();
        String compatText = compatMods.isEmpty() ? "Standart (Vanilla)" : String.join(", ", compatMods);

        // The counters were mutated in the loop, so they cannot be captured by the sendSuccess
        // lambdas; these final copies hold the finished values.
        int fTotalEntities = totalEntities;
        int fTotalMobs = totalMobs;
        int fTotalItems = totalItems;
        int fTotalXp = totalXp;

        source.sendSuccess(() -> Component.literal("==========================================").withStyle(ChatFormatting.DARK_AQUA, ChatFormatting.BOLD), false);
        source.sendSuccess(() -> Component.literal(" ⚡ EntityPerf 1.21.1 - Canlı Durum Raporu").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD), false);
        // Locale.ROOT forces a dot as the decimal separator, so a TPS of 19.8 never prints as
        // "19,8".
        source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT, " • TPS: %.1f | MSPT: %.2f ms | Acil Koruma: %s", tps, mspt, TpsMonitor.isTpsProtectionActive() ? "AKTİF (Yük Kısılıyor)" : "Normal")).withStyle(tpsColor), false);
        source.sendSuccess(() -> Component.literal(" • Aktif Profil: ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(profile.name()).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD))
                .append(Component.literal(" | Durum: " + (ServerPerfConfig.ENABLE_MOD.get() ? "Açık" : "Kapalı")).withStyle(ChatFormatting.GREEN)), false);
        
        // The quarantine count is read inside the lambda, so it comes from EntityCrashGuard when
        // the message is built, not from the counting loop above.
        source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT, " • Canlı Varlıklar: Toplam %d (Mob: %d | Eşya: %d | XP: %d | Karantina: %d)", fTotalEntities, fTotalMobs, fTotalItems, fTotalXp, EntityCrashGuard.getQuarantinedCount())).withStyle(ChatFormatting.WHITE), false);
        // These figures are per-second values from TpsMonitor, while the following lines show
        // running totals, which is why the labels differ.
        source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT, " • Optimizasyon (Son sn): AI: %d/sn | Fizik/Travel: %d/sn | Çarpışma: %d/sn", TpsMonitor.getLastSecondAiSkipped(), TpsMonitor.getLastSecondTravelSkipped(), TpsMonitor.getLastSecondCollisionsSkipped())).withStyle(ChatFormatting.GREEN), false);
        source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT, " • Köylü Brain & Zombi: Köylü Brain Atlanan: %d | Zombi Hedef Kısılan: %d | Boş Blok Taraması Atlanan: %d | Uzak Pasif Tick: %d", TpsMonitor.getTotalVillagerBrainTicksSkipped(), TpsMonitor.getTotalZombieGoalsThrottled(), TpsMonitor.getTotalBlockScansSkipped(), TpsMonitor.getTotalInactiveTicksSkipped())).withStyle(ChatFormatting.GOLD), false);
        source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT, " • Birleştirilen Toplam: Eşya: %d | XP Küresi: %d | Rota Kısılan: %d", TpsMonitor.getTotalItemsMerged(), TpsMonitor.getTotalXpOrbsMerged(), TpsMonitor.getTotalPathfindsThrottled())).withStyle(ChatFormatting.YELLOW), false);
        source.sendSuccess(() -> Component.literal(" • Uyumlu Modlar: " + compatText).withStyle(ChatFormatting.AQUA), false);
        source.sendSuccess(() -> Component.literal("==========================================").withStyle(ChatFormatting.DARK_AQUA, ChatFormatting.BOLD), false);
        
        return 1;
    }

    /**
     * Analyses only the dimension the command source is in: entities are grouped by the id string
     * EntityRuleEngine produces, the eight largest groups are printed, and then up to five dense
     * chunks from ChunkDensityManager get clickable teleport suggestions.
     */
    private static int sendTopAnalysis(CommandSourceStack source) {
        ServerLevel currentLevel = source.getLevel();
        Map<String, Integer> typeCounts = new HashMap<>();
        int totalInDim = 0;

        for (Entity entity : currentLevel.getAllEntities()) {
            if (entity != null && !entity.isRemoved()) {
                totalInDim++;
                String id = EntityRuleEngine.getEntityIdString(entity);
                // merge starts each new id at 1 and adds 1 per further entity, so three sheep end
                // as an entry with value 3.
                typeCounts.merge(id, 1, Integer::sum);
            }
        }

        // Sort entities by counts descending
        List<Map.Entry<String, Integer>> sortedTypes = new ArrayList<>(typeCounts.entrySet());
        // Sorting is by count only, in descending order; ties keep whatever order the HashMap
        // iteration gave, so equal counts may print in any order.
        sortedTypes.sort(Map.Entry.<String, Integer>comparingByValue().reversed());

        int finalTotal = totalInDim;
        source.sendSuccess(() -> Component.literal("=== 📊 EntityPerf Yoğunluk Analizi (" + currentLevel.dimension().location() + " - Toplam: " + finalTotal + ") ===").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        
        // With fewer than eight distinct types every type is printed; an empty dimension prints
        // only the header.
        int limit = Math.min(8, sortedTypes.size());
        for (int i = 0; i < limit; i++) {
            var entry = sortedTypes.get(i);
            // rank and entry are fresh per iteration, which lets the lambda capture them even
            // though i changes.
            int rank = i + 1;
            source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT, " #%d %s -> %d adet", rank, entry.getKey(), entry.getValue())).withStyle(ChatFormatting.YELLOW), false);
        }

        // Flag densely packed chunks
        List<ChunkDensityManager.ChunkStats> topChunks = ChunkDensityManager.getTopDenseChunks(currentLevel, 5);
        // The chunk header is skipped when the density manager returns nothing, so no empty
        // section appears.
        if (!topChunks.isEmpty()) {
            source.sendSuccess(() -> Component.literal("--- En Yoğun 5 Chunk (Işınlanmak için tıkla) ---").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD), false);
            for (ChunkDensityManager.ChunkStats cs : topChunks) {
                // Adding 8 to the chunk origin targets the chunk's centre column: chunk -3 gives
                // -48 + 8 = -40, which lies inside that chunk's block range of -48 to -33.
                int blockX = cs.chunkX() * 16 + 8;
                int blockZ = cs.chunkZ() * 16 + 8;
                // The Y value is fixed at 100 rather than taken from the chunk data, and @s makes
                // the command apply to whoever runs it.
                String tpCmd = "/tp @s " + blockX + " 100 " + blockZ;

                // SUGGEST_COMMAND only places the teleport text into the clicker's chat box, so
                // the player still has to send it; the hover text shows the same command.
                MutableComponent line = Component.literal(String.format(Locale.ROOT, " • Chunk [%d, %d] (X:%d, Z:%d) -> Toplam: %d (Canavar:%d, Hayvan:%d, Eşya:%d) ", 
                        cs.chunkX(), cs.chunkZ(), blockX, blockZ, cs.totalEntities(), cs.monsters(), cs.animals(), cs.items())).withStyle(ChatFormatting.WHITE)
                        .append(Component.literal("[IŞINLAN]").withStyle(style -> style
                                .withColor(ChatFormatting.GREEN)
                                .withBold(true)
                                .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, tpCmd))
                                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Tıkla: " + tpCmd)))));
                // The line is fully built before the lambda, so the Supplier just returns the
                // finished component.
                source.sendSuccess(() -> line, false);
            }
        }

        return 1;
    }

    /**
     * Resolves the preset through OptimizationProfile.fromName and applies it; the confirmation
     * names profile.name(), so it shows the profile actually applied rather than the raw input.
     */
    private static int changeProfile(CommandSourceStack source, String presetRaw) {
        OptimizationProfile profile = OptimizationProfile.fromName(presetRaw);
        ServerPerfConfig.applyProfile(profile);
        
        source.sendSuccess(() -> Component.literal("[EntityPerf] Optimizasyon profili başarıyla değiştirildi: ").withStyle(ChatFormatting.GREEN)
                .append(Component.literal(profile.name()).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)), true);
        return 1;
    }

    /**
     * Prints the whitelist snapshot as a comma-separated list with its size; an empty set prints a
     * count of 0 and nothing after the colon.
     */
    private static int listWhitelist(CommandSourceStack source) {
        Set<String> list = EntityRuleEngine.getWhitelistSnapshot();
        source.sendSuccess(() -> Component.literal("[EntityPerf] Muaf Tutulan Entityler (" + list.size() + "): " + String.join(", ", list)).withStyle(ChatFormatting.AQUA), false);
        return 1;
    }

    /**
     * addWhitelistEntry reports false when the id was already present; only a real addition is
     * broadcast, and both outcomes return 1.
     */
    private static int addWhitelist(CommandSourceStack source, String entityId) {
        boolean added = EntityRuleEngine.addWhitelistEntry(entityId);
        if (added) {
            source.sendSuccess(() -> Component.literal("[EntityPerf] Muafiyet listesine eklendi: " + entityId).withStyle(ChatFormatting.GREEN), true);
        } else {
            source.sendSuccess(() -> Component.literal("[EntityPerf] Bu entity zaten muafiyet listesinde: " + entityId).withStyle(ChatFormatting.YELLOW), false);
        }
        return 1;
    }

    /**
     * Mirrors addWhitelist: a missing id gets a red notice but the command still returns 1, unlike
     * removeCustomRule, which returns 0 when nothing was removed.
     */
    private static int removeWhitelist(CommandSourceStack source, String entityId) {
        boolean removed = EntityRuleEngine.removeWhitelistEntry(entityId);
        if (removed) {
            source.sendSuccess(() -> Component.literal("[EntityPerf] Muafiyet listesinden çıkarıldı: " + entityId).withStyle(ChatFormatting.GREEN), true);
        } else {
            source.sendSuccess(() -> Component.literal("[EntityPerf] Muafiyet listesinde bulunamadı: " + entityId).withStyle(ChatFormatting.RED), false);
        }
        return 1;
    }

    /**
     * Each rule is printed in the same string form the config uses, via toConfigString, so the
     * output can be read back as config text.
     */
    private static int listCustomRules(CommandSourceStack source) {
        Map<String, EntityRuleEngine.CustomEntityRule> rules = EntityRuleEngine.getCustomRulesSnapshot();
        if (rules.isEmpty()) {
            source.sendSuccess(() -> Component.literal("[EntityPerf] Kayıtlı özel entity kuralı yok.").withStyle(ChatFormatting.YELLOW), false);
            return 1;
        }
        List<String> formatted = rules.values().stream()
                .map(EntityRuleEngine.CustomEntityRule::toConfigString)
                .toList();
        source.sendSuccess(() -> Component.literal("[EntityPerf] Özel Entity Kuralları (" + formatted.size() + "): " + String.join(", ", formatted)).withStyle(ChatFormatting.AQUA), false);
        return 1;
    }

    /**
     * All parsing and validation happen in EntityRuleEngine.addOrUpdateCustomRule; an empty
     * Optional means the spec was rejected, which sends a failure with an example format and
     * returns 0.
     */
    private static int setCustomRule(CommandSourceStack source, String ruleSpec) {
        Optional<EntityRuleEngine.CustomEntityRule> saved = EntityRuleEngine.addOrUpdateCustomRule(ruleSpec);
        if (saved.isPresent()) {
            var r = saved.get();
            // The confirmation reads the values from the stored rule returned by the engine rather
            // than from the raw spec.
            source.sendSuccess(() -> Component.literal("[EntityPerf] Özel entity kuralı kaydedildi: " + r.entityId() 
                    + " -> Her " + r.maxTickInterval() + " tick'te bir (Mesafe: " + r.activationRange() + " blok)").withStyle(ChatFormatting.GREEN), true);
            return 1;
        }
        source.sendFailure(Component.literal("[EntityPerf] Geçersiz format! Örnek: /entityperf rule set minecraft:sheep=6|16"));
        return 0;
    }

    /**
     * Returns 0 with a failure message when no rule exists for the id, so command blocks and
     * chained commands can tell whether a rule was actually removed.
     */
    private static int removeCustomRule(CommandSourceStack source, String entityId) {
        boolean removed = EntityRuleEngine.removeCustomRule(entityId);
        if (removed) {
            source.sendSuccess(() -> Component.literal("[EntityPerf] Özel entity kuralı kaldırıldı: " + entityId).withStyle(ChatFormatting.GREEN), true);
            return 1;
        }
        source.sendFailure(Component.literal("[EntityPerf] Özel kural bulunamadı: " + entityId));
        return 0;
    }

    /**
     * Lists every entity EntityCrashGuard holds in quarantine with type, numeric id, block
     * position, dimension and error summary; an empty list prints only a green notice.
     */
    private static int listQuarantine(CommandSourceStack source) {
        List<EntityCrashGuard.QuarantinedEntityInfo> list = EntityCrashGuard.getQuarantinedList();
        if (list.isEmpty()) {
            source.sendSuccess(() -> Component.literal("[EntityPerf] Karantinada (dondurulmuş) bozuk varlık bulunmuyor.").withStyle(ChatFormatting.GREEN), false);
            return 1;
        }

        // The header is printed once before the loop and includes the list size, so the per-entity
        // lines follow it in order.
        source.sendSuccess(() -> Component.literal("=== 🛡 EntityPerf Çökme Kalkanı Karantina Listesi (" + list.size() + ") ===").withStyle(ChatFormatting.RED, ChatFormatting.BOLD), false);
        for (EntityCrashGuard.QuarantinedEntityInfo info : list) {
            source.sendSuccess(() -> Component.literal(String.format(Locale.ROOT, " • %s (ID:%d) @ [%d, %d, %d] (%s) -> %s",
                    info.typeId(), info.entityId(), info.x(), info.y(), info.z(), info.dimension(), info.errorSummary())).withStyle(ChatFormatting.YELLOW), false);
        }
        return 1;
    }

    /**
     * Removal is delegated to EntityCrashGuard, which receives the server; the count it returns is
     * what the message reports, and the command returns 1 regardless of that count.
     */
    private static int clearQuarantine(CommandSourceStack source) {
        int removed = EntityCrashGuard.clearQuarantinedEntities(source.getServer());
        source.sendSuccess(() -> Component.literal("[EntityPerf] Karantinadaki " + removed + " bozuk varlık güvenli şekilde dünyadan kaldırıldı.").withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Removes entities matching the chosen mode from every dimension: "items" takes unnamed item
     * entities, "xp" takes experience orbs, "all_drops" takes both, and "monsters" takes hostile
     * mobs that are neither protected nor persistence-required. Any other word matches no branch
     * and removes nothing.
     */
    private static int runEmergencyCleanup(CommandSourceStack source, String target) {
        // The mode is lowercased with Locale.ROOT, so "ITEMS" behaves like "items" whatever the
        // server locale is.
        String mode = target.toLowerCase(Locale.ROOT);
        int removedCount = 0;

        for (ServerLevel level : source.getServer().getAllLevels()) {
            // Matches are collected first and discarded after the scan, so the level's entity
            // collection is not changed while it is being iterated.
            List<Entity> toDiscard = new ArrayList<>();
            for (Entity entity : level.getAllEntities()) {
                if (entity == null || entity.isRemoved()) continue;
                
                if ((mode.equals("items") || mode.equals("all_drops")) && entity instanceof ItemEntity) {
                    // Item entities with a custom name are kept, so named drops survive both
                    // "items" and "all_drops".
                    if (!entity.hasCustomName()) toDiscard.add(entity);
                }
                if ((mode.equals("xp") || mode.equals("all_drops")) && entity instanceof ExperienceOrb) {
                    toDiscard.add(entity);
                }
                // Monsters are only removed in the dedicated mode; "all_drops" never touches mobs.
                if (mode.equals("monsters") && entity instanceof Mob mob) {
                    // Skip protected and persistent hostiles
                    if (mob.getType().getCategory() == MobCategory.MONSTER 
                            && !EntityRuleEngine.isProtectedEntity(mob)
                            && !mob.isPersistenceRequired()) {
                        toDiscard.add(mob);
                    }
                }
            }
            
            // removedCount grows once per discard and accumulates across all dimensions, so 12
            // entities in one dimension plus 5 in another report 17.
            for (Entity e : toDiscard) {
                e.discard();
                removedCount++;
            }
        }

        int finalRemoved = removedCount;
        source.sendSuccess(() -> Component.literal("[EntityPerf] Acil durum temizliği tamamlandı (" + mode + "): " + finalRemoved + " varlık güvenli şekilde kaldırıldı.").withStyle(ChatFormatting.GREEN), true);
        // The result is never below 1, so a cleanup that removes nothing still counts as a
        // successful command: 0 removed returns 1, 37 removed returns 37.
        return Math.max(1, finalRemoved);
    }

    /**
     * Reloads the rule engine's config first and then refreshes density data for every dimension
     * of the server, and broadcasts the confirmation to operators.
     */
    private static int reloadRules(CommandSourceStack source) {
        EntityRuleEngine.reloadFromConfig();
        ChunkDensityManager.refreshAllDimensions(source.getServer());
        source.sendSuccess(() -> Component.literal("[EntityPerf] Özel entity kuralları ve yoğunluk tabloları yeniden yüklendi.").withStyle(ChatFormatting.GREEN), true);
        return 1;
    }
}
