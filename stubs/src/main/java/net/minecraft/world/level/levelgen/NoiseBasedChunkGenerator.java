// Stand-in for the host: the generator of noise-shaped terrain; here it makes none.
package net.minecraft.world.level.levelgen;

import java.util.Set;
import java.util.function.IntPredicate;

import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    // Which heights the aquifers fill with lava: those below y -54. No fluid is placed here.
    private static IntPredicate createFluidPicker() {
        return y -> y < -54;
    }

    // No surface is built and no cave is carved here.
    private void buildSurface(ChunkAccess chunk, WorldGenerationContext context, RandomState randomState,
            StructureManager structureManager, BiomeManager biomeManager, Blender blender, Set<Holder<Biome>> biomes) {
    }

    public void applyCarvers(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomeManager,
            StructureManager structureManager, ChunkAccess chunk) {
    }
}
