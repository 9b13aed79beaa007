/*
 * Builds floating islands in the sky, one chunk at a time, in four passes picked by Stage. For
 * each column, sample() rebuilds from the world seed every island that could cover it and keeps
 * the strongest candidate. Because sample() uses only the seed and coordinates, every pass agrees
 * on the island's shape without sharing any state. TERRAIN fills stone, soil and lake water;
 * SURFACE adds plants, pebbles and lake life; ROOTS hangs growth under the island; TREES plants on
 * a sparse grid. SURFACE, ROOTS and TREES read grass, water and air that TERRAIN placed, so they
 * rely on it having run first.
 */
package com.garleria.worldgen.sky;

import com.garleria.block.ModBlocks;
import com.garleria.entities.HotFootedToad;
import com.garleria.entities.Kiwi;
import com.garleria.entities.ModEntities;
import com.garleria.entities.Trout;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.FlowerBedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;

/**
 * One instance serves each pass; place() works on the whole 16x16 chunk that holds the origin, not
 * just the origin column.
 */
public final class SkyIslandFeature extends Feature<SkyIslandFeatureConfiguration> {
    /**
     * Fixed at construction. It selects which branch of place() runs, so the same island shape is
     * reused for terrain, decoration, roots and trees.
     */
    private final Stage stage;

    public SkyIslandFeature(Codec<SkyIslandFeatureConfiguration> codec, Stage stage) {
        super(codec);
        this.stage = stage;
    }

