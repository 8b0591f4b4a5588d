/*
 * Checks that each listed target class gained at least one declared method with $entityperf$ in
 * its name, and that four interfaces the mod adds are implemented by their targets. Naming a class
 * through its literal loads it, which is when its mixins are merged, so a class is covered just by
 * being in the list. A new mixin target stays unchecked until it is added to the list.
 */
package com.garvotec.entityperf;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import com.garvotec.entityperf.core.BlockScanHolder;
import com.garvotec.entityperf.core.EntityPerfFlagHolder;
import com.garvotec.entityperf.mixin.accessor.ExperienceOrbAccessor;
import com.garvotec.entityperf.mixin.accessor.ItemEntityAccessor;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.goal.MoveThroughVillageGoal;
import net.minecraft.world.entity.ai.goal.MoveToBlockGoal;
import net.minecraft.world.entity.ai.goal.RemoveBlockGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/**
 * Loads every class the mod's mixins target under the stand-in loader's agent. The mixin config
 * has defaultRequire 1, so a missing injection point fails the class load and this test.
 */
class MixinApplyTest {

    @Test
    void everyMixinAppliesToItsTarget() {
        // The list mixes entity, AI, chunk and client render classes, so a failed injection on
        // either the server or the client side fails this one test.
        List<Class<?>> targets = List.of(LivingEntity.class, Mob.class, Brain.class, ServerChunkCache.class, MoveToBlockGoal.class,
                MoveThroughVillageGoal.class, RemoveBlockGoal.class, PathNavigation.class, ItemEntity.class,
                ExperienceOrb.class, AbstractArrow.class, FallingBlockEntity.class, ArmorStand.class, Level.class,
                EntityRenderDispatcher.class, EntityRenderer.class, BlockEntityRenderDispatcher.class);
        for (Class<?> target : targets) {
            // The check goes by name only, so one merged handler is enough for a target that has
            // several.
            assertTrue(Arrays.stream(target.getDeclaredMethods()).anyMatch(m -> m.getName().contains("$entityperf$")),
                    "no entityperf handler merged into " + target.getName());
        }
        // isAssignableFrom shows that the interface was added to the target class itself, which
        // casting an instance to it needs.
        assertTrue(EntityPerfFlagHolder.class.isAssignableFrom(LivingEntity.class));
        assertTrue(BlockScanHolder.class.isAssignableFrom(RemoveBlockGoal.class));
        assertTrue(ItemEntityAccessor.class.isAssignableFrom(ItemEntity.class));
        assertTrue(ExperienceOrbAccessor.class.isAssignableFrom(ExperienceOrb.class));
    }
}
