/*
 * Finds a monolith start by scanning chunks east from chunk (125, 130) until MonolithStructure
 * yields one. The island terrain stage is placed on the 3 by 3 chunks around that chunk before the
 * stub is built, the same order as real generation. The test then checks the monolith block and
 * its block entity one above the island top at the centre column. Within 16 blocks it must find
 * three or four odd rocks and exactly one stinger carrying that monolith's encounter tag.
 */
package com.garleria.worldgen.structure.monolith;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.garleria.block.ModBlocks;
import com.garleria.block.entity.MonolithBlockEntity;
import com.garleria.entities.OddRock;
import com.garleria.entities.Stinger;
import com.garleria.worldgen.Worldgen;
import com.garleria.worldgen.feature.ModFeatures;
import com.garleria.worldgen.sky.SkyIslandFeatureConfiguration;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class MonolithStructureTest {

    @Test
    void aMonolithSiteRisesOnAFlatIslandWithItsStingerAndOddRocks() {
        MonolithStructure structure = new MonolithStructure(new Structure.StructureSettings());
        Optional<Structure.GenerationStub> stub = Optional.empty();
        ChunkPos chunk = null;
        // Stops at the first chunk along z 130 that yields a start.
        for (int cx = 125; stub.isEmpty(); cx++) {
            chunk = new ChunkPos(cx, 130);
            stub = structure.findGenerationPoint(Worldgen.context(new ChunkGenerator(), chunk));
        }
        ServerLevel level = Worldgen.skylands();
        // The island terrain is there before the structure, as the features run first.
        for (int cx = chunk.x() - 1; cx <= chunk.x() + 1; cx++) {
            for (int cz = chunk.z() - 1; cz <= chunk.z() + 1; cz++) {
                // Each chunk's origin is its corner at Y 0, with every setting at its default.
                Worldgen.place(ModFeatures.SKY_ISLAND_TERRAIN, level, new BlockPos(cx * 16, 0, cz * 16),
                        new SkyIslandFeatureConfiguration(Map.of(), Map.of()));
            }
        }
        Worldgen.build(level, stub.get());

        BlockPos center = stub.get().position();
        // The monolith stands on the island surface, one above the shape's top at the centre
        // column.
        BlockPos core = new BlockPos(center.getX(), SkyIslandShape.sample(Worldgen.SEED, center.getX(), center.getZ()).top() + 1,
                center.getZ());
        assertTrue(level.getBlockState(core).is(ModBlocks.MONOLITH));
        assertTrue(level.getBlockEntity(core) instanceof MonolithBlockEntity);
        // The tag is derived from the monolith's position, so only entities spawned for this site
        // are counted.
        String tag = MonolithBlockEntity.encounterTag(core);
        // The site box reaches 16 blocks from the monolith on every side.
        AABB site = new AABB(core).inflate(16.0);
        List<OddRock> rocks = level.getEntitiesOfClass(OddRock.class, site, rock -> rock.entityTags().contains(tag));
        List<Stinger> stingers = level.getEntitiesOfClass(Stinger.class, site, stinger -> stinger.entityTags().contains(tag));
        // A site spawns either three or four odd rocks.
        assertTrue(rocks.size() == 3 || rocks.size() == 4, rocks.size() + " odd rocks");
        assertEquals(1, stingers.size());
    }
}
