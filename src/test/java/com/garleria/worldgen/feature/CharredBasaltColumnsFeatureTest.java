/*
 * Places the charred basalt columns feature over a flat stone floor and checks the shape it
 * leaves. The reach and height come from the shipped configured feature, wrapped in constant
 * providers so the result is repeatable. A spawner next to the origin column stands in for a block
 * the feature must leave alone. A scan of the floor area then checks the height limit and that
 * every outcrop block is supported, and a second, fresh floor placed too far below the origin must
 * stay bare.
 */
package com.garleria.worldgen.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garleria.block.ModBlocks;
import com.garleria.worldgen.Worldgen;
import com.google.gson.JsonObject;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.configurations.ColumnFeatureConfiguration;
import org.junit.jupiter.api.Test;

class CharredBasaltColumnsFeatureTest {
    /**
     * All of the floor lies at this Y, and each outcrop check starts one block above it.
     */
    private static final int FLOOR_Y = -50;

    @Test
    void shardsGrowFromTheCaveFloorUpOnTheirOwnBlocksAndSpareProtectedOnes() {
        JsonObject data = Worldgen.data("worldgen/configured_feature/charred_basalt_columns.json").getAsJsonObject("config");
        int height = data.get("height").getAsInt();
        // Constant providers remove randomness, so the height limit checked in the scan is an
        // exact bound.
        ColumnFeatureConfiguration config = new ColumnFeatureConfiguration(constant(data.get("reach").getAsInt()), constant(height));
        ServerLevel level = floor();
        // The spawner stands on the floor one block east of the main shard's column, where a shard
        // would otherwise reach.
        BlockPos spawner = new BlockPos(1, FLOOR_Y + 1, 0);
        level.setBlock(spawner, Blocks.SPAWNER.defaultBlockState(), 3);

        // The origin is 5 blocks above the floor, within the feature's reach, so a shard grows
        // down to the floor and back up.
        assertTrue(Worldgen.place(ModFeatures.CHARRED_BASALT_COLUMNS, level, new BlockPos(0, FLOOR_Y + 6, 0), config));
        assertTrue(outcrop(level.getBlockState(new BlockPos(0, FLOOR_Y + 1, 0))), "the main shard's root");
        assertTrue(level.getBlockState(spawner).is(Blocks.SPAWNER));
        int blocks = 0;
        // The scan covers the whole 41 by 41 floor and 20 layers above it.
        for (int x = -20; x <= 20; x++) {
            for (int z = -20; z <= 20; z++) {
                for (int y = FLOOR_Y + 1; y <= FLOOR_Y + 20; y++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!outcrop(level.getBlockState(pos))) {
                        continue;
                    }
                    blocks++;
                    // The main shard is the tallest: its sampled height plus 3 layers.
                    assertTrue(y <= FLOOR_Y + height + 3, "too tall at " + pos);
                    BlockState below = level.getBlockState(pos.below());
                    // Blocks on the lowest layer must sit on the stone floor, and every higher
                    // block on another outcrop block, so no block floats.
                    assertTrue(y == FLOOR_Y + 1 ? below.is(Blocks.STONE) : outcrop(below), "floating at " + pos);
                }
            }
        }
        // More than 20 blocks shows that shards grew, not just a single root.
        assertTrue(blocks > 20, blocks + " blocks");

        // A floor more than 10 blocks below the origin is out of reach: nothing is placed.
        ServerLevel far = floor();
        assertFalse(Worldgen.place(ModFeatures.CHARRED_BASALT_COLUMNS, far, new BlockPos(0, FLOOR_Y + 12, 0), config));
        // The WORLD_SURFACE height at the origin column is still one above the stone floor, so
        // nothing was added there.
        assertEquals(FLOOR_Y + 1, far.getHeight(Heightmap.Types.WORLD_SURFACE, 0, 0));
    }

    private static ServerLevel floor() {
        ServerLevel level = Worldgen.level(Level.OVERWORLD);
        for (int x = -20; x <= 20; x++) {
            for (int z = -20; z <= 20; z++) {
                level.setBlock(new BlockPos(x, FLOOR_Y, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        return level;
    }

    private static boolean outcrop(BlockState state) {
        // Any of these four blocks counts as part of a shard.
        return state.is(ModBlocks.CHARRED_BASALT) || state.is(ModBlocks.SMOOTH_CHARRED_BASALT)
                || state.is(ModBlocks.CHARRED_BASALT_PILLAR) || state.is(ModBlocks.SLAG);
    }

    private static IntProvider constant(int value) {
        // The provider ignores its random source and returns the captured value on every sample.
        return new IntProvider() {
            @Override
            public int sample(RandomSource random) {
                return value;
            }
        };
    }
}
