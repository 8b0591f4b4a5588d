// Stand-in for Minecraft's Registry: values under their resource locations, in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new LinkedHashMap<>();

    public <V extends T> V register(ResourceLocation key, V value) {
        // A key registered twice silently replaces its value here; Minecraft's registries throw on
        // a duplicate.
        byKey.put(key, value);
        keys.put(value, key);
        return value;
    }

    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }

    public T get(ResourceLocation key) {
        return byKey.get(key);
    }

    public Set<ResourceLocation> keySet() {
        return byKey.keySet();
    }
}
