package com.garleria.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Socket stone of the origin ritual. An inactive pedestal is cleared away when its rune arrives;
 * an active one stays and glows brighter.
 */
public class OriginRunePedestalBlock extends Block
{
	public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

	public OriginRunePedestalBlock(Properties properties)
	{
		super(properties);
		// Pedestals start inactive, so by default they are cleared away when their rune arrives.
		this.registerDefaultState(this.defaultBlockState().setValue(ACTIVE, false));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
	{
		builder.add(ACTIVE);
	}
}
