// Stand-in for the host: a projectile thrown by hand.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected double getDefaultGravity() {
        return 0.03;
    }

    protected float getAirDrag() {
        return 0.99F;
    }
}
