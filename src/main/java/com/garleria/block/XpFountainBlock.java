package com.garleria.block;

import com.garleria.block.entity.ModBlockEntities;
import com.garleria.block.entity.XpFountainBlockEntity;
import com.garleria.network.XpFountainProgressPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
 * Fountain that takes one experience level per use until it holds 50, then starts the ritual that
 * pays out the reward. The block entity keeps the levels; this block only routes the player's
 * use to it and reports the result to the player's HUD.
 */
public class XpFountainBlock extends Block implements EntityBlock
{
	/**
	 * Fill stage 0..5, written by the block entity from its stored levels; the light level and
	 * the renderer both read it.
	 */
	public static final IntegerProperty PROGRESS = IntegerProperty.create("progress", 0, 5);

	/**
	 * Matches the cap in XpFountainBlockEntity.addLevels and the ritual's start condition.
	 */
	private static final int REQUIRED_LEVELS = 50;

	public XpFountainBlock(Properties properties)
	{
		super(properties);
		this.registerDefaultState(this.defaultBlockState().setValue(PROGRESS, 0));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder)
	{
		builder.add(PROGRESS);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state)
	{
		return new XpFountainBlockEntity(pos, state);
	}

	/**
	 * The client tick runs the animation counter and particles, the server tick the gravity field,
	 * ambient sounds and the ritual.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type)
	{
		if (type != ModBlockEntities.XP_FOUNTAIN)
		{
			return null;
		}

		// The ticker is chosen by side when it is created, so each side only ever runs its own
		// tick.
		BlockEntityTicker<XpFountainBlockEntity> ticker = level.isClientSide()
			? XpFountainBlockEntity::clientTick
			: XpFountainBlockEntity::serverTick;
		return (BlockEntityTicker<T>) ticker;
	}

	/**
	 * Below 50 levels a use deposits one of the player's levels (free in creative); a full
	 * fountain starts the ritual instead, and the reward is marked as claimed as soon as that
	 * ritual is running, so it can only ever be paid out once.
	 */
	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit)
	{
		// The server decides; the client only reports success so the hand swings.
		if (level.isClientSide())
		{
			return InteractionResult.SUCCESS;
		}

		if (!(level.getBlockEntity(pos) instanceof XpFountainBlockEntity fountain))
		{
			// Without the fountain's block entity the use passes on and nothing is taken.
			return InteractionResult.PASS;
		}

		// A running ritual already holds the player; further uses change nothing.
		if (fountain.isRitualActive())
		{
			return InteractionResult.SUCCESS;
		}

		int progressState;
		if (fountain.getStoredLevels() >= REQUIRED_LEVELS)
		{
			// If startRitual refuses, the reward stays unclaimed and a later use can try again.
			// The player still sees the complete state either way.
			if (fountain.startRitual(player))
			{
				fountain.markRewardDispensed();
			}
			progressState = XpFountainProgressPayload.STATE_COMPLETE;
		}
		else if (player.experienceLevel <= 0 && !player.getAbilities().instabuild)
		{
			progressState = XpFountainProgressPayload.STATE_NO_LEVELS;
		}
		else
		{
			if (!player.getAbilities().instabuild)
			{
				// The player's level is taken before the fountain is credited, and only from a
				// player at level 1 or more.
				player.giveExperienceLevels(-1);
			}
			fountain.addLevels(1);
			// Pitch rises by 0.02 per stored level, read after the deposit. One level gives 0.62,
			// and 50 levels give 1.6.
			level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 0.8F, 0.6F + fountain.getStoredLevels() * 0.02F);
			// The deposit that reaches 50 already reports complete. The ritual itself only starts
			// on the next use.
			progressState = fountain.getStoredLevels() >= REQUIRED_LEVELS
				? XpFountainProgressPayload.STATE_COMPLETE
				: XpFountainProgressPayload.STATE_PROGRESS;
		}

		// Only a ServerPlayer has a connection the HUD update can be sent over.
		if (player instanceof ServerPlayer serverPlayer)
		{
			ServerPlayNetworking.send(serverPlayer, new XpFountainProgressPayload(fountain.getStoredLevels(), REQUIRED_LEVELS, progressState));
		}
		return InteractionResult.SUCCESS;
	}
}
