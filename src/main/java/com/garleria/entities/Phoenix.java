/*
 * A flying tamable pet with three synced forms: WILD, EGG and BATTLE. A wild phoenix roams with
 * the inherited sparrow behaviour, cries now and then, and fights same-class enemies up close.
 * Feeding it a fire charge tames it into an egg that hops after its owner. When
 * activateForOwnerDeath is called, the egg revives the owner and becomes a battle phoenix, which
 * warps to nearby targets and strikes them for BATTLE_DURATION ticks. It then runs a three-stage
 * farewell and removes itself. The server writes the animation state into synced data, and clients
 * mirror it in local fields with their own tick counter.
 */
package com.garleria.entities;

import com.garleria.ModSounds;
import com.garleria.item.ModPets;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class Phoenix extends GoldenSparrow {

	/**
	 * Counted down once per server battle tick, so battle form lasts 400 ticks before the farewell
	 * starts.
	 */
	public static final int BATTLE_DURATION = 400;
	/**
	 * Used both as the half-size of the search box and, squared (4096), as the farthest a locked
	 * target may be.
	 */
	private static final double BATTLE_RADIUS = 64.0;
	/**
	 * Compared squared (100): a target within 10 blocks skips the warp stages and gets the
	 * ultimate at once.
	 */
	private static final double DIRECT_ATTACK_RANGE = 10.0;
	/**
	 * Length of farewell stage 3, the denominator of the fade in getFarewellAlpha, and the tick at
	 * which the entity is removed.
	 */
	public static final int FAREWELL_DEPART_DURATION = 120;

	/**
	 * Stage 1 stops flying after 100 ticks and snaps to the meeting point, even if it is still far
	 * away.
	 */
	private static final int FAREWELL_RETURN_TIMEOUT = 100;
	private static final int FAREWELL_ORBIT_DURATION = 80;
	/**
	 * The corridor is sampled every 2 blocks from 0 to 96 inclusive, which gives 49 boxes per
	 * direction.
	 */
	private static final double FAREWELL_DISTANCE = 96.0;

	/**
	 * Server-written, client-read values; Form and Anim are stored as ordinals and decoded through
	 * byId, which clamps out-of-range values.
	 */
	private static final EntityDataAccessor<Integer> FORM = SynchedEntityData.defineId(Phoenix.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> ANIM = SynchedEntityData.defineId(Phoenix.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> PREVIOUS_ANIM = SynchedEntityData.defineId(Phoenix.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> ANIM_TIME = SynchedEntityData.defineId(Phoenix.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> FAREWELL_STAGE = SynchedEntityData.defineId(Phoenix.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> FAREWELL_TIME = SynchedEntityData.defineId(Phoenix.class, EntityDataSerializers.INT);

	private int hopCooldown;
	private int wildAmbientCooldown;
	private int wildClassAttackCooldown;
	/**
	 * Battle bookkeeping is not synced or saved, so after a reload the phoenix picks a target
	 * again from stage 0.
	 */
	private int battleTicks;
	/**
	 * 0 is warp out, 1 is warp in, any other value is the ultimate strike.
	 */
	private int attackStage;
	private int attackStageTicks;
	/**
	 * Kept as a UUID and looked up again each tick, so a removed or unloaded target resolves to
	 * null.
	 */
	@Nullable
	private UUID attackTargetUuid;
	/**
	 * Unit departure vector chosen at the end of stage 1; stage 3 treats a squared length under
	 * 0.5 as unset.
	 */
	private net.minecraft.world.phys.Vec3 farewellDirection = net.minecraft.world.phys.Vec3.ZERO;
	private int farewellSoundCooldown;

	/**
	 * Client-only copies that advance every client tick, so rendering gets a smooth timer between
	 * data syncs.
	 */
	private Anim visualAnim = Anim.IDLE_FLY;
	private Anim visualPreviousAnim = Anim.IDLE_FLY;
	private int visualAnimTime;

	public Phoenix(EntityType<? extends TamableAnimal> type, Level level) {
		super(type, level);
		// Replaces the parent's move control with flying movement, a 28-degree turn limit and
		// hovering enabled.
		this.moveControl = new FlyingMoveControl(this, 28, true);
		// The first wild cry comes after 200 to 600 ticks.
		this.wildAmbientCooldown = 200 + this.random.nextInt(401);
	}

	public static AttributeSupplier.Builder setAttributes() {
		return TamableAnimal.createAnimalAttributes()
			.add(Attributes.MAX_HEALTH, 80.0)
			.add(Attributes.MOVEMENT_SPEED, 0.38)
			.add(Attributes.FLYING_SPEED, 0.90)
			.add(Attributes.ATTACK_DAMAGE, 50.0)
			.add(Attributes.FOLLOW_RANGE, 64.0);
	}

	public static boolean checkPhoenixSpawnRules(EntityType<? extends TamableAnimal> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
		// Normal animal spawn rules, with the extra condition that the spawn block holds no fluid.
		return TamableAnimal.checkAnimalSpawnRules(type, level, reason, pos, random) && level.getFluidState(pos).isEmpty();
	}

	@Override
	protected PathNavigation createNavigation(Level level) {
		FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
		navigation.setCanFloat(true);
		navigation.setCanOpenDoors(false);
		return navigation;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		// A new entity starts WILD, idling, with no farewell in progress.
		builder.define(FORM, Form.WILD.ordinal());
		builder.define(ANIM, Anim.IDLE_FLY.ordinal());
		builder.define(PREVIOUS_ANIM, Anim.IDLE_FLY.ordinal());
		builder.define(ANIM_TIME, 0);
		builder.define(FAREWELL_STAGE, 0);
		builder.define(FAREWELL_TIME, 0);
	}

	@Override
	protected void registerGoals() {
		// super.registerGoals is not called here, so this same-class target goal is the only goal
		// this method adds.
		this.targetSelector.addGoal(2, PetCombatClasses.sameClassTargetGoal(this));
	}

	@Override
	public void aiStep() {
		// The parent tick runs on both sides first; the client then only advances its local
		// animation clock.
		super.aiStep();
		if (this.level().isClientSide()) {
			this.syncVisualAnimation();
			return;
		}

		// The server clock grows every tick; setAnim below resets it to 0 whenever the animation
		// changes in this same tick.
		this.entityData.set(ANIM_TIME, this.getPhoenixAnimTime() + 1);
		if (this.getForm() == Form.WILD) {
			// While class combat steers the phoenix, the wild animation and ambient cry are
			// skipped for this tick.
			if (this.tickWildClassCombat((ServerLevel) this.level())) return;
			// A squared speed above 0.015 (about 0.12 blocks per tick) counts as flying.
			this.setAnim(this.getDeltaMovement().lengthSqr() > 0.015 ? Anim.FLY : Anim.IDLE_FLY);
			if (--this.wildAmbientCooldown <= 0) {
				this.level().playSound(null, this.blockPosition(), ModSounds.ENTITY_PHOENIX_ATTACK, SoundSource.NEUTRAL, 4.0F, 0.82F + this.random.nextFloat() * 0.22F);
				// Later cries come every 300 to 900 ticks.
				this.wildAmbientCooldown = 300 + this.random.nextInt(601);
			}
			return;
		}

		switch (this.getForm()) {
			case EGG -> this.tickEgg();
			case BATTLE -> this.tickBattle((ServerLevel) this.level());
			default -> {
			}
		}
	}

	@Override
	protected boolean shouldRunSparrowBehavior() {
		// Returns false in egg and battle forms and while a same-class fight is running, so the
		// overrides here control movement instead.
		return this.getForm() == Form.WILD && !PetCombatClasses.isSameCombatClassEnemy(this, this.getTarget());
	}

	private boolean tickWildClassCombat(ServerLevel level) {
		LivingEntity target = this.getTarget();
		// Returns false so normal wild behaviour runs whenever the current target is not a
		// same-class enemy.
		if (!PetCombatClasses.isSameCombatClassEnemy(this, target)) return false;
		this.setNoGravity(true);
		// Aims from the phoenix's mid-height toward 55% of the target's height.
		Vec3 targetCenter = target.position().add(0.0, target.getBbHeight() * 0.55, 0.0);
		Vec3 direction = targetCenter.subtract(this.position().add(0.0, this.getBbHeight() * 0.5, 0.0));
		double distanceSqr = direction.lengthSqr();
		this.face(direction);
		this.getLookControl().setLookAt(target, 180.0F, 180.0F);
		if (this.wildClassAttackCooldown > 0) this.wildClassAttackCooldown--;
		// Beyond 3 blocks (9 squared) it charges at 0.58 blocks per tick; closer in, it brakes to
		// 35% of its speed each tick.
		if (distanceSqr > 9.0) {
			this.setDeltaMovement(direction.normalize().scale(0.58));
			this.setAnim(Anim.FLY);
		} else {
			this.setDeltaMovement(this.getDeltaMovement().scale(0.35));
			// A strike sets the cooldown to 24; once it has counted down below 12, the animation
			// returns to FLY, so ULTIMATE shows for about the first half of each cycle.
			if (this.wildClassAttackCooldown <= 0) {
				this.setAnim(Anim.ULTIMATE);
				target.hurtServer(level, level.damageSources().mobAttack(this), 12.0F);
				target.igniteForSeconds(4.0F);
				level.playSound(null, this.blockPosition(), ModSounds.ENTITY_PHOENIX_ATTACK, SoundSource.NEUTRAL, 1.8F, 0.94F + this.random.nextFloat() * 0.12F);
				this.wildClassAttackCooldown = 24;
			} else if (this.wildClassAttackCooldown < 12) {
				this.setAnim(Anim.FLY);
			}
		}
		// Marks the entity so the server sends the changed velocity to clients this tick.
		this.hurtMarked = true;
		return true;
	}

	private void tickEgg() {
		this.setNoGravity(false);
		// An egg never keeps a target.
		this.setTarget(null);
		LivingEntity owner = this.getOwner();
		if (owner != null && owner.isAlive()) {
			double distance = this.distanceToSqr(owner);
			// 784 is 28 squared: beyond 28 blocks the egg teleports to its owner, and the distance
			// is zeroed so it does not also hop this tick.
			if (distance > 784.0) {
				this.teleportTo(owner.getX(), owner.getY() + 0.1, owner.getZ());
				distance = 0.0;
			}
			if (this.hopCooldown > 0) this.hopCooldown--;
			// 10.5625 is 3.25 squared: the egg hops only from the ground, at most once every 9
			// ticks, while more than 3.25 blocks away.
			if (distance > 10.5625 && this.onGround() && this.hopCooldown <= 0) {
				Vec3 direction = owner.position().subtract(this.position());
				direction = new Vec3(direction.x, 0.0, direction.z).normalize();
				// Each hop is 0.42 horizontally toward the owner and 0.48 upward.
				this.setDeltaMovement(direction.x * 0.42, 0.48, direction.z * 0.42);
				this.face(direction);
				this.hurtMarked = true;
				this.hopCooldown = 9;
			}
			this.setAnim(Anim.EGG_HOP);
			return;
		}

		// Without a living owner, horizontal drift is damped to 60% each tick.
		this.setDeltaMovement(this.getDeltaMovement().multiply(0.6, 1.0, 0.6));
		this.setAnim(Anim.EGG_HOP);
	}

	public boolean activateForOwnerDeath(ServerPlayer owner) {
		// Returns false unless this is the owner's egg, so only an egg can trigger the revival.
		if (this.getForm() != Form.EGG || !this.isOwnedBy(owner)) return false;
		// Amplifier 1 means level II: Regeneration II for 45 s, Absorption II for 5 s, and Fire
		// Resistance for 40 s.
		owner.setHealth(1.0F);
		owner.removeAllEffects();
		owner.clearFire();
		owner.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
		owner.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
		owner.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 800, 0));
		this.teleportTo(owner.getX(), owner.getY() + 1.0, owner.getZ());
		this.setForm(Form.BATTLE);
		// Clears any leftover battle and farewell state so the new battle starts from a full timer
		// at stage 0.
		this.battleTicks = BATTLE_DURATION;
		this.attackStage = 0;
		this.attackStageTicks = 0;
		this.attackTargetUuid = null;
		this.entityData.set(FAREWELL_STAGE, 0);
		this.entityData.set(FAREWELL_TIME, 0);
		this.farewellDirection = Vec3.ZERO;
		this.farewellSoundCooldown = 0;
		this.setHealth(this.getMaxHealth());
		owner.level().playSound(null, this.blockPosition(), ModSounds.ENTITY_PHOENIX_HATCH, SoundSource.NEUTRAL, 2.0F, 1.0F);
		return true;
	}

	private void tickBattle(ServerLevel level) {
		this.setNoGravity(true);
		// Once the farewell has begun, all battle logic is bypassed.
		if (this.getFarewellStage() != 0) {
			this.tickFarewell(level);
			return;
		}
		// The phoenix holds still between teleports, because its velocity is zeroed every battle
		// tick.
		this.setDeltaMovement(Vec3.ZERO);
		// With 400 ticks, the 400th decrement reaches 0 and starts the farewell instead of
		// attacking.
		if (--this.battleTicks <= 0) {
			this.beginFarewell();
			return;
		}

		LivingEntity target = this.resolveAttackTarget(level);
		// The locked target is kept while it stays valid; otherwise the nearest valid target is
		// chosen.
		if (target == null || !this.isBattleTarget(target)) {
			target = this.findNearestBattleTarget();
			if (target == null) {
				this.attackTargetUuid = null;
				this.attackStage = 0;
				this.attackStageTicks = 0;
				LivingEntity owner = this.getOwner();
				// With nothing to fight, it stays within 8 blocks (64 squared) of the owner by
				// teleporting 2 blocks above them.
				if (owner != null && this.distanceToSqr(owner) > 64.0) {
					this.teleportTo(owner.getX(), owner.getY() + 2.0, owner.getZ());
				}
				this.setAnim(Anim.IDLE_FLY);
				return;
			}
			this.attackTargetUuid = target.getUUID();
			// A new target within 10 blocks starts at the ultimate stage; anything farther starts
			// at warp out.
			this.attackStage = this.distanceToSqr(target) <= DIRECT_ATTACK_RANGE * DIRECT_ATTACK_RANGE ? 2 : 0;
			this.attackStageTicks = 0;
		}

		this.getLookControl().setLookAt(target, 180F, 180F);
		// The counter rises before the switch, so the first tick spent in a stage reads 1.
		this.attackStageTicks++;
		switch (this.attackStage) {
			case 0 -> {
				if (this.distanceToSqr(target) <= DIRECT_ATTACK_RANGE * DIRECT_ATTACK_RANGE) {
					this.attackStage = 2;
					this.attackStageTicks = 0;
					this.setAnim(Anim.ULTIMATE);
					break;
				}
				this.setAnim(Anim.WARP_OUT);
				// After 17 ticks of warp out, it appears 2.2 blocks opposite the target's
				// horizontal look direction, at 45% of the target's height.
				if (this.attackStageTicks >= 17) {
					Vec3 offset = target.getLookAngle().scale(-2.2);
					this.teleportTo(target.getX() + offset.x, target.getY() + target.getBbHeight() * 0.45, target.getZ() + offset.z);
					this.burst(level, ParticleTypes.FLAME, 45);
					this.attackStage = 1;
					this.attackStageTicks = 0;
				}
			}
			case 1 -> {
				this.setAnim(Anim.WARP_IN);
				// The warp-in animation holds for 19 ticks before the strike stage.
				if (this.attackStageTicks >= 19) {
					this.attackStage = 2;
					this.attackStageTicks = 0;
				}
			}
			default -> {
				this.setAnim(Anim.ULTIMATE);
				// The hit lands on stage tick 12 and the stage ends at 36, so a far target takes
				// 17 + 19 + 36 = 72 ticks per cycle.
				if (this.attackStageTicks == 12 && target.isAlive()) this.unleash(level, target);
				if (this.attackStageTicks >= 36) {
					// Clearing the target makes the next tick pick the nearest valid target again,
					// which may be the same one.
					this.attackTargetUuid = null;
					this.attackStage = 0;
					this.attackStageTicks = 0;
				}
			}
		}
	}

	private void beginFarewell() {
		this.attackTargetUuid = null;
		this.attackStage = 0;
		this.attackStageTicks = 0;
		this.battleTicks = 0;
		// Starts stage 1 at time 0; tickBattle routes every later tick to tickFarewell.
		this.entityData.set(FAREWELL_STAGE, 1);
		this.entityData.set(FAREWELL_TIME, 0);
		this.setTarget(null);
		this.setAnim(Anim.FLY);
	}

	// Stage 1 returns to the owner, stage 2 circles them, stage 3 flies away.
	private void tickFarewell(ServerLevel level) {
		LivingEntity owner = this.getOwner();
		// If the owner is gone or dead at any stage, the phoenix ends at once.
		if (owner == null || !owner.isAlive()) {
			this.sacrificeAfterBattle(level);
			return;
		}

		// Each stage resets the time to 0, so the first tick of a stage reads 1.
		int time = this.getFarewellTime() + 1;
		this.entityData.set(FAREWELL_TIME, time);
		this.setTarget(null);
		this.setAnim(Anim.FLY);

		if (this.getFarewellStage() == 1) {
			// The meeting point is 1.15 blocks above the owner's head.
			Vec3 meetingPoint = owner.position().add(0.0, owner.getBbHeight() + 1.15, 0.0);
			Vec3 towardOwner = meetingPoint.subtract(this.position());
			if (towardOwner.lengthSqr() > 9.0 && time < FAREWELL_RETURN_TIMEOUT) {
				// The speed is 9% of the distance, clamped to 0.35–0.90: 20 blocks gives 1.8,
				// capped at 0.90; 5 blocks gives 0.45.
				Vec3 velocity = towardOwner.normalize().scale(Mth.clamp(towardOwner.length() * 0.09, 0.35, 0.90));
				this.setDeltaMovement(velocity);
				this.face(velocity);
				this.hurtMarked = true;
				return;
			}
			this.teleportTo(meetingPoint.x, meetingPoint.y, meetingPoint.z);
			this.setDeltaMovement(Vec3.ZERO);
			// If no escape corridor is clear, the phoenix ends at the meeting point without
			// orbiting.
			Vec3 departure = this.findFarewellDirection(owner, meetingPoint);
			if (departure == null) {
				this.sacrificeAfterBattle(level);
				return;
			}
			this.farewellDirection = departure;
			this.entityData.set(FAREWELL_STAGE, 2);
			this.entityData.set(FAREWELL_TIME, 0);
			// The first departure cry comes 8 to 22 ticks into stage 3.
			this.farewellSoundCooldown = 8 + this.random.nextInt(15);
			return;
		}

		if (this.getFarewellStage() == 2) {
			// At 0.14 radians per tick, a lap takes about 45 ticks, so the 80-tick orbit is about
			// 1.8 laps, with a vertical bob at half that rate.
			double angle = time * 0.14;
			double radius = 3.4;
			Vec3 orbitCenter = owner.position().add(0.0, owner.getBbHeight() + 1.7, 0.0);
			Vec3 orbitPoint = orbitCenter.add(Math.cos(angle) * radius, Math.sin(angle * 0.5) * 0.45, Math.sin(angle) * radius);
			// The orbit point is tested for block collision with a box inflated by 0.1; on a hit,
			// it falls back to radius 1.6 with a smaller bob, then to the center itself.
			AABB orbitBox = this.getBoundingBox().move(orbitPoint.subtract(this.position())).inflate(0.10);
			if (!this.level().noBlockCollision(this, orbitBox)) {
				radius = 1.6;
				orbitPoint = orbitCenter.add(Math.cos(angle) * radius, Math.sin(angle * 0.5) * 0.25, Math.sin(angle) * radius);
				orbitBox = this.getBoundingBox().move(orbitPoint.subtract(this.position())).inflate(0.10);
				if (!this.level().noBlockCollision(this, orbitBox)) {
					orbitPoint = orbitCenter;
				}
			}
			Vec3 towardOrbit = orbitPoint.subtract(this.position());
			// The speed is 18% of the gap, clamped to 0.24–0.72, and it stops once within 0.1
			// block of the point.
			Vec3 velocity = towardOrbit.lengthSqr() < 0.01
				? Vec3.ZERO
				: towardOrbit.normalize().scale(Mth.clamp(towardOrbit.length() * 0.18, 0.24, 0.72));
			this.setDeltaMovement(velocity);
			this.face(owner.position().add(0.0, owner.getBbHeight() * 0.65, 0.0).subtract(this.position()));
			this.hurtMarked = true;
			// Hearts appear on orbit ticks 4, 24, 44 and 64.
			if (time % 20 == 4) {
				Vec3 heart = this.position().add(0.0, this.getBbHeight() + 0.25, 0.0);
				level.sendParticles(ParticleTypes.HEART, heart.x, heart.y, heart.z, 2, 0.35, 0.25, 0.35, 0.01);
			}
			if (time >= FAREWELL_ORBIT_DURATION) {
				this.entityData.set(FAREWELL_STAGE, 3);
				this.entityData.set(FAREWELL_TIME, 0);
				this.setDeltaMovement(Vec3.ZERO);
				this.face(this.farewellDirection);
			}
			return;
		}

		// The direction can be unset here, for example after loading a save that lacks it, so one
		// is searched again from the current position.
		if (this.farewellDirection.lengthSqr() < 0.5) {
			Vec3 recovered = this.findFarewellDirection(owner, this.position());
			if (recovered == null) {
				this.teleportTo(owner.getX(), owner.getY() + owner.getBbHeight() + 1.15, owner.getZ());
				this.sacrificeAfterBattle(level);
				return;
			}
			this.farewellDirection = recovered;
		}

		// The speed ramps linearly from 0.45 to 1.05 over 120 ticks; at tick 60 it is 0.75.
		double progress = Mth.clamp((double) time / FAREWELL_DEPART_DURATION, 0.0, 1.0);
		double speed = 0.45 + progress * 0.60;
		this.setDeltaMovement(this.farewellDirection.scale(speed));
		this.face(this.farewellDirection);
		this.hurtMarked = true;

		if (--this.farewellSoundCooldown <= 0) {
			level.playSound(null, this.blockPosition(), ModSounds.ENTITY_PHOENIX_ATTACK, SoundSource.NEUTRAL, 2.4F, 0.88F + this.random.nextFloat() * 0.18F);
			// Later cries come every 18 to 46 ticks.
			this.farewellSoundCooldown = 18 + this.random.nextInt(29);
		}

		if (time >= FAREWELL_DEPART_DURATION) this.sacrificeAfterBattle(level);
	}

	@Nullable
	private Vec3 findFarewellDirection(LivingEntity owner, Vec3 start) {
		// It tries 12 headings at 30-degree steps, starting at the owner's horizontal look. It
		// falls back to +Z when that look is nearly vertical.
		Vec3 look = owner.getLookAngle().horizontal();
		if (look.lengthSqr() < 1.0E-5) look = new Vec3(0.0, 0.0, 1.0);
		look = look.normalize();
		for (int i = 0; i < 12; i++) {
			double angle = Math.PI * 2.0 * i / 12.0;
			double cos = Math.cos(angle);
			double sin = Math.sin(angle);
			// Rotates the look vector about the vertical axis, then adds 0.22 of climb before
			// normalizing, about 12 degrees upward.
			Vec3 horizontal = new Vec3(look.x * cos - look.z * sin, 0.0, look.x * sin + look.z * cos);
			Vec3 direction = horizontal.add(0.0, 0.22, 0.0).normalize();
			if (this.hasClearFarewellCorridor(start, direction)) return direction;
		}
		return null;
	}

	private boolean hasClearFarewellCorridor(Vec3 start, Vec3 direction) {
		// The start box is inflated by 0.2, and every sample along the path must touch neither
		// blocks nor the world border.
		AABB startBox = this.getBoundingBox().move(start.subtract(this.position())).inflate(0.20);
		for (double distance = 0.0; distance <= FAREWELL_DISTANCE; distance += 2.0) {
			AABB sample = startBox.move(direction.scale(distance));
			if (!this.level().noBlockCollision(this, sample) || !this.level().noBorderCollision(this, sample)) return false;
		}
		return true;
	}

	private void unleash(ServerLevel level, LivingEntity target) {
		// 10000 damage plus 15 seconds of fire.
		target.hurtServer(level, level.damageSources().mobAttack(this), 1.0E4F);
		target.igniteForSeconds(15.0F);
		Vec3 center = target.position().add(0.0, target.getBbHeight() * 0.5, 0.0);
		level.sendParticles(ParticleTypes.FLAME, center.x, center.y, center.z, 140, 1.8, 1.2, 1.8, 0.12);
		level.sendParticles(ParticleTypes.LAVA, center.x, center.y, center.z, 45, 1.3, 0.8, 1.3, 0.02);
		level.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y, center.z, 4, 0.8, 0.5, 0.8, 0.0);
		level.playSound(null, target.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.NEUTRAL, 2.0F, 0.65F);
		level.playSound(null, target.blockPosition(), ModSounds.ENTITY_PHOENIX_ATTACK, SoundSource.NEUTRAL, 2.5F, 1.0F);
	}

	private void burst(ServerLevel level, SimpleParticleType particle, int count) {
		Vec3 p = this.position().add(0.0, this.getBbHeight() * 0.5, 0.0);
		level.sendParticles(particle, p.x, p.y, p.z, count, 0.8, 0.8, 0.8, 0.06);
	}

	@Nullable
	private LivingEntity findNearestBattleTarget() {
		AABB area = this.getBoundingBox().inflate(BATTLE_RADIUS);
		// The search box is a cube, so isBattleTarget also cuts it down to a sphere; the closest
		// match by squared distance wins.
		return this.level().getEntitiesOfClass(LivingEntity.class, area, this::isBattleTarget).stream().min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
	}

	private boolean isBattleTarget(@Nullable LivingEntity target) {
		// Excludes the phoenix itself and its owner; other pets pass only through the class check
		// below.
		return target != null && target.isAlive() && target != this && target != this.getOwner()
			&& this.mayPhoenixAttackPetClass(target)
			&& this.distanceToSqr(target) <= BATTLE_RADIUS * BATTLE_RADIUS;
	}

	private boolean mayPhoenixAttackPetClass(LivingEntity target) {
		PetCombatClasses.PetClass targetClass = PetCombatClasses.getPetClass(target);
		// Targets with no pet class always qualify; pets qualify only when their class equals the
		// phoenix's own, so a classless phoenix attacks only classless targets.
		return targetClass == null || targetClass == PetCombatClasses.getPetClass(this);
	}

	@Nullable
	private LivingEntity resolveAttackTarget(ServerLevel level) {
		if (this.attackTargetUuid == null) return null;
		// Yields null when the UUID finds nothing or finds an entity that is not living.
		return level.getEntity(this.attackTargetUuid) instanceof LivingEntity living ? living : null;
	}

	private void sacrificeAfterBattle(ServerLevel level) {
		this.attackTargetUuid = null;
		this.attackStage = 0;
		this.attackStageTicks = 0;
		this.battleTicks = 0;
		this.setDeltaMovement(Vec3.ZERO);
		level.playSound(null, this.blockPosition(), ModSounds.ENTITY_PHOENIX_DEATH_EGG, SoundSource.NEUTRAL, 2.0F, 1.0F);
		Vec3 center = this.position().add(0.0, this.getBbHeight() * 0.5, 0.0);
		level.sendParticles(ParticleTypes.FLAME, center.x, center.y, center.z, 80, 1.2, 1.0, 1.2, 0.06);
		level.sendParticles(ParticleTypes.SMOKE, center.x, center.y, center.z, 45, 1.0, 0.8, 1.0, 0.04);
		// The goodbye message goes to every player on the server, not just the owner.
		level.getServer().getPlayerList().broadcastSystemMessage(Component.translatable("death.chroma.phoenix_goodbye", this.getDisplayName()), false);
		this.discard();
	}

	private void face(Vec3 direction) {
		if (direction.horizontalDistanceSqr() < 1.0E-5) return;
		// The yaw comes from atan2 in degrees minus 90, so 0 faces +Z: direction (0,0,1) gives 90
		// − 90 = 0. Vertical-only vectors are ignored.
		float yaw = (float) (Mth.atan2(direction.z, direction.x) * (180F / (float) Math.PI)) - 90F;
		this.setYRot(yaw);
		this.yBodyRot = yaw;
		this.yHeadRot = yaw;
	}

	@Override
	public InteractionResult mobInteract(Player player, InteractionHand hand) {
		// Off-hand interactions are ignored, so each click is handled once.
		if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
		ItemStack stack = player.getItemInHand(hand);
		boolean client = this.level().isClientSide();

		// Only the owner, sneaking with an empty hand and outside the farewell, can pick it up.
		// The capsule keeps its name, health, owner, form and battle timer.
		if (this.isTame() && this.isOwnedBy(player) && this.getFarewellStage() == 0 && player.isShiftKeyDown() && stack.isEmpty()) {
			if (!client) {
				ItemStack capsule = new ItemStack(ModPets.PHOENIX);
				if (this.hasCustomName()) capsule.set(DataComponents.CUSTOM_NAME, this.getCustomName());
				CompoundTag data = new CompoundTag();
				data.putString("id", "chroma:phoenix");
				data.putFloat("Health", this.getHealth());
				data.putIntArray("Owner", UUIDUtil.uuidToIntArray(player.getUUID()));
				data.putString("OwnerName", player.getName().getString());
				data.putInt("PhoenixForm", this.getForm().ordinal());
				data.putInt("BattleTicks", this.battleTicks);
				capsule.set(DataComponents.ENTITY_DATA, TypedEntityData.of(this.getType(), data));
				// A full inventory drops the capsule at the player instead.
				if (!player.getInventory().add(capsule)) player.drop(capsule, false);
				this.level().broadcastEntityEvent(this, (byte) 60);
				this.discard();
			}
			return InteractionResult.SUCCESS;
		}

		// Only an untamed wild phoenix accepts a fire charge; creative players keep their item.
		if (this.getForm() == Form.WILD && !this.isTame() && stack.is(Items.FIRE_CHARGE)) {
			if (!client) {
				if (!player.getAbilities().instabuild) stack.shrink(1);
				this.tame(player);
				this.setOrderedToSit(false);
				this.setInSittingPose(false);
				this.setForm(Form.EGG);
				this.setAnim(Anim.EGG_HOP);
				this.setNoGravity(false);
				this.setDeltaMovement(Vec3.ZERO);
				this.level().broadcastEntityEvent(this, (byte) 18);
			}
			return InteractionResult.SUCCESS;
		}

		return super.mobInteract(player, hand);
	}

	public Form getForm() {
		return Form.byId(this.entityData.get(FORM));
	}

	private void setForm(Form form) {
		this.entityData.set(FORM, form.ordinal());
	}

	public Anim getPhoenixAnim() {
		return Anim.byId(this.entityData.get(ANIM));
	}

	public Anim getPreviousPhoenixAnim() {
		return Anim.byId(this.entityData.get(PREVIOUS_ANIM));
	}

	public int getPhoenixAnimTime() {
		return this.entityData.get(ANIM_TIME);
	}

	public int getBattleTicks() {
		return this.battleTicks;
	}

	public int getFarewellStage() {
		return this.entityData.get(FAREWELL_STAGE);
	}

	public int getFarewellTime() {
		return this.entityData.get(FAREWELL_TIME);
	}

	/**
	 * Fully opaque except in stage 3, where it fades linearly: time 60 with tickDelta 0.5 gives 1
	 * − 60.5/120 ≈ 0.50.
	 */
	public float getFarewellAlpha(float tickDelta) {
		if (this.getFarewellStage() != 3) return 1.0F;
		return Mth.clamp(1.0F - (this.getFarewellTime() + tickDelta) / (float) FAREWELL_DEPART_DURATION, 0.0F, 1.0F);
	}

	private void setAnim(Anim anim) {
		int current = this.entityData.get(ANIM);
		// Setting the current animation again is a no-op, so the timer restarts only on a real
		// change.
		if (current == anim.ordinal()) return;
		this.entityData.set(PREVIOUS_ANIM, current);
		this.entityData.set(ANIM, anim.ordinal());
		this.entityData.set(ANIM_TIME, 0);
	}

	public Anim getVisualPhoenixAnim() {
		// Clients read their local copies; the server reads the synced value directly.
		return this.level().isClientSide() ? this.visualAnim : this.getPhoenixAnim();
	}

	public Anim getVisualPreviousPhoenixAnim() {
		return this.level().isClientSide() ? this.visualPreviousAnim : this.getPreviousPhoenixAnim();
	}

	public int getVisualPhoenixAnimTime() {
		return this.level().isClientSide() ? this.visualAnimTime : this.getPhoenixAnimTime();
	}

	private void syncVisualAnimation() {
		// Runs on each client tick and on every ANIM update. An update swaps the animation
		// immediately with time 0, and later ticks only count up.
		Anim synced = this.getPhoenixAnim();
		if (synced != this.visualAnim) {
			this.visualPreviousAnim = this.visualAnim;
			this.visualAnim = synced;
			this.visualAnimTime = 0;
		} else {
			this.visualAnimTime++;
		}
	}

	@Override
	public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
		super.onSyncedDataUpdated(accessor);
		if (this.level().isClientSide() && ANIM.equals(accessor)) this.syncVisualAnimation();
	}

	@Override
	public boolean isFood(ItemStack stack) {
		return false;
	}

	@Nullable
	@Override
	public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
		return null;
	}

	@Override
	public boolean canMate(Animal other) {
		return false;
	}

	@Override
	public boolean causeFallDamage(double distance, float multiplier, DamageSource source) {
		return false;
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		// Attack stage and target are not saved, unlike the battle timer and farewell state.
		output.putInt("PhoenixForm", this.getForm().ordinal());
		output.putInt("BattleTicks", this.battleTicks);
		output.putInt("FarewellStage", this.getFarewellStage());
		output.putInt("FarewellTime", this.getFarewellTime());
		output.putDouble("FarewellDirectionX", this.farewellDirection.x);
		output.putDouble("FarewellDirectionY", this.farewellDirection.y);
		output.putDouble("FarewellDirectionZ", this.farewellDirection.z);
		output.putInt("FarewellSoundCooldown", this.farewellSoundCooldown);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// A missing form loads as WILD; farewell stage is clamped to 0–3, and time and cooldown to
		// at least 0.
		this.setForm(Form.byId(input.getIntOr("PhoenixForm", Form.WILD.ordinal())));
		this.battleTicks = input.getIntOr("BattleTicks", 0);
		this.entityData.set(FAREWELL_STAGE, Mth.clamp(input.getIntOr("FarewellStage", 0), 0, 3));
		this.entityData.set(FAREWELL_TIME, Math.max(0, input.getIntOr("FarewellTime", 0)));
		this.farewellDirection = new Vec3(input.getDoubleOr("FarewellDirectionX", 0.0), input.getDoubleOr("FarewellDirectionY", 0.0), input.getDoubleOr("FarewellDirectionZ", 0.0));
		this.farewellSoundCooldown = Math.max(0, input.getIntOr("FarewellSoundCooldown", 0));
		// A battle phoenix loaded with no time left and no farewell gets 1 tick, so its next
		// battle tick starts the farewell.
		if (this.getForm() == Form.BATTLE && this.battleTicks <= 0 && this.getFarewellStage() == 0) this.battleTicks = 1;
		// Resets the animation to fit the loaded form.
		this.setAnim(this.getForm() == Form.EGG ? Anim.EGG_HOP : Anim.IDLE_FLY);
	}

	public enum Form {
		WILD,
		EGG,
		BATTLE;

		static Form byId(int id) {
			// Clamps instead of throwing: -1 becomes WILD and 7 becomes BATTLE. Ordinals are what
			// get stored, so reordering the constants changes what saved values mean.
			return Form.values()[Mth.clamp(id, 0, Form.values().length - 1)];
		}
	}

	public enum Anim {
		IDLE_FLY,
		FLY,
		EGG_HOP,
		WARP_OUT,
		WARP_IN,
		ULTIMATE;

		static Anim byId(int id) {
			// Same clamping as Form.byId, so a bad synced value shows the first or last animation.
			return Anim.values()[Mth.clamp(id, 0, Anim.values().length - 1)];
		}
	}
}
