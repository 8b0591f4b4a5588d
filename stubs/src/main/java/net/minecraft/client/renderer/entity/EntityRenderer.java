// Stand-in for Minecraft's EntityRenderer: one renderer draws any entity. shouldRender keeps
// entities within 64 blocks per unit of box size and inside the frustum; render draws the body
// and, while shouldShowName holds (named entities and players), the name tag.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;

    public EntityRenderer(EntityRenderDispatcher dispatcher) {
        this.entityRenderDispatcher = dispatcher;
    }

    public boolean shouldRender(T entity, Frustum frustum, double camX, double camY, double camZ) {
        AABB box = entity.getBoundingBox();
        double size = ((box.maxX - box.minX) + (box.maxY - box.minY) + (box.maxZ - box.minZ)) / 3.0 * 64.0;
        return entity.distanceToSqr(camX, camY, camZ) < size * size && frustum.isVisible(box);
    }

    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        entityRenderDispatcher.drawn.bodies++;
        if (shouldShowName(entity)) {
            entityRenderDispatcher.drawn.nameTags++;
        }
    }

    /**
     * Every player counts here; Minecraft hides the camera entity's own tag, among other checks.
     */
    protected boolean shouldShowName(T entity) {
        return entity.hasCustomName() || entity instanceof Player;
    }
}