    @Override
    public boolean place(FeaturePlaceContext<SkyIslandFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        SkyIslandFeatureConfiguration config = context.config();
        // Clearing the low four bits rounds down to the chunk's corner, and this works for
        // negative values too: 37 becomes 32 and -5 becomes -16.
        int minX = context.origin().getX() & ~15;
        int minZ = context.origin().getZ() & ~15;
        // A single mutable position is reused for every column, and the helpers overwrite it
        // freely, so no value in it survives a call.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // Trees use their own coarse anchor grid instead of this per-column loop, and this branch
        // reports success even when no tree was planted.
        if (this.stage == Stage.TREES) {
            placeTrees(level, minX, minZ, config);
            return true;
        }

        // Becomes true once any column in the chunk belongs to an island, so false means the chunk
        // is open sky.
        boolean placed = false;
        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                // Recomputed in every pass for every column; null means no island's outline
                // reaches this column.
                Column column = sample(level.getSeed(), x, z, config);
                if (column == null) {
                    continue;
                }

                placed = true;
                // Climate is read from the biome at the island's top block, so the whole column
                // uses one zone.
                ClimateZone zone = climateAt(level, pos, x, column.top, z);
                if (this.stage == Stage.TERRAIN) {
                    // Fills from bottom to top inclusive; stoneFor picks the layer from the
                    // distance below top.
                    for (int y = column.bottom; y <= column.top; y++) {
                        pos.set(x, y, z);
                        setBlock(level, pos, stoneFor(column, x, y, z, zone, config));
                    }
                    // waterTop is -1 for non-lake columns, so this test admits only the sealed
                    // lake basin.
                    if (column.waterTop > column.top) {
                        for (int y = column.top + 1; y <= column.waterTop; y++) {
                            pos.set(x, y, z);
                            // A cold lake freezes only its top layer; the water below stays
                            // liquid.
                            if (zone == ClimateZone.COLD && y == column.waterTop) {
                                setBlock(level, pos, config.block("frozen_lake", Blocks.ICE));
                            } else {
                                setBlock(level, pos, config.block("lake_fluid", Blocks.WATER));
                            }
                        }
                    }
                } else if (this.stage == Stage.SURFACE) {
                    decorateSurface(level, pos, x, z, column, zone, config);
                } else if (this.stage == Stage.ROOTS) {
                    decorateRoots(level, pos, x, z, column, config);
                }
            }
        }

        return placed;
    }

    /**
     * Returns the column of the winning island at (x, z), or null. Islands come from hashes of the
     * seed and cell coordinates, so any caller, in any chunk or pass, rebuilds the same islands.
     */
    private static Column sample(long seed, int x, int z, SkyIslandFeatureConfiguration config) {
        int cellSize = config.integer("cell_size", 176);
        int baseHeight = config.integer("base_height", 400);
        // floorDiv keeps negative coordinates in the right cell: x = -1 with cell size 176 is cell
        // -1, not 0.
        int cellX = Math.floorDiv(x, cellSize);
        int cellZ = Math.floorDiv(z, cellSize);
        Column best = null;
        double bestScore = -9999.0;

        // The 3x3 block of neighbouring cells is scanned because an island centred in one cell can
        // reach well past its edge; a lake island's radius can reach 90 blocks.
        for (int cx = cellX - 1; cx <= cellX + 1; cx++) {
            for (int cz = cellZ - 1; cz <= cellZ + 1; cz++) {
                long cell = hash(seed, cx, cz, 0x51a7d3L);
                // A cell whose masked hash bits are all zero has no islands; with the default mask
                // 7 that is one cell in eight.
                if ((cell & config.integer("cell_skip_mask", 7)) == 0L) {
                    continue;
                }

                // Two to five islands per cell with the defaults: a minimum of 2 plus bits 7–8 of
                // the cell hash.
                int count = config.integer("islands_per_cell_min", 2) + (int) ((cell >>> 7) & config.integer("islands_per_cell_mask", 3));
                for (int island = 0; island < count; island++) {
                    long h = hash(seed, cx, cz, island * 0x9e37L + 0xb10bL);
                    int type = (int) ((h >>> 5) & 0x7L);
                    // Type 2 is the lake profile. Island 0 is forced to it when bits 13–14 of the
                    // cell hash are zero (one cell in four), and satellites that rolled 2 become
                    // 6. So only a cell's main island can be a lake.
                    if (island == 0 && ((cell >>> 13) & 0x3L) == 0L) {
                        type = 2;
                    }
                    if (island != 0 && type == 2) {
                        type = 6;
                    }

                    double centerMargin = config.number("center_margin", 28.0);
                    // Centres keep a margin from the cell edges: with cell size 176 and margin 28,
                    // cell 0's centres fall between 28 and 148.
                    double centerX = cx * (double) cellSize + centerMargin + unit(h) * (cellSize - centerMargin * 2.0);
                    double centerZ = cz * (double) cellSize + centerMargin + unit(h >>> 17) * (cellSize - centerMargin * 2.0);
                    // Radius ranges with the defaults are 66–90 for a lake island, 48–86 for a
                    // main island and 12–42 for a satellite.
                    double large = type == 2 && island == 0
                            ? config.number("lake_island_radius_min", 66.0) + unit(h >>> 29) * config.number("lake_island_radius_range", 24.0)
                            : island == 0
                                    ? config.number("main_island_radius_min", 48.0) + unit(h >>> 29) * config.number("main_island_radius_range", 38.0)
                                    : config.number("satellite_radius_min", 12.0) + unit(h >>> 29) * config.number("satellite_radius_range", 30.0);
                    double radiusX = large;
                    // The second axis is the first scaled by 0.65–1.30, so islands range from
                    // flattened to elongated ellipses.
                    double radiusZ = large * (config.number("aspect_min", 0.65) + unit(h >>> 41) * config.number("aspect_range", 0.65));
                    double ritualExclusion = config.number("ritual_exclusion_radius", 92.0);
                    BlockPos nearestOrigin = OriginRuneLayout.currentOriginFor(seed, (int) Math.round(centerX), (int) Math.round(centerZ));
                    // Drops any island whose farthest extent plus the exclusion radius would reach
                    // the nearest origin: with radius 60 and exclusion 92, the centre must be at
                    // least 152 blocks away.
                    if (Math.hypot(centerX - nearestOrigin.getX(), centerZ - nearestOrigin.getZ()) < ritualExclusion + Math.max(radiusX, radiusZ)) {
                        continue;
                    }

                    // A random rotation in [0, 2π], using 2π as a float widened to double.
                    double angle = unit(h >>> 11) * 6.2831854820251465;
                    double rawX = x - centerX;
                    double rawZ = z - centerZ;
                    // Rotating the offset and dividing each axis by its radius maps the island's
                    // ellipse onto the unit circle, so a value of 1 below marks the shore.
                    double localX = (rawX * Math.cos(angle) + rawZ * Math.sin(angle)) / radiusX;
                    double localZ = (-rawX * Math.sin(angle) + rawZ * Math.cos(angle)) / radiusZ;
                    double outline = Math.sqrt(localX * localX + localZ * localZ);
                    // Two noise layers roughen the shoreline; noise stays in [-1, 1], so they move
                    // the outline by up to 0.16 and 0.055 of the radius.
                    outline += noise(seed ^ h, x * config.number("outline_noise_scale", 0.035), z * config.number("outline_noise_scale", 0.035)) * config.number("outline_noise_strength", 0.16);
                    outline += noise(seed + h, x * config.number("outline_detail_scale", 0.095), z * config.number("outline_detail_scale", 0.095)) * config.number("outline_detail_strength", 0.055);
                    // At or beyond 1 this column lies outside this island.
                    if (outline >= 1.0) {
                        continue;
                    }

                    // edge is 0 at the shoreline and close to 1 at the centre; relief, depth and
                    // most decoration thresholds scale with it.
                    double edge = 1.0 - outline;
                    double broad = noise(h ^ 0xa11ce5L, x * config.number("relief_broad_scale", 0.018), z * config.number("relief_broad_scale", 0.018));
                    double detail = noise(h ^ 0xbeefL, x * config.number("relief_detail_scale", 0.075), z * config.number("relief_detail_scale", 0.075));
                    // One minus the absolute noise value peaks where the noise crosses zero,
                    // giving sharp ridge lines rather than rounded bumps.
                    double ridge = 1.0 - Math.abs(noise(h ^ 0x71d6eL, x * config.number("ridge_scale", 0.026), z * config.number("ridge_scale", 0.026)));
                    double rim = Math.sqrt(localX * localX + localZ * localZ);
                    double lakeDistance = warpedLakeDistance(h, x, z, localX, localZ, config);
                    // Types 0–7 come from three hash bits, and 7 falls through to default. Type 1
                    // adds ridges and a band along local Z, type 2 uses the lake profile, and type
                    // 5 adds two rounded peaks offset ±0.25 along local X.
                    double relief = switch (type) {
                        case 0 -> Math.pow(edge, 0.82) * 10.0 + broad * 7.0 + detail * 2.5;
                        case 1 -> Math.pow(edge, 1.3) * (15.0 + unit(h >>> 23) * 16.0) + ridge * ridge * edge * 15.0 + localRidge(localZ, edge) * 8.0 + detail * 4.0;
                        case 2 -> sealedLakeRelief(lakeDistance, edge, broad, detail, config);
                        case 3 -> Math.pow(edge, 0.95) * 14.0 + broad * 8.0 + detail * 4.0;
                        case 4 -> Math.pow(edge, 0.7) * 8.0 + smooth(Math.max(0.0, broad)) * 7.0 + detail * 2.0;
                        case 5 -> Math.pow(edge, 1.2) * 12.0 + roundedPeak(localX - 0.25, localZ, edge) * 18.0 + roundedPeak(localX + 0.25, localZ, edge) * 14.0 + detail * 3.0;
                        case 6 -> Math.pow(edge, 0.7) * 8.0 + broad * 6.0 + detail * 3.0;
                        default -> Math.pow(edge, 1.45) * (20.0 + unit(h >>> 23) * 18.0) + ridge * edge * 8.0 + detail * 3.0;
                    };
                    // Base height is the configured level plus 0–47 from the hash; satellites sit
                    // 10 higher with the defaults.
                    int base = baseHeight + (int) ((h >>> 50) & config.integer("height_variation_mask", 47)) + (island == 0 ? 0 : config.integer("satellite_height_offset", 10));
                    int top = Mth.floor(base + relief);
                    // Thickness goes from 7 blocks at the rim to about 55 at a main island's
                    // centre (7 + 1^0.62 × 48), plus up to 13 from positive broad noise.
                    int depth = Mth.floor(config.number("island_depth_min", 7.0) + Math.pow(edge, config.number("island_depth_curve", 0.62)) * (island == 0 ? config.number("main_island_depth", 48.0) : config.number("satellite_depth", 25.0)) + Math.max(0.0, broad) * config.number("depth_noise_strength", 13.0));
                    // Moisture is keyed on the world seed, not the island hash, so it varies
                    // smoothly across neighbouring islands.
                    double moisture = noise(seed ^ 0xf10a7L, x * config.number("moisture_scale", 0.022), z * config.number("moisture_scale", 0.022));
                    // Water stands 7 above base inside the lake radius. At the water's edge the
                    // lake floor relief reaches 6.6, so top is base+6, one block under water. The
                    // shore starts at 8.15, above the water line, which seals the basin.
                    int waterTop = type == 2 && island == 0 && lakeDistance < config.number("lake_water_radius", 0.27) ? base + config.integer("lake_water_height", 7) : -1;
                    // Where islands overlap, the taller and more interior candidate wins. The lake
                    // bonus of 160 inside radius 0.52 makes the lake island claim its whole basin
                    // and shore, so no other island breaks through the water.
                    double score = top + edge * 15.0;
                    if (type == 2 && island == 0 && lakeDistance < config.number("lake_ownership_radius", 0.52)) {
                        score += config.number("lake_ownership_score", 160.0);
                    }
                    if (score > bestScore) {
                        bestScore = score;
                        // The island hash h is stored so later passes can check whether two
                        // columns belong to the same island.
                        best = new Column(top, top - depth, h, edge, moisture, type, waterTop, centerX, centerZ);
                    }
                }
            }
        }
        return best;
    }

    private static double localRidge(double localZ, double edge) {
        // A band along local Z = 0 with half-width 1/2.4 ≈ 0.42, fading linearly to zero and
        // scaled by edge.
        return Math.max(0.0, 1.0 - Math.abs(localZ * 2.4)) * edge;
    }

    private static double roundedPeak(double x, double z, double edge) {
        // An elliptical falloff that is tighter along x; the peak reaches zero at x = 1/√5.5 ≈
        // 0.43 on the z = 0 line.
        double distance = Math.sqrt(x * x * 5.5 + z * z * 2.2);
        double peak = Mth.clamp(1.0 - distance, 0.0, 1.0);
        return smooth(peak) * edge;
    }

    /**
     * Distance from the lake centre in island-local units, reshaped so lakes are not perfect
     * ellipses. The centre shifts by up to ±0.08, each axis stretches by 0.78–1.22, three- and
     * five-lobed waves bend the rim, and cove noise adds small bays. The result is clamped at 0.
     */
    private static double warpedLakeDistance(long islandHash, int x, int z, double localX, double localZ, SkyIslandFeatureConfiguration config) {
        double offsetX = (unit(islandHash >>> 9) - 0.5) * config.number("lake_offset_range", 0.16);
        double offsetZ = (unit(islandHash >>> 25) - 0.5) * config.number("lake_offset_range", 0.16);
        double stretchX = config.number("lake_stretch_min", 0.78) + unit(islandHash >>> 39) * config.number("lake_stretch_range", 0.44);
        double stretchZ = config.number("lake_stretch_min", 0.78) + unit(islandHash >>> 53) * config.number("lake_stretch_range", 0.44);
        double lx = (localX - offsetX) / stretchX;
        double lz = (localZ - offsetZ) / stretchZ;
        double radius = Math.sqrt(lx * lx + lz * lz);
        double angle = Math.atan2(lz, lx);
        double phase = unit(islandHash >>> 17) * 6.2831854820251465;
        // Lobe amplitudes total at most 0.057, small next to the 0.27 water radius, so the basin
        // keeps its overall shape.
        double lobes = Math.sin(angle * 3.0 + phase) * 0.035 + Math.sin(angle * 5.0 - phase * 0.7) * 0.022;
        double coves = noise(islandHash ^ 0x1a6e5L, x * config.number("lake_cove_scale", 0.052), z * config.number("lake_cove_scale", 0.052)) * config.number("lake_cove_strength", 0.05);
        return Math.max(0.0, radius + lobes + coves);
    }

    /**
     * Three rings for the lake profile: a basin floor inside the water radius, a shore that rises
     * between the water and shore radii, and raised outer land beyond.
     */
    private static double sealedLakeRelief(double radius, double edge, double broad, double detail, SkyIslandFeatureConfiguration config) {
        double waterRadius = config.number("lake_water_radius", 0.27);
        double shoreRadius = config.number("lake_shore_radius", 0.38);
        if (radius < waterRadius) {
            // Smoothstep from 0 at the lake centre to 1 at the water edge. Noise weight fades out
            // as the floor rises, so the edge height stays predictable.
            double floorRise = smooth(radius / waterRadius);
            return config.number("lake_floor_base", 1.0) + floorRise * config.number("lake_floor_rise", 5.6) + broad * 0.45 * (1.0 - floorRise) + detail * 0.2 * (1.0 - floorRise);
        }
        if (radius < shoreRadius) {
            // The shore starts at 8.15, above the water line of 7, so water never spills over the
            // shoreline.
            double shore = smooth((radius - waterRadius) / (shoreRadius - waterRadius));
            return config.number("lake_shore_base", 8.15) + shore * config.number("lake_shore_rise", 2.4) + broad * config.number("lake_shore_noise", 0.55) * shore;
        }
        return 10.2 + Math.pow(edge, 0.82) * 3.2 + broad * 3.2 + detail * 1.2;
    }

    private static BlockState stoneFor(Column c, int x, int y, int z, ClimateZone zone, SkyIslandFeatureConfiguration config) {
        // Depth 0 is the top block; the layers below are chosen by how far under the top each
        // block lies.
        int depth = c.top - y;
        // The lake floor material comes from the island hash, so each lake is all clay or all
        // gravel.
        if (depth == 0 && c.waterTop > c.top) {
            return ((c.hash & 1L) == 0L)
                    ? config.block("lake_floor_primary", Blocks.CLAY)
                    : config.block("lake_floor_secondary", Blocks.GRAVEL);
        }
        if (depth == 0) {
            // Also keyed on the island hash, so about one warm island in eight is topped entirely
            // with coarse dirt rather than patches.
            return zone == ClimateZone.WARM && (c.hash & 7L) == 0
                    ? config.block("warm_surface", Blocks.COARSE_DIRT)
                    : config.block("surface", Blocks.GRASS_BLOCK);
        }
        // Depths 1–3 form the soil layer; below that comes stone.
        if (depth <= 3) {
            return zone == ClimateZone.WARM
                    ? config.block("warm_soil", Blocks.DIRT)
                    : c.moisture > config.number("rooted_soil_moisture", 0.42)
                            ? config.block("moist_soil", Blocks.ROOTED_DIRT)
                            : config.block("soil", Blocks.DIRT);
        }
        // Three 2D noise slices (XZ, XY, ZY) blended with weights 0.52/0.28/0.20, which sum to 1,
        // give stone bands that vary in all three dimensions while staying in [-1, 1].
        double rockField = noise(c.hash ^ 0x5a17e5L, x * config.number("rock_horizontal_scale", 0.022), z * config.number("rock_horizontal_scale", 0.022)) * 0.52
                + noise(c.hash ^ 0xca1c17eL, x * config.number("rock_vertical_scale", 0.027), y * config.number("rock_vertical_scale", 0.027)) * 0.28
                + noise(c.hash ^ 0xa11ce5L, z * config.number("rock_cross_scale", 0.025), y * config.number("rock_cross_scale", 0.025)) * 0.20;
        // The warp is added for one threshold and subtracted for the other. Where it is positive,
        // both paleslate and calcite become more likely; where it is negative, marble spreads.
        double broadWarp = noise(c.hash ^ 0xb10b5L, x * config.number("rock_warp_scale", 0.011), z * config.number("rock_warp_scale", 0.011)) * config.number("rock_warp_strength", 0.13);
        if (rockField + broadWarp > config.number("paleslate_threshold", 0.17)) {
            return config.block("paleslate", ModBlocks.PALESLATE);
        }
        if (rockField - broadWarp < config.number("calcite_threshold", -0.18)) {
            return config.block("calcite", Blocks.CALCITE);
        }
        return config.block("main_stone", ModBlocks.MARBLE);
    }

    private void decorateSurface(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, Column c, ClimateZone zone, SkyIslandFeatureConfiguration config) {
        // Salt 0xdec0 is also used in decorateRoots, so a column's surface and root rolls come
        // from the same hash.
        long h = hash(level.getSeed(), x, z, 0xdec0L);
        // Lake columns get only underwater decoration and lake life, never any of the land plants
        // below.
        if (c.waterTop > c.top) {
            decorateLake(level, pos, x, z, c, config);
            return;
        }
        // Every later step in this method works at this one block above the surface.
        pos.set(x, c.top + 1, z);
        // pick is a number from 0 to 255 tested against cumulative limits. In the cold zone, 0–149
        // gives snow, 150–165 an orchid, and higher values nothing.
        int pick = (int) (h & 255L);
        if (zone == ClimateZone.COLD) {
            if (pick < config.integer("cold_snow_limit", 150)) {
                setBlock(level, pos, config.block("cold_ground_cover", Blocks.SNOW));
            } else if (pick < config.integer("cold_flower_limit", 166)) {
                setBlock(level, pos, config.block("cold_flower", Blocks.BLUE_ORCHID));
            }
        } else if (zone == ClimateZone.WARM) {
            if (pick < config.integer("warm_grass_limit", 52)) {
                setBlock(level, pos, config.block("warm_grass", Blocks.SHORT_GRASS));
            } else if (pick < config.integer("warm_bush_limit", 61)) {
                setBlock(level, pos, config.block("warm_bush", Blocks.DEAD_BUSH));
            } else if (pick < config.integer("warm_flower_limit", 67)) {
                setBlock(level, pos, config.block("warm_flower", Blocks.ORANGE_TULIP));
            }
        } else if (pick < config.integer("temperate_grass_limit", 105)) {
            setBlock(level, pos, config.block("temperate_grass", Blocks.SHORT_GRASS));
        } else if (pick < config.integer("temperate_fern_limit", 118)) {
            setBlock(level, pos, config.block("temperate_fern", Blocks.FERN));
        } else if (pick < config.integer("temperate_flower_limit", 126)) {
            // Only picks 118–125 reach here; the low two bits choose among four flowers.
            BlockState flower = switch (pick & 3) {
                case 0 -> config.block("temperate_flower_1", ModBlocks.SKYGRASS);
                case 1 -> config.block("temperate_flower_2", ModBlocks.LAVENDER);
                case 2 -> config.block("temperate_flower_3", ModBlocks.GOLDEN_FLOWER);
                default -> config.block("temperate_flower_4", ModBlocks.SKYFLOWERS);
            };
            if (shouldPlaceSurfaceFlower(flower, h)) {
                placeSurfaceFlower(level, pos, surfaceFlowerState(flower, h));
            }
        }

        // Sundelion patches: noise picks the patch, a hash scatters blocks within it.
        double sundelionPatch = noise(c.hash ^ 0x5a11deL, x * config.number("sundelion_patch_scale", 0.135), z * config.number("sundelion_patch_scale", 0.135));
        long sundelionScatter = hash(c.hash, x, z, 0xf10e2L);
        if (c.edge > config.number("sundelion_edge_min", 0.24)
                && c.waterTop <= c.top
                && sundelionPatch > config.number("sundelion_patch_threshold", 0.62)
                && (sundelionScatter & 7L) < config.integer("sundelion_scatter", 3)) {
            setBlock(level, pos, config.block("sundelion", ModBlocks.SUNDELION));
        }

        // Pebbles: a base chance raised inside noise patches.
        double pebblePatch = noise(c.hash ^ 0x57e1e5L, x * config.number("pebble_patch_scale", 0.085), z * config.number("pebble_patch_scale", 0.085));
        // The chance is out of 256: a base of 24 plus up to 30 inside strong patches.
        int pebbleChance = config.integer("pebble_base_chance", 24) + Mth.floor(Math.max(0.0, pebblePatch) * config.number("pebble_patch_chance", 30.0));
        long pebbleScatter = hash(c.hash, x, z, 0x5e1b1eL);
        if (c.edge > config.number("pebble_edge_min", 0.16)
                && c.waterTop <= c.top
                && ((pebbleScatter >>> 16) & 255L) < pebbleChance
                && level.getBlockState(pos).isAir()) {
            setBlock(level, pos, config.block("pebbles", ModBlocks.PEBBLES));
        }

        // Sparse ground cover along the island rim.
        if (c.edge < 0.16 && level.getBlockState(pos).isAir() && ((h >>> 32) & 3L) == 0L) {
            BlockState rimCover = zone == ClimateZone.COLD
                    ? config.block("cold_ground_cover", Blocks.SNOW)
                    : zone == ClimateZone.WARM ? config.block("warm_grass", Blocks.SHORT_GRASS) : config.block("temperate_grass", Blocks.SHORT_GRASS);
            setBlock(level, pos, rimCover);
        }

        // Hearty Radish: sparse patches on moist grass away from the rim.
        double radishPatch = noise(c.hash ^ 0x4ea27cL, x * config.number("hearty_radish_patch_scale", 0.071), z * config.number("hearty_radish_patch_scale", 0.071));
        long radishScatter = hash(c.hash, x, z, 0x1ea7beefL);
        // Requires interior, moist ground, a strong noise patch and 11 in 256 scatter;
        // canPlaceHeartyPlant also demands air with grass directly below.
        if (c.edge > config.number("hearty_radish_edge_min", 0.31)
                && c.moisture > config.number("hearty_radish_moisture_min", 0.18)
                && radishPatch > config.number("hearty_radish_patch_threshold", 0.76)
                && ((radishScatter >>> 22) & 255L) < config.integer("hearty_radish_chance", 11)
                && canPlaceHeartyPlant(level, pos)) {
            setBlock(level, pos, config.block("hearty_radish_plant", ModBlocks.HEARTY_RADISH_PLANT));
        }

        // Razorshroom: sparse patches on grass with water nearby.
        double razorshroomPatch = noise(c.hash ^ 0x2a70b15eL, x * config.number("razorshroom_patch_scale", 0.083), z * config.number("razorshroom_patch_scale", 0.083));
        long razorshroomScatter = hash(c.hash, x, z, 0x5a6e5a1L);
        // Same pattern as the radish, plus a water check in a square of radius 3 around the
        // column.
        if (c.edge > config.number("razorshroom_edge_min", 0.22)
                && razorshroomPatch > config.number("razorshroom_patch_threshold", 0.74)
                && ((razorshroomScatter >>> 18) & 255L) < config.integer("razorshroom_chance", 9)
                && canPlaceHeartyPlant(level, pos)
                && isNearWater(level, pos, config.integer("razorshroom_water_radius", 3))) {
            setBlock(level, pos, config.block("razorshroom_plant", ModBlocks.RAZORSHROOM));
        }
    }

    private void decorateLake(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, Column c, SkyIslandFeatureConfiguration config) {
        // Water depth counts the blocks from just above the floor up to waterTop inclusive; lakes
        // shallower than 2 get no plants and no spawns.
        int waterDepth = c.waterTop - c.top;
        if (waterDepth < 2) {
            return;
        }

        long h = hash(level.getSeed(), x, z, 0x1a6e5ea5L);
        // Called for every lake column, but the flock logic acts only at the lake's centre column.
        maybeSpawnKiwiFlock(level, pos, x, z, c, config);
        maybeSpawnTrout(level, pos, x, z, c, h, config);

        // roll is a number from 0 to 255 against cumulative ranges: 0–4 coral, 5–34 kelp, then
        // seagrass up to 106, or up to 170 in water 3 deep or less. A kelp roll in water under 3
        // deep falls through and becomes seagrass.
        int roll = (int) (h & 255L);
        int coralChance = config.integer("lake_coral_chance", 5);
        int kelpChance = coralChance + config.integer("lake_kelp_chance", 30);
        int seagrassChance = kelpChance + config.integer("lake_seagrass_chance", 72)
                + (waterDepth <= config.integer("lake_shallow_edge_depth", 3) ? config.integer("lake_edge_vegetation_bonus", 64) : 0);
        pos.set(x, c.top + 1, z);
        if (roll < coralChance) {
            int coral = (int) ((h >>> 12) & 3L);
            BlockState fan = switch (coral) {
                case 0 -> config.block("coral_fan_1", Blocks.TUBE_CORAL_FAN);
                case 1 -> config.block("coral_fan_2", Blocks.BRAIN_CORAL_FAN);
                case 2 -> config.block("coral_fan_3", Blocks.BUBBLE_CORAL_FAN);
                default -> config.block("coral_fan_4", Blocks.FIRE_CORAL_FAN);
            };
            setBlock(level, pos, fan);
        } else if (roll < kelpChance && waterDepth >= 3) {
            // Kelp stays at least one block below the surface. With depth 3, maxHeight is 2, the
            // modulo is 1 and height is 2, filling top+1 and top+2 under waterTop = top+3.
            int maxHeight = Math.min(config.integer("lake_kelp_max_height", 5), waterDepth - 1);
            // The unsigned shift keeps the dividend non-negative, so height is always 2 or more;
            // Math.max avoids a modulo by zero.
            int height = 2 + (int) ((h >>> 18) % Math.max(1, maxHeight - 1));
            for (int i = 0; i < height; i++) {
                pos.set(x, c.top + 1 + i, z);
                // The last block placed is the kelp head and everything below it is the plant
                // body.
                setBlock(level, pos, i == height - 1 ? config.block("kelp", Blocks.KELP) : config.block("kelp_plant", Blocks.KELP_PLANT));
            }
        } else if (roll < seagrassChance) {
            setBlock(level, pos, config.block("seagrass", Blocks.SEAGRASS));
        }
    }

    private void maybeSpawnTrout(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, Column c, long h, SkyIslandFeatureConfiguration config) {
        int waterDepth = c.waterTop - c.top;
        if (waterDepth < 3) return;

        int chance = config.integer("trout_spawn_chance", 7);
        // Seven columns in 256 get a trout with the defaults.
        if (((h >>> 32) & 255L) >= chance) return;

        int swimDepth = Math.max(1, waterDepth - 1);
        // y ranges from top+1 to waterTop-1, so a trout never lands in the frozen top layer; the
        // fluid check still guards the block.
        int y = c.top + 1 + (int) ((h >>> 48) % swimDepth);
        pos.set(x, y, z);
        if (!level.getFluidState(pos).is(FluidTags.WATER)) return;

        Trout trout = ModEntities.TROUT.create(level.getLevel(), EntitySpawnReason.CHUNK_GENERATION);
        if (trout == null) return;

        float yaw = (float) (unit(h >>> 8) * 360.0);
        trout.snapTo(x + 0.5, y + 0.5, z + 0.5, yaw, 0.0F);
        // Entity setup follows the usual order: create, position, finalizeSpawn, then add to the
        // level.
        trout.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.CHUNK_GENERATION, null);
        level.addFreshEntity(trout);
    }

    private void maybeSpawnKiwiFlock(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, Column c, SkyIslandFeatureConfiguration config) {
        // Only the column at the floor of the lake island's centre passes, so at most one flock
        // and one set of toads appears per lake, whichever chunk holds that column.
        if (c.type != 2 || x != Mth.floor(c.centerX) || z != Mth.floor(c.centerZ) || c.waterTop <= c.top) {
            return;
        }

        long flockSeed = hash(level.getSeed(), x, z, 0x61a1L);
        // Minimum five, maximum seven, around the lake centre.
        int count = 5 + (int) (flockSeed & 3L) % 3;
        int spawned = 0;
        // At most 24 tries. Spots lie on a ring 1.5 to 5.5 blocks from the centre, and the loop
        // ends early once the count is met.
        for (int attempt = 0; attempt < 24 && spawned < count; attempt++) {
            long h = hash(flockSeed, attempt, spawned, 0xb17dL);
            double angle = unit(h >>> 8) * 6.2831854820251465;
            double radius = 1.5 + unit(h >>> 24) * 4.0;
            int spawnX = Mth.floor(c.centerX + Math.cos(angle) * radius);
            int spawnZ = Mth.floor(c.centerZ + Math.sin(angle) * radius);
            // Neighbouring columns are rebuilt from the seed rather than read from the world, and
            // they must carry the same island hash and hold water.
            Column spawnColumn = sample(level.getSeed(), spawnX, spawnZ, config);
            if (spawnColumn == null || spawnColumn.hash != c.hash || spawnColumn.waterTop <= spawnColumn.top) {
                continue;
            }

            int spawnY = spawnColumn.waterTop;
            pos.set(spawnX, spawnY, spawnZ);
            // On ice the kiwi stands on top of the block; on open water it sits 0.55 into the
            // surface block.
            boolean frozen = level.getBlockState(pos).is(Blocks.ICE);
            if (!frozen && !level.getFluidState(pos).is(FluidTags.WATER)) {
                continue;
            }
            Kiwi kiwi = ModEntities.KIWI.create(level.getLevel(), EntitySpawnReason.CHUNK_GENERATION);
            if (kiwi == null) {
                continue;
            }
            double y = frozen ? spawnY + 1.0 : spawnY + 0.55;
            kiwi.snapTo(spawnX + 0.5, y, spawnZ + 0.5, (float) (unit(h >>> 40) * 360.0), 0.0F);
            kiwi.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.CHUNK_GENERATION, null);
            // Only entities the level actually accepted count toward the flock.
            if (level.addFreshEntity(kiwi)) {
                spawned++;
            }
        }

        spawnLakeToads(level, pos, c, flockSeed, config);
    }

    private void spawnLakeToads(WorldGenLevel level, BlockPos.MutableBlockPos pos, Column lake, long flockSeed, SkyIslandFeatureConfiguration config) {
        // Three to five toads around the lake centre.
        int count = 3 + (int) ((flockSeed >>> 9) & 3L) % 3;
        int spawned = 0;
        for (int attempt = 0; attempt < 24 && spawned < count; attempt++) {
            // A different salt from the kiwi loop gives toads their own positions even with the
            // same attempt and count.
            long h = hash(flockSeed, attempt, spawned, 0x70adL);
            double angle = unit(h >>> 8) * 6.2831854820251465;
            double radius = 1.5 + unit(h >>> 24) * 4.0;
            int spawnX = Mth.floor(lake.centerX + Math.cos(angle) * radius);
            int spawnZ = Mth.floor(lake.centerZ + Math.sin(angle) * radius);
            Column spawnColumn = sample(level.getSeed(), spawnX, spawnZ, config);
            if (spawnColumn == null || spawnColumn.hash != lake.hash || spawnColumn.waterTop <= spawnColumn.top) {
                continue;
            }

            int spawnY = spawnColumn.waterTop;
            pos.set(spawnX, spawnY, spawnZ);
            boolean frozen = level.getBlockState(pos).is(Blocks.ICE);
            if (!frozen && !level.getFluidState(pos).is(FluidTags.WATER)) {
                continue;
            }
            HotFootedToad toad = ModEntities.HOT_FOOTED_TOAD.create(level.getLevel(), EntitySpawnReason.CHUNK_GENERATION);
            if (toad == null) {
                continue;
            }
            double y = frozen ? spawnY + 1.0 : spawnY + 0.55;
            toad.snapTo(spawnX + 0.5, y, spawnZ + 0.5, (float) (unit(h >>> 40) * 360.0), 0.0F);
            toad.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.CHUNK_GENERATION, null);
            if (level.addFreshEntity(toad)) {
                spawned++;
            }
        }
    }

    private void decorateRoots(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z, Column c, SkyIslandFeatureConfiguration config) {
        long h = hash(level.getSeed(), x, z, 0xdec0L);
        // Broad noise plus finer detail at 0.32 weight decides where roots cluster.
        double rootPatch = noise(c.hash ^ 0xa0075L, x * config.number("root_patch_scale", 0.043), z * config.number("root_patch_scale", 0.043))
                + noise(c.hash ^ 0x1a26eL, x * config.number("root_detail_scale", 0.117), z * config.number("root_detail_scale", 0.117)) * config.number("root_detail_strength", 0.32);
        // A chance out of 256: a base of 5 plus up to 30 where the biased patch value is positive.
        int rootChance = config.integer("root_base_chance", 5)
                + Mth.floor(Math.max(0.0, rootPatch + config.number("root_patch_bias", 0.12)) * config.number("root_patch_chance", 30.0));
        if (((h >>> 24) & 255L) < rootChance && c.edge > config.number("root_edge_min", 0.12)) {
            // Length is 2 plus 0–7 from the hash, plus up to 4 more in strong patches; roots hang
            // from bottom-1 downward.
            int length = config.integer("root_min_length", 2)
                    + (int) ((h >>> 12) & config.integer("root_length_mask", 7))
                    + Mth.floor(Math.max(0.0, rootPatch) * config.number("root_patch_length", 4.0));
            for (int i = 1; i <= length; i++) {
                pos.set(x, c.bottom - i, z);
                setBlock(level, pos, config.block("hanging_roots", ModBlocks.LARGE_HANGING_ROOTS));
            }
        }

        // Brightcap: sparse patches hanging under the island.
        double brightcapPatch = noise(c.hash ^ 0xb217cafL, x * config.number("brightcap_patch_scale", 0.067), z * config.number("brightcap_patch_scale", 0.067));
        int brightcapChance = config.integer("brightcap_base_chance", 2)
                + Mth.floor(Math.max(0.0, brightcapPatch) * config.number("brightcap_patch_chance", 5.0));
        long brightcapScatter = hash(c.hash, x, z, 0xb8197caL);
        // The brightcap takes the block just under the island, and only if it is air, so a column
        // that just got roots never gets one.
        pos.set(x, c.bottom - 1, z);
        if (c.edge > config.number("brightcap_edge_min", 0.18)
                && ((brightcapScatter >>> 19) & 255L) < brightcapChance
                && level.getBlockState(pos).isAir()) {
            setBlock(level, pos, config.block("brightcap_plant", ModBlocks.BRIGHTCAP_PLANT));
        }
    }

    private void placeTrees(WorldGenLevel level, int minX, int minZ, SkyIslandFeatureConfiguration config) {
        long seed = level.getSeed();
        // Anchors form a 3x3 grid at offsets 2, 6 and 10. Jitter of -1 to +2 keeps every anchor
        // between offsets 1 and 12, inside this chunk.
        for (int x = minX + 2; x < minX + 14; x += 4) {
            for (int z = minZ + 2; z < minZ + 14; z += 4) {
                long h = hash(seed, x, z, 0x7ee5L);
                int anchorX = x + (int) ((h >>> 8) & 3L) - 1;
                int anchorZ = z + (int) ((h >>> 12) & 3L) - 1;
                Column c = sample(seed, anchorX, anchorZ, config);
                // Skips rim, dry and lake columns.
                if (c == null || c.edge < config.number("tree_edge_min", 0.34) || c.moisture < config.number("tree_moisture_min", -0.50) || c.waterTop > c.top) {
                    continue;
                }
                ClimateZone zone = climateAt(level, new BlockPos.MutableBlockPos(), anchorX, c.top, anchorZ);
                int treeChance = switch (zone) {
                    case WARM -> config.integer("warm_tree_chance", 3);
                    case TEMPERATE -> config.integer("temperate_tree_chance", 7);
                    case COLD -> config.integer("cold_tree_chance", 8);
                };
                // A value from 0 to 15 compared with <=, giving trees on 4 of 16 warm anchors, 8
                // of 16 temperate and 9 of 16 cold.
                if (((h >>> 20) & 15L) <= treeChance) {
                    placeTree(level, anchorX, c.top + 1, anchorZ, h, zone, config);
                }
            }
        }
    }

    private void placeTree(WorldGenLevel level, int x, int y, int z, long h, ClimateZone zone, SkyIslandFeatureConfiguration config) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Trunk height is 4–7 with the defaults.
        int height = config.integer("tree_min_height", 4) + (int) ((h >>> 18) & config.integer("tree_height_mask", 3));
        // High ground at y 438 or more gets the other tree on half the rolls (bits 27–28 ≤ 1), and
        // the normal log and leaves are skipped.
        if (y >= config.integer("polylepis_min_y", 438) && ((h >>> 27) & 3L) <= config.integer("polylepis_chance", 1)) {
            PolylepisTreeFeature.generate(
                    level,
                    new BlockPos(x, y, z),
                    h,
                    config.block("polylepis_log", ModBlocks.POLYLEPIS_LOG),
                    config.block("polylepis_leaves", ModBlocks.POLYLEPIS_LEAVES)
            );
            placeHeartyTruffle(level, x, y, z, h, config);
            return;
        }

        // Temperate trees choose oak or birch from the lowest hash bit, and the leaves use the
        // same bit so they always match the log.
        BlockState log = zone == ClimateZone.COLD
                ? config.block("cold_tree_log", Blocks.SPRUCE_LOG)
                : zone == ClimateZone.WARM ? config.block("warm_tree_log", Blocks.ACACIA_LOG)
                : ((h & 1L) == 0L ? config.block("temperate_tree_log_1", Blocks.OAK_LOG) : config.block("temperate_tree_log_2", Blocks.BIRCH_LOG));
        BlockState leaves = zone == ClimateZone.COLD
                ? config.block("cold_tree_leaves", Blocks.SPRUCE_LEAVES)
                : zone == ClimateZone.WARM ? config.block("warm_tree_leaves", Blocks.ACACIA_LEAVES)
                : ((h & 1L) == 0L ? config.block("temperate_tree_leaves_1", Blocks.OAK_LEAVES) : config.block("temperate_tree_leaves_2", Blocks.BIRCH_LEAVES));

        for (int i = 0; i < height; i++) {
            pos.set(x, y + i, z);
            setBlock(level, pos, log);
        }
        // Five canopy layers centred on the top log, with radius 1 on the outer layers and 2
        // between. Corners are dropped when a hash parity test comes out even, and leaves fill
        // only air.
        for (int dy = -2; dy <= 2; dy++) {
            int radius = dy == 2 ? 1 : (dy == -2 ? 1 : 2);
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.abs(dx) == radius && Math.abs(dz) == radius && ((h + dx * 7L + dz * 13L + dy) & 1L) == 0L) {
                        continue;
                    }
                    // Those three cells along the centre hold the trunk; leaves start directly
                    // above it.
                    if (dx == 0 && dz == 0 && dy < 1) {
                        continue;
                    }
                    pos.set(x + dx, y + height - 1 + dy, z + dz);
                    if (level.getBlockState(pos).isAir()) {
                        setBlock(level, pos, leaves);
                    }
                }
            }
        }
        placeHeartyTruffle(level, x, y, z, h, config);
    }

    private void placeHeartyTruffle(WorldGenLevel level, int x, int y, int z, long h, SkyIslandFeatureConfiguration config) {
        // Hearty Truffle: a rare plant beside the tree's base.
        if (((h >>> 45) & 31L) > config.integer("hearty_truffle_tree_chance", 1)) {
            return;
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The offset is never zero: dx starts at ±1, and when dz is 0 a further bit may swap the
        // offset onto the z axis, so the truffle always sits beside the trunk rather than on it.
        int dx = (h >>> 50 & 1L) == 0L ? -1 : 1;
        int dz = (h >>> 51 & 1L) == 0L ? 0 : ((h >>> 52 & 1L) == 0L ? -1 : 1);
        if (dz == 0 && (h >>> 53 & 1L) == 0L) {
            dz = dx;
            dx = 0;
        }
        pos.set(x + dx, y, z + dz);
        if (canPlaceHeartyPlant(level, pos)) {
            setBlock(level, pos, config.block("hearty_truffle_plant", ModBlocks.HEARTY_TRUFFLE_PLANT));
        }
    }

    private static boolean canPlaceHeartyPlant(WorldGenLevel level, BlockPos pos) {
        // Requires air in the spot and a grass block directly beneath it.
        return level.getBlockState(pos).isAir() && level.getBlockState(pos.below()).is(Blocks.GRASS_BLOCK);
    }

    private static BlockState surfaceFlowerState(BlockState state, long h) {
        // Blocks with a flower amount get 1–4 and a random facing; other states come back
        // unchanged.
        if (state.hasProperty(FlowerBedBlock.AMOUNT)) {
            state = state.setValue(FlowerBedBlock.AMOUNT, 1 + (int) ((h >>> 12) & 3L));
        }
        if (state.hasProperty(FlowerBedBlock.FACING)) {
            state = state.setValue(FlowerBedBlock.FACING, Direction.from2DDataValue((int) ((h >>> 14) & 3L)));
        }
        return state;
    }

    private static boolean shouldPlaceSurfaceFlower(BlockState state, long h) {
        // Three of the flower kinds are placed on only half of their rolls; any other state always
        // passes.
        if (!state.is(ModBlocks.SKYGRASS) && !state.is(ModBlocks.LAVENDER) && !state.is(ModBlocks.GOLDEN_FLOWER)) {
            return true;
        }
        return ((h >>> 16) & 1L) == 0L;
    }

    private void placeSurfaceFlower(WorldGenLevel level, BlockPos pos, BlockState state) {
        // The first flower kind is placed as two blocks, lower and upper halves, and only when the
        // space above is air.
        if (state.is(ModBlocks.SKYGRASS)) {
            if (!level.getBlockState(pos.above()).isAir()) {
                return;
            }
            setBlock(level, pos, state.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER));
            setBlock(level, pos.above(), state.setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER));
            return;
        }
        setBlock(level, pos, state);
    }

    /**
     * Scans a (2r+1)² square around the column but skips its centre, from three blocks below to
     * one above; only the water block itself counts.
     */
    private static boolean isNearWater(WorldGenLevel level, BlockPos pos, int radius) {
        BlockPos.MutableBlockPos check = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                for (int dy = -3; dy <= 1; dy++) {
                    check.set(pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz);
                    if (level.getBlockState(check).is(Blocks.WATER)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void placePolylepis(WorldGenLevel level, int x, int y, int z, long h) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockState log = ModBlocks.POLYLEPIS_LOG.defaultBlockState();
        BlockState leaves = ModBlocks.POLYLEPIS_LEAVES.defaultBlockState();
        int height = 7 + (int) ((h >>> 18) & 3L);
        int bendX = (h >>> 22 & 1L) == 0L ? -1 : 1;
        int bendZ = (h >>> 23 & 1L) == 0L ? -1 : 1;
        int trunkX = x;
        int trunkZ = z;

        for (int i = 0; i < height; i++) {
            if (i == height / 2 || i == height - 2) {
                trunkX += bendX;
                if ((i & 1) == 0) {
                    trunkZ += bendZ;
                }
            }
            pos.set(trunkX, y + i, trunkZ);
            setBlock(level, pos, log);
        }

        // Four short branches, each ending in a leaf cluster.
        for (int branch = 0; branch < 4; branch++) {
            int dx = (h >>> (28 + branch) & 1L) == 0L ? -1 : 1;
            int dz = (h >>> (36 + branch) & 1L) == 0L ? -1 : 1;
            int by = y + height - 4 + (branch % 3);
            for (int length = 1; length <= 2 + branch % 2; length++) {
                pos.set(trunkX + dx * length, by + length / 2, trunkZ + dz * length);
                setBlock(level, pos, log);
            }
            placeLeafCluster(level, pos, leaves, trunkX + dx * (2 + branch % 2), by + 1, trunkZ + dz * (2 + branch % 2), h + branch * 41L, 2);
        }
        placeLeafCluster(level, pos, leaves, trunkX, y + height, trunkZ, h ^ 0x70fL, 2);
        placeLeafCluster(level, pos, leaves, trunkX - bendX * 2, y + height - 2, trunkZ, h ^ 0xa11L, 2);
    }

    private void placeLeafCluster(WorldGenLevel level, BlockPos.MutableBlockPos pos, BlockState leaves, int centerX, int centerY, int centerZ, long seed, int radius) {
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    double shape = dx * dx + dz * dz + dy * dy * 2.6;
                    if (shape > radius * radius + 0.8 || (seed + dx * 17L + dz * 31L + dy * 13L & 7L) == 0L) {
                        continue;
                    }
                    pos.set(centerX + dx, centerY + dy, centerZ + dz);
                    if (level.getBlockState(pos).isAir()) {
                        setBlock(level, pos, leaves);
                    }
                }
            }
        }
    }

    /**
     * Value noise: hashed corner values in [-1, 1] on an integer grid, blended with smoothstep
     * weights. Callers scale coordinates to set feature size; 0.035 gives a grid step of about 29
     * blocks.
     */
    private static double noise(long seed, double x, double z) {
        int x0 = Mth.floor(x);
        int z0 = Mth.floor(z);
        double tx = smooth(x - x0);
        double tz = smooth(z - z0);
        double a = signed(hash(seed, x0, z0, 0));
        double b = signed(hash(seed, x0 + 1, z0, 0));
        double c = signed(hash(seed, x0, z0 + 1, 0));
        double d = signed(hash(seed, x0 + 1, z0 + 1, 0));
        return Mth.lerp(tz, Mth.lerp(tx, a, b), Mth.lerp(tx, c, d));
    }

    private static double smooth(double v) {
        // Smoothstep 3v² − 2v³: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends
        // so blends have no creases.
        return v * v * (3.0 - 2.0 * v);
    }

    private static double signed(long v) {
        return unit(v) * 2.0 - 1.0;
    }

    private static double unit(long v) {
        // Maps the low 16 bits to [0, 1]. Callers shift the hash first so that each value draws on
        // a different bit range.
        return (v & 65535L) / 65535.0;
    }

    private static ClimateZone climateAt(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z) {
        // The biome is checked at the given height; anything that is neither of the two tagged
        // biomes counts as temperate.
        pos.set(x, y, z);
        if (level.getBiome(pos).is(Skylands.COLD_BIOME)) {
            return ClimateZone.COLD;
        }
        if (level.getBiome(pos).is(Skylands.WARM_BIOME)) {
            return ClimateZone.WARM;
        }
        return ClimateZone.TEMPERATE;
    }

    private static long hash(long seed, long x, long z, long salt) {
        // Mixes seed, coordinates and salt, then applies the SplitMix64 finalizer. A different
        // salt gives unrelated values at the same position, which keeps each decoration's rolls
        // separate.
        long v = seed ^ x * 7146057691288625177L ^ z * -7046029254386353131L ^ salt;
        v ^= v >>> 30;
        v *= 0xbf58476d1ce4e5b9L;
        v ^= v >>> 27;
        v *= 0x94d049bb133111ebL;
        return v ^ (v >>> 31);
    }

    /**
     * top and bottom are inclusive block heights, hash identifies the island, edge runs from 0 at
     * the rim to near 1 at the centre, and waterTop is -1 when there is no lake.
     */
    private record Column(int top, int bottom, long hash, double edge, double moisture, int type, int waterTop, double centerX, double centerZ) {}

    /**
     * Derived from the biome at the island's surface; it chooses blocks, plants and tree odds.
     */
    private enum ClimateZone {
        WARM,
        TEMPERATE,
        COLD
    }

    /**
     * Each value names the pass one feature instance performs.
     */
    public enum Stage {
        TERRAIN,
        SURFACE,
        ROOTS,
        TREES
    }
}
