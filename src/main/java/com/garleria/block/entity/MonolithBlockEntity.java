/*
 * Tracks a guardian encounter at one site and marks it finished once the guardians are gone.
 * configureEncounter stores a spawn count and a variant and restarts an 80-tick arming delay.
 * After that, the server tick scans every tenth tick for living OddRock or Stinger entities
 * carrying the site tag from encounterTag. When none remain, complete latches the completed flag,
 * sets the block's STAGE to 1, plays effects and pushes the saved data to clients, and
 * getCompletionAge then measures the time since completion.
 */
package com.garleria.block.entity;

import com.garleria.block.MonolithBlock;
import com.garleria.entities.OddRock;
import com.garleria.entities.Stinger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

public final class MonolithBlockEntity extends BlockEntity
{
	/**
	 * Stays 0 until configureEncounter runs, and while it is 0 the tick does nothing.
	 */
	private int expectedOddRocks;
	private int variant;
	/**
	 * Ticks left before the first scan.
	 */
	private int armTicks = 80;
	/**
	 * Not saved, so after a reload the first scan happens as soon as arming ends.
	 */
	private int scanCooldown;
	private boolean completed;
	/**
	 * -1 means no completion time has been recorded.
	 */
	private long completionStart = -1;

	public MonolithBlockEntity(BlockPos pos, BlockState state)
	{
		super(ModBlockEntities.MONOLITH, pos, state);
	}

	public static String encounterTag(BlockPos core)
	{
		// asLong packs the position into one number, so each site gets its own tag.
		return "chroma_monolith_site_" + core.asLong();
	}

	public void configureEncounter(int spawned, int siteVariant)
	{
		// max keeps the count from shrinking if this is called again.
		this.expectedOddRocks = Math.max(this.expectedOddRocks, spawned);
		// Keeps the variant in 0..4 even for negative input, e.g. -1 becomes 4.
		this.variant = Math.floorMod(siteVariant, 5);
		this.armTicks = 80;
		setChanged();
	}

	public int getVariant()
	{
		return variant;
	}

	public boolean isCompleted()
	{
		return completed;
	}

	public float getCompletionAge(float partialTick)
	{
		if (!completed || completionStart < 0 || level == null)
		{
			return -1.0F;
		}

		// Example: game time 1050, start 1000 and partialTick 0.5 give 50.5.
		return level.getGameTime() - completionStart + partialTick;
	}

	public static void tick(Level level, BlockPos pos, BlockState state, MonolithBlockEntity monolith)
	{
		if (!(level instanceof ServerLevel server))
		{
			return;
		}

		if (monolith.completed || monolith.expectedOddRocks <= 0)
		{
			return;
		}

		if (monolith.armTicks > 0)
		{
			monolith.armTicks--;
			return;
		}

		// Post-decrement means the scan runs only when the value was 0, and the scan resets it to
		// 9, so scans fall on every tenth tick.
		if (monolith.scanCooldown-- > 0)
		{
			return;
		}

		// Completes once no tagged guardian of this site is left alive nearby
		monolith.scanCooldown = 9;
		final String tag = encounterTag(pos);
		// A box 193 by 97 by 193 blocks, centered on the monolith.
		final AABB encounterArea = new AABB(pos).inflate(96.0D, 48.0D, 96.0D);
		final boolean oddRockAlive = !server.getEntitiesOfClass(OddRock.class, encounterArea, oddRock -> oddRock.isAlive() && oddRock.entityTags().contains(tag)).isEmpty();
		final boolean stingerAlive = !server.getEntitiesOfClass(Stinger.class, encounterArea, stinger -> stinger.isAlive() && stinger.entityTags().contains(tag)).isEmpty();
		final boolean guardianAlive = oddRockAlive || stingerAlive;

		if (!guardianAlive)
		{
			monolith.complete(server, state);
		}
	}

	private void complete(ServerLevel server, BlockState state)
	{
		// Set first, so later ticks return early and completion runs only once.
		completed = true;
		completionStart = server.getGameTime();
		// The guard keeps setValue from failing when the block here lacks STAGE; flag 3 updates
		// both neighbors and clients.
		if (state.hasProperty(MonolithBlock.STAGE))
		{
			server.setBlock(worldPosition, state.setValue(MonolithBlock.STAGE, 1), 3);
		}

		double x = worldPosition.getX() + 0.5D;
		double y = worldPosition.getY() + 1.2D;
		double z = worldPosition.getZ() + 0.5D;
		server.sendParticles(ParticleTypes.FIREWORK, x, y + 1.0D, z, 42, 2.2D, 1.5D, 2.2D, 0.08D);
		server.sendParticles(ParticleTypes.END_ROD, x, y, z, 30, 1.5D, 0.8D, 1.5D, 0.045D);
		server.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1.4F, 0.78F);
		server.playSound(null, worldPosition, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.0F, 1.35F);
		sync();
	}

	@Override
	protected void loadAdditional(ValueInput input)
	{
		super.loadAdditional(input);
		this.expectedOddRocks = input.getIntOr("ExpectedOddRocks", 0);
		this.variant = input.getIntOr("Variant", 0);
		// A missing key loads as 0, unlike the constructor's default of 80.
		this.armTicks = input.getIntOr("ArmTicks", 0);
		this.completed = input.getBooleanOr("Completed", false);
		this.completionStart = input.getLongOr("CompletionStart", -1L);
	}

	@Override
	protected void saveAdditional(ValueOutput output)
	{
		super.saveAdditional(output);
		output.putInt("ExpectedOddRocks", this.expectedOddRocks);
		output.putInt("Variant", this.variant);
		output.putInt("ArmTicks", this.armTicks);
		output.putBoolean("Completed", this.completed);
		output.putLong("CompletionStart", this.completionStart);
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket()
	{
		// Clients receive the full saved data from getUpdateTag, so the completion state and
		// variant reach them.
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider provider)
	{
		return this.saveWithoutMetadata(provider);
	}

	private void sync()
	{
		setChanged();
		if (level != null)
		{
			BlockState state = getBlockState();
			// Old and new state are the same, so nothing changes in the world, but clients still
			// get the update packet.
			level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
		}
	}
}
