/*
 * Keeps a store of up to 50 experience levels, shows how full it is through the block's PROGRESS
 * state from 0 to 5, and runs a 200-tick ritual once the store is full. While any levels are
 * stored, or while the ritual runs, serverTick applies a slow-fall field to nearby players and
 * shares a per-player ground-glide record with every other fountain through two static maps.
 * During the ritual, the player who started it is held hovering beside the fountain. At the end, a
 * smithing template item drops, nearby players are flung outward and the block is destroyed.
 * startRitual pushes the block entity data to clients, and clientTick then advances a local
 * counter for rendering and spawns particles.
 */
package com.garleria.block.entity;

import com.garleria.Chroma;
import com.garleria.ModSounds;
import com.garleria.block.XpFountainBlock;
import com.garleria.item.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class XpFountainBlockEntity extends BlockEntity implements ItemOwner {
	/**
	 * These keys tie saveAdditional to loadAdditional, so renaming one makes data already saved
	 * under the old key load as its default.
	 */
	private static final String STORED_LEVELS_KEY = "stored_levels";
	private static final String REWARD_DISPENSED_KEY = "reward_dispensed";
	private static final String RITUAL_TICKS_KEY = "ritual_ticks";
	private static final String RITUAL_PLAYER_KEY = "ritual_player";
	private static final String RITUAL_DIR_X_KEY = "ritual_dir_x";
	private static final String RITUAL_DIR_Z_KEY = "ritual_dir_z";

	/**
	 * tickRitual ends the ritual when ritualTicks reaches this value, and the client-side counter
	 * is capped at it.
	 */
	public static final int RITUAL_DURATION = 200;
	/**
	 * Used both to size the search box and as the horizontal circle that trims players standing in
	 * the box's corners.
	 */
	private static final double GRAVITY_FIELD_RADIUS = 8.5D;
	private static final double RITUAL_HOVER_DISTANCE = 8.0D;
	private static final double RITUAL_HOVER_HEIGHT = 4.0D;

	/**
	 * Keyed by player and shared by every fountain; entries are removed once a ground glide has
	 * decayed below threshold, or once the player has spent a tick outside every field.
	 */
	private static final Map<UUID, Vec3> GLIDE_VELOCITY = new HashMap<>();
	/**
	 * Holds the game time at which applyGroundGlide last processed each player; an entry more than
	 * one tick old is removed together with that player's stored glide.
	 */
	private static final Map<UUID, Long> GLIDE_LAST_TICK = new HashMap<>();

	/**
	 * Kept within 0..50 by addLevels and loadAdditional; startRitual needs exactly 50.
	 */
	private int storedLevels;
	private boolean rewardDispensed;
	private int ritualTicks;
	/**
	 * Set to null when no ritual player was captured or when the saved string fails to parse as a
	 * UUID.
	 */
	private UUID ritualPlayer;
	private double ritualDirX;
	/**
	 * Unit horizontal direction from the fountain toward the ritual player; it defaults to +Z so
	 * it is never a zero vector before a capture.
	 */
	private double ritualDirZ = 1.0D;
	/**
	 * Not saved. clientTick seeds it from the synced ritualTicks and then advances it locally
	 * between updates from the server.
	 */
	private float clientRitualTicks;

	public XpFountainBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.XP_FOUNTAIN, pos, state);
	}

	public int getStoredLevels() {
		return this.storedLevels;
	}

	/**
	 * A negative argument removes levels. The sum is clamped, so 45 stored plus 8 gives 50 and the
	 * extra 3 are lost. It returns the new total after the PROGRESS state is refreshed.
	 */
	public int addLevels(int levels) {
		this.storedLevels = Mth.clamp(this.storedLevels + levels, 0, 50);
		updateProgressState();
		setChanged();
		return this.storedLevels;
	}

	/**
	 * Returns true only on the call that first sets the flag, so a caller can use the result to
	 * hand out the reward once.
	 */
	public boolean markRewardDispensed() {
		if (this.rewardDispensed) {
			return false;
		}

		this.rewardDispensed = true;
		setChanged();
		return true;
	}

	/**
	 * Refused while a ritual runs, after the reward was given, or below 50 levels. Setting
	 * ritualTicks to 1 makes isRitualActive true, and sync sends that value to clients so their
	 * clientTick starts animating.
	 */
	public boolean startRitual(Player player) {
		if (this.ritualTicks > 0 || this.rewardDispensed || this.storedLevels < 50) {
			return false;
		}

		captureRitualPlayer(player);
		this.ritualTicks = 1;

		if (this.level != null) {
			this.level.playSound(null, this.worldPosition, ModSounds.BLOCK_XP_FOUNTAIN_RITUAL, SoundSource.BLOCKS, 2.35F, 1.0F);
		}

		sync();
		return true;
	}

	public int getRitualTicks() {
		return this.ritualTicks;
	}

	/**
	 * On the client this is capped, so a counter of 199 with a partial tick of 0.6 gives 199.6,
	 * while 200 stays at 200. The server value is not capped.
	 */
	public float getVisualRitualTicks(float partialTick) {
		if (this.level != null && this.level.isClientSide()) {
			return Math.min(RITUAL_DURATION, this.clientRitualTicks + partialTick);
		}

		return this.ritualTicks + partialTick;
	}

	public boolean isRitualActive() {
		return this.ritualTicks > 0;
	}

	public static void clientTick(Level level, BlockPos pos, BlockState state, XpFountainBlockEntity blockEntity) {
		// The first active tick copies the synced value, which matters when a player arrives
		// mid-ritual; each later tick adds one, up to 200.
		if (blockEntity.ritualTicks > 0) {
			if (blockEntity.clientRitualTicks <= 0.0F) {
				blockEntity.clientRitualTicks = blockEntity.ritualTicks;
			} else {
				blockEntity.clientRitualTicks = Math.min(RITUAL_DURATION, blockEntity.clientRitualTicks + 1.0F);
			}
		} else {
			blockEntity.clientRitualTicks = 0.0F;
		}

		int progress = state.getValue(XpFountainBlock.PROGRESS);
		// Particles appear only when something is stored, only on every third game tick, and only
		// while a player is within 32 blocks.
		if (progress <= 0 || level.getGameTime() % 3L != 0L) {
			return;
		}

		double centerX = pos.getX() + 0.5D;
		double poolY = pos.getY() + 0.66D;
		double nozzleY = pos.getY() + 0.84D;
		double centerZ = pos.getZ() + 0.5D;

		if (level.getNearestPlayer(centerX, poolY, centerZ, 32.0D, false) == null) {
			return;
		}

		double time = level.getGameTime();
		double angle = time * 0.11D;
		// The ring widens as the fountain fills: progress 1 gives 0.335 and progress 5 gives
		// 0.555.
		double radius = 0.28D + progress * 0.055D;
		level.addParticle(Chroma.SPARKLE_PARTICLE, centerX + Math.cos(angle) * radius, poolY + 0.08D, centerZ + Math.sin(angle) * radius, 0.0D, 0.012D, 0.0D);
		level.addParticle(ParticleTypes.END_ROD, centerX, nozzleY + 0.15D + progress * 0.08D, centerZ, 0.0D, 0.025D, 0.0D);

		// Every sixth tick also passes the every-third-tick check above, so at full progress the
		// crown particle above the block appears on half of the particle ticks.
		if (progress >= 5 && level.getGameTime() % 6L == 0L) {
			double crownAngle = time * -0.075D;
			level.addParticle(Chroma.SPARKLE_PARTICLE, centerX + Math.cos(crownAngle) * 0.52D, pos.getY() + 3.34D, centerZ + Math.sin(crownAngle) * 0.52D, 0.0D, 0.01D, 0.0D);
		}
	}

	public static void serverTick(Level level, BlockPos pos, BlockState state, XpFountainBlockEntity blockEntity) {
		// During the ritual, the field and ritual steps run even if progress is 0, and the ambient
		// chime is skipped.
		if (blockEntity.ritualTicks > 0) {
			blockEntity.applyGravityField(level, pos);
			blockEntity.tickRitual(level, pos);
			return;
		}

		if (state.getValue(XpFountainBlock.PROGRESS) <= 0) {
			return;
		}

		blockEntity.applyGravityField(level, pos);

		// floorMod keeps the offset in 0..239 even for negative packed positions, so each fountain
		// chimes once every 240 ticks on its own phase.
		long offset = Math.floorMod(pos.asLong(), 240L);
		if ((level.getGameTime() + offset) % 240L != 0L) {
			return;
		}

		level.playSound(null, pos, SoundEvents.BEACON_AMBIENT, SoundSource.BLOCKS, 0.42F, 1.42F);
		level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.32F, 0.78F);
	}

	/**
	 * The increment comes first, so the first call after startRitual runs at tick 2. Sound cues
	 * fire at ticks 32, 78, 132 and 170, the shockwave draws on ticks 182 to 199, and the finale
	 * runs at 200.
	 */
	private void tickRitual(Level level, BlockPos pos) {
		this.ritualTicks++;
		holdRitualPlayer(level, pos);

		if (this.ritualTicks == 32) {
			level.playSound(null, pos, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.BLOCKS, 0.9F, 0.72F);
		} else if (this.ritualTicks == 78) {
			level.playSound(null, pos, SoundEvents.TRIAL_SPAWNER_SPAWN_ITEM_BEGIN, SoundSource.BLOCKS, 1.1F, 0.72F);
			level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 1.0F, 1.65F);
		} else if (this.ritualTicks == 132) {
			level.playSound(null, pos, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 1.2F, 0.55F);
		} else if (this.ritualTicks == 170) {
			level.playSound(null, pos, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 0.85F, 0.42F);
			level.playSound(null, pos, SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), SoundSource.BLOCKS, 1.35F, 0.58F);
		}

		if (this.ritualTicks < RITUAL_DURATION) {
			if (this.ritualTicks >= 182) {
				spawnFinalShockwave(level, pos, this.ritualTicks);
			}
			return;
		}

		// Setting this makes markRewardDispensed and startRitual refuse from now on.
		this.rewardDispensed = true;

		if (level instanceof ServerLevel serverLevel) {
			double x = pos.getX() + 0.5D;
			double y = pos.getY() + 1.25D;
			double z = pos.getZ() + 0.5D;

			ItemEntity reward = new ItemEntity(
				serverLevel,
				x,
				y,
				z,
				new ItemStack(ModItems.CHROMATIC_UPGRADE_SMITHING_TEMPLATE)
			);

			// The reward pops straight up and cannot be picked up for 18 ticks.
			reward.setDeltaMovement(0.0D, 0.18D, 0.0D);
			reward.setPickUpDelay(18);
			reward.setExtendedLifetime();
			serverLevel.addFreshEntity(reward);

			serverLevel.sendParticles(ParticleTypes.END_ROD, x, y, z, 90, 1.2D, 1.0D, 1.2D, 0.14D);
			serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y, z, 120, 2.4D, 0.35D, 2.4D, 0.2D);
			serverLevel.sendParticles(ParticleTypes.ENCHANT, x, y, z, 160, 2.8D, 1.8D, 2.8D, 0.28D);
			serverLevel.sendParticles(Chroma.SPARKLE_PARTICLE, x, y + 0.35D, z, 56, 1.8D, 1.35D, 1.8D, 0.16D);
			serverLevel.sendParticles(ParticleTypes.END_ROD, x, y + 0.4D, z, 240, 3.5D, 2.8D, 3.5D, 0.32D);
			serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y + 0.2D, z, 320, 5.5D, 1.4D, 5.5D, 0.42D);
		}

		blastPlayersFromFountain(level, pos);

		level.playSound(null, pos, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 0.75F, 1.45F);
		level.playSound(null, pos, SoundEvents.DRAGON_FIREBALL_EXPLODE, SoundSource.BLOCKS, 0.8F, 1.65F);
		level.playSound(null, pos, SoundEvents.TRIAL_SPAWNER_EJECT_ITEM, SoundSource.BLOCKS, 1.2F, 0.72F);
		// Passing false means the block itself drops nothing, so the reward is the only item.
		// Removing the block also removes this block entity, so ticking stops.
		level.destroyBlock(pos, false);
	}

	/**
	 * Example: a player offset (3, 4) horizontally gives the direction (0.6, 0.8). Within 0.1
	 * blocks of the center, the opposite of the look direction is used instead, and if the player
	 * looks straight up or down, +Z is used.
	 */
	private void captureRitualPlayer(Player player) {
		this.ritualPlayer = player.getUUID();

		Vec3 center = Vec3.atCenterOf(this.worldPosition);
		Vec3 offset = player.position().subtract(center);
		Vec3 horizontal = new Vec3(offset.x, 0.0D, offset.z);

		if (horizontal.lengthSqr() < 0.01D) {
			Vec3 look = player.getLookAngle();
			horizontal = new Vec3(-look.x, 0.0D, -look.z);
		}

		if (horizontal.lengthSqr() < 0.01D) {
			horizontal = new Vec3(0.0D, 0.0D, 1.0D);
		}

		Vec3 dir = horizontal.normalize();
		this.ritualDirX = dir.x;
		this.ritualDirZ = dir.z;
	}

	private void applyGravityField(Level level, BlockPos pos) {
		if (!(level instanceof ServerLevel serverLevel)) {
			return;
		}

		Vec3 center = Vec3.atCenterOf(pos);
		// The box reaches 8.5 blocks to each side and 4 blocks up and down around the block.
		AABB area = new AABB(pos).inflate(GRAVITY_FIELD_RADIUS, 4.0D, GRAVITY_FIELD_RADIUS);

		for (ServerPlayer player : serverLevel.getEntitiesOfClass(ServerPlayer.class, area, candidate -> candidate.isAlive() && !candidate.isSpectator())) {
			// The ritual player is skipped so holdRitualPlayer alone sets their motion.
			boolean isRitualPlayer = this.ritualTicks > 0 && this.ritualPlayer != null && this.ritualPlayer.equals(player.getUUID());
			if (isRitualPlayer) {
				continue;
			}

			double distance = horizontalDistance(player.position(), center);
			if (distance > GRAVITY_FIELD_RADIUS) {
				continue;
			}

			// Strength falls from 1 at the center to 0 at the edge; a distance of 4.25 gives 0.5.
			double strength = 1.0D - (distance / GRAVITY_FIELD_RADIUS);
			Vec3 movement = player.getDeltaMovement();
			double y = movement.y;

			// Applies only when falling faster than 0.035 per tick. Example: y = -0.5 at strength
			// 0.5 gives slowFall = max(-0.235, -0.12) = -0.12, and the lerp by 0.73 gives about
			// -0.223. Resetting fall distance keeps a long fall inside the field from counting
			// toward landing damage.
			if (y < -0.035D) {
				double slowFall = Math.max(y * (0.56D - strength * 0.18D), -0.12D);
				y = Mth.lerp(0.62D + strength * 0.22D, y, slowFall);
				player.resetFallDistance();
			}

			Vec3 horizontal = applyGroundGlide(player, movement, strength);

			player.setDeltaMovement(horizontal.x, y, horizontal.z);
			// Flags the player so the server sends the changed velocity to their client.
			player.hurtMarked = true;
		}
	}

	/**
	 * Carries airborne horizontal momentum into walking on the ground. In the air it records any
	 * speed above 0.05 blocks per tick. On the ground, strong enough input either blends into the
	 * record or replaces the motion with the decaying record.
	 */
	private static Vec3 applyGroundGlide(ServerPlayer player, Vec3 movement, double strength) {
		Vec3 horizontal = new Vec3(movement.x, 0.0D, movement.z);
		UUID playerId = player.getUUID();
		long now = player.level().getGameTime();
		// Players not inside any field on the previous tick lose their stored glide.
		GLIDE_LAST_TICK.entrySet().removeIf(entry -> {
			if (now - entry.getValue() > 1L) {
				GLIDE_VELOCITY.remove(entry.getKey());
				return true;
			}
			return false;
		});
		GLIDE_LAST_TICK.put(playerId, now);

		if (!player.onGround()) {
			if (horizontal.lengthSqr() > 0.0025D) {
				GLIDE_VELOCITY.put(playerId, horizontal);
			}
			return horizontal;
		}

		Vec3 stored = GLIDE_VELOCITY.getOrDefault(playerId, Vec3.ZERO);
		double currentSqr = horizontal.lengthSqr();
		double storedSqr = stored.lengthSqr();

		// Player is actively moving on the ground: blend the stored glide toward the current motion.
		if (currentSqr > 0.0016D && (storedSqr < 0.0004D || currentSqr >= storedSqr * 0.72D || horizontal.dot(stored) < 0.0D)) {
			stored = stored.scale(0.72D).add(horizontal.scale(0.28D));
			GLIDE_VELOCITY.put(playerId, stored);
			return horizontal;
		}

		// A stored speed of 0.02 or less ends the glide.
		if (storedSqr <= 0.0004D) {
			GLIDE_VELOCITY.remove(playerId);
			return horizontal;
		}

		// Decay ranges from 0.93 at the edge to 0.965 at the center; at the center a stored speed
		// of 0.3 becomes 0.2895 on the next tick.
		double decay = 0.93D + strength * 0.035D;
		Vec3 gliding = stored.scale(decay);

		if (gliding.lengthSqr() <= 0.0004D) {
			GLIDE_VELOCITY.remove(playerId);
			return horizontal;
		}

		GLIDE_VELOCITY.put(playerId, gliding);
		// The returned vector has y = 0; the caller uses only its x and z.
		return clampHorizontal(gliding, 0.62D);
	}

	private void holdRitualPlayer(Level level, BlockPos pos) {
		// The ritual keeps counting even when the player is offline, dead, spectating or in
		// another dimension; only the hold is skipped.
		if (!(level instanceof ServerLevel serverLevel) || this.ritualPlayer == null) {
			return;
		}

		ServerPlayer player = serverLevel.getServer().getPlayerList().getPlayer(this.ritualPlayer);
		if (player == null || !player.isAlive() || player.isSpectator() || player.level() != level) {
			return;
		}

		Vec3 center = Vec3.atCenterOf(pos);
		// The target lies 8 blocks out along the captured direction and 4 blocks above the block's
		// base, with a 0.055-block bob.
		double hoverX = center.x + this.ritualDirX * RITUAL_HOVER_DISTANCE;
		double hoverY = pos.getY() + RITUAL_HOVER_HEIGHT;
		double hoverZ = center.z + this.ritualDirZ * RITUAL_HOVER_DISTANCE;
		double bob = Math.sin((this.ritualTicks - 1) * 0.105D) * 0.055D;
		Vec3 target = new Vec3(hoverX, hoverY + bob, hoverZ);

		Vec3 current = player.position();
		Vec3 error = target.subtract(current);
		// blendIn eases from 0 to 1 over ticks 1 to 35, raising the pull from 0.13 to 0.215 of the
		// remaining error per tick. release eases from 0 at tick 188 to 1 at tick 199.
		double blendIn = smoothStep(Mth.clamp((this.ritualTicks - 1) / 34.0D, 0.0D, 1.0D));
		Vec3 existing = player.getDeltaMovement();
		double release = smoothStep(Mth.clamp((this.ritualTicks - (RITUAL_DURATION - 12)) / 11.0D, 0.0D, 1.0D));
		Vec3 desired = error.scale((0.13D + blendIn * 0.085D) * (1.0D - release * 0.45D));
		// Example: at tick 2 with a 10-block x error, the gain is about 0.1302, so desired x is
		// about 1.30 and is clamped to 0.36.
		desired = new Vec3(
			Mth.clamp(desired.x, -0.36D, 0.36D),
			Mth.clamp(desired.y, -0.22D, 0.24D),
			Mth.clamp(desired.z, -0.36D, 0.36D)
		);

		// Mixing 42% of the current velocity with 58% of the desired velocity damps sudden
		// changes.
		Vec3 smoothed = existing.scale(0.42D).add(desired.scale(0.58D));

		if (release > 0.0D) {
			// Near the end, push the player outward and slightly upward.
			Vec3 outward = new Vec3(this.ritualDirX, 0.0D, this.ritualDirZ).normalize();
			// At full release, the held velocity is scaled by 0.65 plus 1.55 outward and 0.12
			// upward.
			double horizontalPower = release * release * 1.55D;
			double liftPower = release * 0.12D;
			smoothed = smoothed.scale(1.0D - release * 0.35D)
				.add(outward.scale(horizontalPower))
				.add(0.0D, liftPower, 0.0D);
		}

		player.setDeltaMovement(smoothed);
		player.resetFallDistance();
		player.hurtMarked = true;
	}

	/**
	 * Runs once, at the final ritual tick, on living non-spectator players within 10.5 blocks
	 * horizontally.
	 */
	private void blastPlayersFromFountain(Level level, BlockPos pos) {
		if (!(level instanceof ServerLevel serverLevel)) {
			return;
		}

		Vec3 center = Vec3.atCenterOf(pos);
		AABB area = new AABB(pos).inflate(10.5D, 5.0D, 10.5D);

		for (ServerPlayer player : serverLevel.getEntitiesOfClass(ServerPlayer.class, area, candidate -> candidate.isAlive() && !candidate.isSpectator())) {
			Vec3 offset = player.position().subtract(center);
			Vec3 horizontal = new Vec3(offset.x, 0.0D, offset.z);
			// The 0.35 floor caps the distance-based boost for a player standing at the center.
			double distance = Math.max(0.35D, horizontal.length());
			if (distance > 10.5D) {
				continue;
			}

			boolean ritualTarget = this.ritualPlayer != null && player.getUUID().equals(this.ritualPlayer);
			// The ritual player is thrown along the captured direction. Others are thrown away
			// from the center, and anyone within 0.1 blocks of it uses the captured direction.
			Vec3 direction = ritualTarget
				? new Vec3(this.ritualDirX, 0.0D, this.ritualDirZ).normalize()
				: horizontal.lengthSqr() < 0.01D
					? new Vec3(this.ritualDirX, 0.0D, this.ritualDirZ)
					: horizontal.normalize();

			// Example: a player 5.25 blocks away gets a horizontal speed of 1.775 and a vertical
			// speed of 0.60, while the ritual player always gets 2.85 and 0.42.
			double strength = ritualTarget ? 2.85D : 1.25D + (1.0D - distance / 10.5D) * 1.05D;
			player.setDeltaMovement(direction.x * strength, ritualTarget ? 0.42D : 0.46D + (1.0D - distance / 10.5D) * 0.28D, direction.z * strength);
			player.resetFallDistance();
			player.hurtMarked = true;
		}
	}

	private static double horizontalDistance(Vec3 a, Vec3 b) {
		double dx = a.x - b.x;
		double dz = a.z - b.z;
		return Math.sqrt(dx * dx + dz * dz);
	}

	/**
	 * The input is returned unchanged when it is within max or nearly zero. Otherwise x and z are
	 * scaled to length max and y is dropped.
	 */
	private static Vec3 clampHorizontal(Vec3 movement, double max) {
		double length = Math.sqrt(movement.x * movement.x + movement.z * movement.z);
		if (length <= max || length < 0.00001D) {
			return movement;
		}

		double scale = max / length;
		return new Vec3(movement.x * scale, 0.0D, movement.z * scale);
	}

	/**
	 * Expects input in 0..1, which callers clamp first. It maps 0, 0.5 and 1 to themselves, with
	 * zero slope at both ends.
	 */
	private static double smoothStep(double value) {
		return value * value * (3.0D - 2.0D * value);
	}

	private static void spawnFinalShockwave(Level level, BlockPos pos, int ritualTicks) {
		if (!(level instanceof ServerLevel serverLevel)) {
			return;
		}

		// A cubic ease-out grows the ring fast and then slows it. At tick 191 the linear 0.5
		// becomes 0.875, giving a radius of about 6.71.
		double phase = Mth.clamp((ritualTicks - 182) / 18.0D, 0.0D, 1.0D);
		phase = 1.0D - Math.pow(1.0D - phase, 3.0D);
		double radius = 0.15D + phase * 7.5D;
		double y = pos.getY() + 0.22D + phase * 0.35D;
		int points = 96;

		// Of the 96 evenly spaced points, every third gets an end rod and the rest get sparks,
		// with an enchant particle on every fourth and a sparkle on every sixth.
		for (int i = 0; i < points; i++) {
			double angle = Math.PI * 2.0D * i / points;
			double x = pos.getX() + 0.5D + Math.cos(angle) * radius;
			double z = pos.getZ() + 0.5D + Math.sin(angle) * radius;
			serverLevel.sendParticles(i % 3 == 0 ? ParticleTypes.END_ROD : ParticleTypes.ELECTRIC_SPARK, x, y, z, 1, 0.0D, 0.015D, 0.0D, 0.0D);
			if (i % 4 == 0) {
				serverLevel.sendParticles(ParticleTypes.ENCHANT, x, y + 0.18D, z, 1, 0.0D, 0.025D, 0.0D, 0.0D);
			}
			if (i % 6 == 0) {
				serverLevel.sendParticles(Chroma.SPARKLE_PARTICLE, x, y + 0.08D, z, 1, 0.0D, 0.035D, 0.0D, 0.0D);
			}
		}
	}

	private static void spawnPoolRings(Level level, double x, double y, double z, double time, int progress) {
		int points = progress >= 5 ? 8 : 5;
		for (int ring = 0; ring < Math.min(3, progress); ring++) {
			double radius = 0.22D + ring * 0.17D;
			double rotation = time * (0.07D + ring * 0.025D) * (ring % 2 == 0 ? 1.0D : -1.0D);

			for (int i = 0; i < points; i++) {
				double angle = rotation + (Mth.TWO_PI * i / points);
				double ripple = Math.sin(time * 0.18D + i) * 0.018D;
				level.addParticle(Chroma.SPARKLE_PARTICLE, x + Math.cos(angle) * radius, y + 0.04D + ripple, z + Math.sin(angle) * radius, 0.0D, 0.004D, 0.0D);
			}
		}
	}

	private static void spawnCentralColumn(Level level, double x, double y, double z, double time, double intensity) {
		int segments = 4 + (int) Math.round(intensity * 5.0D);
		double height = 0.8D + intensity * 1.7D;

		for (int i = 0; i < segments; i++) {
			double phase = (time * 0.055D + i / (double) segments) % 1.0D;
			double py = y + phase * height;
			double radius = 0.035D + Math.sin(phase * Math.PI) * (0.07D + intensity * 0.05D);
			double angle = time * 0.16D + i * 2.4D;
			level.addParticle(i % 3 == 0 ? ParticleTypes.END_ROD : Chroma.SPARKLE_PARTICLE, x + Math.cos(angle) * radius, py, z + Math.sin(angle) * radius, 0.0D, 0.018D, 0.0D);
		}
	}

	private static void spawnArcingJets(Level level, double x, double y, double z, double time, int jetCount, double intensity) {
		int samples = intensity >= 0.8D ? 3 : 2;
		double reach = 0.72D + intensity * 1.15D;
		double height = 0.75D + intensity * 1.2D;

		for (int jet = 0; jet < jetCount; jet++) {
			double angle = Mth.TWO_PI * jet / jetCount + time * 0.012D;

			for (int sample = 0; sample < samples; sample++) {
				double phase = (time * 0.045D + sample / (double) samples + jet * 0.071D) % 1.0D;
				double radial = reach * phase;
				double py = y + 4.0D * height * phase * (1.0D - phase);
				double px = x + Math.cos(angle) * radial;
				double pz = z + Math.sin(angle) * radial;
				level.addParticle(sample == 0 ? Chroma.SPARKLE_PARTICLE : ParticleTypes.GLOW, px, py, pz, 0.0D, -0.008D, 0.0D);
			}
		}
	}

	private static void spawnTwinHelix(Level level, double x, double y, double z, double time, double intensity) {
		double height = 1.15D + intensity * 1.35D;

		for (int strand = 0; strand < 2; strand++) {
			for (int i = 0; i < 3; i++) {
				double phase = (time * 0.035D + i / 3.0D) % 1.0D;
				double angle = time * 0.12D + phase * Mth.TWO_PI * 2.4D + strand * Math.PI;
				double radius = 0.22D + 0.08D * Math.sin(phase * Math.PI);
				level.addParticle(strand == 0 ? Chroma.SPARKLE_PARTICLE : ParticleTypes.ELECTRIC_SPARK, x + Math.cos(angle) * radius, y + phase * height, z + Math.sin(angle) * radius, 0.0D, 0.012D, 0.0D);
			}
		}
	}

	private static void spawnFloatingRunes(Level level, double x, double y, double z, double time, int progress) {
		int count = progress >= 5 ? 4 : 2;
		double radius = 0.95D + progress * 0.08D;

		for (int i = 0; i < count; i++) {
			double angle = time * 0.035D + Mth.TWO_PI * i / count;
			double py = y + 0.5D + 0.28D * Math.sin(time * 0.07D + i * 1.7D);
			level.addParticle(ParticleTypes.ENCHANT, x + Math.cos(angle) * radius, py, z + Math.sin(angle) * radius, -Math.cos(angle) * 0.15D, 0.02D, -Math.sin(angle) * 0.15D);
		}
	}

	private static void spawnEnergyDome(Level level, double x, double y, double z, double time) {
		double radius = 2.75D + Math.sin(time * 0.045D) * 0.12D;

		for (int i = 0; i < 10; i++) {
			double theta = 0.20D + (1.24D * ((i + time * 0.018D) % 10.0D) / 10.0D);
			double phi = time * 0.025D + i * 2.399963D;
			double horizontal = Math.sin(theta) * radius;
			double px = x + Math.cos(phi) * horizontal;
			double py = y + Math.cos(theta) * radius;
			double pz = z + Math.sin(phi) * horizontal;
			level.addParticle(i % 2 == 0 ? Chroma.SPARKLE_PARTICLE : ParticleTypes.END_ROD, px, py, pz, 0.0D, 0.0D, 0.0D);
		}

		for (int i = 0; i < 5; i++) {
			double angle = time * -0.045D + (Mth.TWO_PI * i / 5.0D);
			level.addParticle(ParticleTypes.ELECTRIC_SPARK, x + Math.cos(angle) * radius, y + 0.05D, z + Math.sin(angle) * radius, 0.0D, 0.015D, 0.0D);
		}
	}

	private static void spawnCrown(Level level, double x, double y, double z, double time) {
		for (int i = 0; i < 6; i++) {
			double angle = time * 0.065D + Mth.TWO_PI * i / 6.0D;
			double radius = 0.48D + 0.08D * Math.sin(time * 0.08D + i);
			level.addParticle(i % 2 == 0 ? Chroma.SPARKLE_PARTICLE : ParticleTypes.END_ROD, x + Math.cos(angle) * radius, y + Math.sin(time * 0.09D + i) * 0.08D, z + Math.sin(angle) * radius, 0.0D, 0.008D, 0.0D);
		}
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		// Missing keys fall back to defaults, and stored levels are clamped in case saved data is
		// out of range.
		this.storedLevels = Mth.clamp(input.getIntOr(STORED_LEVELS_KEY, 0), 0, 50);
		this.rewardDispensed = input.getBooleanOr(REWARD_DISPENSED_KEY, false);
		this.ritualTicks = input.getIntOr(RITUAL_TICKS_KEY, 0);
		String ritualPlayerString = input.getStringOr(RITUAL_PLAYER_KEY, "");
		try {
			this.ritualPlayer = ritualPlayerString.isEmpty() ? null : UUID.fromString(ritualPlayerString);
		} catch (IllegalArgumentException ignored) {
			this.ritualPlayer = null;
		}
		this.ritualDirX = input.getDoubleOr(RITUAL_DIR_X_KEY, 0.0D);
		this.ritualDirZ = input.getDoubleOr(RITUAL_DIR_Z_KEY, 1.0D);
		// When update data arrives mid-ritual on a client, the local counter starts from the
		// synced tick instead of 0.
		if (this.level != null && this.level.isClientSide() && this.ritualTicks > 0 && this.clientRitualTicks <= 0.0F) {
			this.clientRitualTicks = this.ritualTicks;
		}
		// When the block entity is loaded before it has a level, this returns early.
		updateProgressState();
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.putInt(STORED_LEVELS_KEY, this.storedLevels);
		output.putBoolean(REWARD_DISPENSED_KEY, this.rewardDispensed);
		output.putInt(RITUAL_TICKS_KEY, this.ritualTicks);
		// An empty string stands for no ritual player, and loadAdditional maps it back to null.
		output.putString(RITUAL_PLAYER_KEY, this.ritualPlayer == null ? "" : this.ritualPlayer.toString());
		output.putDouble(RITUAL_DIR_X_KEY, this.ritualDirX);
		output.putDouble(RITUAL_DIR_Z_KEY, this.ritualDirZ);
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
		// Clients receive every saved field, including ritualTicks, which clientTick needs.
		return saveWithoutMetadata(provider);
	}

	@Override
	public Level level() {
		return this.level;
	}

	@Override
	public Vec3 position() {
		return Vec3.atCenterOf(this.worldPosition);
	}

	@Override
	public float getVisualRotationYInDegrees() {
		// Turns 4 degrees per game tick, a full turn every 90 ticks, and stays at 0 with no level.
		return this.level == null ? 0.0F : this.level.getGameTime() * 4.0F;
	}

	private void sync() {
		setChanged();
		if (this.level != null) {
			BlockState state = getBlockState();
			// Passing the same state as old and new triggers only a client update (flag 2), which
			// sends getUpdatePacket's data.
			this.level.sendBlockUpdated(this.worldPosition, state, state, 2);
		}
	}

	private void updateProgressState() {
		if (this.level == null) {
			return;
		}

		BlockState state = getBlockState();
		// Rounds up per 10 levels, capped at 5: 1 to 10 levels give 1, 11 to 20 give 2, 41 to 50
		// give 5, and 0 gives 0.
		int progress = this.storedLevels == 0 ? 0 : Math.min(5, (this.storedLevels + 9) / 10);
		// Skips when the current state has no PROGRESS property or already holds the value,
		// avoiding a redundant setBlock.
		if (!state.hasProperty(XpFountainBlock.PROGRESS) || state.getValue(XpFountainBlock.PROGRESS) == progress) {
			return;
		}

		this.level.setBlock(this.worldPosition, state.setValue(XpFountainBlock.PROGRESS, progress), 2);
	}
}
