// Stand-in for Minecraft's ExperienceOrb: an orb worth value XP (count orbs merged into one). It
// falls, settles and despawns after 6000 ticks.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    private int age;
    private int count = 1;
    public int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    @Override
    public void tick() {
        super.tick();
        // Only ages and falls here; Minecraft's orb also seeks players.
        if (++age >= 6000) discard();
    }
}
