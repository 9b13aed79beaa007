package com.garleria.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Decorative plant that never grows; the only thing that differs between plants is the outline
 * shape, so each registration passes its own.
 */
public class StaticPlantBlock extends Block
{
	/**
	 * The shape is held per block instance; every state of the block returns it.
	 */
	private final VoxelShape shape;

	public StaticPlantBlock(Properties properties, VoxelShape shape)
	{
		super(properties);
		this.shape = shape;
	}

	@Override
	public VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context)
	{
		// This also serves as the collision shape unless the properties turn collision off.
		return this.shape;
	}
}
