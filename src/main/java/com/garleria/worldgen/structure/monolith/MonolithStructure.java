/*
 * Chooses at most one monolith site per chunk, trying only the block at offset 8, 8 within the
 * chunk. The candidate must sit on an island-0 column of a type other than 2, at least 0.24 from
 * the edge, with a flat neighbourhood; otherwise no structure starts. The piece center goes 7
 * blocks above the column top, which MonolithPiece subtracts again.
 */
package com.garleria.worldgen.structure.monolith;

import com.garleria.worldgen.structure.ModStructures;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public final class MonolithStructure extends Structure {
    /**
     * simpleCodec reads only the common structure settings.
     */
    public static final MapCodec<MonolithStructure> CODEC = simpleCodec(MonolithStructure::new);

    public MonolithStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        int centerX = context.chunkPos().getBlockX(8);
        int centerZ = context.chunkPos().getBlockZ(8);
        SkyIslandShape.Column column = SkyIslandShape.sample(context.seed(), centerX, centerZ);
        // Any null, wrong island, near-edge or type-2 column gives no start.
        if (column == null || column.island() != 0 || column.edge() < 0.24
                || column.type() == 2
                || !hasSmallFootprint(context.seed(), centerX, centerZ, column.top())) return Optional.empty();
        // The +7 pairs with MonolithPiece's baseY = center − 7.
        BlockPos center = new BlockPos(centerX, column.top() + 7, centerZ);
        return Optional.of(new GenerationStub(center, builder -> builder.addPiece(new MonolithPiece(center))));
    }

    // Samples a 3x3 grid around the center and requires a fairly flat island surface
    private static boolean hasSmallFootprint(long seed, int centerX, int centerZ, int centerY) {
        int min = centerY;
        int max = centerY;
        // Samples at −10, 0 and +10 on each axis; min and max start at the center top.
        for (int dx = -10; dx <= 10; dx += 10) {
            for (int dz = -10; dz <= 10; dz += 10) {
                SkyIslandShape.Column sample = SkyIslandShape.sample(seed, centerX + dx, centerZ + dz);
                if (sample == null || sample.island() != 0 || sample.type() == 2) return false;
                min = Math.min(min, sample.top());
                max = Math.max(max, sample.top());
            }
        }
        // For example, tops spanning 60 to 68 pass and 60 to 69 fail.
        return max - min <= 8;
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.MONOLITH;
    }
}
