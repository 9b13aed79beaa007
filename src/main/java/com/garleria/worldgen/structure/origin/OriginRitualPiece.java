/*
 * Builds the ritual platform around a center: a stone disc of radius 17 ringed by five discs of
 * radius 7, each joined to it by a bridge, topped with grass or paleslate paving and then given an
 * altar, pits and marked spokes. postProcess runs for each chunk box the piece overlaps, so every
 * write is clipped to that box. buildColumn fills terrain column by column, then fixedBlocks
 * overwrites chosen positions, which is why it runs last. Shapes and plant choices come from hash
 * of the world seed, so separate chunks agree at their borders.
 */
package com.garleria.worldgen.structure.origin;

import com.garleria.block.ModBlocks;
import com.garleria.worldgen.structure.ModStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public final class OriginRitualPiece extends StructurePiece {
    /**
     * 47 covers the satellites' outer edge at 29 + 7 = 36 plus the wobble.
     */
    private static final int RADIUS = 47;
    private static final int FLOOR_Y = 442;
    private static final int CENTRAL_RADIUS = 17;
    private static final int PEDESTAL_RADIUS = 29;
    private static final int SATELLITE_RADIUS = 7;
    private final BlockPos center;

    public OriginRitualPiece(BlockPos center) {
        // The box spans 52 blocks below FLOOR_Y to 10 above, which holds the deepest column (19
        // blocks below the top at the center).
        super(ModStructures.ORIGIN_RITUAL_PIECE, 0, new net.minecraft.world.level.levelgen.structure.BoundingBox(
            center.getX() - RADIUS, FLOOR_Y - 52, center.getZ() - RADIUS, center.getX() + RADIUS, FLOOR_Y + 10, center.getZ() + RADIUS));
        this.center = center;
    }

    public OriginRitualPiece(CompoundTag tag) {
        super(ModStructures.ORIGIN_RITUAL_PIECE, tag);
        // Restores the saved center; missing keys fall back to 0, FLOOR_Y and 0.
        this.center = new BlockPos(tag.getIntOr("X", 0), tag.getIntOr("Y", FLOOR_Y), tag.getIntOr("Z", 0));
    }

    @Override protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("X", center.getX()); tag.putInt("Y", center.getY()); tag.putInt("Z", center.getZ());
    }

    @Override public void postProcess(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
                                       RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        // Loops only over the overlap of the chunk's box and the piece's square.
        for (int x = Math.max(box.minX(), center.getX() - RADIUS); x <= Math.min(box.maxX(), center.getX() + RADIUS); x++) {
            for (int z = Math.max(box.minZ(), center.getZ() - RADIUS); z <= Math.min(box.maxZ(), center.getZ() + RADIUS); z++) {
                buildColumn(level, box, x, z, center);
            }
        }
        // Runs after the terrain so the altar, pits and spokes replace column blocks.
        fixedBlocks(level, box, center);
    }

    private static void buildColumn(WorldGenLevel level, BoundingBox box, int x, int z, BlockPos center) {
        final int ix = x - center.getX(), iz = z - center.getZ();
        final double d = Math.hypot(ix, iz);
        // One offset in -3 to 3 per 6x6 block group, scaled by 0.38 below, lets the outline bulge
        // or shrink by just over a block.
        final double wobble = signed(hash(level.getSeed(), Math.floorDiv(x, 6), Math.floorDiv(z, 6), 0xa171aL)) * 3.0;
        // Signed distance: negative inside the central disc or any satellite and positive outside;
        // min merges the shapes.
        double shape = d - CENTRAL_RADIUS;
        boolean bridge = false;
        for (int i = 0; i < 5; i++) {
            // Five directions 72 degrees apart, the first at -90 degrees, which points toward
            // negative Z.
            final double a = -Math.PI / 2.0 + i * Math.PI * 2.0 / 5.0;
            final double sx = Math.cos(a) * PEDESTAL_RADIUS, sz = Math.sin(a) * PEDESTAL_RADIUS;
            shape = Math.min(shape, Math.hypot(ix - sx, iz - sz) - SATELLITE_RADIUS);
            final double along = ix * Math.cos(a) + iz * Math.sin(a);
            final double side = Math.abs(-ix * Math.sin(a) + iz * Math.cos(a));
            // A bridge is a strip within 2.35 blocks of a spoke, from 15 to 29 blocks out.
            bridge |= along >= 15.0 && along <= PEDESTAL_RADIUS && side <= 2.35;
        }
        if (shape > wobble * 0.38 && !bridge) return;
        // Two stepped terraces: +2 within 8 blocks of the center and +1 within 17.
        final int terrace = d < 8.0 ? 2 : d < 17.0 ? 1 : 0;
        final int top = FLOOR_Y + terrace;
        // Thickness grows with depth inside the shape: at the center shape is -17, giving 10 + 9 =
        // 19 blocks.
        final int bottom = top - (10 + Mth.floor(Math.max(0.0, -shape) * 0.55));
        final boolean exposedStone = d < CENTRAL_RADIUS || bridge;
        for (int y = bottom; y <= top; y++) {
            final BlockState state;
            if (y == top) {
                if (exposedStone) {
                    final int ring = Mth.floor(d);
                    // Concentric bands: where floor(d) mod 7 is 0 or 1 the top is tiles, elsewhere
                    // polished stone.
                    state = ring % 7 <= 1 ? ModBlocks.PALESLATE_TILES.defaultBlockState() : ModBlocks.POLISHED_PALESLATE.defaultBlockState();
                } else state = Blocks.GRASS_BLOCK.defaultBlockState();
            } else {
                final long h = hash(level.getSeed(), x, z, y);
                // About one block in eight below the top is calcite.
                state = (h & 7L) == 0L ? Blocks.CALCITE.defaultBlockState() : ModBlocks.MARBLE.defaultBlockState();
            }
            final BlockPos p = new BlockPos(x, y, z);
            // Flag 2 sends the change to clients without neighbour updates.
            if (box.isInside(p)) level.setBlock(p, state, 2);
        }
        if (!exposedStone) placeVegetation(level, box, x, top, z, d);
    }

    private static void placeVegetation(WorldGenLevel level, BoundingBox box, int x, int y, int z, double d) {
        final BlockPos above = new BlockPos(x, y + 1, z);
        if (!box.isInside(above)) return;
        final long h = hash(level.getSeed(), x, z, 0x71e6e7L);
        // r runs 0 to 255. 62 values give grass, 7 bluets, 5 dandelions, 4 tulips, 6 pebbles and 2
        // sundelions, and the other 170 leave the spot bare.
        final int r = (int) (h & 255L);
        final BlockState state;
        if (r < 62) state = Blocks.SHORT_GRASS.defaultBlockState();
        else if (r < 69) state = Blocks.AZURE_BLUET.defaultBlockState();
        else if (r < 74) state = Blocks.DANDELION.defaultBlockState();
        else if (r < 78) state = Blocks.WHITE_TULIP.defaultBlockState();
        else if (r < 84) state = ModBlocks.PEBBLES.defaultBlockState();
        else if (r == 84 || r == 85) state = ModBlocks.SUNDELION.defaultBlockState();
        else return;
        // Only fills air, so an existing block is kept.
        if (level.getBlockState(above).isAir()) level.setBlock(above, state, 2);
    }

    /**
     * The altar sits at FLOOR_Y + 3, one above the inner terrace top. Each satellite gets a
     * two-deep pit at its center, ringed by eight chiseled blocks. A chiseled line runs along each
     * spoke from 3 to 28 blocks out, at the terrace heights buildColumn uses.
     */
    private static void fixedBlocks(WorldGenLevel level, BoundingBox box, BlockPos center) {
        set(level, box, new BlockPos(center.getX(), FLOOR_Y + 3, center.getZ()), ModBlocks.ORIGIN_ALTAR.defaultBlockState());
        for (int i = 0; i < 5; i++) {
            final double a = -Math.PI / 2.0 + i * Math.PI * 2.0 / 5.0;
            final int px = center.getX() + (int) Math.round(Math.cos(a) * PEDESTAL_RADIUS);
            final int pz = center.getZ() + (int) Math.round(Math.sin(a) * PEDESTAL_RADIUS);
            set(level, box, new BlockPos(px, FLOOR_Y, pz), Blocks.AIR.defaultBlockState());
            set(level, box, new BlockPos(px, FLOOR_Y - 1, pz), Blocks.AIR.defaultBlockState());
            // Covers the eight neighbours and skips the pit itself.
            for (int ox = -1; ox <= 1; ox++) for (int oz = -1; oz <= 1; oz++) if (ox != 0 || oz != 0)
                set(level, box, new BlockPos(px + ox, FLOOR_Y, pz + oz), ModBlocks.CHISELED_PALESLATE.defaultBlockState());
            for (int d = 3; d < PEDESTAL_RADIUS; d++) {
                final int x = center.getX() + (int) Math.round(Math.cos(a) * d);
                final int z = center.getZ() + (int) Math.round(Math.sin(a) * d);
                final int y = FLOOR_Y + (d < 8 ? 2 : d < 17 ? 1 : 0);
                set(level, box, new BlockPos(x, y, z), ModBlocks.CHISELED_PALESLATE.defaultBlockState());
            }
        }
    }

    private static void set(WorldGenLevel level, BoundingBox box, BlockPos pos, BlockState state) {
        if (box.isInside(pos)) level.setBlock(pos, state, 2);
    }

    /**
     * Same mixing as SkyIslandShape.hash. The wobble and plant calls pass their own salts, while
     * the stone choice passes y as salt.
     */
    private static long hash(long seed, long x, long z, long salt) {
        long v = seed ^ (x * 0x632BE59BD9B4E019L) ^ (z * 0x9E3779B97F4A7C15L) ^ salt;
        v ^= v >>> 30; v *= 0xbf58476d1ce4e5b9L; v ^= v >>> 27; v *= 0x94d049bb133111ebL; return v ^ (v >>> 31);
    }

    /**
     * Maps the low 16 bits to -1 to 1.
     */
    private static double signed(long value) { return ((value & 0xffffL) / 65535.0) * 2.0 - 1.0; }
}
