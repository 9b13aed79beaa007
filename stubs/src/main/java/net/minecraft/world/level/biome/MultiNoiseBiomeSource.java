// Stand-in for the host: picks biomes from climate noise.
package net.minecraft.world.level.biome;

public class MultiNoiseBiomeSource {
}
