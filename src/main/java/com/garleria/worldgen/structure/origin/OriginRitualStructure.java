/*
 * Decides whether the chunk under test builds the origin ritual. If it does, one OriginRitualPiece
 * is placed at the origin position OriginRuneLayout returns, at height 442, the piece's floor
 * level.
 */
package com.garleria.worldgen.structure.origin;

import com.garleria.worldgen.sky.OriginRuneLayout;
import com.garleria.worldgen.structure.ModStructures;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public final class OriginRitualStructure extends Structure {
    private static final int PLACEMENT_REGION = 64;
    public static final MapCodec<OriginRitualStructure> CODEC =
        simpleCodec(OriginRitualStructure::new);

    public OriginRitualStructure(StructureSettings settings) { super(settings); }

    @Override protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        // Tests the chunk's middle block, 8 blocks in on X and Z.
        final int candidateX = context.chunkPos().getBlockX(8);
        final int candidateZ = context.chunkPos().getBlockZ(8);
        final BlockPos origin = OriginRuneLayout.currentOriginFor(context.seed(), candidateX, candidateZ);
        // Only a candidate in the same placement region as the current origin generates it.
        if (Math.floorDiv(origin.getX(), PLACEMENT_REGION) != Math.floorDiv(candidateX, PLACEMENT_REGION)
                || Math.floorDiv(origin.getZ(), PLACEMENT_REGION) != Math.floorDiv(candidateZ, PLACEMENT_REGION)) {
            return Optional.empty();
        }
        final BlockPos center = new BlockPos(origin.getX(), 442, origin.getZ());
        // The piece is built around the origin, not around the tested chunk.
        return Optional.of(new GenerationStub(center, builder -> builder.addPiece(new OriginRitualPiece(center))));
    }
    @Override public StructureType<?> type() { return ModStructures.ORIGIN_RITUAL; }
}
