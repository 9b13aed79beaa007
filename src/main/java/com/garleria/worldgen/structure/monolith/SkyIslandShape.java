/*
 * Decides, for one block column, which sky island covers it and returns that column's top and
 * bottom heights, or null when none does. sample scatters two to five islands in each 176-block
 * grid cell that is not left empty. It tests the column's own cell and the eight around it, and
 * drops any island too close to the origin position OriginRuneLayout returns. Each island is a
 * rotated, noise-roughened ellipse whose type picks a relief formula, and where islands overlap
 * the highest-scoring one wins. All randomness comes from hash of the seed and coordinates, so the
 * same inputs always give the same column.
 */
package com.garleria.worldgen.structure.monolith;

import com.garleria.worldgen.sky.OriginRuneLayout;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

public final class SkyIslandShape {
    /**
     * top and bottom are block heights. edge is 1 minus the noisy elliptical distance: 0 at the
     * rim and positive inside. type is the relief kind from 0 to 7, and island is the index within
     * its cell, where 0 is the main island.
     */
    public record Column(int top, int bottom, double edge, int type, int island, double lakeDistance) {}

    private SkyIslandShape() {}

    public static Column sample(long seed, int x, int z) {
        final int cellSize = 176;
        final int baseHeight = 400;
        // floorDiv keeps negative coordinates in the right cell: x = -1 gives cell -1, not 0.
        final int cellX = Math.floorDiv(x, cellSize);
        final int cellZ = Math.floorDiv(z, cellSize);
        Column best = null;
        double bestScore = -9999.0;

        // An island can reach past its own cell, so the eight neighbouring cells are tested as
        // well.
        for (int cx = cellX - 1; cx <= cellX + 1; cx++) {
            for (int cz = cellZ - 1; cz <= cellZ + 1; cz++) {
                final long cell = hash(seed, cx, cz, 5351379L);
                // A cell whose hash has its low three bits zero stays empty, which happens about
                // once in eight cells.
                if ((cell & 0x7L) == 0L) continue;
                // Bits 7 and 8 add 0 to 3, giving two to five islands.
                final int count = 2 + (int) ((cell >>> 7) & 3L);
                for (int island = 0; island < count; island++) {
                    final long h = hash(seed, cx, cz, 0xb10bL + island * 0x9e37L);
                    int type = (int) ((h >>> 5) & 7L);
                    // Only island 0 can be type 2. It is forced to 2 when bits 13 and 14 of the
                    // cell hash are both zero, and any other island that rolls 2 becomes 6.
                    if (island == 0 && ((cell >>> 13) & 3L) == 0L) type = 2;
                    if (island != 0 && type == 2) type = 6;

                    final double centerMargin = 28.0;
                    // Centers keep a 28-block margin from the cell edges: with cx = 2 and unit
                    // 0.5, center X is 352 + 28 + 60 = 440.
                    final double centerX = (double) cx * cellSize + centerMargin + unit(h) * (cellSize - centerMargin * 2.0);
                    final double centerZ = (double) cz * cellSize + centerMargin + unit(h >>> 17) * (cellSize - centerMargin * 2.0);
                    final double radiusX = type == 2 && island == 0
                            ? 66.0 + unit(h >>> 29) * 24.0
                            : island == 0 ? 48.0 + unit(h >>> 29) * 38.0 : 12.0 + unit(h >>> 29) * 30.0;
                    final double radiusZ = radiusX * (0.65 + unit(h >>> 41) * 0.65);
                    final BlockPos nearestOrigin = OriginRuneLayout.currentOriginFor(seed, (int) Math.round(centerX), (int) Math.round(centerZ));
                    // Skips an island if its unroughened ellipse could come within 92 blocks of
                    // the origin position.
                    if (Math.hypot(centerX - nearestOrigin.getX(), centerZ - nearestOrigin.getZ()) < 92.0 + Math.max(radiusX, radiusZ)) {
                        continue;
                    }
                    final double angle = unit(h >>> 11) * Mth.TWO_PI;
                    final double rawX = x - centerX;
                    final double rawZ = z - centerZ;
                    // Rotates the offset by the island's angle, then divides by the radii so the
                    // ellipse becomes a unit circle; outline below 1 means inside.
                    final double localX = (rawX * Math.cos(angle) + rawZ * Math.sin(angle)) / radiusX;
                    final double localZ = (-rawX * Math.sin(angle) + rawZ * Math.cos(angle)) / radiusZ;
                    double outline = Math.sqrt(localX * localX + localZ * localZ);
                    // Two noise octaves move the shoreline by up to about 0.2 of the radius.
                    outline += noise(seed ^ h, x * 0.035, z * 0.035) * 0.16;
                    outline += noise(seed + h, x * 0.095, z * 0.095) * 0.055;
                    if (outline >= 1.0) continue;

                    // edge scales every relief formula, so terrain tapers toward the shore.
                    final double edge = 1.0 - outline;
                    final double broad = noise(h ^ 0xa11ce5L, x * 0.018, z * 0.018);
                    final double detail = noise(h ^ 0xbeefL, x * 0.075, z * 0.075);
                    final double ridge = 1.0 - Math.abs(noise(h ^ 0x71d6eL, x * 0.026, z * 0.026));
                    final double lakeDistance = warpedLakeDistance(h, x, z, localX, localZ);
                    // The default branch is type 7. Types 1 and 7 also scale their height by a
                    // per-island factor taken from h.
                    final double relief = switch (type) {
                        case 0 -> Math.pow(edge, 0.82) * 10.0 + broad * 7.0 + detail * 2.5;
                        case 1 -> Math.pow(edge, 1.30) * (15.0 + unit(h >>> 23) * 16.0)
                                + ridge * ridge * edge * 15.0 + localRidge(localZ, edge) * 8.0 + detail * 4.0;
                        case 2 -> sealedLakeRelief(lakeDistance, edge, broad, detail);
                        case 3 -> Math.pow(edge, 0.95) * 14.0 + broad * 8.0 + detail * 4.0;
                        case 4 -> Math.pow(edge, 0.70) * 8.0 + smooth(Math.max(0.0, broad)) * 7.0 + detail * 2.0;
                        case 5 -> Math.pow(edge, 1.20) * 12.0 + roundedPeak(localX - 0.25, localZ, edge) * 18.0
                                + roundedPeak(localX + 0.25, localZ, edge) * 14.0 + detail * 3.0;
                        case 6 -> Math.pow(edge, 0.70) * 8.0 + broad * 6.0 + detail * 3.0;
                        default -> Math.pow(edge, 1.45) * (20.0 + unit(h >>> 23) * 18.0) + ridge * edge * 8.0 + detail * 3.0;
                    };
                    // Base height is 400 plus up to 47 from the hash bits kept by mask 0x2f.
                    // Secondary islands sit 10 higher.
                    final int base = baseHeight + (int) ((h >>> 50) & 0x2fL) + (island == 0 ? 0 : 10);
                    final int top = Mth.floor(base + relief);
                    // The underside goes at least 7 blocks down, deeper toward the center and on
                    // main islands.
                    final int depth = Mth.floor(7.0 + Math.pow(edge, 0.62) * (island == 0 ? 48.0 : 25.0) + Math.max(0.0, broad) * 13.0);
                    // Among overlapping islands the higher surface wins, with a bonus for lying
                    // further inside.
                    double score = top + edge * 15.0;
                    // The 160-point bonus lets a lake island's basin and shore beat any
                    // overlapping island; otherwise its lowered surface would lose on height.
                    if (type == 2 && island == 0 && lakeDistance < 0.52) score += 160.0;
                    if (score > bestScore) {
                        bestScore = score;
                        best = new Column(top, top - depth, edge, type, island, lakeDistance);
                    }
                }
            }
        }
        return best;
    }

