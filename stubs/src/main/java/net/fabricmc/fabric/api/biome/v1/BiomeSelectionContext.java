// Stand-in for Fabric API: what a biome selector is asked about a biome.
package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public interface BiomeSelectionContext {
    ResourceKey<Biome> getBiomeKey();

    // The dimension is named by the key of its level.
    boolean canGenerateIn(ResourceKey<Level> dimension);
}
