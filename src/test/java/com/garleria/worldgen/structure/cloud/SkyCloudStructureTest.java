/*
 * Looks for a sky cloud start over a Skylands chunk whose island edge is at least 0.15 and checks
 * that it sits 100 blocks above that island's top. After the stub is built, the cloud block must
 * be at the centre with a loot chest three blocks up, and the chest's loot table must be shipped.
 * The chunk at the world origin must yield no start.
 */
package com.garleria.worldgen.structure.cloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garleria.block.ModBlocks;
import com.garleria.worldgen.Worldgen;
import com.garleria.worldgen.structure.monolith.SkyIslandShape;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;
import org.junit.jupiter.api.Test;

class SkyCloudStructureTest {

    @Test
    void aCloudWithALootChestFloatsAHundredBlocksAboveAnIslandAndNoneOverOpenSky() {
        SkyCloudStructure structure = new SkyCloudStructure(new Structure.StructureSettings());
        // Only chunks whose columns pass this edge threshold are used, so the centre column is on
        // an island.
        ChunkPos chunk = Worldgen.islandChunk(column -> column.edge() >= 0.15);
        // The island is sampled at the chunk's centre block, at offset 8 on each axis.
        SkyIslandShape.Column island = SkyIslandShape.sample(Worldgen.SEED, chunk.getBlockX(8), chunk.getBlockZ(8));
        // The Skylands dimension type must be tall enough to hold it.
        Structure.GenerationStub stub = structure.findGenerationPoint(Worldgen.context(new ChunkGenerator(), chunk)).orElseThrow();
        BlockPos center = stub.position();
        // The cloud's centre is 100 blocks above the island top at that column.
        assertEquals(island.top() + 100, center.getY());

        ServerLevel level = Worldgen.skylands();
        Worldgen.build(level, stub);
        assertTrue(level.getBlockState(center).is(ModBlocks.CLOUD_BLOCK));
        // The chest is three blocks above the centre.
        assertTrue(level.getBlockState(center.above(3)).is(Blocks.CHEST));
        RandomizableContainerBlockEntity chest = (RandomizableContainerBlockEntity) level.getBlockEntity(center.above(3));
        Identifier loot = chest.getLootTable().identifier();
        assertEquals("chroma:chests/sky_cloud", loot.toString());
        // For example, the id chroma:chests/sky_cloud gives the file
        // loot_table/chests/sky_cloud.json.
        Worldgen.data("loot_table/" + loot.getPath() + ".json");

        // The ritual site at the world origin is always open sky.
        assertTrue(structure.findGenerationPoint(Worldgen.context(new ChunkGenerator(), new ChunkPos(0, 0))).isEmpty());
    }
}
