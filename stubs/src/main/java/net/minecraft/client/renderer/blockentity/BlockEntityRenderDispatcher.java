// Stand-in for Minecraft's BlockEntityRenderDispatcher: draws a block entity (here: counts it
// in the frame's drawn counts) when it is within 64 blocks of the camera.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public class BlockEntityRenderDispatcher {
    private final EntityRenderDispatcher entityRenderer;
    private Camera camera;

    public BlockEntityRenderDispatcher(EntityRenderDispatcher entityRenderer) {
        this.entityRenderer = entityRenderer;
    }

    public void prepare(Camera camera) {
        this.camera = camera;
    }

    public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer) {
        BlockPos pos = blockEntity.getBlockPos();
        double dx = pos.getX() + 0.5 - camera.getPosition().x;
        double dy = pos.getY() + 0.5 - camera.getPosition().y;
        double dz = pos.getZ() + 0.5 - camera.getPosition().z;
        // One fixed 64-block radius for every block entity here; in Minecraft each block entity
        // renderer sets its own view distance, 64 by default.
        if (dx * dx + dy * dy + dz * dz < 64.0 * 64.0) {
            entityRenderer.drawn.blockEntities++;
        }
    }
}
