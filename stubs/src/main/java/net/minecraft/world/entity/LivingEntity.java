// Stand-in for Minecraft's LivingEntity: health, hurt time and attacker, and the host's tick order:
// tick() -> aiStep() -> (server) serverAiStep(), travel(new Vec3(xxa, yya, zza)), pushEntities(),
// which calls doPush(other) for each living entity overlapping the box and applies cramming damage
// by the maxEntityCramming rule.
package net.minecraft.world.entity;

import java.util.List;

import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    public int hurtTime;
    public float xxa;
    public float yya;
    public float zza;
    private float health = 20.0f;
    private LivingEntity lastHurtByMob;
    private int noActionTime;
    protected Brain<?> brain = new Brain<>();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0f;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && !isDeadOrDying();
    }

    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    /** Takes damage from an attacker (or none); the hurt animation lasts ten ticks. */
    public boolean hurt(float amount, LivingEntity attacker) {
        // Every hit while alive lowers health in this stub, unlike Minecraft, which ignores weaker
        // follow-up hits for a short time after a hit.
        if (isDeadOrDying()) return false;
        health -= amount;
        hurtTime = 10;
        if (attacker != null) lastHurtByMob = attacker;
        return true;
    }

    public int getNoActionTime() {
        return noActionTime;
    }

    public void setNoActionTime(int noActionTime) {
        this.noActionTime = noActionTime;
    }

    public Brain<?> getBrain() {
        return brain;
    }

    /**
     * This is always false in this stub, while Minecraft reports ladders, vines and similar blocks
     * at the entity's feet.
     */
    public boolean onClimbable() {
        return false;
    }

    public boolean canBreatheUnderwater() {
        return false;
    }

    public boolean isPushable() {
        return isAlive() && !isSpectator();
    }

    @Override
    public void tick() {
        if (hurtTime > 0) hurtTime--;
        // A dying entity is removed at once here, whereas Minecraft first plays a death animation
        // of twenty ticks.
        if (isDeadOrDying() || getY() < level().getMinBuildHeight() - 64) {
            discard();
            return;
        }
        aiStep();
    }

    public void aiStep() {
        if (!level().isClientSide()) {
            serverAiStep();
        }
        travel(new Vec3(xxa, yya, zza));
        pushEntities();
    }

    protected void serverAiStep() {
    }

    /** Forward input (zza) moves the entity along its facing; then gravity and friction apply. */
    public void travel(Vec3 input) {
        Vec3 motion = getDeltaMovement();
        if (input.z != 0.0 || input.x != 0.0) {
            double speed = 0.1 * input.z;
            double rad = Math.toRadians(yRot);
            motion = motion.add(-Math.sin(rad) * speed, 0, Math.cos(rad) * speed);
        }
        if (!isNoGravity()) motion = motion.add(0, -0.08, 0);
        move(motion);
        Vec3 after = getDeltaMovement();
        double friction = onGround() ? 0.546 : 0.91;
        setDeltaMovement(after.x * friction, onGround() ? 0.0 : after.y * 0.98, after.z * friction);
    }

    protected void pushEntities() {
        List<net.minecraft.world.entity.Entity> others = level().getEntities(this, getBoundingBox(),
                e -> e instanceof LivingEntity l && l.isPushable());
        if (others.isEmpty()) return;
        int maxCramming = level().getGameRules().getInt(GameRules.RULE_MAX_ENTITY_CRAMMING);
        // Cramming damage lands on every server tick in this stub, whereas Minecraft deals it on
        // about one tick in four.
        if (maxCramming > 0 && others.size() > maxCramming - 1 && !level().isClientSide()) {
            hurt(6.0f, null);
        }
        for (net.minecraft.world.entity.Entity other : others) {
            doPush(other);
        }
    }

    protected void doPush(net.minecraft.world.entity.Entity other) {
        push(other);
    }

    /** Pushes two overlapping entities apart, a little each tick. */
    protected void push(net.minecraft.world.entity.Entity other) {
        double dx = other.getX() - getX();
        double dz = other.getZ() - getZ();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max < 0.01) {
            dx = Math.cos(getId());
            dz = Math.sin(getId());
            max = 1.0;
        }
        double d = Math.sqrt(max);
        double px = dx / d / d * 0.05, pz = dz / d / d * 0.05;
        setDeltaMovement(getDeltaMovement().add(-px, 0, -pz));
        other.setDeltaMovement(other.getDeltaMovement().add(px, 0, pz));
    }
}
