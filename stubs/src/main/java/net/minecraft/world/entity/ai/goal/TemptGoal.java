// Stand-in for the host: follows a player holding a tempting item.
package net.minecraft.world.entity.ai.goal;

import java.util.function.Predicate;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;

public class TemptGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected final Predicate<ItemStack> items;
    protected final boolean canScare;

    public TemptGoal(PathfinderMob mob, double speedModifier, Predicate<ItemStack> items, boolean canScare) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.items = items;
        this.canScare = canScare;
    }

    /**
     * Always false; the game follows a nearby player holding a matching item.
     */
    @Override
    public boolean canUse() {
        return false;
    }
}
