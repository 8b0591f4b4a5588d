// Stand-in for Minecraft's PathNavigation: moveTo -> createPath(BlockPos, int) -> createPath(Set,
// int, boolean, int, float), a plain breadth-first search over standable positions (one step up
// or down, at most followRange * 16 nodes within the follow range); the path reaches the target
// when its last node is within the accuracy. tick() walks the path; recomputePath() searches again
// when a block on the path changes.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

public class PathNavigation {
    private static final Direction[] HORIZONTAL = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};

    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double speedModifier;
    private BlockPos targetPos;
    private int reachRange;
    private int ticksWithoutProgress;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(BlockPos.containing(x, y, z), 1), speed);
    }

    public boolean moveTo(Path newPath, double speed) {
        this.path = newPath;
        this.speedModifier = speed;
        this.ticksWithoutProgress = 0;
        return newPath != null && !newPath.isDone();
    }

    public Path createPath(BlockPos pos, int accuracy) {
        return createPath(Set.of(pos), 8, false, accuracy);
    }

    public Path createPath(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy) {
        return createPath(targets, regionOffset, offsetUpward, accuracy, mob.getFollowRange());
    }

    protected Path createPath(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy, float followRange) {
        if (targets.isEmpty() || mob.getY() < level.getMinBuildHeight()) return null;
        // Only one target is used here, whereas Minecraft searches toward all of them and keeps
        // the best path.
        BlockPos target = targets.iterator().next();
        this.targetPos = target;
        this.reachRange = accuracy;
        return findPath(mob.blockPosition(), target, accuracy, followRange);
    }

    private Path findPath(BlockPos start, BlockPos target, int accuracy, float followRange) {
        int maxNodes = (int) (followRange * 16);
        Map<BlockPos, BlockPos> parent = new HashMap<>();
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        parent.put(start, start);
        open.add(start);
        BlockPos best = start;
        double limit = (double) followRange * followRange;
        // This is a breadth-first search, where Minecraft uses A* weighted by block costs.
        while (!open.isEmpty() && parent.size() < maxNodes) {
            BlockPos node = open.poll();
            if (node.distSqr(target) < best.distSqr(target)) best = node;
            if (node.distSqr(target) <= (double) accuracy * accuracy) break;
            for (Direction dir : HORIZONTAL) {
                for (int dy = 0; dy >= -1 && dy <= 1; dy = dy == 0 ? 1 : dy == 1 ? -1 : 2) {
                    BlockPos next = node.relative(dir).offset(0, dy, 0);
                    if (!parent.containsKey(next) && next.distSqr(start) <= limit && canStandAt(next)) {
                        parent.put(next, node);
                        open.add(next);
                        break;
                    }
                }
            }
        }
        List<BlockPos> nodes = new ArrayList<>();
        for (BlockPos n = best; !n.equals(start); n = parent.get(n)) nodes.add(n);
        Collections.reverse(nodes);
        return new Path(nodes, target, best.distSqr(target) <= (double) accuracy * accuracy);
    }

    private boolean canStandAt(BlockPos pos) {
        return isOpen(pos) && isOpen(pos.above()) && !isOpen(pos.below());
    }

    private boolean isOpen(BlockPos pos) {
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    public Path getPath() {
        return path;
    }

    public boolean isDone() {
        return path == null || path.isDone();
    }

    public void stop() {
        path = null;
    }

    public void tick() {
        if (isDone()) return;
        BlockPos next = path.getNextNodePos();
        double dx = next.getX() + 0.5 - mob.getX(), dz = next.getZ() + 0.5 - mob.getZ();
        if (dx * dx + dz * dz < 0.25 && Math.abs(next.getY() - mob.getY()) < 1.0) {
            path.advance();
            ticksWithoutProgress = 0;
        } else if (++ticksWithoutProgress > 100) {
            stop();
        }
    }

    /** Turns the mob toward the next node (jumping up a step) and returns the forward speed. */
    public double steer() {
        BlockPos next = path.getNextNodePos();
        double dx = next.getX() + 0.5 - mob.getX(), dz = next.getZ() + 0.5 - mob.getZ();
        // The yaw snaps at once here, while Minecraft's move control turns the mob a limited
        // amount per tick.
        mob.yRot = (float) Math.toDegrees(Math.atan2(-dx, dz));
        if (next.getY() > mob.getBlockY() && mob.onGround()) {
            mob.setDeltaMovement(mob.getDeltaMovement().add(0, 0.42, 0));
        }
        return speedModifier;
    }

    public boolean shouldRecomputePath(BlockPos changed) {
        return !isDone() && path.passesNear(changed);
    }

    public void recomputePath() {
        // The search runs again at once here, while Minecraft defers it when it recomputed within
        // the last twenty ticks.
        if (targetPos != null) {
            this.path = createPath(targetPos, reachRange);
        }
    }
}
