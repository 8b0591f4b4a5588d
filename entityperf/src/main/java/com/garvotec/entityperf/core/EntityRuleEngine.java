/*
 * Keeps the entity whitelist and the per-type custom tick rules as volatile, unmodifiable
 * snapshots built from server config, and decides whether a given entity must be protected. The
 * mutators copy a config list, edit it, set and save it, then call reloadFromConfig, which
 * rebuilds both snapshots and clears the per-EntityType cache. Per-entity lookups go through
 * ServerHooks, which resolves each type's registry id once and caches the id, the whitelist flag
 * and the custom rule together. That cache stays correct only because every snapshot swap is
 * followed by a clear.
 */
package com.garvotec.entityperf.core;

import com.garvotec.entityperf.config.ServerPerfConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.Tags;

public final class EntityRuleEngine {

    private EntityRuleEngine() {
    }

    /**
     * toConfigString writes the same "id=interval|range" form that parseCustomRule reads, for
     * example "minecraft:zombie=10|32", so rewritten config entries parse back to an equal rule.
     */
    public record CustomEntityRule(String entityId, int maxTickInterval, int activationRange) {
        public String toConfigString() {
            return entityId + "=" + maxTickInterval + "|" + activationRange;
        }
    }

    /**
     * Result of one registry lookup for an entity type; customRule is null when no rule exists for
     * that id.
     */
    public record TypeRuleEntry(
            String idString,
            boolean whitelisted,
            CustomEntityRule customRule
    ) {
    }

    /**
     * Default set used until a reload succeeds; the field is volatile and always replaced whole,
     * never mutated, so readers on other threads see either the old set or the new one.
     */
    private static volatile Set<String> whitelistSet = Set.of(
            "minecraft:ender_dragon",
            "minecraft:wither",
            "minecraft:warden",
            "minecraft:elder_guardian",
            "minecraft:iron_golem",
            "minecraft:allay"
    );

    private static volatile Map<String, CustomEntityRule> customRuleMap = Map.of();

    /**
     * Keyed by EntityType, and each entry freezes the whitelist flag and custom rule as they were
     * when it was computed, which is why every reload path clears it.
     */
    private static final Map<Object, TypeRuleEntry> TYPE_RULE_CACHE = new ConcurrentHashMap<>();

    /**
     * Entries are trimmed and lowercased. Blank and unparseable entries are dropped silently. A
     * later custom rule for the same id overwrites an earlier one.
     */
    public static void reloadFromConfig() {
        try {
            List<? extends String> rawWhitelist = ServerPerfConfig.ENTITY_WHITELIST.get();
            Set<String> newWhitelist = new LinkedHashSet<>();
            for (String entry : rawWhitelist) {
                if (entry != null && !entry.isBlank()) {
                    newWhitelist.add(entry.trim().toLowerCase(Locale.ROOT));
                }
            }
            // The whitelist is published before the custom rules are read, so a failure while
            // reading those leaves the new whitelist alongside the old rule map.
            whitelistSet = Collections.unmodifiableSet(newWhitelist);

            List<? extends String> rawCustom = ServerPerfConfig.CUSTOM_ENTITY_TICK_RATES.get();
            Map<String, CustomEntityRule> newRules = new LinkedHashMap<>();
            for (String entry : rawCustom) {
                Optional<CustomEntityRule> parsed = parseCustomRule(entry);
                parsed.ifPresent(rule -> newRules.put(rule.entityId(), rule));
            }
            customRuleMap = Collections.unmodifiableMap(newRules);

            TYPE_RULE_CACHE.clear();
        } catch (IllegalStateException ignored) {
            // When the config read throws IllegalStateException, the snapshots keep their previous
            // values, but the cache is still cleared so it is rebuilt from them.
            TYPE_RULE_CACHE.clear();
        }
    }

    /**
     * Trimmed and lowercased first, so " Minecraft:Zombie = 10 | 32 " yields id
     * "minecraft:zombie", interval 10 and range 32; "minecraft:cow=100" yields interval 40 and the
     * default range 24.
     */
    public static Optional<CustomEntityRule> parseCustomRule(String rawRule) {
        if (rawRule == null || rawRule.isBlank()) {
            return Optional.empty();
        }

        String trimmed = rawRule.trim().toLowerCase(Locale.ROOT);
        int eqIdx = trimmed.indexOf('=');
        // A value of -1 means there is no '=' and 0 means the id is empty; an '=' as the last
        // character means the right side is empty. Each of these rejects the rule.
        if (eqIdx <= 0 || eqIdx == trimmed.length() - 1) {
            return Optional.empty();
        }

        String entityId = trimmed.substring(0, eqIdx).trim();
        // Unlike the mutators, no "minecraft:" prefix is added here, so a bare name is rejected.
        if (!entityId.contains(":")) {
            return Optional.empty();
        }

        String rhs = trimmed.substring(eqIdx + 1).trim();
        int pipeIdx = rhs.indexOf('|');
        try {
            int maxInterval;
            int range = 24;
            // A pipe at index 0 falls into the else branch, where parsing "|..." fails. A trailing
            // pipe parses an empty string and fails the same way, so both return empty.
            if (pipeIdx > 0) {
                maxInterval = Integer.parseInt(rhs.substring(0, pipeIdx).trim());
                range = Integer.parseInt(rhs.substring(pipeIdx + 1).trim());
            } else {
                maxInterval = Integer.parseInt(rhs);
            }
            // Values are clamped rather than rejected: an interval of 0 becomes 1, 100 becomes 40,
            // and a range of 300 becomes 256.
            maxInterval = Math.max(1, Math.min(40, maxInterval));
            range = Math.max(4, Math.min(256, range));
            return Optional.of(new CustomEntityRule(entityId, maxInterval, range));
        } catch (NumberFormatException e) {
            return Optional.empty();
        }
    }

