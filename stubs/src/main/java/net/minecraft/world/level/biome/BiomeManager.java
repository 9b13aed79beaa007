// Stand-in for the host: finds the biome at a position.
package net.minecraft.world.level.biome;

public class BiomeManager {
}
