// Stand-in for Minecraft's Path: the block positions a mob walks through, and whether the last
// one reaches the target.
package net.minecraft.world.level.pathfinder;

import java.util.List;

import net.minecraft.core.BlockPos;

public class Path {
    private final List<BlockPos> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<BlockPos> nodes, BlockPos target, boolean reached) {
        this.nodes = nodes;
        this.target = target;
        this.reached = reached;
    }

    public boolean canReach() {
        return reached;
    }

    public BlockPos getTarget() {
        return target;
    }

    public boolean isDone() {
        return nextNodeIndex >= nodes.size();
    }

    public BlockPos getNextNodePos() {
        return nodes.get(nextNodeIndex);
    }

    public void advance() {
        nextNodeIndex++;
    }

    /** Whether a remaining node stands on, in or right above the given block. */
    public boolean passesNear(BlockPos pos) {
        for (int i = nextNodeIndex; i < nodes.size(); i++) {
            BlockPos n = nodes.get(i);
            if (n.getX() == pos.getX() && n.getZ() == pos.getZ() && Math.abs(n.getY() - pos.getY()) <= 2) return true;
        }
        return false;
    }
}
