package com.garleria.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Loose stones lying on the ground. The outline is a flat two-pixel layer so the selection box
 * matches the small stones rather than a full cube.
 */
public class PebblesBlock extends Block
{
	/**
	 * Block.box works in sixteenths of a block. This is inset one pixel on each side in x and z
	 * (1..15) and is 2 pixels high, which is 1/8 of a block.
	 */
	private static final VoxelShape SHAPE = Block.box(1.0D, 0.0D, 1.0D, 15.0D, 2.0D, 15.0D);

	public PebblesBlock(Properties properties)
	{
		super(properties);
	}

	@Override
	public VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context)
	{
		// The same shape also serves as the collision box unless the properties turn collision
		// off.
		return SHAPE;
	}
}
