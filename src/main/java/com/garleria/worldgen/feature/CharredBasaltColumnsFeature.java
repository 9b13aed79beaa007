/*
 * Grows a leaning, tapering basalt shard on the floor found at or below the placement origin, then
 * tries two to four smaller satellite shards around it. place locates a floor with findFloor,
 * sizes the main shard from the column configuration and hands each shard to placeShard, which
 * builds it layer by layer from the bottom up. Every block goes through canReplace, so only air,
 * or lava at or below sea level, is overwritten. Each upper layer is kept only where it rests on
 * an outcrop block, so a layer depends on the one placed before it. The result is true when at
 * least one block was set.
 */
package com.garleria.worldgen.feature;

import com.garleria.block.ModBlocks;
import com.google.common.collect.ImmutableList;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.ColumnFeatureConfiguration;

/**
 * Places a leaning, tapering charred basalt shard with a few smaller satellite
 * shards scattered around it.
 */
public class CharredBasaltColumnsFeature extends Feature<ColumnFeatureConfiguration> {
    /**
     * Blocks that findFloor and hasSolidFoundation refuse to treat as ground and that canReplace
     * refuses to overwrite.
     */
    private static final ImmutableList<Block> CANNOT_REPLACE =
            ImmutableList.of(Blocks.BEDROCK, Blocks.MAGMA_BLOCK, Blocks.SOUL_SAND,
                    Blocks.NETHER_BRICKS, Blocks.NETHER_BRICK_FENCE, Blocks.NETHER_BRICK_STAIRS,
                    Blocks.NETHER_WART, Blocks.CHEST, Blocks.SPAWNER);

    public CharredBasaltColumnsFeature(Codec<ColumnFeatureConfiguration> codec) {
        super(codec);
    }

    /**
     * Returns false when findFloor finds no floor for the origin; otherwise the result is true
     * only if the main shard or a satellite set at least one block.
     */
    @Override
    public boolean place(FeaturePlaceContext<ColumnFeatureConfiguration> context) {
        int seaLevel = context.chunkGenerator().getSeaLevel();
        BlockPos origin = context.origin();
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        ColumnFeatureConfiguration config = context.config();

        BlockPos root = findFloor(level, seaLevel, origin.mutable(), 10);
        if (root == null) return false;

        // The sampled height gets 3 added, so a sample of 4 yields a 7-layer shard.
        int mainHeight = config.height().sample(random) + 3;
        // A reach of 0 or 1 both give a base radius of 2, because of the floor of 2.
        int footprint = Math.max(2, config.reach().sample(random) + 1);
        boolean placedAny = placeShard(level, seaLevel, root, mainHeight, footprint, random, true);

        // nextInt(3) is 0 to 2, giving 2 to 4 satellite attempts.
        int satellites = 2 + random.nextInt(3);
        for (int i = 0; i < satellites; i++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Satellites start footprint + 2 to footprint + 5 blocks out, so with footprint 2 they
            // land 4 to 7 blocks from the root, clear of the main base; the probe also moves up or
            // down by at most one.
            int distance = footprint + 2 + random.nextInt(4);
            BlockPos probe = root.offset(
                    (int) Math.round(Math.cos(angle) * distance),
                    random.nextInt(3) - 1,
                    (int) Math.round(Math.sin(angle) * distance));
            // A satellite whose probe has no floor within the next seven steps down is skipped;
            // the remaining attempts still run.
            BlockPos satelliteRoot = findFloor(level, seaLevel, probe.mutable(), 7);
            if (satelliteRoot == null) continue;

            // Roughly half the main height: a main height of 10 gives 4 to 7, and it never drops
            // below 2.
            int satelliteHeight = Math.max(2, mainHeight / 2 + random.nextInt(4) - 1);
            placedAny |= placeShard(level, seaLevel, satelliteRoot, satelliteHeight,
                    Math.max(1, footprint - 1), random, false);
        }
        return placedAny;
    }

