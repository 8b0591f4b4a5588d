// Stand-in for Minecraft's AbstractArrow: flies under gravity until it hits a block; once in the
// ground tickDespawn() counts its life and removes it after 1200 ticks. pickup says who may
// collect it.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractArrow extends Entity {
    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }

    private int life;
    public Pickup pickup = Pickup.DISALLOWED;
    protected boolean inGround;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        if (inGround) {
            if (!level().isClientSide()) tickDespawn();
            return;
        }
        super.tick();
        // Vanilla arrows also hit entities and walls; this stops only on landing.
        if (onGround()) {
            inGround = true;
            setDeltaMovement(0, 0, 0);
        }
    }

    protected void tickDespawn() {
        ++this.life;
        if (this.life >= 1200) {
            this.discard();
        }
    }
}
