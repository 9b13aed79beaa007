/*
 * Decides where a charred fountain dungeon may generate, using only the chunk generator's base
 * noise columns. From the chunk's middle block, it tries five fixed depths, starting at a random
 * one and wrapping round. It takes the first depth that is mostly enclosed and has a two-block air
 * gap 12 to 22 blocks away. That direction, the distance and a random room layout go into one
 * SimpleCharredDungeonPiece. If no depth qualifies, the chunk gets no dungeon.
 */
package com.garleria.worldgen.structure.charred;

import com.garleria.worldgen.structure.ModStructures;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public final class SimpleCharredDungeonStructure extends Structure {
    public static final MapCodec<SimpleCharredDungeonStructure> CODEC = simpleCodec(SimpleCharredDungeonStructure::new);

    private static final int[] CENTER_HEIGHTS = {-75, -83, -91, -99, -107};
    private static final int[][] STONE_SAMPLE_OFFSETS = {{0, 0}, {-8, 0}, {8, 0}, {0, -8}, {0, 8}};
    private static final int FLOOR_DEPTH = 3;
    private static final int MIN_CAVE_DISTANCE = 12;
    private static final int MAX_CAVE_DISTANCE = 22;

    public SimpleCharredDungeonStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        RandomSource random = context.random();
        int centerX = context.chunkPos().getBlockX(8);
        int centerZ = context.chunkPos().getBlockZ(8);
        // Example: heightStart 3 tries -99, -107, -75, -83, then -91.
        int heightStart = random.nextInt(CENTER_HEIGHTS.length);
        // Shared by every check in this attempt, so each x/z column is fetched once.
        Map<Long, NoiseColumn> columnCache = new HashMap<>();

        for (int heightOffset = 0; heightOffset < CENTER_HEIGHTS.length; heightOffset++) {
            BlockPos center = new BlockPos(centerX, CENTER_HEIGHTS[(heightStart + heightOffset) % CENTER_HEIGHTS.length], centerZ);
            if (!isBuriedInStone(context, center, columnCache)) {
                continue;
            }

            CaveConnection connection = findCaveConnection(context, center, random, columnCache);
            if (connection != null) {
                int layout = randomLayout(random);
                return Optional.of(new GenerationStub(
                        center,
                        builder -> builder.addPiece(new SimpleCharredDungeonPiece(center, connection.direction(), connection.distance(), layout))
                ));
            }
        }
        return Optional.empty();
    }

    // At least two thirds of the sampled blocks around the center must be solid.
    private static boolean isBuriedInStone(GenerationContext context, BlockPos center, Map<Long, NoiseColumn> columnCache) {
        int solid = 0;
        int total = 0;
        // Five columns, at the center and 8 blocks out on each axis, are each sampled 6 below, at
        // and 6 above the center. That gives 15 samples, of which at least 10 must be non-air;
        // fluids count as solid.
        for (int[] offset : STONE_SAMPLE_OFFSETS) {
            NoiseColumn column = columnAt(context, columnCache, center.getX() + offset[0], center.getZ() + offset[1]);
            for (int y = -6; y <= 6; y += 6) {
                total++;
                if (!column.getBlock(center.getY() + y).isAir()) {
                    solid++;
                }
            }
        }
        return solid * 3 >= total * 2;
    }

    private static CaveConnection findCaveConnection(GenerationContext context, BlockPos center, RandomSource random, Map<Long, NoiseColumn> columnCache) {
        List<Direction> directions = new ArrayList<>(List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));
        // This is a Fisher-Yates shuffle, giving the four directions a random search order on each
        // attempt.
        for (int i = directions.size() - 1; i > 0; i--) {
            int other = random.nextInt(i + 1);
            Direction value = directions.get(i);
            directions.set(i, directions.get(other));
            directions.set(other, value);
        }

        // Feet level is two blocks below the center, for example -93 for a center at -91; a column
        // counts as cave when both feet and head height are air.
        int feetY = center.getY() - FLOOR_DEPTH + 1;
        for (Direction direction : directions) {
            // Scanning outward returns the nearest open column in the first direction that has
            // one, so a nearer opening in a later direction is never chosen.
            for (int distance = MIN_CAVE_DISTANCE; distance <= MAX_CAVE_DISTANCE; distance++) {
                int x = center.getX() + direction.getStepX() * distance;
                int z = center.getZ() + direction.getStepZ() * distance;
                NoiseColumn column = columnAt(context, columnCache, x, z);
                if (column.getBlock(feetY).isAir() && column.getBlock(feetY + 1).isAir()) {
                    return new CaveConnection(direction, distance);
                }
            }
        }
        return null;
    }

    private static NoiseColumn columnAt(GenerationContext context, Map<Long, NoiseColumn> cache, int x, int z) {
        // x fills the high 32 bits and z the low 32, masked so a negative z cannot spill into x,
        // giving each x/z pair its own key.
        long key = ((long) x << 32) ^ (z & 0xffff_ffffL);
        return cache.computeIfAbsent(key, ignored -> context.chunkGenerator().getBaseColumn(x, z, context.heightAccessor(), context.randomState()));
    }

    /**
     * Bits 0 to 3 select the piece's four rooms with independent chances of 75%, 60%, 45% and 30%,
     * so all four are set about 6% of the time and none about 3.9%.
     */
    private static int randomLayout(RandomSource random) {
        int layout = 0;
        if (random.nextFloat() < 0.75F) {
            layout |= 1;
        }
        if (random.nextFloat() < 0.60F) {
            layout |= 1 << 1;
        }
        if (random.nextFloat() < 0.45F) {
            layout |= 1 << 2;
        }
        if (random.nextFloat() < 0.30F) {
            layout |= 1 << 3;
        }
        return layout;
    }

    @Override
    public StructureType<?> type() {
        return ModStructures.CHARRED_FOUNTAIN_DUNGEON;
    }

    /**
     * Gives where the cave opening was found from the center; distance lies within 12 to 22.
     */
    private record CaveConnection(Direction direction, int distance) {
    }
}
