/*
 * Builds, one chunk at a time, a floating ritual island centred on world X 0, Z 0: a central disc,
 * five satellite platforms on a ring, and corridors joining them. place fills each column of the
 * current chunk that falls inside the island outline with stone under a grassy or paved top, then
 * placeFixedBlocks adds the altar, pedestal pits and paths. All writes stay inside the current
 * chunk and all variation comes from a seed-based hash of coordinates, so neighbouring chunks
 * agree where they meet.
 */
package com.garleria.worldgen.sky;

import com.garleria.block.ModBlocks;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/** Builds the tiered ritual island around the world origin with five pedestal platforms. */
public final class OriginRitualFeature extends Feature<SkyIslandFeatureConfiguration> {
    public OriginRitualFeature(Codec<SkyIslandFeatureConfiguration> codec) { super(codec); }

    @Override
    public boolean place(FeaturePlaceContext<SkyIslandFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        SkyIslandFeatureConfiguration config = context.config();
        // Clearing the low four bits gives the chunk's minimum corner: X 37 becomes 32 and X -5
        // becomes -16.
        int minX = context.origin().getX() & ~15, minZ = context.origin().getZ() & ~15;
        int radius = config.integer("ritual_island_radius", 44);
        // Chunks whose 16x16 square lies fully outside the square from -radius to radius cannot
        // touch the island and place nothing.
        if (minX > radius || minX + 15 < -radius || minZ > radius || minZ + 15 < -radius) return false;
        int floorY = config.integer("ritual_floor_y", 442);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        boolean placed = false;
        for (int x = minX; x < minX + 16; x++) for (int z = minZ; z < minZ + 16; z++) {
            double distance = Math.sqrt((double) x * x + (double) z * z);
            // Edge wobble is shared across 6x6 cells; division truncates toward zero, so the cell
            // straddling each axis spans -5 to 5.
            double wobble = signed(hash(level.getSeed(), x / 6, z / 6, 661274L))
                    * config.number("ritual_edge_wobble", 3.0);
            int pedestalRadius = config.integer("pedestal_radius", 29);
            int centralRadius = config.integer("ritual_central_radius", 17);
            int satelliteRadius = config.integer("ritual_pedestal_platform_radius", 7);
            // Signed distance to the island shape, negative inside, taken as the minimum over the
            // central disc and the five platform discs.
            double islandDistance = distance - centralRadius;
            boolean inSpokeCorridor = false;
            for (int slot = 0; slot < 5; slot++) {
                // Slot 0 sits at angle -π/2, pointing toward negative Z; the others follow every
                // 72 degrees.
                double angle = -Math.PI / 2.0 + slot * Math.PI * 2.0 / 5.0;
                double px = Math.cos(angle) * pedestalRadius, pz = Math.sin(angle) * pedestalRadius;
                islandDistance = Math.min(islandDistance, Math.hypot(x - px, z - pz) - satelliteRadius);
                double along = x * Math.cos(angle) + z * Math.sin(angle);
                double across = Math.abs(-x * Math.sin(angle) + z * Math.cos(angle));
                // A column is in a corridor when its projection on a slot's direction lies between
                // just inside the central disc and the platform centre, and it is within 2.35
                // blocks of that line.
                inSpokeCorridor |= along >= centralRadius - 2 && along <= pedestalRadius && across <= 2.35;
            }
            // Keeps columns inside the wobbled outline or on a corridor; the edge moves in or out
            // by up to 0.38 of the wobble amplitude.
            if (islandDistance > wobble * 0.38 && !inSpokeCorridor) continue;
            placed = true;
            // The top steps up two blocks within 8 of the centre and one within the central
            // radius.
            int terrace = distance < 8 ? 2 : distance < centralRadius ? 1 : 0;
            int top = floorY + terrace;
            // Thickness grows with depth inside the shape: at the centre with central radius 17,
            // thickness 10 and slope 0.55, islandDistance is -17, so bottom is top - 10 -
            // floor(9.35) = top - 19.
            int bottom = top - config.integer("ritual_edge_thickness", 10)
                    - Mth.floor(Math.max(0.0, -islandDistance) * config.number("ritual_depth_slope", 0.55));
            for (int y = bottom; y <= top; y++) {
                int depth = top - y;
                BlockState state;
                if (depth == 0) {
                    boolean nearCenter = distance < centralRadius || inSpokeCorridor;
                    // Paved top on the central disc and corridors, with accent rings where the
                    // floored distance is 0-1, 7-8, 14-15 and so on.
                    state = nearCenter ? (Mth.floor(distance) % 7 <= 1
                            ? config.block("ritual_floor_accent", ModBlocks.PALESLATE_TILES)
                            : config.block("ritual_floor", ModBlocks.POLISHED_PALESLATE))
                            : config.block("ritual_grass", Blocks.GRASS_BLOCK);
                } else if (depth <= 3 && islandDistance < 0 && distance >= centralRadius) {
                    // Up to three blocks of soil under the grass on platforms outside the central
                    // disc.
                    state = config.block("ritual_soil", Blocks.DIRT);
                } else {
                    // Using y as salt gives each block its own value; low three bits of zero pick
                    // the accent about one time in eight.
                    long n = hash(level.getSeed(), x, z, y);
                    state = (n & 7) == 0 ? config.block("ritual_inner_accent", Blocks.CALCITE)
                            : config.block("ritual_inner_stone", ModBlocks.MARBLE);
                }
                pos.set(x, y, z);
                level.setBlock(pos, state, Block.UPDATE_CLIENTS);
            }
        }
        // Runs after the terrain so the altar, pedestal pits and paths overwrite the freshly
        // filled columns.
        placeFixedBlocks(level, minX, minZ, floorY, config);
        return placed;
    }

