/*
 * Feeds SimpleCharredDungeonStructure a chunk generator made of deep stone, with a cave from a
 * chosen x eastward. With no cave the structure yields no start; with a cave 15 blocks from the
 * chunk centre it yields a stub, which is built into a fresh level. The built dungeon must hold an
 * xp fountain two blocks under the stub position. On that layer the spawners must spawn charred
 * stalkers, the chests must use the dungeon loot table, and the two counts must match.
 */
package com.garleria.worldgen.structure.charred;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import com.garleria.block.ModBlocks;
import com.garleria.entities.ModEntities;
import com.garleria.worldgen.Worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import org.junit.jupiter.api.Test;

class SimpleCharredDungeonStructureTest {
    /**
     * Chunk 10 covers x 160 to 175, so this is its centre block, x 168.
     */
    private static final int CENTER_X = 10 * 16 + 8;

    @Test
    void aDungeonBuriedBesideACaveGetsItsFountainStalkerSpawnersAndLootChests() {
        // Default structure settings; only the generation point and the build are tested.
        SimpleCharredDungeonStructure structure = new SimpleCharredDungeonStructure(new Structure.StructureSettings());
        // Without a cave within 22 blocks no dungeon starts.
        assertTrue(structure.findGenerationPoint(Worldgen.context(deepStone(Integer.MAX_VALUE), new ChunkPos(10, 10))).isEmpty());
        // The cave begins at x 183, 15 blocks east of the centre and inside the 22-block limit.
        Structure.GenerationStub stub = structure.findGenerationPoint(Worldgen.context(deepStone(CENTER_X + 15), new ChunkPos(10, 10)))
                .orElseThrow();
        ServerLevel level = Worldgen.level(Level.OVERWORLD);
        Worldgen.build(level, stub);

        BlockPos center = stub.position();
        assertTrue(level.getBlockState(center.below(2)).is(ModBlocks.XP_FOUNTAIN));
        int spawners = 0;
        int chests = 0;
        // A 63 by 63 square, on the fountain's layer, is scanned around the centre.
        for (int x = -31; x <= 31; x++) {
            for (int z = -31; z <= 31; z++) {
                BlockPos pos = center.offset(x, -2, z);
                if (level.getBlockEntity(pos) instanceof SpawnerBlockEntity spawner) {
                    assertEquals(ModEntities.CHARRED_STALKER, spawner.getEntityType());
                    spawners++;
                } else if (level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity chest) {
                    assertEquals("chroma:chests/charred_fountain_dungeon", chest.getLootTable().identifier().toString());
                    chests++;
                }
            }
        }
        // There must be at least one spawner, and exactly one chest for each spawner.
        assertTrue(spawners > 0 && spawners == chests, spawners + " spawners, " + chests + " chests");
        // The loot table the chests name must be a shipped data file.
        Worldgen.data("loot_table/chests/charred_fountain_dungeon.json");
    }

    /** Deep stone, with a cave from the given x eastward. */
    private static ChunkGenerator deepStone(int caveX) {
        return new ChunkGenerator() {
            @Override
            public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState randomState) {
                // 128 states starting at Y -128 fill the column up to Y -1, all air at or east of
                // caveX and all stone west of it.
                BlockState[] column = new BlockState[128];
                Arrays.fill(column, (x >= caveX ? Blocks.AIR : Blocks.STONE).defaultBlockState());
                return new NoiseColumn(-128, column);
            }
        };
    }
}