    /**
     * Reads the live set directly instead of the type cache, and lowercases without trimming or
     * adding a prefix.
     */
    public static boolean isWhitelistedId(String entityId) {
        if (entityId == null) {
            return false;
        }
        return whitelistSet.contains(entityId.toLowerCase(Locale.ROOT));
    }

    public static CustomEntityRule getCustomRule(String entityId) {
        if (entityId == null) {
            return null;
        }
        return customRuleMap.get(entityId.toLowerCase(Locale.ROOT));
    }

    public static TypeRuleEntry getCachedTypeRule(Entity entity) {
        return ServerHooks.getCachedTypeRule(entity);
    }

    /**
     * Returns the unmodifiable snapshot itself, so a caller keeps a consistent view even if a
     * reload later swaps the field.
     */
    public static Set<String> getWhitelistSnapshot() {
        return whitelistSet;
    }

    public static Map<String, CustomEntityRule> getCustomRulesSnapshot() {
        return customRuleMap;
    }

    /**
     * A bare name is given the "minecraft:" prefix, so "Zombie" becomes "minecraft:zombie". The
     * duplicate check is an exact string match against the stored config list.
     */
    public static boolean addWhitelistEntry(String entityId) {
        if (entityId == null || entityId.isBlank()) {
            return false;
        }
        String normalized = entityId.trim().toLowerCase(Locale.ROOT);
        if (!normalized.contains(":")) {
            normalized = "minecraft:" + normalized;
        }

        List<String> updated = new ArrayList<>(ServerPerfConfig.ENTITY_WHITELIST.get());
        if (updated.contains(normalized)) {
            return false;
        }
        updated.add(normalized);
        // Set, save, then reload, so the snapshots and the cache reflect the entry before this
        // returns true.
        ServerPerfConfig.ENTITY_WHITELIST.set(updated);
        ServerPerfConfig.SPEC.save();
        reloadFromConfig();
        return true;
    }

    public static boolean removeWhitelistEntry(String entityId) {
        if (entityId == null || entityId.isBlank()) {
            return false;
        }
        String normalized = entityId.trim().toLowerCase(Locale.ROOT);
        if (!normalized.contains(":")) {
            normalized = "minecraft:" + normalized;
        }

        List<String> updated = new ArrayList<>(ServerPerfConfig.ENTITY_WHITELIST.get());
        // List.remove(Object) drops only the first equal entry. Config is written only when
        // something was removed.
        boolean removed = updated.remove(normalized);
        if (removed) {
            ServerPerfConfig.ENTITY_WHITELIST.set(updated);
            ServerPerfConfig.SPEC.save();
            reloadFromConfig();
        }
        return removed;
    }

    /**
     * The rule must parse, so a bare name without a colon is rejected here. Each stored entry is
     * parsed again to compare ids, and entries that do not parse are kept unchanged.
     */
    public static Optional<CustomEntityRule> addOrUpdateCustomRule(String rawRule) {
        Optional<CustomEntityRule> parsedOpt = parseCustomRule(rawRule);
        if (parsedOpt.isEmpty()) {
            return Optional.empty();
        }

        CustomEntityRule rule = parsedOpt.get();
        List<String> updated = new ArrayList<>();
        boolean replaced = false;

        for (String existing : ServerPerfConfig.CUSTOM_ENTITY_TICK_RATES.get()) {
            Optional<CustomEntityRule> exOpt = parseCustomRule(existing);
            if (exOpt.isPresent() && exOpt.get().entityId().equals(rule.entityId())) {
                // Every stored entry with the same id is replaced by the clamped, canonical
                // string; if none matched, the rule is appended after the loop.
                updated.add(rule.toConfigString());
                replaced = true;
            } else {
                updated.add(existing);
            }
        }

        if (!replaced) {
            updated.add(rule.toConfigString());
        }

        ServerPerfConfig.CUSTOM_ENTITY_TICK_RATES.set(updated);
        ServerPerfConfig.SPEC.save();
        reloadFromConfig();
        return Optional.of(rule);
    }

