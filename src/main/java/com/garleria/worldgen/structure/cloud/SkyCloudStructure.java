/*
 * Places a cloud over sky islands by sampling the island column at the middle of each candidate
 * chunk. If an island is there with an edge value of at least 0.15, one SkyCloudPiece starts 100
 * blocks above the island top. Otherwise no cloud is placed, and none is placed too close to the
 * height limit.
 */
package com.garleria.worldgen.structure.cloud;

import com.garleria.worldgen.structure.ModStructures;
import com.garleria.worldgen.structure.monolith.SkyIslandShape;
import com.mojang.serialization.MapCodec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

/**
 * A cloud placed a fixed height above sky island columns.
 */
public final class SkyCloudStructure extends Structure {
	public static final MapCodec<SkyCloudStructure> CODEC = simpleCodec(SkyCloudStructure::new);

	private static final int HEIGHT_ABOVE_ISLAND = 100;

	public SkyCloudStructure(StructureSettings settings) {
		super(settings);
	}

	@Override
	protected Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
		int x = context.chunkPos().getBlockX(8);
		int z = context.chunkPos().getBlockZ(8);
		SkyIslandShape.Column island = SkyIslandShape.sample(context.seed(), x, z);
		if (island == null || island.edge() < 0.15) {
			return Optional.empty();
		}
		BlockPos center = new BlockPos(x, island.top() + HEIGHT_ABOVE_ISLAND, z);
		// The +4 matches the top of the piece's bounding box, so the whole cloud and its chest
		// stay below the maximum height.
		if (center.getY() + 4 >= context.heightAccessor().getMaxY()) {
			return Optional.empty();
		}
		return Optional.of(new GenerationStub(center, builder -> builder.addPiece(new SkyCloudPiece(center))));
	}

	@Override
	public StructureType<?> type() {
		return ModStructures.SKY_CLOUD;
	}
}