    private static double localRidge(double localZ, double edge) {
        return Math.max(0.0, 1.0 - Math.abs(localZ * 2.4)) * edge;
    }

    private static double roundedPeak(double x, double z, double edge) {
        final double distance = Math.sqrt(x * x * 5.5 + z * z * 2.2);
        return smooth(Mth.clamp(1.0 - distance, 0.0, 1.0)) * edge;
    }

    /**
     * Measures distance from a center shifted by up to 0.08 and stretched by 0.78 to 1.22 per
     * axis, in island-local units. Three- and five-lobed ripples and noise coves keep the lake
     * from being a plain ellipse, and the result is clamped at 0.
     */
    private static double warpedLakeDistance(long islandHash, int x, int z, double localX, double localZ) {
        final double offsetX = (unit(islandHash >>> 9) - 0.5) * 0.16;
        final double offsetZ = (unit(islandHash >>> 25) - 0.5) * 0.16;
        final double stretchX = 0.78 + unit(islandHash >>> 39) * 0.44;
        final double stretchZ = 0.78 + unit(islandHash >>> 53) * 0.44;
        final double lx = (localX - offsetX) / stretchX;
        final double lz = (localZ - offsetZ) / stretchZ;
        final double radius = Math.sqrt(lx * lx + lz * lz);
        final double angle = Math.atan2(lz, lx);
        final double phase = unit(islandHash >>> 17) * Mth.TWO_PI;
        final double lobes = Math.sin(angle * 3.0 + phase) * 0.035 + Math.sin(angle * 5.0 - phase * 0.7) * 0.022;
        final double coves = noise(islandHash ^ 0x1a6e5L, x * 0.052, z * 0.052) * 0.05;
        return Math.max(0.0, radius + lobes + coves);
    }

