// Stand-in for the host: kinds of ground a path can cross.
package net.minecraft.world.level.pathfinder;

public enum PathType {
    WATER,
    WATER_BORDER
}
