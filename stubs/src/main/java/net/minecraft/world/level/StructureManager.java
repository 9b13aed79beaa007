// Stand-in for the host: the structures placed in a world, as seen by world generation.
package net.minecraft.world.level;

public class StructureManager {
}
