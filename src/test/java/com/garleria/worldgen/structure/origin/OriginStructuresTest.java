/*
 * Checks the two origin structures from finding a start point to building into a test sky level.
 * The ritual structure must start only from the candidate chunk whose region holds the world
 * origin, and its build places the altar above a paleslate floor. The rune sanctuary for slot 2
 * must start at the site OriginRuneLayout.target gives for the test seed. Building its stub twice
 * must still leave one rune entity of that slot. Worldgen supplies the generation context, the
 * level and the build step used by both tests.
 */
package com.garleria.worldgen.structure.origin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.garleria.block.ModBlocks;
import com.garleria.entities.OriginRuneEntity;
import com.garleria.worldgen.Worldgen;
import com.garleria.worldgen.sky.OriginRuneLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class OriginStructuresTest {

    @Test
    void theRitualIslandIsBuiltOnceAroundTheWorldOriginWithItsAltar() {
        OriginRitualStructure ritual = new OriginRitualStructure(new Structure.StructureSettings());
        // One candidate chunk per 64-block region: only the region holding the origin starts it.
        Structure.GenerationStub stub = ritual.findGenerationPoint(Worldgen.context(new ChunkGenerator(), new ChunkPos(0, 0)))
                .orElseThrow();
        assertEquals(new BlockPos(0, 442, 0), stub.position());
        // Chunk (4, 0) starts at block x 64, inside the next 64-block region, so no start point
        // comes back.
        assertTrue(ritual.findGenerationPoint(Worldgen.context(new ChunkGenerator(), new ChunkPos(4, 0))).isEmpty());

        ServerLevel level = Worldgen.skylands();
        Worldgen.build(level, stub);
        // The altar stands at y 445, three blocks above the start point's y of 442, with one of
        // two floor blocks just under it.
        assertTrue(level.getBlockState(new BlockPos(0, 445, 0)).is(ModBlocks.ORIGIN_ALTAR));
        assertTrue(level.getBlockState(new BlockPos(0, 444, 0)).is(ModBlocks.POLISHED_PALESLATE)
                || level.getBlockState(new BlockPos(0, 444, 0)).is(ModBlocks.PALESLATE_TILES));
    }

    @Test
    void aRuneSanctuaryHoldsTheRuneOfItsSlotOnceHoweverOftenItsChunkIsPlaced() {
        OriginRuneSanctuaryStructure sanctuary = new OriginRuneSanctuaryStructure(new Structure.StructureSettings());
        BlockPos target = OriginRuneLayout.target(Worldgen.SEED, BlockPos.ZERO, 2);
        // The candidate chunk of the 128-block region that holds the site.
        ChunkPos candidate = new ChunkPos(Math.floorDiv(target.getX(), 128) * 8, Math.floorDiv(target.getZ(), 128) * 8);
        Structure.GenerationStub stub = sanctuary.findGenerationPoint(Worldgen.context(new ChunkGenerator(), candidate))
                .orElseThrow();
        assertEquals(target, stub.position());

        ServerLevel level = Worldgen.skylands();
        // The second build stands for the same chunk being placed again; it must not add a second
        // rune.
        Worldgen.build(level, stub);
        Worldgen.build(level, stub);
        // A one-block box inflated by 16 on each side spans 33 blocks around the target, so a rune
        // placed off by a few blocks is still counted.
        List<OriginRuneEntity> runes = level.getEntitiesOfClass(OriginRuneEntity.class, new AABB(target).inflate(16.0), rune -> true);
        assertEquals(1, runes.size());
        // The slot must match the index 2 passed to OriginRuneLayout.target.
        assertEquals(2, runes.getFirst().getSlot());
        assertTrue(level.getBlockState(target.below()).is(ModBlocks.COBBLED_PALESLATE)
                || level.getBlockState(target.below()).is(ModBlocks.CHISELED_PALESLATE));
    }
}
