// Stand-in for the host: the heights world generation works within.
package net.minecraft.world.level.levelgen;

public class WorldGenerationContext {
}
