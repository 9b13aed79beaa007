// Stand-in for the host: something in a world that can hold or drop items.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public interface ItemOwner {
    Level level();

    Vec3 position();

    default float getVisualRotationYInDegrees() {
        return 0.0F;
    }
}
