/*
 * Lays out one small megalithic site around a fixed center on a sky-island surface. The structure
 * start creates the piece, and postProcess then runs once for each chunk the piece's box reaches,
 * receiving that chunk's clipping box. Every block write and every spawn is checked against that
 * clipping box. The layout comes from hashes of the world seed and absolute coordinates rather
 * than from the RandomSource argument, so each chunk independently computes the same site and
 * draws only its own slice of it. Steps run in a fixed order: clear, lay stone, build the core,
 * scatter ore, spawn the guardians, then configure the core's block entity.
 */
package com.garleria.worldgen.structure.monolith;

import com.garleria.block.ModBlocks;
import com.garleria.block.entity.MonolithBlockEntity;
import com.garleria.entities.ModEntities;
import com.garleria.entities.OddRock;
import com.garleria.entities.Stinger;
import com.garleria.worldgen.structure.ModStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

public final class MonolithPiece extends StructurePiece {
    /**
     * Loop bound for the ground patch; the insideSite shapes reach about 10 plus noise, and
     * columns past 10 are never tested.
     */
    private static final int SITE_RADIUS = 10;
    /**
     * One block wider than the patch, so vegetation just outside the stone ring is cleared too.
     */
    private static final int CLEAR_RADIUS = 11;
    /**
     * MonolithStructure sets this to the island column top plus 7; postProcess subtracts the 7
     * again to get the fallback surface height.
     */
    private final BlockPos center;

    public MonolithPiece(BlockPos center) {
        // The box spans ±12 horizontally, which covers the clear radius of 11 plus one, and runs
        // from 22 below to 40 above the center; blocks the steps compute outside these bounds are
        // never written.
        super(ModStructures.MONOLITH_PIECE, 0, new BoundingBox(
                center.getX() - 12, center.getY() - 22, center.getZ() - 12,
                center.getX() + 12, center.getY() + 40, center.getZ() + 12));
        this.center = center;
    }

    public MonolithPiece(CompoundTag tag) {
        super(ModStructures.MONOLITH_PIECE, tag);
        // Only the center is saved, and every other value is recomputed from it and the world
        // seed; missing keys fall back to 0, 420 and 0.
        this.center = new BlockPos(tag.getIntOr("X", 0), tag.getIntOr("Y", 420), tag.getIntOr("Z", 0));
    }

