// Stand-in for Mojang's PoseStack: the render transform stack; the stand-in renderer draws no
// pixels, so it only keeps its depth.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    private int depth;

    public void pushPose() {
        depth++;
    }

    public void popPose() {
        depth--;
    }
}
