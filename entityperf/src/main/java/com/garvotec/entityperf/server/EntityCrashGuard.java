/*
 * Catches an exception thrown while a non-player entity ticks, records that entity's UUID as
 * quarantined, and reports the failure. The first failure per UUID builds a QuarantinedEntityInfo,
 * logs the stack trace, zeroes the entity's motion and alerts permitted players; later failures
 * from the same UUID are only acknowledged. Two concurrent static collections, keyed by UUID, hold
 * the shared state. The set answers isQuarantined and the count, and the map feeds
 * getQuarantinedList. clearQuarantinedEntities discards matching entities in every level and then
 * empties both collections.
 */
package com.garvotec.entityperf.server;

import com.garvotec.entityperf.EntityPerfMod;
import com.garvotec.entityperf.compat.CompatibilityManager;
import com.garvotec.entityperf.config.ServerPerfConfig;
import com.garvotec.entityperf.core.EntityRuleEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class EntityCrashGuard {
    /**
     * Snapshot taken at the first failure: block coordinates, the dimension's resource location
     * string, and a summary made from the exception's simple class name plus its message.
     */
    public record QuarantinedEntityInfo(
        UUID uuid,
        int entityId,
        String typeId,
        String dimension,
        int x,
        int y,
        int z,
        String errorSummary
    ) {
    }

    /**
     * The set alone decides quarantine status, while the map holds display details for the same
     * UUIDs; both are filled together on first failure and emptied together on clear.
     */
    private static final Set<UUID> QUARANTINED_UUIDS = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private static final Map<UUID, QuarantinedEntityInfo> QUARANTINE_DETAILS = new ConcurrentHashMap<>();

    private EntityCrashGuard() {
    }

    /**
     * Returns false whenever CompatibilityManager.isNeruinaLoaded() is true, whatever the config
     * says; otherwise ENABLE_MOD and ENABLE_ENTITY_CRASH_GUARD must both be on.
     */
    public static boolean isGuardActive() {
        // Neruina yüklüyse kalkan devre dışı kalır.
        if (CompatibilityManager.isNeruinaLoaded()) {
            return false;
        }
        return ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_MOD)
            && ServerPerfConfig.getBool(ServerPerfConfig.ENABLE_ENTITY_CRASH_GUARD);
    }

    public static boolean isQuarantined(Entity entity) {
        // An empty set skips the UUID lookup entirely, so the check costs almost nothing while
        // nothing is quarantined.
        if (entity == null || QUARANTINED_UUIDS.isEmpty()) {
            return false;
        }
        return QUARANTINED_UUIDS.contains(entity.getUUID());
    }

    /**
     * Entity tick'inde patlayan hatayı yakalayıp sunucu çökmesini engeller.
     */
    public static boolean handleTickingEntityException(Entity entity, Throwable throwable) {
        // Null entities and players are never quarantined and get false, as does any entity while
        // the guard is inactive.
        if (entity == null || entity instanceof Player) {
            return false;
        }
        if (!isGuardActive()) {
            return false;
        }

        UUID uuid = entity.getUUID();
        // add returns true only for the UUID's first failure; a repeat failure skips logging and
        // alerts but still reaches the final return true.
        boolean firstTime = QUARANTINED_UUIDS.add(uuid);

        if (firstTime) {
            String typeId = EntityRuleEngine.getEntityIdString(entity);
            String dim = entity.level().dimension().location().toString();
            int bx = entity.getBlockX();
            int by = entity.getBlockY();
            int bz = entity.getBlockZ();

            // A null message is replaced by fixed fallback text, so the summary always has the
            // form "SimpleName: text".
            String errMsg = throwable.getClass().getSimpleName() + ": " +
                (throwable.getMessage() != null ? throwable.getMessage() : "Bilinmeyen Hata");

            QuarantinedEntityInfo info = new QuarantinedEntityInfo(
                uuid,
                entity.getId(),
                typeId,
                dim,
                bx,
                by,
                bz,
                errMsg
            );
            QUARANTINE_DETAILS.put(uuid, info);

            // Six placeholders take the first six arguments, and the trailing throwable is logged
            // with its stack trace.
            EntityPerfMod.LOGGER.error(
                "[EntityPerf CrashGuard] Bozuk entity yakalandi ve sunucu cokmesi engellendi! Entity: {} (UUID: {}, Pos: [{}, {}, {}], Boyut: {})",
                typeId, uuid, bx, by, bz, dim, throwable
            );

            // Hareketini durdur
            entity.setDeltaMovement(0.0, 0.0, 0.0);

            // Sunucu tarafındaysa adminleri uyar
            if (entity.level() instanceof ServerLevel serverLevel) {
                // Admins are alerted only when the entity's level is a ServerLevel, which supplies
                // the server.
                notifyAdmins(serverLevel.getServer(), info);
            }
        }

        // Crash fırlatmayı engellemek için başarıyla çökmeyi yakaladık (return true)
        return true;
    }

    private static void notifyAdmins(MinecraftServer server, QuarantinedEntityInfo info) {
        if (server == null) {
            return;
        }

        // The teleport command uses the stored block coordinates, for example "/tp @s 10 64 -5",
        // and is only suggested into the chat box on click; the clear command runs directly on
        // click.
        String tpCmd = "/tp @s " + info.x() + " " + info.y() + " " + info.z();
        String clearCmd = "/entityperf quarantine clear";

        MutableComponent alert = Component.literal("⚠ [EntityPerf Çökme Kalkanı] ")
            .withStyle(ChatFormatting.RED, ChatFormatting.BOLD)
            .append(Component.literal(String.format(Locale.ROOT,
                "Bozuk bir varlık (%s @ %d, %d, %d) tick hatası fırlattı (%s). Sunucu çökmesi engellendi ve varlık donduruldu! ",
                info.typeId(), info.x(), info.y(), info.z(), info.errorSummary()))
                .withStyle(ChatFormatting.YELLOW))
            .append(Component.literal("[IŞINLAN] ")
                .withStyle(style -> style
                    .withColor(ChatFormatting.GREEN)
                    .withBold(true)
                    .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, tpCmd))
                    .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal(tpCmd)))))
            .append(Component.literal("[SİL]")
                .withStyle(style -> style
                    .withColor(ChatFormatting.GOLD)
                    .withBold(true)
                    .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, clearCmd))
                    .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Karantinadaki bozuk varlıkları dünyadan kaldırır: " + clearCmd)))));

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Every online player gets the alert in singleplayer; otherwise only players with
            // permission level 2 or higher do.
            if (player.hasPermissions(2) || server.isSingleplayer()) {
                player.sendSystemMessage(alert);
            }
        }
    }

    public static int getQuarantinedCount() {
        return QUARANTINED_UUIDS.size();
    }

    public static List<QuarantinedEntityInfo> getQuarantinedList() {
        // Returns a fresh list, so callers cannot change the map through it; order follows the
        // map's iteration, not quarantine order.
        return new ArrayList<>(QUARANTINE_DETAILS.values());
    }

    /**
     * Sunucudaki karantinaya alınmış varlıkları bulur, dünyadan temizler ve karantina listesini sıfırlar.
     */
    public static int clearQuarantinedEntities(MinecraftServer server) {
        int removed = 0;
        if (server != null) {
            for (ServerLevel level : server.getAllLevels()) {
                // Matches are collected first and discarded afterwards, so the level's entity
                // iteration is not changed while it runs.
                List<Entity> toDiscard = new ArrayList<>();
                for (Entity entity : level.getAllEntities()) {
                    if (entity != null && QUARANTINED_UUIDS.contains(entity.getUUID())) {
                        toDiscard.add(entity);
                    }
                }
                for (Entity e : toDiscard) {
                    e.discard();
                    removed++;
                }
            }
        }
        int totalTracked = QUARANTINED_UUIDS.size();
        QUARANTINED_UUIDS.clear();
        QUARANTINE_DETAILS.clear();
        // Both collections are emptied even for UUIDs not found in any level; with 3 tracked and 1
        // found, it returns 3.
        return Math.max(removed, totalTracked);
    }

    public static void quarantineForTest(Entity entity, Throwable error) {
        // Goes through the full guard path, so it does nothing when the guard is inactive or the
        // entity is a player.
        handleTickingEntityException(entity, error);
    }
}
