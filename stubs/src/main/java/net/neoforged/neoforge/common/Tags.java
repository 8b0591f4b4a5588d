// Stand-in for NeoForge's common Tags: the entity type tags the mod reads (c:bosses holds the
// ender dragon and the wither, see EntityType).
package net.neoforged.neoforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public final class Tags {
    private Tags() {}

    public static final class EntityTypes {
        public static final TagKey<EntityType<?>> BOSSES = TagKey.create(new ResourceLocation("c", "bosses"));

        private EntityTypes() {}
    }
}
