// Stand-in for the host: the body pose of an entity.
package net.minecraft.world.entity;

public enum Pose {
    STANDING,
    DYING
}
