package com.garleria.block;

import com.garleria.block.entity.ModBlockEntities;
import com.garleria.block.entity.OriginAltarBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Centre of the origin ritual. Using it awakens the altar; the block entity then takes the five
 * runes and raises STAGE as each one settles in.
 */
public class OriginAltarBlock extends Block implements EntityBlock
{
	/**
	 * Number of runes taken in, 0..5; the light level rises with it.
	 */
	public static final IntegerProperty STAGE = IntegerProperty.create("stage", 0, 5);

	public OriginAltarBlock(Properties properties)
	{
		super(properties);
		// A newly placed altar starts with no runes taken in.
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
		return new OriginAltarBlockEntity(pos, state);
	}

	/**
	 * One ticker for both sides: the block entity's tick itself splits client animation counters
	 * from server effects.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type)
	{
		// Any other block entity type gets no ticker.
		if (type != ModBlockEntities.ORIGIN_ALTAR)
		{
			return null;
		}

		BlockEntityTicker<OriginAltarBlockEntity> ticker = OriginAltarBlockEntity::tick;
		// This unchecked cast holds because type was just matched against ORIGIN_ALTAR.
		return (BlockEntityTicker<T>) ticker;
	}

	/**
	 * The block entity refuses a second awakening and any call on the client, so every use can
	 * simply be handed on.
	 */
	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit)
	{
		// If the block entity is not there, the use passes on.
		if (level.getBlockEntity(pos) instanceof OriginAltarBlockEntity altar)
		{
			altar.awaken(player);
			// This returns SUCCESS on both sides even though the client call is refused, so the
			// hand still swings.
			return InteractionResult.SUCCESS;
		}
		return InteractionResult.PASS;
	}
}
