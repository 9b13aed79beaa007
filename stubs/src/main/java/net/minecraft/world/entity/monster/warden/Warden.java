// Stand-in for the host: the warden.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Warden extends Monster {
    public Warden(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    // No anger is kept here, so there is nothing to clear.
    public void clearAnger(Entity entity) {
    }

    public void setAttackTarget(LivingEntity target) {
        setTarget(target);
    }

    /**
     * The game also skips wardens and creative players.
     */
    public boolean canTargetEntity(Entity target) {
        return target instanceof LivingEntity living && canAttack(living);
    }
}
