// Stand-in for the host: the generator of noise-shaped terrain; here it makes none.
package net.minecraft.world.level.levelgen;


import net.minecraft.world.level.chunk.ChunkGenerator;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
}
