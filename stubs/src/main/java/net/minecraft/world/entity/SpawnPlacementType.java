// Stand-in for the host: a rule for where a mob may be placed when spawning.
package net.minecraft.world.entity;

public interface SpawnPlacementType {
}
