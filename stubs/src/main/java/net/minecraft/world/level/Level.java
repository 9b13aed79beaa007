// Stand-in for the host: a world.
package net.minecraft.world.level;

public class Level {
}
