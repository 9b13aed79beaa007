/*
 * Builds one sanctuary piece around a fixed center. The first postProcess call finds a ground
 * level at the center and caches it. Each call then works only inside the box it is given: it
 * clears a round column of air, lays a ragged paleslate disc with supports under it, raises seven
 * short pillars in a ring, and spawns a rune entity above the center if no rune with the same slot
 * is already near. Hashes of the center and offsets set the layout, so separate calls agree on it.
 * Center, slot, variant and origin X/Z go to NBT, but the surface Y does not, so a loaded piece
 * finds it again.
 */
package com.garleria.worldgen.structure.origin;

import com.garleria.block.ModBlocks;
import com.garleria.entities.OriginRuneEntity;
import com.garleria.worldgen.structure.ModStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.phys.AABB;

public final class OriginRuneSanctuaryPiece extends StructurePiece {
    private final BlockPos center;
    private final BlockPos origin;
    private final int slot;
    private final int variant;
    /**
     * MIN_VALUE marks the surface as not yet found. Once set, every later postProcess call on this
     * instance reuses the same Y.
     */
    private int resolvedSurfaceY = Integer.MIN_VALUE;

    public OriginRuneSanctuaryPiece(BlockPos center, int slot, BlockPos origin, int variant) {
        // The piece box spans 11 blocks from the center in X and Z, 4 below it and 11 above it.
        super(ModStructures.ORIGIN_RUNE_SANCTUARY_PIECE, 0,
                new BoundingBox(center.getX() - 11, center.getY() - 4, center.getZ() - 11,
                        center.getX() + 11, center.getY() + 11, center.getZ() + 11));
        this.center = center; this.slot = slot; this.origin = origin; this.variant = variant;
    }

