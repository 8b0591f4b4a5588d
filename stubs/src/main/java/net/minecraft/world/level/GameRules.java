// Stand-in for Minecraft's GameRules: the rules the mod and the stand-in world read.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    public static final Key<BooleanValue> RULE_DAYLIGHT = new Key<>("doDaylightCycle", () -> new BooleanValue(true));
    public static final Key<BooleanValue> RULE_DOENTITYDROPS = new Key<>("doEntityDrops", () -> new BooleanValue(true));
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = new Key<>("doMobSpawning", () -> new BooleanValue(true));
    public static final Key<IntegerValue> RULE_MAX_ENTITY_CRAMMING = new Key<>("maxEntityCramming", () -> new IntegerValue(24));

    public record Key<T>(String id, Supplier<T> defaults) {}

    private final Map<Key<?>, Object> rules = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getRule(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> k.defaults().get());
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public int getInt(Key<IntegerValue> key) {
        return getRule(key).get();
    }

    public static class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public boolean get() {
            return value;
        }

        /**
         * Ignores the server, unlike Minecraft, which passes it to the rule's change callback.
         */
        public void set(boolean value, MinecraftServer server) {
            this.value = value;
        }
    }

    public static class IntegerValue {
        private int value;

        IntegerValue(int value) {
            this.value = value;
        }

        public int get() {
            return value;
        }

        /**
         * Server ignored here too, so no change callback runs.
         */
        public void set(int value, MinecraftServer server) {
            this.value = value;
        }
    }
}
