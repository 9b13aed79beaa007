/*
 * Runs a block's ritual in stages: awakening, then up to five rune insertions, each followed by an
 * evolution timer that commits the block's STAGE property, then a finale once all five runes are
 * in. During the finale, two reward items fall from floating item displays, and a music payload
 * goes to nearby players. The server tick advances the counters and spawns particles, sounds and
 * entities. The client tick only advances the same counters, so renderers can interpolate them
 * through the getVisual methods. Every state change calls sync, which sends the full saved data to
 * clients and corrects their drifting counters.
 */
package com.garleria.block.entity;

import com.garleria.block.OriginAltarBlock;
import com.garleria.item.ModItems;
import com.garleria.item.ModTools;
import com.garleria.network.OriginRitualMusicPayload;
import com.mojang.math.Transformation;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class OriginAltarBlockEntity extends BlockEntity {
	/**
	 * The finale counter runs from 1 up to this value, and the music payload is sent on the tick
	 * it is reached.
	 */
	public static final int FINALE_DURATION = 405;
	public static final int AWAKEN_DURATION = 180;
	public static final int ENERGY_TRAVEL_DURATION = 42;
	public static final int UPGRADE_DURATION = 80;
	/**
	 * 42 + 80 = 122; the evolution counter commits the block stage when it reaches this tick.
	 */
	public static final int EVOLUTION_DURATION = ENERGY_TRAVEL_DURATION + UPGRADE_DURATION;
	private static final int TEMPLATE_DISPLAY_START = 75;
	private static final int DISC_DISPLAY_START = 220;
	private static final int REWARD_FALL_DURATION = 145;
	/**
	 * 220 + 145 = 365, the tick at which the disc display has finished its fall and the disc item
	 * is dropped.
	 */
	private static final int DISC_LANDING_TICK = DISC_DISPLAY_START + REWARD_FALL_DURATION;
	/**
	 * Combined with the soundtrack position passed to activateRune to choose when the fifth-rune
	 * evolution ends.
	 */
	public static final int TARGET_FINALE_MUSIC_TICK = 881;
	/**
	 * Bit n is set when slot n (0 to 4) holds a rune; the bit count is the stage committed to the
	 * block.
	 */
	private int runeMask;
	private int finaleTicks;
	private boolean rewardDispensed;
	private boolean discRewardDispensed;
	private boolean runesSpawned;
	/**
	 * Stored as a string in saved data so the floating display can be found again after a reload.
	 */
	private java.util.UUID rewardDisplayId;
	private java.util.UUID discDisplayId;
	private boolean awakened;
	private int awakenTicks;
	private int evolutionTicks;
	/**
	 * Evolution tick at which the fifth-rune evolution ends and the finale may begin; for fewer
	 * runes the tick uses EVOLUTION_DURATION instead.
	 */
	private int finaleStartEvolutionTick = EVOLUTION_DURATION;
	/**
	 * Stays -1 until the first rune is accepted.
	 */
	private int lastRuneSlot = -1;

	public OriginAltarBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.ORIGIN_ALTAR, pos, state);
	}

	public int getRuneMask() {
		return this.runeMask;
	}

	public int getFinaleTicks() {
		return this.finaleTicks;
	}

	/**
	 * Adds the partial tick for smooth rendering, clamped to the finale length; 0 means the finale
	 * has not begun.
	 */
	public float getVisualFinaleTicks(float partialTick) {
		return this.finaleTicks <= 0 ? 0.0F : Math.min((float) FINALE_DURATION, (float) this.finaleTicks + partialTick);
	}

	public boolean isAwakened() {
		return this.awakened;
	}

	public float getVisualAwakenTicks(float partialTick) {
		return this.awakened ? Math.min((float) AWAKEN_DURATION, (float) this.awakenTicks + partialTick) : 0.0F;
	}

	public float getVisualEvolutionTicks(float partialTick) {
		return this.evolutionTicks <= 0 ? 0.0F : Math.min((float) EVOLUTION_DURATION, (float) this.evolutionTicks + partialTick);
	}

	public int getLastRuneSlot() {
		return this.lastRuneSlot;
	}

	/**
	 * Requires awakening, no evolution in progress (counter zero or at least 122, which also
	 * covers the extended fifth-rune run), and the slot's bit still clear.
	 */
	public boolean canReceiveRune(int slot) {
		return this.awakened && (this.evolutionTicks <= 0 || this.evolutionTicks >= EVOLUTION_DURATION) && (this.runeMask & 1 << slot) == 0;
	}

	/**
	 * Server side only and only once; the counter starts at 1 so the tick carries it up to
	 * AWAKEN_DURATION.
	 */
	public boolean awaken(Player player) {
		if (this.level == null || this.level.isClientSide() || this.awakened) {
			return false;
		}
		this.awakened = true;
		this.awakenTicks = 1;
		this.level.playSound(null, this.worldPosition, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 2.4F, 0.55F);
		this.level.playSound(null, this.worldPosition, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 2.0F, 1.25F);
		if (this.level instanceof ServerLevel server) {
			server.sendParticles(net.minecraft.core.particles.ParticleTypes.FIREWORK,
				this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 2.5, this.worldPosition.getZ() + 0.5,
				8, 1.2, 1.2, 1.2, 0.0);
			server.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
				this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 2.5, this.worldPosition.getZ() + 0.5,
				180, 5.0, 3.0, 5.0, 0.18);
		}
		if (player != null) {
			player.sendSystemMessage(Component.translatable("message.chroma.origin.awakened"));
		}
		this.sync();
		return true;
	}

	/**
	 * A soundtrack position of 0 makes the fifth rune's evolution end at the normal 122 ticks.
	 */
	public boolean activateRune(int slot, Player player) {
		return activateRune(slot, player, 0);
	}

	public boolean activateRune(int slot, Player player, int soundtrackTicks) {
		if (this.level == null || this.level.isClientSide() || slot < 0 || slot >= 5 || !this.canReceiveRune(slot)) {
			return false;
		}
		this.runeMask |= 1 << slot;
		this.lastRuneSlot = slot;
		this.evolutionTicks = 1;
		// Counts the bit just set, so the first rune gives stage 1 and the fifth gives stage 5.
		int targetStage = Integer.bitCount(this.runeMask);
		// Example: soundtrackTicks 600 gives 881 - 600 = 281, so evolution runs to tick 281 before
		// the finale; soundtrackTicks 800 gives 81, raised to 122 by the max.
		this.finaleStartEvolutionTick = targetStage == 5 && soundtrackTicks > 0
			? Math.max(EVOLUTION_DURATION, TARGET_FINALE_MUSIC_TICK - soundtrackTicks)
			: EVOLUTION_DURATION;
		// Pitch climbs with the stage, from 0.80 at stage 1 to 1.28 at stage 5.
		this.level.playSound(null, this.worldPosition, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.BLOCKS, 1.55F, 0.68F + targetStage * 0.12F);
		if (this.level instanceof ServerLevel server) {
			server.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
				this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 2.0, this.worldPosition.getZ() + 0.5,
				45 + targetStage * 15, 2.0 + targetStage, 1.8, 2.0 + targetStage, 0.1);
		}
		this.sync();
		return true;
	}

	/**
	 * Marks a rune as inserted without the activation effects, or, if it is already present and
	 * the evolution has finished, brings the block's stage in line with the rune count.
	 */
	public void recoverInsertedRune(int slot) {
		if (this.level == null || this.level.isClientSide() || slot < 0 || slot >= 5) {
			return;
		}
		int bit = 1 << slot;
		if ((this.runeMask & bit) == 0) {
			this.runeMask |= bit;
			this.lastRuneSlot = slot;
			// Restarts evolution silently so the tick commits the stage at 122;
			// finaleStartEvolutionTick is left as it was.
			this.evolutionTicks = 1;
			this.sync();
			return;
		}
		int stage = Integer.bitCount(this.runeMask);
		// Only rewrites STAGE when evolution has finished and the block disagrees with the rune
		// count.
		if (this.evolutionTicks >= EVOLUTION_DURATION && this.getBlockState().getValue(OriginAltarBlock.STAGE) != stage) {
			this.level.setBlock(this.worldPosition, this.getBlockState().setValue(OriginAltarBlock.STAGE, stage), Block.UPDATE_ALL);
			this.sync();
		}
	}

	public boolean hasRune(int slot) {
		return slot >= 0 && slot < 5 && (this.runeMask & 1 << slot) != 0;
	}

	/**
	 * On the client only the three counters advance, each capped at its normal length; the server
	 * may run evolution past 122 for the fifth rune, and later syncs overwrite the client value.
	 */
	public static void tick(Level level, BlockPos pos, BlockState state, OriginAltarBlockEntity altar) {
		if (level.isClientSide()) {
			if (altar.awakened && altar.awakenTicks < AWAKEN_DURATION) {
				altar.awakenTicks++;
			}
			if (altar.finaleTicks > 0 && altar.finaleTicks < FINALE_DURATION) {
				altar.finaleTicks++;
			}
			if (altar.evolutionTicks > 0 && altar.evolutionTicks < EVOLUTION_DURATION) {
				altar.evolutionTicks++;
			}
			return;
		}
		if (!(level instanceof ServerLevel server)) {
			return;
		}
		if (altar.awakened && altar.awakenTicks < AWAKEN_DURATION) {
			altar.awakenTicks++;
			// Every 12 ticks a spark burst appears on a circle of radius 3 whose angle advances
			// 0.21 radians per tick.
			if (altar.awakenTicks % 12 == 0) {
				double a = altar.awakenTicks * 0.21;
				server.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
					pos.getX() + 0.5 + Math.cos(a) * 3.0, pos.getY() + 2.5, pos.getZ() + 0.5 + Math.sin(a) * 3.0,
					18, 1.2, 0.7, 1.2, 0.08);
			}
			if (altar.awakenTicks % 20 == 0) {
				altar.sync();
			}
		}
		// Only a full set of five runes can extend evolution past 122.
		int evolutionEnd = Integer.bitCount(altar.runeMask) == 5 ? Math.max(EVOLUTION_DURATION, altar.finaleStartEvolutionTick) : EVOLUTION_DURATION;
		if (altar.evolutionTicks > 0 && altar.evolutionTicks < evolutionEnd) {
			altar.evolutionTicks++;
			// The counter passes 122 exactly once per rune, so the stage is committed and the
			// resonate sound plays once.
			if (altar.evolutionTicks == EVOLUTION_DURATION) {
				int stage = Integer.bitCount(altar.runeMask);
				level.setBlock(pos, state.setValue(OriginAltarBlock.STAGE, stage), Block.UPDATE_ALL);
				level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 2.0F, 0.85F + Integer.bitCount(altar.runeMask) * 0.1F);
			}
			// The prelude fills only the extra ticks between 122 and the delayed end.
			if (altar.evolutionTicks > EVOLUTION_DURATION && altar.evolutionTicks < evolutionEnd) {
				spawnFinalePrelude(server, pos, altar.evolutionTicks, evolutionEnd);
			}
			// Client counters advance on their own, so a sync every 10 ticks is enough to correct
			// them.
			if (altar.evolutionTicks % 10 == 0) {
				altar.sync();
			}
		}
		// finaleTicks == 0 keeps the finale from restarting, because the counter stays at 405 once
		// it is done.
		if (Integer.bitCount(altar.runeMask) == 5 && !altar.rewardDispensed && altar.finaleTicks == 0 && altar.evolutionTicks >= evolutionEnd) {
			altar.finaleTicks = 1;
			level.playSound(null, pos, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 2.2F, 0.7F);
			altar.sync();
		}
		if (altar.finaleTicks > 0 && altar.finaleTicks < FINALE_DURATION) {
			altar.finaleTicks++;
			double cx = pos.getX() + 0.5;
			double cy = pos.getY() + 2.5;
			double cz = pos.getZ() + 0.5;
			if (altar.finaleTicks % 2 == 0) {
				server.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD, cx, cy + altar.finaleTicks * 0.025, cz, 12, 4.5, 2.0, 4.5, 0.055);
				server.sendParticles(net.minecraft.core.particles.ParticleTypes.PORTAL, cx, cy + 5.0, cz, 18, 6.0, 3.0, 6.0, 0.2);
			}
			// Two beacon tones mark the finale: a low one at tick 90 and a high one at 170.
			if (altar.finaleTicks == 90 || altar.finaleTicks == 170) {
				level.playSound(null, pos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 2.0F, altar.finaleTicks == 90 ? 0.55F : 1.35F);
			}
			if (altar.finaleTicks == TEMPLATE_DISPLAY_START) {
				altar.spawnTemplateDisplay(server);
			}
			// getEntity finds nothing when the display is not loaded, so the animation simply
			// pauses until it is found again.
			if (altar.rewardDisplayId != null && server.getEntity(altar.rewardDisplayId) instanceof Display.ItemDisplay display) {
				animateRewardDisplay(display, pos, altar.finaleTicks, TEMPLATE_DISPLAY_START, 4.0F);
			}
			// The template display spawns at tick 75 and falls for 145 ticks, so it reaches the
			// bottom at tick 220, exactly when it is swapped for the item.
			if (altar.finaleTicks == DISC_DISPLAY_START && !altar.rewardDispensed) {
				altar.dispenseTemplate(server);
			}
			// Checked every tick from 220 on, so a disc display that vanishes before landing is
			// spawned again; the animation places it by elapsed ticks, so it resumes at the right
			// height.
			if (altar.rewardDispensed && !altar.discRewardDispensed && altar.finaleTicks >= DISC_DISPLAY_START
				&& (altar.discDisplayId == null || server.getEntity(altar.discDisplayId) == null)) {
				altar.spawnDiscDisplay(server);
			}
			if (altar.discDisplayId != null && server.getEntity(altar.discDisplayId) instanceof Display.ItemDisplay display) {
				// A negative speed spins the disc the opposite way from the template.
				animateRewardDisplay(display, pos, altar.finaleTicks, DISC_DISPLAY_START, -4.0F);
			}
			if (altar.finaleTicks == DISC_LANDING_TICK && !altar.discRewardDispensed) {
				altar.dispenseDisc(server);
			}
			if (altar.finaleTicks % 5 == 0) {
				altar.sync();
			}
			if (altar.finaleTicks == FINALE_DURATION) {
				// 65536 is 256 squared, so players within 256 blocks of the altar centre receive
				// the payload.
				for (ServerPlayer player : server.getPlayers(candidate -> candidate.distanceToSqr(Vec3.atCenterOf(pos)) <= 65536.0)) {
					ServerPlayNetworking.send(player, new OriginRitualMusicPayload(4));
				}
			}
		}
	}

	/**
	 * Progress climbs from near 0 toward 1 as tick approaches endTick, tightening the spiral and
	 * speeding it up. Example: endTick 281, tick 201 gives remaining 80, progress 1 - 80/159 ≈
	 * 0.50, radius ≈ 3.87 and a chime at pitch ≈ 1.17.
	 */
	private static void spawnFinalePrelude(ServerLevel server, BlockPos pos, int tick, int endTick) {
		int remaining = endTick - tick;
		// Math.max keeps the divisor at least 1.
		double progress = 1.0 - (double) remaining / Math.max(1, endTick - EVOLUTION_DURATION);
		double angle = tick * (0.18 + progress * 0.16);
		double radius = 5.5 - progress * 3.25;
		double x = pos.getX() + 0.5 + Math.cos(angle) * radius;
		double z = pos.getZ() + 0.5 + Math.sin(angle) * radius;
		double y = pos.getY() + 2.2 + Math.sin(angle * 0.5) * (0.8 + progress);
		server.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK, x, y, z,
			3 + (int) (progress * 7.0), 0.28, 0.22, 0.28, 0.025 + progress * 0.035);
		// The END_ROD burst interval shrinks from 16 ticks toward 5 as progress grows, never below
		// 4.
		if (tick % Math.max(4, 16 - (int) (progress * 11.0)) == 0) {
			server.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
				pos.getX() + 0.5, pos.getY() + 3.0, pos.getZ() + 0.5,
				8 + (int) (progress * 14.0), 2.8 - progress, 0.8 + progress, 2.8 - progress, 0.04 + progress * 0.04);
		}
		// Chimes sound every 80 remaining ticks, then every 20 ticks in the last 60.
		if (remaining > 0 && (remaining % 80 == 0 || remaining <= 60 && remaining % 20 == 0)) {
			float pitch = 0.72F + (float) progress * 0.90F;
			server.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.25F, pitch);
		}
	}

	private void dispenseTemplate(ServerLevel server) {
		// The flag is set before the item is spawned, so the tick and load logic treat the
		// template as handed out.
		this.rewardDispensed = true;
		if (this.rewardDisplayId != null && server.getEntity(this.rewardDisplayId) != null) {
			server.getEntity(this.rewardDisplayId).discard();
		}
		this.rewardDisplayId = null;
		ItemEntity template = spawnRewardItem(server, new ItemStack(ModItems.CELESTIAL_UPGRADE_SMITHING_TEMPLATE));
		server.sendParticles(net.minecraft.core.particles.ParticleTypes.FIREWORK,
			this.worldPosition.getX() + 0.5, template.getY() + 2.0, this.worldPosition.getZ() + 0.5,
			150, 5.0, 4.0, 5.0, 0.15);
		this.sync();
	}

	private void dispenseDisc(ServerLevel server) {
		this.discRewardDispensed = true;
		if (this.discDisplayId != null && server.getEntity(this.discDisplayId) != null) {
			server.getEntity(this.discDisplayId).discard();
		}
		this.discDisplayId = null;
		ItemEntity disc = spawnRewardItem(server, new ItemStack(ModTools.MUSIC_DISC_ORIGIN));
		server.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
			disc.getX(), disc.getY() + 0.6, disc.getZ(), 45, 0.8, 0.8, 0.8, 0.08);
		this.sync();
	}

	/**
	 * Drops the stack 3 blocks above the altar, with an extended lifetime, a 25-tick pickup delay
	 * and a slow downward drift.
	 */
	private ItemEntity spawnRewardItem(ServerLevel server, ItemStack stack) {
		ItemEntity reward = new ItemEntity(server, this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 3.0, this.worldPosition.getZ() + 0.5, stack);
		reward.setExtendedLifetime();
		reward.setPickUpDelay(25);
		reward.setDeltaMovement(0.0, -0.015, 0.0);
		server.addFreshEntity(reward);
		return reward;
	}

	private void spawnTemplateDisplay(ServerLevel server) {
		// Reuses an existing template display if it is still present, so a repeated call does not
		// create a duplicate.
		if (this.rewardDisplayId == null || server.getEntity(this.rewardDisplayId) == null) {
			this.rewardDisplayId = spawnRewardDisplay(server, new ItemStack(ModItems.CELESTIAL_UPGRADE_SMITHING_TEMPLATE)).getUUID();
		}
		this.sync();
	}

	private void spawnDiscDisplay(ServerLevel server) {
		this.discDisplayId = spawnRewardDisplay(server, new ItemStack(ModTools.MUSIC_DISC_ORIGIN)).getUUID();
		this.sync();
	}

	private Display.ItemDisplay spawnRewardDisplay(ServerLevel server, ItemStack stack) {
		Display.ItemDisplay display = new Display.ItemDisplay(EntityTypes.ITEM_DISPLAY, server);
		display.setItemStack(stack);
		display.setItemTransform(ItemDisplayContext.FIXED);
		display.setBillboardConstraints(Display.BillboardConstraints.CENTER);
		display.setGlowColorOverride(0xE36BFF);
		display.setGlowingTag(true);
		display.setViewRange(2.5F);
		// Starts at scale 0.18; animateRewardDisplay grows it from there.
		display.setTransformation(new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(0.18F, 0.18F, 0.18F), new Quaternionf()));
		// A 3-tick interpolation smooths the per-tick position and scale updates on clients.
		display.setTransformationInterpolationDuration(3);
		display.setPosRotInterpolationDuration(3);
		display.setPos(this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 15.0, this.worldPosition.getZ() + 0.5);
		server.addFreshEntity(display);
		return display;
	}

	/**
	 * Example at 75 ticks after startTick: fall = 75/145 ≈ 0.52, so y ≈ 9.0 blocks above pos. The
	 * size ramp ends at 34 ticks, at scale 3.60, after peaking near 2.34 halfway through from the
	 * sine bulge. Yaw is elapsed ticks times rotationSpeed, in degrees.
	 */
	private static void animateRewardDisplay(Display.ItemDisplay display, BlockPos pos, int finaleTicks, int startTick, float rotationSpeed) {
		float fall = Mth.clamp((finaleTicks - startTick) / (float) REWARD_FALL_DURATION, 0.0F, 1.0F);
		double y = Mth.lerp(fall, pos.getY() + 15.0, pos.getY() + 3.4);
		display.setPos(pos.getX() + 0.5, y, pos.getZ() + 0.5);
		display.setYRot((finaleTicks - startTick) * rotationSpeed);
		float birth = Mth.clamp((finaleTicks - startTick) / 34.0F, 0.0F, 1.0F);
		float scale = 0.18F + birth * 3.42F + Mth.sin(birth * (float) Math.PI) * 0.45F;
		display.setTransformation(new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(scale, scale, scale), new Quaternionf()));
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		this.runeMask = input.getIntOr("RuneMask", 0);
		this.finaleTicks = input.getIntOr("FinaleTicks", 0);
		this.rewardDispensed = input.getBooleanOr("RewardDispensed", false);
		this.discRewardDispensed = input.getBooleanOr("DiscRewardDispensed", false);
		this.runesSpawned = input.getBooleanOr("RunesSpawned", false);
		this.awakened = input.getBooleanOr("Awakened", false);
		this.awakenTicks = input.getIntOr("AwakenTicks", 0);
		this.evolutionTicks = input.getIntOr("EvolutionTicks", 0);
		this.lastRuneSlot = input.getIntOr("LastRuneSlot", -1);
		// Missing keys fall back to the same defaults the fields start with.
		this.finaleStartEvolutionTick = input.getIntOr("FinaleStartEvolutionTick", EVOLUTION_DURATION);
		// An evolution stuck at the upgrade mark whose stage is already committed counts as finished.
		if (this.evolutionTicks == UPGRADE_DURATION && this.getBlockState().getValue(OriginAltarBlock.STAGE) == Integer.bitCount(this.runeMask)) {
			this.evolutionTicks = EVOLUTION_DURATION;
		}
		// An empty string means no display; a malformed string is also treated as none.
		String displayId = input.getStringOr("RewardDisplay", "");
		try {
			this.rewardDisplayId = displayId.isEmpty() ? null : java.util.UUID.fromString(displayId);
		} catch (IllegalArgumentException ignored) {
			this.rewardDisplayId = null;
		}
		String discId = input.getStringOr("DiscDisplay", "");
		try {
			this.discDisplayId = discId.isEmpty() ? null : java.util.UUID.fromString(discId);
		} catch (IllegalArgumentException ignored) {
			this.discDisplayId = null;
		}
		// Template handed out but the disc neither dispensed nor tracked: rewind so the disc display respawns.
		if (this.rewardDispensed && !this.discRewardDispensed && this.discDisplayId == null && this.finaleTicks > DISC_DISPLAY_START) {
			this.finaleTicks = DISC_DISPLAY_START;
		}
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		// Keys mirror loadAdditional one for one, so every field shown there round-trips through
		// saved data.
		super.saveAdditional(output);
		output.putInt("RuneMask", this.runeMask);
		output.putInt("FinaleTicks", this.finaleTicks);
		output.putBoolean("RewardDispensed", this.rewardDispensed);
		output.putBoolean("DiscRewardDispensed", this.discRewardDispensed);
		output.putBoolean("RunesSpawned", this.runesSpawned);
		output.putBoolean("Awakened", this.awakened);
		output.putInt("AwakenTicks", this.awakenTicks);
		output.putInt("EvolutionTicks", this.evolutionTicks);
		output.putInt("LastRuneSlot", this.lastRuneSlot);
		output.putInt("FinaleStartEvolutionTick", this.finaleStartEvolutionTick);
		output.putString("RewardDisplay", this.rewardDisplayId == null ? "" : this.rewardDisplayId.toString());
		output.putString("DiscDisplay", this.discDisplayId == null ? "" : this.discDisplayId.toString());
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
		// Sends the full saved data, so clients receive the rune mask and all counters, not only
		// the block state.
		return this.saveWithoutMetadata(provider);
	}

	/**
	 * Marks the data dirty for saving and asks the level to send the update packet to clients. The
	 * state is passed as both old and new because nothing about the block itself changed.
	 */
	private void sync() {
		this.setChanged();
		if (this.level != null) {
			BlockState state = this.getBlockState();
			this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_CLIENTS);
		}
	}
}
