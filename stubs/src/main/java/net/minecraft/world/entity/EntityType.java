// Stand-in for Minecraft's EntityType: the entity kinds the stand-in world has, registered under
// their minecraft: ids with their category, size, tags and a factory.
package net.minecraft.world.entity;

import java.util.Set;
import java.util.function.BiFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.Tags;

public final class EntityType<T extends Entity> {
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, MobCategory.MONSTER, 0.6f, 1.95f);
    public static final EntityType<Cow> COW = register("cow", Cow::new, MobCategory.CREATURE, 0.9f, 1.4f);
    public static final EntityType<Sheep> SHEEP = register("sheep", Sheep::new, MobCategory.CREATURE, 0.9f, 1.3f);
    public static final EntityType<Pig> PIG = register("pig", Pig::new, MobCategory.CREATURE, 0.9f, 0.9f);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new, MobCategory.MISC, 0.6f, 1.95f);
    public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem", IronGolem::new, MobCategory.MISC, 1.4f, 2.7f);
    public static final EntityType<Bat> BAT = register("bat", Bat::new, MobCategory.AMBIENT, 0.5f, 0.9f);
    public static final EntityType<EnderDragon> ENDER_DRAGON = register("ender_dragon", EnderDragon::new, MobCategory.MONSTER, 16f, 8f, Tags.EntityTypes.BOSSES);
    public static final EntityType<WitherBoss> WITHER = register("wither", WitherBoss::new, MobCategory.MONSTER, 0.9f, 3.5f, Tags.EntityTypes.BOSSES);
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", ArmorStand::new, MobCategory.MISC, 0.5f, 1.975f);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, MobCategory.MISC, 0.25f, 0.25f);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", ExperienceOrb::new, MobCategory.MISC, 0.5f, 0.5f);
    public static final EntityType<Arrow> ARROW = register("arrow", Arrow::new, MobCategory.MISC, 0.5f, 0.5f);
    public static final EntityType<FallingBlockEntity> FALLING_BLOCK = register("falling_block", FallingBlockEntity::new, MobCategory.MISC, 0.98f, 0.98f);
    public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC, 0.6f, 1.8f);

    private final BiFunction<EntityType<T>, Level, T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final Set<TagKey<EntityType<?>>> tags;

    private EntityType(BiFunction<EntityType<T>, Level, T> factory, MobCategory category, float width, float height, Set<TagKey<EntityType<?>>> tags) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.tags = tags;
    }

    @SafeVarargs
    private static <T extends Entity> EntityType<T> register(String id, BiFunction<EntityType<T>, Level, T> factory, MobCategory category,
                                                             float width, float height, TagKey<EntityType<?>>... tags) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(id),
                new EntityType<>(factory, category, width, height, Set.of(tags)));
    }

    /** Loads this class, whose constants fill the registry. */
    public static void bootstrap() {
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    public T create(Level level) {
        // Minecraft also returns null when the type's feature flags are disabled in the level;
        // this stub checks only the factory.
        return factory == null ? null : factory.apply(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }

    public boolean is(TagKey<EntityType<?>> tag) {
        // Membership is fixed at registration in this stub; Minecraft reads entity type tags from
        // data packs, so they can change.
        return tags.contains(tag);
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    @Override
    public String toString() {
        return String.valueOf(getKey(this));
    }
}
