// Stand-in for Minecraft's Mob: goals, navigation, target, persistence and leash. On the server
// serverAiStep() ticks the goal selector (goalSelector.tick()), then the navigation, then moves
// toward the navigation's next point, then the mob's own step (customServerAiStep()).
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected PathNavigation navigation;
    private LivingEntity target;
    private boolean persistenceRequired;
    private Entity leashHolder;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this, level);
        registerGoals();
    }

    protected void registerGoals() {
    }

    public GoalSelector getGoalSelector() {
        return goalSelector;
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean isLeashed() {
        return leashHolder != null;
    }

    public void setLeashedTo(Entity holder) {
        this.leashHolder = holder;
    }

    /** Follow range in blocks, the reach of path searches. */
    public float getFollowRange() {
        return 16.0f;
    }

    @Override
    protected void serverAiStep() {
        // Runs every tick here; Minecraft also ticks a target selector and fully re-evaluates
        // goals only every other tick.
        this.goalSelector.tick();
        this.navigation.tick();
        this.zza = navigation.isDone() ? 0.0f : (float) navigation.steer();
        this.customServerAiStep();
    }

    protected void customServerAiStep() {
    }
}
