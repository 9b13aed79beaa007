// Stand-in for the host: the tests a target must pass.
package net.minecraft.world.entity.ai.targeting;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public class TargetingConditions {
    // No range, sight or team rules are kept here: any living target passes.
    public boolean test(ServerLevel level, LivingEntity requestedBy, LivingEntity target) {
        return target != null && target.isAlive();
    }

    @FunctionalInterface
    public interface Selector {
        boolean test(LivingEntity target, ServerLevel level);
    }
}