    /**
     * Gives height above base by lake radius. A bowl floor rises from 1 at the center to 6.6 at
     * 0.27, a shore band runs from 8.15 to 10.55 up to 0.38, and beyond that terrain starts near
     * 10.2 plus edge and noise terms.
     */
    private static double sealedLakeRelief(double radius, double edge, double broad, double detail) {
        if (radius < 0.27) {
            final double floorRise = smooth(radius / 0.27);
            return 1.0 + floorRise * 5.6 + broad * 0.45 * (1.0 - floorRise) + detail * 0.2 * (1.0 - floorRise);
        }
        if (radius < 0.38) {
            final double shore = smooth((radius - 0.27) / (0.38 - 0.27));
            return 8.15 + shore * 2.4 + broad * 0.55 * shore;
        }
        return 10.2 + Math.pow(edge, 0.82) * 3.2 + broad * 3.2 + detail * 1.2;
    }

    /**
     * Value noise: random values in -1 to 1 at integer lattice points are blended bilinearly with
     * smoothstep weights, so the output stays in -1 to 1 and is continuous.
     */
    private static double noise(long seed, double x, double z) {
        final int x0 = Mth.floor(x);
        final int z0 = Mth.floor(z);
        final double tx = smooth(x - x0);
        final double tz = smooth(z - z0);
        final double s00 = signed(hash(seed, x0, z0, 0L));
        final double s10 = signed(hash(seed, x0 + 1, z0, 0L));
        final double s01 = signed(hash(seed, x0, z0 + 1, 0L));
        final double s11 = signed(hash(seed, x0 + 1, z0 + 1, 0L));
        return Mth.lerp(tz, Mth.lerp(tx, s00, s10), Mth.lerp(tx, s01, s11));
    }

    /**
     * Smoothstep maps 0 to 0 and 1 to 1 with zero slope at both ends; 0.5 maps to 0.5.
     */
    private static double smooth(double v) { return v * v * (3.0 - 2.0 * v); }
    private static double signed(long v) { return unit(v) * 2.0 - 1.0; }
    /**
     * Uses only the low 16 bits and returns 0 to 1 inclusive. Callers shift one hash by different
     * amounts to draw several values from it.
     */
    private static double unit(long v) { return (v & 0xffffL) / 65535.0; }

    /**
     * Mixes seed, coordinates and salt with xor-shifts and multiplies, so neighbouring inputs give
     * unrelated outputs. Different salts give separate streams for the same cell.
     */
    private static long hash(long seed, long x, long z, long salt) {
        long v = seed ^ (x * 0x632BE59BD9B4E019L) ^ (z * 0x9E3779B97F4A7C15L) ^ salt;
        v ^= v >>> 30;
        v *= 0xbf58476d1ce4e5b9L;
        v ^= v >>> 27;
        v *= 0x94d049bb133111ebL;
        return v ^ (v >>> 31);
    }
}