    @Override
    protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
        // The keys must match the ones the tag constructor reads.
        tag.putInt("X", center.getX());
        tag.putInt("Y", center.getY());
        tag.putInt("Z", center.getZ());
    }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
                            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
        // Equals the column top found by the structure, used wherever SkyIslandShape has no
        // column.
        int baseY = center.getY() - 7;
        int variant = variant(level);
        // Clearing runs first so it cannot touch the stone laid afterwards, and ore runs after the
        // patch because it overwrites patch top blocks; the core exists before spawning so
        // collision checks see it.
        clearSmallSite(level, box, baseY);
        buildGroundPatch(level, box, baseY, variant);
        BlockPos core = buildLowMonolith(level, box, baseY, variant);
        placeSurfaceOre(level, box, baseY, variant);
        // The count includes only rocks added during this call, because each rock is placed only
        // by the chunk holding its origin.
        int spawned = spawnOddRocks(level, box, baseY, core);
        spawnStinger(level, box, baseY, core);
        // Only the chunk whose box holds the core has its block entity, so the encounter is
        // configured once, after spawning has produced the count.
        if (box.isInside(core) && level.getBlockEntity(core) instanceof MonolithBlockEntity monolith) {
            monolith.configureEncounter(spawned, variant);
        }
    }

    /**
     * Turns leaves, logs, flowers and replaceable blocks into air in the 24 blocks above each
     * column of a disc; UPDATE_CLIENTS sends the change to clients without neighbour updates.
     */
    private void clearSmallSite(WorldGenLevel level, BoundingBox box, int baseY) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int dx = -CLEAR_RADIUS; dx <= CLEAR_RADIUS; dx++) {
            for (int dz = -CLEAR_RADIUS; dz <= CLEAR_RADIUS; dz++) {
                // Circular test, for example dx = 8, dz = 8 gives 128 > 121 and is skipped, while
                // dx = 11, dz = 0 is kept.
                if (dx * dx + dz * dz > CLEAR_RADIUS * CLEAR_RADIUS) continue;
                int x = center.getX() + dx;
                int z = center.getZ() + dz;
                int surfaceY = surfaceY(level, x, z, baseY);
                // Starts at 1 so the surface block itself is left for the ground patch.
                for (int dy = 1; dy <= 24; dy++) {
                    pos.set(x, surfaceY + dy, z);
                    if (!box.isInside(pos)) continue;
                    BlockState state = level.getBlockState(pos);
                    if (state.is(BlockTags.LEAVES) || state.is(BlockTags.LOGS) || state.is(BlockTags.FLOWERS)
                            || state.canBeReplaced()) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    /**
     * Replaces the surface block and the four below it with megalithic stone on every column that
     * insideSite accepts.
     */
    private void buildGroundPatch(WorldGenLevel level, BoundingBox box, int baseY, int variant) {
        long siteSeed = siteSeed(level);
        for (int dx = -SITE_RADIUS; dx <= SITE_RADIUS; dx++) {
            for (int dz = -SITE_RADIUS; dz <= SITE_RADIUS; dz++) {
                // Absolute column coordinates with a fixed 17 give each column the same hash in
                // every chunk; that hash drives both the edge noise and the top block choice.
                long h = hash(level.getSeed(), center.getX() + dx, 17, center.getZ() + dz);
                if (!insideSite(dx, dz, variant, siteSeed, h)) continue;
                int x = center.getX() + dx;
                int z = center.getZ() + dz;
                int surfaceY = surfaceY(level, x, z, baseY);
                for (int depth = 0; depth < 5; depth++) {
                    BlockPos pos = new BlockPos(x, surfaceY - depth, z);
                    if (!box.isInside(pos)) continue;
                    // The low three bits give 0–7: 0 or 1 gives polished (2 in 8), 2 gives bricks
                    // (1 in 8), anything else gives plain stone; every layer below the top is
                    // plain.
                    BlockState stone = depth == 0 && (h & 7L) < 2L ? ModBlocks.POLISHED_MEGALITHIC_STONE.defaultBlockState()
                            : depth == 0 && (h & 7L) == 2L ? ModBlocks.MEGALITHIC_STONE_BRICKS.defaultBlockState()
                            : ModBlocks.MEGALITHIC_STONE.defaultBlockState();
                    level.setBlock(pos, stone, Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    /**
     * Puts the monolith block one above the center column's surface, rings it with four stones,
     * then adds a variant crown up to slab height 3; default covers variant 0.
     */
    private BlockPos buildLowMonolith(WorldGenLevel level, BoundingBox box, int baseY, int variant) {
        int centerSurface = surfaceY(level, center.getX(), center.getZ(), baseY);
        BlockPos base = new BlockPos(center.getX(), centerSurface + 1, center.getZ());
        set(level, box, base, ModBlocks.MONOLITH.defaultBlockState());
        set(level, box, base.offset(1, 0, 0), ModBlocks.MEGALITHIC_STONE_BRICKS.defaultBlockState());
        set(level, box, base.offset(-1, 0, 0), ModBlocks.POLISHED_MEGALITHIC_STONE.defaultBlockState());
        set(level, box, base.offset(0, 0, 1), ModBlocks.MEGALITHIC_STONE.defaultBlockState());
        set(level, box, base.offset(0, 0, -1), ModBlocks.MEGALITHIC_STONE_BRICKS.defaultBlockState());
        switch (variant) {
            case 1 -> {
                set(level, box, base.above(), ModBlocks.MEGALITHIC_STONE_BRICKS.defaultBlockState());
                set(level, box, base.offset(-1, 1, 0), ModBlocks.POLISHED_MEGALITHIC_STONE.defaultBlockState());
                set(level, box, base.offset(0, 1, 1), ModBlocks.MEGALITHIC_STONE.defaultBlockState());
                set(level, box, base.offset(-1, 2, 0), ModBlocks.MEGALITHIC_STONE.defaultBlockState());
                set(level, box, base.offset(-1, 3, 0), ModBlocks.POLISHED_MEGALITHIC_STONE_SLAB.defaultBlockState());
            }
            case 2 -> {
                set(level, box, base.above(), ModBlocks.POLISHED_MEGALITHIC_STONE.defaultBlockState());
                set(level, box, base.offset(1, 1, 0), ModBlocks.MEGALITHIC_STONE_BRICKS.defaultBlockState());
                set(level, box, base.offset(1, 2, 0), ModBlocks.MEGALITHIC_STONE.defaultBlockState());
                set(level, box, base.offset(1, 2, 1), ModBlocks.POLISHED_MEGALITHIC_STONE.defaultBlockState());
                set(level, box, base.offset(1, 3, 1), ModBlocks.MEGALITHIC_STONE_BRICK_SLAB.defaultBlockState());
            }
            case 3 -> {
                set(level, box, base.above(), ModBlocks.MEGALITHIC_STONE.defaultBlockState());
                set(level, box, base.offset(1, 1, 0), ModBlocks.POLISHED_MEGALITHIC_STONE.defaultBlockState());
                set(level, box, base.offset(-1, 1, 0), ModBlocks.MEGALITHIC_STONE_BRICKS.defaultBlockState());
                set(level, box, base.above(2), ModBlocks.POLISHED_MEGALITHIC_STONE.defaultBlockState());
                set(level, box, base.offset(0, 2, -1), ModBlocks.MEGALITHIC_STONE.defaultBlockState());
                set(level, box, base.above(3), ModBlocks.POLISHED_MEGALITHIC_STONE_SLAB.defaultBlockState());
            }
            case 4 -> {
                set(level, box, base.above(), ModBlocks.MEGALITHIC_STONE_BRICKS.defaultBlockState());
                set(level, box, base.offset(0, 1, -1), ModBlocks.POLISHED_MEGALITHIC_STONE.defaultBlockState());
                set(level, box, base.offset(1, 2, 0), ModBlocks.MEGALITHIC_STONE.defaultBlockState());
                set(level, box, base.offset(-1, 2, 0), ModBlocks.MEGALITHIC_STONE.defaultBlockState());
                set(level, box, base.offset(1, 3, 0), ModBlocks.POLISHED_MEGALITHIC_STONE_SLAB.defaultBlockState());
                set(level, box, base.offset(-1, 3, 0), ModBlocks.MEGALITHIC_STONE_BRICK_SLAB.defaultBlockState());
            }
            default -> {
                set(level, box, base.above(), ModBlocks.POLISHED_MEGALITHIC_STONE.defaultBlockState());
                set(level, box, base.offset(1, 1, 0), ModBlocks.MEGALITHIC_STONE_BRICKS.defaultBlockState());
                set(level, box, base.offset(0, 1, -1), ModBlocks.MEGALITHIC_STONE.defaultBlockState());
                set(level, box, base.above(2), ModBlocks.MEGALITHIC_STONE.defaultBlockState());
                set(level, box, base.offset(-1, 2, 0), ModBlocks.POLISHED_MEGALITHIC_STONE.defaultBlockState());
                set(level, box, base.above(3), ModBlocks.MEGALITHIC_STONE_BRICK_SLAB.defaultBlockState());
            }
        }
        // Returned even when this chunk's box did not hold it, so every chunk binds its entities
        // to the same position.
        return base;
    }

    /**
     * Scatters six short ore veins evenly around the center, each starting on the site and
     * replacing surface blocks.
     */
    private void placeSurfaceOre(WorldGenLevel level, BoundingBox box, int baseY, int variant) {
        int veins = 6;
        long siteSeed = siteSeed(level);
        for (int vein = 0; vein < veins; vein++) {
            long seed = hash(level.getSeed(), center.getX(), 659918 + vein, center.getZ());
            // Vein n starts near n × 60°, shifted by up to ±0.48 rad.
            double angle = (Mth.TWO_PI * vein) / veins + signed(seed) * 0.48;
            // Bits 12–13 give a start distance of 3 to 6.
            int distance = 3 + (int) ((seed >>> 12) & 3);
            int x = center.getX() + Mth.floor(Math.cos(angle) * distance);
            int z = center.getZ() + Mth.floor(Math.sin(angle) * distance);
            // Pull the vein start inwards until it lies on the site
            while (distance > 2 && !insideSite(x - center.getX(), z - center.getZ(), variant, siteSeed, seed)) {
                distance--;
                x = center.getX() + Mth.floor(Math.cos(angle) * distance);
                z = center.getZ() + Mth.floor(Math.sin(angle) * distance);
            }
            // Bits 21–22 pick the ore.
            BlockState ore = ore(seed >>> 21);
            // Bit 25 gives 2 or 3 blocks.
            int size = 2 + (int) ((seed >>> 25) & 1);
            for (int block = 0; block < size; block++) {
                // Recomputed per step because x or z has moved, so a vein can skip cells at a
                // noisy edge.
                long blockHash = hash(level.getSeed(), x, vein, z);
                if (insideSite(x - center.getX(), z - center.getZ(), variant, siteSeed, blockHash)) {
                    int y = surfaceY(level, x, z, baseY);
                    BlockPos pos = new BlockPos(x, y, z);
                    // Written at the surface height itself, replacing the patch's top block rather
                    // than sitting on it.
                    if (box.isInside(pos)) level.setBlock(pos, ore, Block.UPDATE_CLIENTS);
                }
                // Bits 30, 31 and 32 steer successive steps; for example, bit 30 = 0 moves the
                // next block to x + 1.
                if (((seed >>> (30 + block)) & 1L) == 0L) x++; else z++;
            }
        }
    }

    /**
     * Places three or four rocks, depending on bit 0, on a ring around the center, and returns how
     * many the level accepted.
     */
    private int spawnOddRocks(WorldGenLevel level, BoundingBox box, int baseY, BlockPos core) {
        long seed = hash(level.getSeed(), center.getX(), 1213551435, center.getZ());
        int count = 3 + (int) (seed & 1L);
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            // unit gives 0–1, so each slot is only pushed forward by up to 0.7 rad; rock i reads
            // the 16 bits from bit i × 9 + 4.
            double angle = (Mth.TWO_PI * i) / count + unit(seed >>> (i * 9 + 4)) * 0.7;
            // Bits 12, 16, 20 and 24 give each rock a distance of 3 or 4.
            int distance = 3 + (int) ((seed >>> (i * 4 + 12)) & 1L);
            int x = center.getX() + Mth.floor(Math.cos(angle) * distance);
            int z = center.getZ() + Mth.floor(Math.sin(angle) * distance);
            // Only the chunk whose box holds the rock's origin searches for it, so it is added once.
            if (!box.isInside(new BlockPos(x, surfaceY(level, x, z, baseY) + 1, z))) continue;
            OddRock oddRock = ModEntities.ODD_ROCK.create(level.getLevel(), EntitySpawnReason.CHUNK_GENERATION);
            // create can return null, and that rock is skipped.
            if (oddRock == null) continue;
            // The factor converts the radian angle to degrees for the yaw.
            BlockPos spawn = findSafeOddRockSpawn(level, box, baseY, x, z, oddRock, (float) (angle * 57.2957763671875));
            if (spawn == null) continue;
            // Finalized before being added; binding, the encounter tag and persistence tie the
            // rock to this core and keep it from despawning.
            oddRock.finalizeSpawn(level, level.getCurrentDifficultyAt(spawn), EntitySpawnReason.CHUNK_GENERATION, null);
            oddRock.bindToMonolith(core);
            oddRock.addTag(MonolithBlockEntity.encounterTag(core));
            oddRock.setPersistenceRequired();
            // Counted only when the level accepts the entity.
            if (level.addFreshEntity(oddRock)) spawned++;
        }
        return spawned;
    }

    /**
     * Returns the first ring cell where the spawn block and the one above are in the box, the
     * floor's top face is sturdy and the rock's box collides with nothing, or null. On success the
     * rock is left snapped there, and that is where the caller adds it.
     */
    private BlockPos findSafeOddRockSpawn(WorldGenLevel level, BoundingBox box, int baseY, int originX, int originZ,
            OddRock oddRock, float yaw) {
        // Search square rings of growing radius around the origin
        for (int radius = 0; radius <= 3; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Visits only each ring's border: 1, 8, 16 and 24 cells, so 49 in total.
                    if (radius > 0 && Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
                    int x = originX + dx;
                    int z = originZ + dz;
                    BlockPos spawn = new BlockPos(x, surfaceY(level, x, z, baseY) + 1, z);
                    if (!box.isInside(spawn) || !box.isInside(spawn.above())) continue;
                    BlockPos floor = spawn.below();
                    if (!level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)) continue;
                    // Moving the rock first makes getBoundingBox reflect the candidate spot.
                    oddRock.snapTo(x + 0.5, spawn.getY(), z + 0.5, yaw, 0.0F);
                    if (level.noCollision(oddRock, oddRock.getBoundingBox())) return spawn;
                }
            }
        }
        return null;
    }

    /**
     * Adds at most one stinger, searched from a point 7 blocks out at a hashed angle.
     */
    private void spawnStinger(WorldGenLevel level, BoundingBox box, int baseY, BlockPos core) {
        long seed = hash(level.getSeed(), center.getX(), 23455096889623890L, center.getZ());
        double angle = unit(seed >>> 9) * Mth.TWO_PI;
        int originX = center.getX() + Mth.floor(Math.cos(angle) * 7.0);
        int originZ = center.getZ() + Mth.floor(Math.sin(angle) * 7.0);
        BlockPos primary = new BlockPos(originX, surfaceY(level, originX, originZ, baseY) + 1, originZ);
        // Only the chunk holding the primary point tries, so at most one chunk adds a stinger.
        if (!box.isInside(primary)) return;
        Stinger stinger = ModEntities.STINGER.create(level.getLevel(), EntitySpawnReason.CHUNK_GENERATION);
        if (stinger == null) return;
        for (int radius = 0; radius <= 4; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (radius > 0 && Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
                    int x = originX + dx;
                    int z = originZ + dz;
                    BlockPos spawn = new BlockPos(x, surfaceY(level, x, z, baseY) + 1, z);
                    // Needs the spawn block and three above it inside the box, giving more
                    // headroom than the rocks get.
                    if (!box.isInside(spawn) || !box.isInside(spawn.above(3))) continue;
                    BlockPos floor = spawn.below();
                    if (!level.getBlockState(floor).isFaceSturdy(level, floor, Direction.UP)) continue;
                    // Yaw is the placement angle in degrees plus 180.
                    stinger.snapTo(x + 0.5, spawn.getY(), z + 0.5,
                            (float) (angle * 57.2957763671875 + 180.0), 0.0F);
                    if (!level.noCollision(stinger, stinger.getBoundingBox())) continue;
                    stinger.finalizeSpawn(level, level.getCurrentDifficultyAt(spawn),
                            EntitySpawnReason.CHUNK_GENERATION, null);
                    stinger.bindToMonolith(core);
                    stinger.addTag(MonolithBlockEntity.encounterTag(core));
                    stinger.setPersistenceRequired();
                    // Returns after the first position that passes, whether or not the level
                    // accepts the entity.
                    level.addFreshEntity(stinger);
                    return;
                }
            }
        }
    }

    private static BlockState ore(long seed) {
        // The two low bits choose one of four ores; the caller passes bits 21 and up.
        return switch ((int) (seed & 3)) {
            case 0 -> ModBlocks.MEGALITHIC_DIAMOND_ORE.defaultBlockState();
            case 1 -> ModBlocks.MEGALITHIC_REDSTONE_ORE.defaultBlockState();
            case 2 -> ModBlocks.MEGALITHIC_CHROMATIC_ORE.defaultBlockState();
            default -> ModBlocks.MEGALITHIC_CELESTIAL_ORE.defaultBlockState();
        };
    }

    private static int surfaceY(WorldGenLevel level, int x, int z, int fallback) {
        // Falls back where sample returns null, meaning SkyIslandShape has no column there.
        SkyIslandShape.Column column = SkyIslandShape.sample(level.getSeed(), x, z);
        return column == null ? fallback : column.top();
    }

    private int variant(WorldGenLevel level) {
        // floorMod keeps the result in 0–4 even for a negative site seed.
        return (int) Math.floorMod(siteSeed(level), 5);
    }

    private long siteSeed(WorldGenLevel level) {
        // Depends only on the world seed and the center's x and z, so every chunk of the site
        // agrees on it.
        return hash(level.getSeed(), center.getX(), 94838553395534L, center.getZ());
    }

    // Site footprint per variant: disc, ellipse, wavy disc, cross or crescent, with per-column edge noise
    private static boolean insideSite(int dx, int dz, int variant, long siteSeed, long columnHash) {
        // A per-site rotation from bits 9–24; rx and rz are the offset turned by it, so ellipse,
        // cross and crescent face different ways at each site.
        double phase = unit(siteSeed >>> 9) * Mth.TWO_PI;
        // The column hash gives each column its own ±0.55 of edge roughness.
        double noise = signed(columnHash) * 0.55;
        double cos = Math.cos(phase);
        double sin = Math.sin(phase);
        double rx = dx * cos + dz * sin;
        double rz = -dx * sin + dz * cos;
        double angle = Math.atan2(dz, dx);
        return switch (variant) {
            // Ellipse with semi-axes 10 along rx and about 6.8 along rz; the noise is scaled down
            // to about ±0.025.
            case 1 -> rx * rx / 100.0 + rz * rz / 46.0 <= 1.0 + noise * 0.045;
            // Three lobes give a radius that swings between 6.3 and 10.0, plus the noise.
            case 2 -> Math.hypot(dx, dz) <= 8.15 + Math.sin(angle * 3.0 + phase) * 1.85 + noise;
            // Two perpendicular arms, each 10 long from the center with half-width 3.7 plus the
            // noise.
            case 3 -> (Math.abs(rx) <= 3.7 + noise && Math.abs(rz) <= 10.0)
                    || (Math.abs(rz) <= 3.7 + noise && Math.abs(rx) <= 10.0);
            // A radius-10 disc minus a radius-4.15 disc centered 5.7 along rx; for example,
            // rotated (6, 0) lies 0.3 from that cut's center and is excluded.
            case 4 -> Math.hypot(dx, dz) <= 10.0 + noise && Math.hypot(rx - 5.7, rz) >= 4.15 + noise * 0.25;
            // Variant 0: a radius-10 disc with noisy edges.
            default -> Math.hypot(dx, dz) <= 10.0 + noise;
        };
    }

    private static void set(WorldGenLevel level, BoundingBox box, BlockPos pos, BlockState state) {
        // Used for the core blocks, which may fall in a neighbouring chunk's box.
        if (box.isInside(pos)) level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    private static double unit(long value) {
        // Maps the low 16 bits to [0, 1], where 65535 gives exactly 1.0.
        return (value & 65535L) / 65535.0;
    }

    private static double signed(long value) {
        // Stretches unit to [−1, 1].
        return unit(value) * 2.0 - 1.0;
    }

    // Deterministic 64-bit mix of the world seed and a coordinate triple
    private static long hash(long seed, long x, long y, long z) {
        // Each coordinate has its own multiplier, so swapping x and z changes the result; the
        // shift-multiply rounds then fold high bits into the low bits read by unit and the bit
        // tests.
        long value = seed ^ x * 7146057691288625177L ^ y * -4417276706812531889L
                ^ z * -7046029254386353131L;
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        return value ^ (value >>> 31);
    }
}
