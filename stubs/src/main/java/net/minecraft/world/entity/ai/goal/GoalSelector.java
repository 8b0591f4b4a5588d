// Stand-in for Minecraft's GoalSelector: tick() stops running goals that cannot continue, starts
// goals whose canUse() is true, then ticks the running ones (tickRunningGoals).
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

public class GoalSelector {
    private static final class WrappedGoal {
        final int priority;
        final Goal goal;
        boolean running;

        WrappedGoal(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }

    private final List<WrappedGoal> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort((a, b) -> Integer.compare(a.priority, b.priority));
    }

    public void tick() {
        for (WrappedGoal g : goals) {
            if (g.running && !g.goal.canContinueToUse()) {
                g.running = false;
                g.goal.stop();
            }
        }
        // Every usable goal starts here, while Minecraft lets only one running goal hold each
        // control flag, and the lower priority number wins.
        for (WrappedGoal g : goals) {
            if (!g.running && g.goal.canUse()) {
                g.running = true;
                g.goal.start();
            }
        }
        tickRunningGoals(true);
    }

    public void tickRunningGoals(boolean tickAllRunning) {
        for (WrappedGoal g : goals) {
            if (g.running && (tickAllRunning || g.goal.requiresUpdateEveryTick())) g.goal.tick();
        }
    }

    public List<Goal> getRunningGoals() {
        List<Goal> out = new ArrayList<>();
        for (WrappedGoal g : goals) if (g.running) out.add(g.goal);
        return out;
    }
}