    /**
     * Removes every stored entry whose parsed id equals the normalized id, so duplicates for that
     * id all go in one call.
     */
    public static boolean removeCustomRule(String entityId) {
        if (entityId == null || entityId.isBlank()) {
            return false;
        }
        String normalized = entityId.trim().toLowerCase(Locale.ROOT);
        if (!normalized.contains(":")) {
            normalized = "minecraft:" + normalized;
        }

        List<String> updated = new ArrayList<>();
        boolean removed = false;

        for (String existing : ServerPerfConfig.CUSTOM_ENTITY_TICK_RATES.get()) {
            Optional<CustomEntityRule> exOpt = parseCustomRule(existing);
            if (exOpt.isPresent() && exOpt.get().entityId().equals(normalized)) {
                removed = true;
            } else {
                updated.add(existing);
            }
        }

        if (removed) {
            ServerPerfConfig.CUSTOM_ENTITY_TICK_RATES.set(updated);
            ServerPerfConfig.SPEC.save();
            reloadFromConfig();
        }
        return removed;
    }

    /**
     * Served from the type cache, so an unregistered type yields "minecraft:unknown".
     */
    public static String getEntityIdString(Entity entity) {
        return ServerHooks.getCachedTypeRule(entity).idString();
    }

    public static boolean isProtectedEntity(Entity entity) {
        return ServerHooks.isProtectedEntity(entity);
    }

    /**
     * Holds the cache-filling and protection logic that the public methods delegate to.
     */
    private static final class ServerHooks {
        private static TypeRuleEntry getCachedTypeRule(Entity entity) {
            EntityType<?> type = entity.getType();
            // computeIfAbsent on the ConcurrentHashMap creates at most one entry per type. The
            // lambda reads whichever snapshots are current at that moment.
            return TYPE_RULE_CACHE.computeIfAbsent(type, k -> {
                ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(type);
                String idStr = key != null ? key.toString().toLowerCase(Locale.ROOT) : "minecraft:unknown";
                boolean whitelisted = whitelistSet.contains(idStr);
                CustomEntityRule customRule = customRuleMap.get(idStr);
                return new TypeRuleEntry(idStr, whitelisted, customRule);
            });
        }

        /**
         * Checks run in order and return at the first match. A null entity counts as protected.
         */
        private static boolean isProtectedEntity(Entity entity) {
            if (entity == null) {
                return true;
            }

            if (entity instanceof LivingEntity living) {
                if (living.isDeadOrDying()) {
                    return true;
                }
                // Protected while it is still flashing from a hit and its last attacker was a
                // player.
                if (living.hurtTime > 0 && living.getLastHurtByMob() instanceof Player) {
                    return true;
                }
            }

            TypeRuleEntry typeRule = getCachedTypeRule(entity);
            if (typeRule.whitelisted()) {
                return true;
            }

            // Each check from here on applies only when its config flag is on.
            if (ServerPerfConfig.getBool(ServerPerfConfig.PROTECT_NAMED_ENTITIES) && entity.hasCustomName()) {
                return true;
            }

            if (ServerPerfConfig.getBool(ServerPerfConfig.PROTECT_PASSENGERS_AND_VEHICLES) &&
                    (entity.isPassenger() || entity.isVehicle())) {
                return true;
            }

            if (ServerPerfConfig.getBool(ServerPerfConfig.PROTECT_TAMED_AND_LEASHED)) {
                if (entity instanceof Mob mob && mob.isLeashed()) {
                    return true;
                }
                if (entity instanceof TamableAnimal tamable && tamable.isTame()) {
                    return true;
                }
                // Any ownable entity that has an owner UUID counts, whether or not it is tamable.
                if (entity instanceof OwnableEntity ownable && ownable.getOwnerUUID() != null) {
                    return true;
                }
            }

            if (ServerPerfConfig.getBool(ServerPerfConfig.PROTECT_BOSSES)) {
                // The boss tag is checked alongside the explicit dragon and wither classes, so
                // either one is enough.
                if (entity.getType().is(Tags.EntityTypes.BOSSES)
                        || entity instanceof EnderDragon
                        || entity instanceof WitherBoss) {
                    return true;
                }
            }

            if (ServerPerfConfig.getBool(ServerPerfConfig.PROTECT_TRADING_OR_PANICKING_VILLAGERS)) {
                if (entity instanceof Villager villager) {
                    if (villager.isTrading()) {
                        return true;
                    }

                    Brain<Villager> brain = villager.getBrain();
                    if (brain.hasMemoryValue(MemoryModuleType.HURT_BY)
                            || brain.hasMemoryValue(MemoryModuleType.HURT_BY_ENTITY)) {
                        return true;
                    }

                    // A hostile within 12 blocks keeps the villager protected
                    Optional<LivingEntity> hostileOpt = brain.getMemory(MemoryModuleType.NEAREST_HOSTILE);
                    // Comparing squared distance against 144 avoids a square root.
                    if (hostileOpt.isPresent() && villager.distanceToSqr(hostileOpt.get()) <= 144.0) {
                        return true;
                    }
                }
            }

            // Reached only when no rule matched, so the entity is not protected.
            return false;
        }
    }
}
