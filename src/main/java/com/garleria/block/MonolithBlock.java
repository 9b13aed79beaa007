package com.garleria.block;

import com.garleria.block.entity.ModBlockEntities;
import com.garleria.block.entity.MonolithBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Core of a monolith site. Its block entity watches the site's guardians and sets STAGE to 1 once
 * they are all gone.
 */
public class MonolithBlock extends Block implements EntityBlock
{
	/**
	 * 0 while the encounter is open, 1 once it is completed.
	 */
	public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 1);

	public MonolithBlock(Properties properties)
	{
		super(properties);
		// A newly placed monolith starts with its encounter open.
		this.registerDefaultState(this.defaultBlockState().setValue(STAGE, 0));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
	{
		builder.add(STAGE);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state)
	{
		return new MonolithBlockEntity(pos, state);
	}

	/**
	 * The tick returns at once on the client, so one ticker serves both sides.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type)
	{
		// Any other block entity type gets no ticker.
		if (type != ModBlockEntities.MONOLITH)
		{
			return null;
		}

		BlockEntityTicker<MonolithBlockEntity> ticker = MonolithBlockEntity::tick;
		// This unchecked cast holds because type was just matched against MONOLITH.
		return (BlockEntityTicker<T>) ticker;
	}
}
