/*
 * Runs the four Skylands island stages in order on one chunk and checks each against
 * SkyIslandShape.sample, taken with the same seed. Terrain must fill each island column exactly
 * from the shape's bottom to its top and leave open columns empty. The surface, roots and trees
 * stages must then each add blocks above the top or below the bottom. A second test sets the cold
 * biome and expects snow on the surface. The fields level and chunk are set at the start of each
 * test, and place and count read them.
 */
package com.garleria.worldgen.sky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.function.BiPredicate;

import com.garleria.worldgen.Worldgen;
import com.garleria.worldgen.feature.ModFeatures;
import com.garleria.worldgen.structure.monolith.SkyIslandShape;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import org.junit.jupiter.api.Test;

class SkyIslandFeatureTest {
    // The configuration the mod's configured features give: every setting at its default.
    private static final SkyIslandFeatureConfiguration DATA = new SkyIslandFeatureConfiguration(Map.of(), Map.of());

    /**
     * Set by each test before any stage is placed; the helpers read it.
     */
    private ServerLevel level;
    private ChunkPos chunk;

    @Test
    void theStagesBuildTheColumnsOfSkyIslandShapeThenDecorateThem() {
        level = Worldgen.skylands();
        // Only chunks whose columns pass this predicate are used, so the island checks below apply
        // to every island column in the chunk.
        chunk = Worldgen.islandChunk(column -> column.edge() > 0.5 && column.type() != 2);

        // Terrain must report success; the later stages' return values are not checked.
        assertTrue(place(ModFeatures.SKY_ISLAND_TERRAIN));
        // Island columns reach from the shape's bottom to its top and no higher; open columns stay empty.
        assertEquals(256, count((column, pos) -> column == null
                ? height(pos) == level.getMinY()
                : height(pos) == column.top() + 1 && solid(pos, column.top()) && solid(pos, column.bottom())
                        && !solid(pos, column.bottom() - 1)));
        // Without this check, a chunk with no island columns would pass the count above trivially.
        assertTrue(count((column, pos) -> column != null) > 0);

        place(ModFeatures.SKY_ISLAND_SURFACE);
        // A height above top + 1 means the surface stage added a block on top of the terrain.
        assertTrue(count((column, pos) -> column != null && height(pos) > column.top() + 1) > 0, "surface plants");
        place(ModFeatures.SKY_ISLAND_ROOTS);
        // A block just under the shape's bottom, which terrain left as air, is counted as a root.
        assertTrue(count((column, pos) -> column != null && solid(pos, column.bottom() - 1)) > 0, "hanging roots");
        place(ModFeatures.SKY_ISLAND_TREES);
        // Anything more than 4 blocks above the top is counted as a tree.
        assertTrue(count((column, pos) -> column != null && height(pos) > column.top() + 4) > 0, "trees");
    }

    @Test
    void aColdColumnGetsASnowySurface() {
        level = Worldgen.skylands();
        // Gives the level the cold biome, so the surface stage sees it.
        level.setBiome(new Holder.Reference<>(Skylands.COLD_BIOME, null));
        chunk = Worldgen.islandChunk(column -> column.edge() > 0.5 && column.type() != 2);

        place(ModFeatures.SKY_ISLAND_TERRAIN);
        place(ModFeatures.SKY_ISLAND_SURFACE);
        // At least one island column must have snow directly on its top block.
        assertTrue(count((column, pos) -> column != null
                && level.getBlockState(new BlockPos(pos.getX(), column.top() + 1, pos.getZ())).is(Blocks.SNOW)) > 0);
    }

    private boolean place(Feature<SkyIslandFeatureConfiguration> stage) {
        // Every stage gets the same origin, 3 and 5 blocks into the chunk at Y 0, and the
        // all-default configuration.
        return Worldgen.place(stage, level, new BlockPos(chunk.getMinBlockX() + 3, 0, chunk.getMinBlockZ() + 5), DATA);
    }

    private int count(BiPredicate<SkyIslandShape.Column, BlockPos> test) {
        int found = 0;
        for (int x = chunk.getMinBlockX(); x < chunk.getMinBlockX() + 16; x++) {
            for (int z = chunk.getMinBlockZ(); z < chunk.getMinBlockZ() + 16; z++) {
                // Each column's shape sample is passed along with its position at Y 0; null means
                // open sky.
                found += test.test(SkyIslandShape.sample(Worldgen.SEED, x, z), new BlockPos(x, 0, z)) ? 1 : 0;
            }
        }
        return found;
    }

    private int height(BlockPos pos) {
        return level.getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
    }

    private boolean solid(BlockPos column, int y) {
        // Any state that is not air counts as solid, plants and snow included.
        return !level.getBlockState(new BlockPos(column.getX(), y, column.getZ())).isAir();
    }
}