    private static void placeFixedBlocks(WorldGenLevel level, int minX, int minZ, int floorY,
                                         SkyIslandFeatureConfiguration config) {
        // The altar goes one block above the raised centre top, which is floorY + 2.
        placeIfInside(level, minX, minZ, new BlockPos(0, floorY + 3, 0),
                config.block("origin_altar", ModBlocks.ORIGIN_ALTAR));
        int pedestalRadius = config.integer("pedestal_radius", 29);
        for (int slot = 0; slot < 5; slot++) {
            double angle = -Math.PI / 2.0 + slot * Math.PI * 2.0 / 5.0;
            int x = (int) Math.round(Math.cos(angle) * pedestalRadius);
            int z = (int) Math.round(Math.sin(angle) * pedestalRadius);
            // Clear the pedestal spot and the block beneath it.
            placeIfInside(level, minX, minZ, new BlockPos(x, floorY, z), Blocks.AIR.defaultBlockState());
            // Clearing floorY and the block beneath leaves a two-deep pit at each platform centre.
            placeIfInside(level, minX, minZ, new BlockPos(x, floorY - 1, z), Blocks.AIR.defaultBlockState());

            // The eight neighbours of each pedestal spot get path blocks, ringing the pit.
            for (int ox = -1; ox <= 1; ox++) for (int oz = -1; oz <= 1; oz++) if (ox != 0 || oz != 0) {
                placeIfInside(level, minX, minZ, new BlockPos(x + ox, floorY, z + oz),
                        config.block("ritual_path", ModBlocks.CHISELED_PALESLATE));
            }
            // Paths run from 3 blocks out to just before the pedestal, at heights that follow the
            // terraces; the 8 and 17 steps match a central radius of 17.
            for (int d = 3; d < pedestalRadius; d++) {
                int px = (int) Math.round(Math.cos(angle) * d), pz = (int) Math.round(Math.sin(angle) * d);
                placeIfInside(level, minX, minZ, new BlockPos(px, floorY + (d < 8 ? 2 : d < 17 ? 1 : 0), pz),
                        config.block("ritual_path", ModBlocks.CHISELED_PALESLATE));
            }
        }
    }

    /**
     * Writes only when pos lies inside the current chunk, so each fixed block is placed by
     * whichever chunk contains it.
     */
    private static void placeIfInside(WorldGenLevel level, int minX, int minZ, BlockPos pos, BlockState state) {
        if (pos.getX() >= minX && pos.getX() < minX + 16 && pos.getZ() >= minZ && pos.getZ() < minZ + 16)
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    /**
     * Mixes seed, coordinates and salt into a 64-bit value; equal inputs give equal outputs, so
     * every chunk computes the same values for shared positions.
     */
    private static long hash(long seed, long x, long z, long salt) {
        long v = seed ^ x * 7146057691288625177L ^ z * -7046029254386353131L ^ salt;
        v ^= v >>> 30; v *= 0xBF58476D1CE4E5B9L; v ^= v >>> 27; v *= 0x94D049BB133111EBL;
        return v ^ v >>> 31;
    }
    /**
     * Maps the low 16 bits onto the range -1 to 1.
     */
    private static double signed(long value) { return ((value & 0xFFFF) / 65535.0) * 2.0 - 1.0; }
}
