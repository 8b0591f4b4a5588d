// Stand-in for Minecraft's Entity: position, movement with gravity and block collision, ground
// state, custom name, riding, fire and removal. tick() moves the entity by its delta movement.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private final UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    private boolean removed;
    private boolean noGravity;
    private boolean glowing;
    private int remainingFireTicks;
    private Component customName;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    public int tickCount;
    public float yRot;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(getBlockX() >> 4, getBlockZ() >> 4);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public float getBbWidth() {
        return type.width();
    }

    public float getBbHeight() {
        return type.height();
    }

    public AABB getBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.x, other.y, other.z);
    }

    public boolean isRemoved() {
        return removed;
    }

    public void discard() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    /**
     * Minecraft refuses the current vehicle or a riding loop and leaves any old vehicle first;
     * this stub always links and returns true.
     */
    public boolean startRiding(Entity other) {
        vehicle = other;
        other.passengers.add(this);
        return true;
    }

    public boolean isCurrentlyGlowing() {
        return glowing;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowing = glowing;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public boolean fireImmune() {
        // Always false here; Minecraft takes fire immunity from the entity type, which the wither
        // and ender dragon have.
        return false;
    }

    public boolean displayFireAnimation() {
        return remainingFireTicks > 0 && !fireImmune();
    }

    public boolean isInWaterOrBubble() {
        // Always false here; Minecraft checks the entity's fluid.
        return false;
    }

    public boolean isInLava() {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    public ItemEntity spawnAtLocation(ItemLike item) {
        ItemEntity drop = new ItemEntity(level, x, y, z, new ItemStack(item));
        level.addFreshEntity(drop);
        return drop;
    }

    public void tick() {
        // Minecraft discards only non-living entities here and hurts living ones instead; this
        // stub discards every kind.
        if (y < level.getMinBuildHeight() - 64) {
            discard();
            return;
        }
        if (remainingFireTicks > 0) remainingFireTicks--;
        // Minecraft's base Entity.tick neither adds gravity nor moves, leaving that to subclasses;
        // this stub moves every entity with 0.04 gravity and 0.98 drag.
        if (!noGravity) deltaMovement = deltaMovement.add(0, -0.04, 0);
        move(deltaMovement);
        double friction = onGround ? 0.6 * 0.98 : 0.98;
        deltaMovement = deltaMovement.multiply(friction, 0.98, friction);
    }

    /** Moves by the given offset; a block with a collision shape stops the entity on that axis. */
    public void move(Vec3 motion) {
        // Only the single point at the entity's feet is tested, where Minecraft collides its whole
        // bounding box.
        double nx = x + motion.x;
        double nz = z + motion.z;
        if (blocked(nx, y, z)) {
            nx = x;
            deltaMovement = new Vec3(0, deltaMovement.y, deltaMovement.z);
        }
        if (blocked(nx, y, nz)) {
            nz = z;
            deltaMovement = new Vec3(deltaMovement.x, deltaMovement.y, 0);
        }
        double ny = y + motion.y;
        onGround = false;
        if (motion.y < 0 && blocked(nx, ny, nz)) {
            ny = Math.floor(ny) + 1.0;
            onGround = true;
            deltaMovement = new Vec3(deltaMovement.x, 0, deltaMovement.z);
        } else if (motion.y == 0 && blocked(nx, y - 0.001, nz)) {
            onGround = true;
        }
        setPos(nx, ny, nz);
    }

    private boolean blocked(double px, double py, double pz) {
        BlockPos pos = BlockPos.containing(px, py, pz);
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + EntityType.getKey(type) + " #" + id + " @ "
                + String.format(java.util.Locale.ROOT, "%.1f, %.1f, %.1f", x, y, z) + "]";
    }
}
