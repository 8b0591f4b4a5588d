// Stand-in for Minecraft's EntityRenderDispatcher: asks the renderer whether an entity is drawn
// (shouldRender), then draws it (render): body and name tag by the renderer, the flame while the
// entity displays its fire animation, the shadow while shouldRenderShadow holds. Nothing is drawn
// for real; the counts of what would be drawn are kept for the frame.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    /** What the frame drew so far. */
    public static final class Drawn {
        public int bodies, shadows, flames, nameTags, blockEntities;
    }

    public Drawn drawn = new Drawn();
    private final EntityRenderer<Entity> renderer = new EntityRenderer<>(this);
    private boolean shouldRenderShadow = true;
    private Camera camera;

    public void prepare(Camera camera) {
        this.camera = camera;
    }

    public <E extends Entity> boolean shouldRender(E entity, Frustum frustum, double camX, double camY, double camZ) {
        return renderer.shouldRender(entity, frustum, camX, camY, camZ);
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTicks,
                                          PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.pushPose();
        renderer.render(entity, rotationYaw, partialTicks, poseStack, buffer, packedLight);
        if (entity.displayFireAnimation()) {
            drawn.flames++;
        }
        // Every entity counts here; Minecraft also needs the shadow option, a shadow radius and a
        // visible entity.
        if (shouldRenderShadow) {
            drawn.shadows++;
        }
        poseStack.popPose();
    }

    public double distanceToSqr(Entity entity) {
        return camera.getPosition().distanceToSqr(entity.position());
    }
}
