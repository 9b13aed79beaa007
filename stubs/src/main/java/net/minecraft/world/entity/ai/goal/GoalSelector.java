// Stand-in for the host: a mob's list of (priority, goal) pairs; nothing schedules them.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
    }

    public List<Entry> getAvailableGoals() {
        return goals;
    }

    public record Entry(int priority, Goal goal) {
    }
}
