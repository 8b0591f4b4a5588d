// Stand-in for Minecraft's TamableAnimal: an animal a player can tame; its owner is kept.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    private UUID owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /**
     * Tame exactly when an owner is set here; Minecraft keeps a separate tame flag.
     */
    public boolean isTame() {
        return owner != null;
    }

    public void tame(UUID ownerId) {
        this.owner = ownerId;
    }

    @Override
    public UUID getOwnerUUID() {
        return owner;
    }
}
