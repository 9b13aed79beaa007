/*
 * Places origin points on a staggered grid that is turned by an angle taken from the seed. Around
 * any origin it also picks five target sites, each snapped onto a nearby hashed island. Each grid
 * cell is laid out with its row shifted by half a step, then moved by a jitter derived from the
 * cell and seed, then rotated. currentOriginFor undoes the rotation and the row shift to find the
 * cell under a block, then checks that cell's neighbours. Results depend only on the seed and the
 * arguments, so repeated calls agree.
 */
package com.garleria.worldgen.sky;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

public final class OriginRuneLayout {
    /**
     * Largest distance, in blocks, that an origin is pushed away from its lattice point.
     */
    private static final int ORIGIN_JITTER = 750;

    /**
     * Number of target slots per origin; slot angles are spaced a fifth of a turn apart.
     */
    public static final int RUNE_COUNT = 5;
    /**
     * Distance in blocks between neighbouring origins in one row, before jitter and rotation.
     */
    public static final int ORIGIN_GRID_STEP = 6500;
    /**
     * Distance in blocks between rows along the unrotated z axis; each row is also offset along x
     * by half of ORIGIN_GRID_STEP per row index.
     */
    private static final double GRID_HEIGHT = 5629.1651245988505;

    private OriginRuneLayout() {}

