// Stand-in for the host: what a mob can currently see.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.Entity;

public class Sensing {
    // No rays are traced through blocks, so every entity counts as seen.
    public boolean hasLineOfSight(Entity entity) {
        return true;
    }
}
