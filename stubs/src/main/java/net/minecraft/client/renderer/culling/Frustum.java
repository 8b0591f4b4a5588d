// Stand-in for Minecraft's Frustum: what the camera can see. The stand-in camera looks all around
// it, up to the far plane (twelve chunks, 192 blocks).
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
    private static final double FAR = 192.0;

    private final double camX, camY, camZ;

    public Frustum(double camX, double camY, double camZ) {
        this.camX = camX;
        this.camY = camY;
        this.camZ = camZ;
    }

    /**
     * Distance only; Minecraft also tests view direction.
     */
    public boolean isVisible(AABB box) {
        double dx = Math.max(0, Math.max(box.minX - camX, camX - box.maxX));
        double dy = Math.max(0, Math.max(box.minY - camY, camY - box.maxY));
        double dz = Math.max(0, Math.max(box.minZ - camZ, camZ - box.maxZ));
        return dx * dx + dy * dy + dz * dz <= FAR * FAR;
    }
}