    /**
     * Rotates the column back into the grid frame and rounds to a guess cell, then compares all
     * nine cells around it, because jitter can make a neighbour's origin closer. Example: (0, 0)
     * maps to cell (0, 0), whose origin is BlockPos.ZERO, so ZERO is returned.
     */
    public static BlockPos currentOriginFor(long seed, int x, int z) {
        double angle = rotation(seed), cos = Math.cos(angle), sin = Math.sin(angle);
        double rx = x * cos + z * sin, rz = -x * sin + z * cos;
        // gz is rounded first because the x guess subtracts that row's half-step shift.
        int gz = (int) Math.round(rz / GRID_HEIGHT), gx = (int) Math.round((rx - gz * ORIGIN_GRID_STEP * 0.5D) / ORIGIN_GRID_STEP);
        BlockPos best = BlockPos.ZERO;
        double bestDistance = Double.MAX_VALUE;
        for (int ox = gx - 1; ox <= gx + 1; ox++) for (int oz = gz - 1; oz <= gz + 1; oz++) {
            BlockPos candidate = origin(seed, ox, oz);
            // Every candidate has y 0, so only horizontal distance decides; on a tie the first
            // cell visited is kept.
            double distance = candidate.distToCenterSqr(x, 0, z);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    public static BlockPos origin(long seed, int gx, int gz) {
        // Cell (0, 0) is fixed at BlockPos.ZERO with no jitter, so the world origin is always an
        // origin.
        if (gx == 0 && gz == 0) return BlockPos.ZERO;
        double x = gx * ORIGIN_GRID_STEP + gz * ORIGIN_GRID_STEP * 0.5D,
                z = gz * GRID_HEIGHT;
        long h = mix(seed ^ gx * 7146057691288625177L ^ gz * -7046029254386353131L ^ 0xd1b54a32d192ed03L);
        // Angle comes from the low 24 bits of the cell hash and radius from the bits shifted down
        // by 19, giving 0 up to ORIGIN_JITTER blocks.
        double jitterAngle = unit(h) * 6.2831854820251465D, radius = unit(h >>> 19) * ORIGIN_JITTER;
        x += Math.cos(jitterAngle) * radius;
        z += Math.sin(jitterAngle) * radius;
        // Rotating by +angle is the inverse of the rotation in currentOriginFor, so both methods
        // share one frame.
        double angle = rotation(seed), cos = Math.cos(angle), sin = Math.sin(angle);
        return new BlockPos((int) Math.round(x * cos - z * sin), 0, (int) Math.round(x * sin + z * cos));
    }

    private static double rotation(long seed) {
        // Depends on the seed alone, so the whole grid turns together.
        return unit(mix(seed ^ 0xa24baed4963ee407L)) * 6.2831854820251465D;
    }

    public static BlockPos target(long seed, BlockPos origin, int index) {
        return targetSite(seed, origin, index).pos();
    }

    /**
     * Aims at a point around origin for this slot, then returns the first usable island found in
     * rings of 176-block cells around that point. The site sits one block above the estimated
     * surface at the island's centre column. Slot 0 points toward negative z, deviates by up to
     * 0.34 radians either way, and lies 520 up to 1400 blocks out.
     */
    public static Site targetSite(long seed, BlockPos origin, int index) {
        long h = mix(seed ^ index * -7046029254386353131L ^ (long) origin.getX() << 32 ^ origin.getZ());
        double base = -Math.PI * 0.5D + index * Math.PI * 2.0D / RUNE_COUNT, a = base + signed(h) * 0.34D,
                d = 520.0D + unit(h >>> 17) * 880.0D;
        int x = origin.getX() + (int) Math.round(Math.cos(a) * d), z = origin.getZ() + (int) Math.round(Math.sin(a) * d);
        int islandSpacing = 176, searchRadius = 5, islandBaseY = 400;
        int centerIslandX = Math.floorDiv(x, islandSpacing), centerIslandZ = Math.floorDiv(z, islandSpacing);
        // Search growing rings of island cells around the wanted point for the nearest usable island.
        for (int ring = 0; ring <= searchRadius; ring++) for (int ox = -ring; ox <= ring; ox++)
            for (int oz = -ring; oz <= ring; oz++) {
                // Past ring 0, only the square's border cells are visited. Within a ring, cells go
                // in ox-then-oz order and the first match wins.
                if (ring > 0 && Math.abs(ox) != ring && Math.abs(oz) != ring) continue;
                int sx = centerIslandX + ox, sz = centerIslandZ + oz;
                long cell = hash(seed, sx, sz, 5351379L);
                // A cell has no island when its low three bits, or bits 13 and 14, are all zero.
                if ((cell & 7) == 0 || ((cell >>> 13) & 3) == 0) continue;
                long island = hash(seed, sx, sz, 45323L);
                int type = (int) ((island >>> 5) & 7L);
                // Type 2 islands are never chosen.
                if (type == 2) continue;
                // Island centre lies 28 to 148 blocks into its 176-block cell on each axis.
                double cx = sx * (double) islandSpacing + 28.0D + unit16(island) * 120.0D,
                        cz = sz * (double) islandSpacing + 28.0D + unit16(island >>> 17) * 120.0D;
                int targetX = (int) Math.round(cx), targetZ = (int) Math.round(cz);
                // dx and dz are only rounding error, at most 0.5, so rx and rz stay near zero.
                // Plan is then mostly noise, keeping edge roughly between 0.77 and 1.22.
                double dx = targetX - cx, dz = targetZ - cz, major = 48.0D + unit16(island >>> 29) * 38.0D,
                        minor = major * (0.65D + unit16(island >>> 41) * 0.65D), ia = unit16(island >>> 11) * 6.2831854820251465D;
                double ca = Math.cos(ia), sa = Math.sin(ia),
                        rx = (dx * ca + dz * sa) / major, rz = (-dx * sa + dz * ca) / minor,
                        plan = Math.sqrt(rx * rx + rz * rz) + noise(seed ^ island, targetX * 0.035D, targetZ * 0.035D) * 0.16D
                                + noise(seed + island, targetX * 0.095D, targetZ * 0.095D) * 0.055D,
                        edge = 1.0D - plan, largeNoise = noise(island ^ 0xa11ce5L, targetX * 0.018D, targetZ * 0.018D),
                        detailNoise = noise(island ^ 0xbeefL, targetX * 0.075D, targetZ * 0.075D),
                        ridge = 1.0D - Math.abs(noise(island ^ 0x71d6eL, targetX * 0.026D, targetZ * 0.026D));
                // Type 7 takes the default branch; type 2 never reaches here.
                double relief = switch (type) {
                    case 0 -> Math.pow(edge, 0.82D) * 10.0D + largeNoise * 7.0D + detailNoise * 2.5D;
                    case 1 -> Math.pow(edge, 1.30D) * (15.0D + unit16(island >>> 23) * 16.0D)
                            + ridge * ridge * edge * 15.0D + Math.max(0.0D, 1.0D - Math.abs(rz * 2.40D)) * edge * 8.0D + detailNoise * 4.0D;
                    case 3 -> Math.pow(edge, 0.95D) * 14.0D + largeNoise * 8.0D + detailNoise * 4.0D;
                    case 4 -> Math.pow(edge, 0.70D) * 8.0D + smooth(Math.max(0.0D, largeNoise)) * 7.0D + detailNoise * 2.0D;
                    case 5 -> Math.pow(edge, 1.20D) * 12.0D + peak(rx - 0.25D, rz, edge) * 18.0D
                            + peak(rx + 0.25D, rz, edge) * 14.0D + detailNoise * 3.0D;
                    case 6 -> Math.pow(edge, 0.70D) * 8.0D + largeNoise * 6.0D + detailNoise * 3.0D;
                    default -> Math.pow(edge, 1.45D) * (20.0D + unit16(island >>> 23) * 18.0D)
                            + ridge * edge * 8.0D + detailNoise * 3.0D;
                };
                // Base 400, plus a hash offset of 0 to 47, plus relief, floored.
                int y = Mth.floor(islandBaseY + (island >>> 50 & 47L) + relief);
                return new Site(new BlockPos(targetX, y + 1, targetZ), index, origin);
            }
        // Reached when rings 0 to 5, an 11 by 11 cell area, hold no usable island; the aimed point
        // is used at height 430.
        return new Site(new BlockPos(x, 430, z), index, origin);
    }

    public record Site(BlockPos pos, int slot, BlockPos origin) {}

    /**
     * Scrambles all 64 bits with xor-shifts and multiplies so nearby inputs give unrelated
     * outputs; every hash in the class ends here.
     */
    private static long mix(long v) {
        v ^= v >>> 30;
        v *= -4658895280553007687L;
        v ^= v >>> 27;
        v *= -7723592293110705685L;
        return v ^ (v >>> 31);
    }

    private static double unit(long v) {
        // Low 24 bits scaled into [0, 1).
        return (v & 0xFFFFFFL) / 16777216.0D;
    }

    private static double signed(long v) {
        return unit(v) * 2.0D - 1.0D;
    }

    /**
     * Low 16 bits scaled into [0, 1]; unlike unit, 65535 gives exactly 1.
     */
    private static double unit16(long v) {
        return (v & 0xFFFF) / 65535.0D;
    }

    private static long hash(long seed, long x, long z, long salt) {
        long v = seed ^ x * 7146057691288625177L ^ z * -7046029254386353131L ^ salt;
        return mix(v);
    }

    /**
     * Value noise: each integer corner gets a hashed value in [-1, 1], blended with smoothstep
     * weights. The output stays in [-1, 1], is continuous across cells, and at an integer point
     * equals that corner's value.
     */
    private static double noise(long seed, double x, double z) {
        int x0 = Mth.floor(x), z0 = Mth.floor(z);
        double tx = smooth(x - x0), tz = smooth(z - z0),
                a = unit16(hash(seed, x0, z0, 0L)) * 2.0D - 1.0D,
                b = unit16(hash(seed, x0 + 1, z0, 0L)) * 2.0D - 1.0D,
                c = unit16(hash(seed, x0, z0 + 1, 0L)) * 2.0D - 1.0D,
                d = unit16(hash(seed, x0 + 1, z0 + 1, 0L)) * 2.0D - 1.0D;
        return Mth.lerp(tz, Mth.lerp(tx, a, b), Mth.lerp(tx, c, d));
    }

    private static double smooth(double v) {
        // For v in [0, 1] this maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends.
        return v * v * (3.0D - 2.0D * v);
    }

    private static double peak(double x, double z, double edge) {
        // Elliptical bump equal to edge at (0, 0), falling to 0 where d reaches 1; narrower along
        // x, which is weighted 5.5 against 2.2.
        double d = Math.sqrt(x * x * 5.5D + z * z * 2.2D);
        return smooth(Mth.clamp(1.0D - d, 0.0D, 1.0D)) * edge;
    }
}
