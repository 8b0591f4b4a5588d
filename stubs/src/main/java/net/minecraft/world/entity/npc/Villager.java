// Stand-in for Minecraft's Villager: a brain-driven villager. Its step ticks its Brain, which
// strolls to a random nearby spot now and then, and remembers who hurt it.
package net.minecraft.world.entity.npc;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    private final Brain<Villager> villagerBrain = new Brain<>();

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
        this.brain = villagerBrain;
        // Minecraft's villager brain runs many activities; this stub's brain only strolls.
        villagerBrain.addBehavior(new Stroll());
    }

    @Override
    public Brain<Villager> getBrain() {
        return villagerBrain;
    }

    @Override
    public boolean hurt(float amount, LivingEntity attacker) {
        if (attacker != null) {
            villagerBrain.setMemory(MemoryModuleType.HURT_BY, attacker);
            villagerBrain.setMemory(MemoryModuleType.HURT_BY_ENTITY, attacker);
        }
        return super.hurt(amount, attacker);
    }

    @Override
    protected void customServerAiStep() {
        villagerBrain.tick((ServerLevel) level(), this);
    }

    /** Walks to a random spot within six blocks, starting at most once in 80 ticks. */
    private static final class Stroll implements Behavior<Villager> {
        @Override
        public boolean tryStart(ServerLevel level, Villager v, long gameTime) {
            if ((gameTime + v.getId()) % 80 != 0) return false;
            double angle = (v.getId() * 37 + gameTime) % 360;
            return v.getNavigation().moveTo(v.getX() + 6 * Math.cos(angle), v.getY(), v.getZ() + 6 * Math.sin(angle), 0.5);
        }

        @Override
        public boolean tickOrStop(ServerLevel level, Villager v, long gameTime) {
            return !v.getNavigation().isDone();
        }
    }
}
