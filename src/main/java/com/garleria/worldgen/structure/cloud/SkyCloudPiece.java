/*
 * Builds one sky cloud: four overlapping ellipsoid puffs of cloud blocks, with a loot chest three
 * blocks above the center. Only the center is stored. The constructor derives the bounding box
 * from it, and the save method and tag constructor round-trip it through the X, Y and Z keys.
 * postProcess redraws the same shape each time it is called, clipped to the given box.
 */
package com.garleria.worldgen.structure.cloud;

import com.garleria.block.ModBlocks;
import com.garleria.worldgen.structure.ModStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * A small cloud of cloud blocks with one loot chest on top.
 */
public final class SkyCloudPiece extends StructurePiece {
	private static final ResourceKey<LootTable> LOOT = ResourceKey.create(Registries.LOOT_TABLE,
			Identifier.fromNamespaceAndPath("chroma", "chests/sky_cloud"));

	/**
	 * Anchor for every offset: the puffs lie within x ±6, y ±2 and z ±4 of it, and the chest sits
	 * at y + 3.
	 */
	private final BlockPos center;

	public SkyCloudPiece(BlockPos center) {
		// The y range runs from -2 to +4 so it holds both the puffs and the chest at +3; the x and
		// z ranges match the loop bounds.
		super(ModStructures.SKY_CLOUD_PIECE, 0, new BoundingBox(
				center.getX() - 6, center.getY() - 2, center.getZ() - 4,
				center.getX() + 6, center.getY() + 4, center.getZ() + 4));
		this.center = center;
	}

	public SkyCloudPiece(CompoundTag tag) {
		super(ModStructures.SKY_CLOUD_PIECE, tag);
		// These keys must match addAdditionalSaveData; a missing key falls back to 0, 520 or 0.
		// The bounding box is restored by the super constructor.
		this.center = new BlockPos(tag.getIntOr("X", 0), tag.getIntOr("Y", 520),
				tag.getIntOr("Z", 0));
	}

	@Override
	protected void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag) {
		tag.putInt("X", center.getX());
		tag.putInt("Y", center.getY());
		tag.putInt("Z", center.getZ());
	}

	@Override
	public void postProcess(WorldGenLevel level, StructureManager manager, ChunkGenerator generator,
			RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot) {
		// The lowest bit of the packed position chooses mirroring, so a given center always
		// produces the same shape.
		boolean mirror = (center.asLong() & 1L) != 0;
		// Four ellipsoid puffs, mirrored along x depending on the position.
		for (int x = -6; x <= 6; x++) {
			for (int z = -4; z <= 4; z++) {
				for (int y = -2; y <= 2; y++) {
					// Mirroring negates x before the test, so (-6, 0, 0) is checked as (6, 0, 0).
					if (contains(mirror ? -x : x, y, z)) {
						BlockPos pos = center.offset(x, y, z);
						// Only positions inside box are written, so each call places just its
						// share of the cloud.
						if (box.isInside(pos)) {
							level.setBlock(pos, ModBlocks.CLOUD_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
						}
					}
				}
			}
		}
		BlockPos chestPos = center.above(3);
		// Skipping a chest already there keeps a repeat pass from replacing it and resetting its
		// loot.
		if (box.isInside(chestPos) && !level.getBlockState(chestPos).is(Blocks.CHEST)) {
			level.setBlock(chestPos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.SOUTH),
					Block.UPDATE_CLIENTS);
			if (level.getBlockEntity(chestPos) instanceof RandomizableContainerBlockEntity chest) {
				chest.setLootTable(LOOT);
				chest.setLootTableSeed(random.nextLong());
				chest.setChanged();
			}
		}
	}

	/**
	 * A point is cloud if any puff holds it. For example, (6, 0, 0) misses the center puff
	 * ((6/3.8)² ≈ 2.49), but the puff at x = 3.5 gives 0.80 + 0.08 + 0 = 0.88.
	 */
	private static boolean contains(int x, int y, int z) {
		return puff(x, y, z, 0, 0, 0, 3.8, 2.5, 3.2)
			|| puff(x, y, z, -3.5, -0.5, 0.5, 2.8, 1.8, 2.7)
			|| puff(x, y, z, 3.5, -0.5, 0, 2.8, 1.8, 2.5)
			|| puff(x, y, z, 1, -0.5, -2.2, 2.8, 1.6, 2.0);
	}

	private static boolean puff(double x, double y, double z, double cx, double cy, double cz,
			double rx, double ry, double rz) {
		double dx = (x - cx) / rx;
		double dy = (y - cy) / ry;
		double dz = (z - cz) / rz;
		// The bound is inclusive, so a point exactly on the ellipsoid surface counts as inside.
		return dx * dx + dy * dy + dz * dz <= 1.0;
	}
}
