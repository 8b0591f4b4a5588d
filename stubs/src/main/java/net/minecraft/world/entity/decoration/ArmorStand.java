// Stand-in for Minecraft's ArmorStand: a living decoration; a marker has no box. Its own
// pushEntities() nudges the entities that stand inside it.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private boolean marker;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    public ArmorStand(Level level, double x, double y, double z) {
        this(EntityType.ARMOR_STAND, level);
        setPos(x, y, z);
    }

    public boolean isMarker() {
        return marker;
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void pushEntities() {
        // Vanilla pushes only ridable minecarts; here any entity but armor stands.
        for (Entity other : level().getEntities(this, getBoundingBox(), e -> !(e instanceof ArmorStand))) {
            if (distanceToSqr(other) <= 0.2) push(other);
        }
    }
}
