// Stand-in for the host: which arm, left or right.
package net.minecraft.world.entity;

/**
 * No constants here; the game's enum has LEFT and RIGHT.
 */
public enum HumanoidArm {
}
