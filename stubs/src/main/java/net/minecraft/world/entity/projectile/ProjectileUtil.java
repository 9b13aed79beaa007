// Stand-in for the host: finds what a ray hits; no ray picking here, so nothing is hit.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 start, Vec3 end, AABB searchBox,
            Predicate<Entity> filter, double maxDistanceSqr) {
        return null;
    }
}
