// Stand-in for the host: what caused an entity to move.
package net.minecraft.world.entity;

public enum MoverType {
    SELF,
    PLAYER,
    SHULKER
}
