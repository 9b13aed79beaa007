/*
 * Builds a small tree from one seed. It places a log trunk of 7 to 10 blocks that shifts sideways
 * twice, then four diagonal log branches near the top. Leaf clusters go at the branch tips, above
 * the trunk and beside it. Every size and direction is read from fixed bit ranges of the seed, so
 * one seed always gives the same shape; place draws that seed from the placement random.
 */
package com.garleria.worldgen.sky;

import com.garleria.block.ModBlocks;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** Polylepis: bent trunk with four short branches, each ending in a leaf cluster. */
public final class PolylepisTreeFeature extends Feature<NoneFeatureConfiguration> {
    public PolylepisTreeFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        return generate(context.level(), context.origin(), context.random().nextLong());
    }

    public static boolean generate(WorldGenLevel level, BlockPos origin, long seed) {
        return generate(level, origin, seed, ModBlocks.POLYLEPIS_LOG.defaultBlockState(),
                ModBlocks.POLYLEPIS_LEAVES.defaultBlockState());
    }

    public static boolean generate(WorldGenLevel level, BlockPos origin, long seed, BlockState log, BlockState leaves) {
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Bits 18 and 19 add 0 to 3 to the height; bits 22 and 23 choose the signs of the x lean
        // and z drift.
        int height = 7 + (int) ((seed >>> 18) & 3L);
        int lean = (seed >>> 22 & 1L) == 0 ? -1 : 1;
        int drift = (seed >>> 23 & 1L) == 0 ? -1 : 1;
        int x = origin.getX(), z = origin.getZ(), y = origin.getY();
        for (int i = 0; i < height; i++) {
            // Shifts happen before the log at that level is set, so later logs and all branches
            // follow the shifted column. Example: height 8 shifts at i = 4 and 6, both even, so x
            // and z move; height 7 shifts at i = 3 and 5, so only x moves.
            if (i == height / 2 || i == height - 2) {
                x += lean;
                if ((i & 1) == 0) {
                    z += drift;
                }
            }
            p.set(x, y + i, z);
            level.setBlock(p, log, 2);
        }
        // Four short branches, each capped with a leaf cluster.
        for (int branch = 0; branch < 4; branch++) {
            int bx = (seed >>> (28 + branch) & 1L) == 0 ? -1 : 1;
            int bz = (seed >>> (36 + branch) & 1L) == 0 ? -1 : 1;
            // Branches 0 and 3 start 4 below the trunk height, branch 1 starts 3 below and branch
            // 2 starts 2 below. Odd branches are 3 long and even ones 2, each rising one block
            // from its second step.
            int by = y + height - 4 + (branch % 3);
            for (int step = 1; step <= 2 + branch % 2; step++) {
                p.set(x + bx * step, by + step / 2, z + bz * step);
                level.setBlock(p, log, 2);
            }
            // Cluster centre is the branch tip, whose y is by + 1 for both lengths.
            leafCluster(level, p, leaves, x + bx * (2 + branch % 2), by + 1, z + bz * (2 + branch % 2), seed + branch * 41L);
        }
        leafCluster(level, p, leaves, x, y + height, z, seed ^ 0x70fL);
        leafCluster(level, p, leaves, x - lean * 2, y + height - 2, z, seed ^ 0xa11L);
        return true;
    }

    private static void leafCluster(WorldGenLevel level, BlockPos.MutableBlockPos p, BlockState leaves,
            int cx, int cy, int cz, long seed) {
        for (int y = -1; y <= 1; y++) for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
            double distance = x * x + z * z + y * y * 2.6D;
            // Keeps cells of a flattened ellipsoid, y counting 2.6 times: (1, 1, 1) scores 4.6 and
            // stays, while (2, 0, 1) scores 5 and is dropped. Cells whose seeded position sum has
            // its low three bits at zero are skipped to leave gaps.
            if (distance > 4.8D || (seed + x * 17L + z * 31L + y * 13L & 7L) == 0) continue;
            p.set(cx + x, cy + y, cz + z);
            // Leaves only fill air, so they never replace trunk or branch logs.
            if (level.getBlockState(p).isAir()) level.setBlock(p, leaves, 2);
        }
    }
}