    public OriginRuneSanctuaryPiece(CompoundTag tag) {
        super(ModStructures.ORIGIN_RUNE_SANCTUARY_PIECE, tag);
        // A missing Y falls back to 400. Only origin X and Z are stored, so the origin is rebuilt
        // with Y 0.
        this.center = new BlockPos(tag.getIntOr("X", 0), tag.getIntOr("Y", 400), tag.getIntOr("Z", 0));
        this.slot = tag.getIntOr("Slot", 0);
        this.variant = tag.getIntOr("Variant", 0);
        this.origin = new BlockPos(tag.getIntOr("OriginX", 0), 0, tag.getIntOr("OriginZ", 0));
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.putInt("X", center.getX()); tag.putInt("Y", center.getY()); tag.putInt("Z", center.getZ());
        tag.putInt("Slot", slot); tag.putInt("Variant", variant);
        tag.putInt("OriginX", origin.getX()); tag.putInt("OriginZ", origin.getZ());
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
                            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        if (resolvedSurfaceY == Integer.MIN_VALUE) resolvedSurfaceY = resolveSurface(level);
        int y = resolvedSurfaceY;
        for (int dx = -11; dx <= 11; dx++) for (int dz = -11; dz <= 11; dz++) {
            // Keeps a disc of radius 11, since 121 is 11 squared. For example, dx=8 and dz=8 give
            // 128, so that column is skipped.
            if (dx * dx + dz * dz > 121) continue;
            for (int dy = 0; dy <= 14; dy++) {
                BlockPos clear = new BlockPos(center.getX() + dx, y + dy, center.getZ() + dz);
                // Flag 2 sends the change to clients without updating neighbouring blocks.
                if (box.isInside(clear)) level.setBlock(clear, Blocks.AIR.defaultBlockState(), 2);
            }
        }

        for (int dx = -9; dx <= 9; dx++) for (int dz = -9; dz <= 9; dz++) {
            double dist = Math.sqrt(dx * dx + dz * dz);
            // The hash depends only on the center and the offset, so every call computes the same
            // value for a given cell.
            long hash = mix(center.asLong() ^ (dx * 341873128712L) ^ (dz * 132897987541L));
            // The low 8 bits make the edge radius vary from 8.3 to 9.7. For example, a low byte of
            // 128 gives 8.3 + 0.502 × 1.4 ≈ 9.0.
            if (dist > 8.3 + (hash & 255L) / 255.0 * 1.4) continue;
            BlockPos pos = new BlockPos(center.getX() + dx, y - 1, center.getZ() + dz);
            if (!box.isInside(pos)) continue;
            // A cell is chiseled when its low 3 bits are zero, about one cell in eight.
            level.setBlock(pos, (hash & 7L) == 0L
                    ? ModBlocks.CHISELED_PALESLATE.defaultBlockState()
                    : ModBlocks.COBBLED_PALESLATE.defaultBlockState(), 2);
            // Fills at most 5 air blocks under the floor and stops at the first block that is not
            // air.
            for (int support = 1; support <= 5; support++) {
                BlockPos below = pos.below(support);
                if (!level.getBlockState(below).isAir()) break;
                level.setBlock(below, ModBlocks.COBBLED_PALESLATE.defaultBlockState(), 2);
            }
            // Moss appears when the low 5 bits are zero (1 in 32), and only outside radius 4.
            if ((hash & 31L) == 0L && dist > 4.0) {
                level.setBlock(pos.above(), Blocks.MOSSY_COBBLESTONE.defaultBlockState(), 2);
            }
        }

        for (int i = 0; i < 7; i++) {
            // The seven pillars are spaced evenly, and each variant step turns the whole ring by
            // 0.21 radians.
            double angle = 2 * Math.PI * i / 7.0 + variant * 0.21;
            // Gives a radius of 5 to 7. For example, i=2 and variant=3 give 5 + 5 % 3 = 7.
            int radius = 5 + (i + variant) % 3;
            int x = center.getX() + (int) Math.round(Math.cos(angle) * radius);
            int z = center.getZ() + (int) Math.round(Math.sin(angle) * radius);
            // Height is 2 to 5, taken from the low 2 bits of a hash of the center plus the pillar
            // index.
            int height = 2 + (int) (mix(center.asLong() + i) & 3L);
            for (int dy = 0; dy < height; dy++) {
                BlockPos pos = new BlockPos(x, y + dy, z);
                // Leaves a gap wherever (dy + i + variant) % 5 == 4. For example, i=1 and
                // variant=0 skip dy=3.
                if (!box.isInside(pos) || (dy + i + variant) % 5 == 4) continue;
                level.setBlock(pos, dy == height - 1
                        ? Blocks.MOSSY_STONE_BRICKS.defaultBlockState()
                        : ModBlocks.PALESLATE_BRICKS.defaultBlockState(), 2);
            }
        }

        // The rune sits two blocks above the resolved surface, straight above the center.
        BlockPos runePos = new BlockPos(center.getX(), y + 2, center.getZ());
        if (box.isInside(runePos)) {
            AABB check = new AABB(runePos).inflate(4.0D);
            // Looks within 4 blocks for a rune with this slot, so running this step again does not
            // add a second rune.
            boolean exists = !level.getLevel().getEntities((Entity) null, check,
                    e -> e instanceof OriginRuneEntity rune && rune.getSlot() == slot).isEmpty();
            if (!exists) {
                OriginRuneEntity rune = new OriginRuneEntity(level.getLevel(), slot,
                        runePos.getX() + 0.5D, runePos.getY() + 0.4D, runePos.getZ() + 0.5D);
                rune.setOrigin(origin.getX(), origin.getZ());
                level.addFreshEntity(rune);
            }
        }
    }

    private int resolveSurface(WorldGenLevel level) {
        int top = level.getHeight(Heightmap.Types.WORLD_SURFACE, center.getX(), center.getZ());
        // Scans down from the world-surface heightmap to Y 360 and returns one above the first
        // ground-type block. If none is found, it uses the center's Y.
        for (int y = top; y >= 360; y--) {
            BlockState state = level.getBlockState(new BlockPos(center.getX(), y, center.getZ()));
            if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT)
                    || state.is(Blocks.COARSE_DIRT) || state.is(Blocks.ROOTED_DIRT)
                    || state.is(ModBlocks.MARBLE) || state.is(ModBlocks.PALESLATE)
                    || state.is(Blocks.CALCITE)) return y + 1;
        }
        return center.getY();
    }

    /** SplitMix64 finalizer, used as deterministic per-position noise. */
    private static long mix(long v) {
        v ^= v >>> 30; v *= 0xbf58476d1ce4e5b9L; v ^= v >>> 27;
        v *= 0x94d049bb133111ebL; return v ^ (v >>> 31);
    }
}
