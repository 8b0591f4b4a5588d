// Stand-in for Minecraft's TagKey: a named tag; members say which tags they belong to.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location) {
    public static <T> TagKey<T> create(ResourceLocation location) {
        return new TagKey<>(location);
    }
}