    /**
     * Builds one shard upward from root; the lean, break level and band phase are drawn once per
     * shard, so every layer shares them.
     */
    private boolean placeShard(LevelAccessor level, int seaLevel, BlockPos root, int height, int baseRadius,
                               RandomSource random, boolean mainShard) {
        boolean placedAny = false;
        int leanX = random.nextInt(3) - 1;
        int leanZ = random.nextInt(3) - 1;
        // A shard never stands straight: when both lean components come out zero, X gets a random
        // +1 or -1.
        if (leanX == 0 && leanZ == 0) leanX = random.nextBoolean() ? 1 : -1;
        // Layer where the top starts to break up; for height 10 it is 5 + nextInt(3), so 5 to 7,
        // and never below 2.
        int breakLevel = Math.max(2, height / 2 + random.nextInt(Math.max(2, height / 3)));
        int bandOffset = random.nextInt(3);

        for (int y = 0; y < height; y++) {
            // Runs from 0 at the base to 1 at the top; the max keeps a one-layer shard from
            // dividing by zero.
            double progress = (double) y / Math.max(1, height - 1);
            // Integer division shifts the centre one block per four layers in the lean direction.
            int centerX = root.getX() + leanX * y / 4;
            int centerZ = root.getZ() + leanZ * y / 4;
            // The radius shrinks to 28% at the top: base radius 3 gives 3 at the bottom and
            // round(0.84) = 1 at the top.
            int radius = Math.max(0, (int) Math.round(baseRadius * (1.0 - progress * 0.72)));
            // Above the break level every other layer loses one more block of radius, giving a
            // stepped, jagged top.
            if (y >= breakLevel && ((y - breakLevel) & 1) == 1) radius = Math.max(0, radius - 1);
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    // Random edge noise roughens the circular outline.
                    double edgeNoise = random.nextDouble() * 0.9;
                    if (x * x + z * z > (radius + edgeNoise) * (radius + edgeNoise)) continue;
                    // Above the break level, the side facing the lean is cut away.
                    if (y >= breakLevel && (x * leanX + z * leanZ) > radius / 2) continue;

                    BlockPos target = new BlockPos(centerX + x, root.getY() + y, centerZ + z);
                    if (!canReplace(level, seaLevel, target)) continue;
                    // The bottom layer needs solid, unlisted ground beneath; higher layers need an
                    // outcrop block beneath, so overhangs from the lean or edge noise are dropped.
                    if (y == 0 && !hasSolidFoundation(level, seaLevel, target.below())) continue;
                    if (y > 0 && !isOutcropBlock(level.getBlockState(target.below()))) continue;

                    setBlock(level, target, selectState(random, y, bandOffset, x, z, mainShard));
                    placedAny = true;
                }
            }
        }
        return placedAny;
    }

    /**
     * Lists exactly the blocks selectState can return, so placeShard uses it to check that a layer
     * sits on shard material.
     */
    private static boolean isOutcropBlock(BlockState state) {
        return state.is(ModBlocks.CHARRED_BASALT)
                || state.is(ModBlocks.SMOOTH_CHARRED_BASALT)
                || state.is(ModBlocks.CHARRED_BASALT_PILLAR)
                || state.is(ModBlocks.SLAG);
    }

    /**
     * Ground counts as solid when it is neither open nor in CANNOT_REPLACE.
     */
    private static boolean hasSolidFoundation(LevelAccessor level, int seaLevel, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return !isOpen(level, seaLevel, pos) && !CANNOT_REPLACE.contains(state.getBlock());
    }

    /**
     * On every fifth layer, shifted by bandOffset, a pillar is chosen 42% of the time; on the main
     * shard away from the centre cross, slag 13%; then smooth basalt 24%; otherwise plain charred
     * basalt. Each check draws a fresh number, so later chances apply only to what earlier ones
     * let through.
     */
    private static BlockState selectState(RandomSource random, int y, int bandOffset, int localX, int localZ,
                                          boolean mainShard) {
        if ((y + bandOffset) % 5 == 0 && random.nextFloat() < 0.42f) {
            return ModBlocks.CHARRED_BASALT_PILLAR.defaultBlockState();
        }
        if (mainShard && Math.abs(localX) + Math.abs(localZ) > 1 && random.nextFloat() < 0.13f) {
            return ModBlocks.SLAG.defaultBlockState();
        }
        if (random.nextFloat() < 0.24f) return ModBlocks.SMOOTH_CHARRED_BASALT.defaultBlockState();
        return ModBlocks.CHARRED_BASALT.defaultBlockState();
    }

    /**
     * Walks down from the start through at most maxDistance + 1 positions, stopping above the
     * minimum Y plus one, and returns the first open position whose block below is non-air and
     * unlisted; null if none.
     */
    private static BlockPos findFloor(LevelAccessor level, int seaLevel, BlockPos.MutableBlockPos mutable, int maxDistance) {
        for (int i = 0; i <= maxDistance && mutable.getY() > level.getMinY() + 1; i++) {
            if (isOpen(level, seaLevel, mutable)) {
                // Steps down to read the block below, then back up so the returned position is the
                // open block itself, not the ground.
                BlockState below = level.getBlockState(mutable.move(Direction.DOWN));
                mutable.move(Direction.UP);
                if (!below.isAir() && !CANNOT_REPLACE.contains(below.getBlock())) return mutable.immutable();
            }
            mutable.move(Direction.DOWN);
        }
        return null;
    }

    /**
     * Only open blocks that are not in CANNOT_REPLACE may be overwritten.
     */
    private static boolean canReplace(LevelAccessor level, int seaLevel, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return isOpen(level, seaLevel, pos) && !CANNOT_REPLACE.contains(state.getBlock());
    }

    /**
     * Open means air, or lava whose Y is at or below sea level; lava above sea level is treated
     * like solid ground.
     */
    private static boolean isOpen(LevelAccessor level, int seaLevel, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return state.isAir() || (state.is(Blocks.LAVA) && pos.getY() <= seaLevel);
    }
}
