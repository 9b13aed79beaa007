/*
 * A tamable pet mob that, on the server, keeps a ring around itself which damages nearby monsters
 * and its own target. Each server tick runs the timers and then does one of two things: it holds
 * the sit pose, or it draws the ring and deals damage every AURA_INTERVAL ticks while a live
 * target is within SEARCH_RADIUS. Three synced values carry state to clients: the animation id,
 * the animation timer and the aura flag. Main-hand clicks are sorted in mobInteract by player and
 * item, and a private goal walks the pet toward its target until the ring can reach it.
 */
package com.garleria.entities;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class Drillie extends TamableAnimal {
	// ==========================================
	// Data / constants
	// ==========================================
	private static final EntityDataAccessor<Integer> ANIM_STATE = SynchedEntityData.defineId(Drillie.class, EntityDataSerializers.INT);
	/**
	 * Countdown in ticks. tickAnimTimers lowers it by one per server tick, and tick only falls
	 * back to IDLE once it has reached 0.
	 */
	private static final EntityDataAccessor<Integer> ANIM_TIME = SynchedEntityData.defineId(Drillie.class, EntityDataSerializers.INT);
	/**
	 * Set on every server tick in which the pet is not sitting. It is cleared while sitting and
	 * whenever the owner toggles the sit order.
	 */
	private static final EntityDataAccessor<Boolean> AURA_ACTIVE = SynchedEntityData.defineId(Drillie.class, EntityDataSerializers.BOOLEAN);

	/**
	 * The ids must stay unique, because fromId returns the first constant whose id matches.
	 */
	public enum Anim {
		NONE(0),
		IDLE(1),
		MOVE(2),
		SIT(3);

		public final int id;

		Anim(int id) {
			this.id = id;
		}

		/**
		 * Linear search over values(). An unknown id such as 7 falls back to NONE instead of
		 * throwing.
		 */
		public static Anim fromId(int id) {
			for (Anim anim : values()) {
				if (anim.id == id) {
					return anim;
				}
			}

			return NONE;
		}
	}

	/**
	 * The search range, used by the tick check and FOLLOW_RANGE.
	 */
	private static final int SEARCH_RADIUS = 14;
	/**
	 * Horizontal reach in blocks. It also sets the box inflation in tickAura, the size of the
	 * particle ring and the stop distance of the approach goal.
	 */
	private static final double AURA_RADIUS = 2.35D;
	private static final float AURA_DAMAGE = 3.0F;
	/**
	 * Ticks between aura passes. At 20 ticks per second, a target in range is hit twice a second.
	 */
	private static final int AURA_INTERVAL = 10;

	/**
	 * Server-side countdown. tick lowers it by one per tick, and tickAura sets it back to
	 * AURA_INTERVAL after each damaging pass.
	 */
	private int auraCooldown;

	public Drillie(EntityType<? extends TamableAnimal> entityType, Level level) {
		super(entityType, level);
		// Killing this mob yields no experience.
		this.xpReward = 0;
	}

	// ==========================================
	// Attributes and synced animation data
	// ==========================================
	public static AttributeSupplier.Builder setAttributes() {
		// Starts from the base animal attributes. FOLLOW_RANGE reuses SEARCH_RADIUS, so target
		// finding and the 14-block damage check in tick share one range.
		return Animal.createAnimalAttributes()
				.add(Attributes.MAX_HEALTH, 32.0D)
				.add(Attributes.ATTACK_DAMAGE, 3.0D)
				.add(Attributes.MOVEMENT_SPEED, 0.43D)
				.add(Attributes.KNOCKBACK_RESISTANCE, 0.70D)
				.add(Attributes.FOLLOW_RANGE, SEARCH_RADIUS);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		// Every accessor needs a default here before entityData.get or set works. The pet starts
		// as NONE with timer 0 and the aura off.
		builder.define(ANIM_STATE, Anim.NONE.id);
		builder.define(ANIM_TIME, 0);
		builder.define(AURA_ACTIVE, false);
	}

	public Anim getAnimState() {
		// Decodes the synced id, so a value outside the enum reads as NONE.
		return Anim.fromId(this.entityData.get(ANIM_STATE));
	}

	public int getAnimTime() {
		return this.entityData.get(ANIM_TIME);
	}

	public boolean isAuraActive() {
		return this.entityData.get(AURA_ACTIVE);
	}

	private void setAnimState(Anim anim) {
		this.entityData.set(ANIM_STATE, anim.id);
	}

	private void setAnimTime(int ticks) {
		this.entityData.set(ANIM_TIME, ticks);
	}

	private void setAuraActive(boolean active) {
		this.entityData.set(AURA_ACTIVE, active);
	}

	/**
	 * Called once per server tick from tick. The timer stops at 0 and never goes negative.
	 */
	private void tickAnimTimers() {
		int t = this.getAnimTime();
		if (t > 0) {
			this.setAnimTime(t - 1);
		}
	}

	// ==========================================
	// Controlled pet movement and combat
	// ==========================================
	@Override
	protected void registerGoals() {
		// Lower numbers are tried first, so the sit order at 0 comes ahead of swimming,
		// approaching a target, following the owner and wandering.
		this.goalSelector.addGoal(0, new SitWhenOrderedToGoal(this));
		this.goalSelector.addGoal(1, new FloatGoal(this));
		this.goalSelector.addGoal(2, new DrillAuraApproachGoal(this));
		this.goalSelector.addGoal(3, new FollowOwnerGoal(this, 0.62D, 8.0F, 2.0F));
		this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 0.42D, 1.0F));
		this.goalSelector.addGoal(5, new BreedGoal(this, 0.45D));
		this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));

		// Defending the owner comes first, then the owner's own targets, then same-class and
		// monster targets at equal priority, and last whoever hurt the pet.
		this.targetSelector.addGoal(0, new OwnerHurtByTargetGoal(this));
		this.targetSelector.addGoal(1, new OwnerHurtTargetGoal(this));
		this.targetSelector.addGoal(2, PetCombatClasses.sameClassTargetGoal(this));
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Monster.class, true));
		this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
	}

	@Override
	public boolean isFood(ItemStack stack) {
		// No item counts as food. Iron ingots and the barrier item are handled directly in
		// mobInteract instead.
		return false;
	}

	@Override
	public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
		return null;
	}

	@Override
	public boolean canMate(Animal other) {
		// Mating needs another Drillie, both pets tame with the same non-null owner, and both in
		// love mode. Any other animal is refused.
		if (!(other instanceof Drillie drillie)) {
			return false;
		}

		LivingEntity owner = this.getOwner();
		return this.isTame()
				&& drillie.isTame()
				&& owner != null
				&& owner.equals(drillie.getOwner())
				&& this.isInLove()
				&& drillie.isInLove();
	}

	@Override
	public InteractionResult mobInteract(Player player, InteractionHand hand) {
		// Off-hand clicks pass, so a single right-click is only handled once, with the main hand.
		if (hand != InteractionHand.MAIN_HAND) {
			return InteractionResult.PASS;
		}

		ItemStack stack = player.getItemInHand(hand);
		boolean client = this.level().isClientSide();

		// A sneaking owner with an empty hand picks the pet up. This check comes first so it wins
		// over the sit toggle further down.
		if (this.isTame() && this.isOwnedBy(player) && player.isShiftKeyDown() && stack.isEmpty()) {
			if (!client) {
				// Pick the pet up into its item, keeping name, health and owner.
				Item item = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("chroma", "drillie"));
				ItemStack capsule = new ItemStack(item);

				if (this.hasCustomName()) {
					capsule.set(DataComponents.CUSTOM_NAME, this.getCustomName());
				}

				// Only the id, the current health and the player's name go into this tag. A custom
				// name travels as the separate component set above.
				CompoundTag entityData = new CompoundTag();
				entityData.putString("id", "chroma:drillie");
				entityData.putFloat("Health", this.getHealth());
				entityData.putString("Owner", player.getName().getString());
				capsule.set(DataComponents.ENTITY_DATA, TypedEntityData.of(this.getType(), entityData));

				// If the inventory is full, the item is dropped at the player rather than lost.
				if (!player.getInventory().add(capsule)) {
					player.drop(capsule, false);
				}

				this.level().broadcastEntityEvent(this, (byte) 60);
				this.discard();
			}

			return InteractionResult.SUCCESS;
		}

		// Any player, not only the owner, can heal a hurt tame pet for 7 health with one ingot. At
		// full health the ingot click falls through to the checks below.
		if (this.isTame() && stack.is(Items.IRON_INGOT) && this.getHealth() < this.getMaxHealth()) {
			if (!client) {
				this.heal(7.0F);
				if (!player.getAbilities().instabuild) {
					stack.shrink(1);
				}

				this.level().broadcastEntityEvent(this, (byte) 18);
			}

			return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
		}

		// Any other main-hand click by the owner toggles the sit order; the barrier item is left
		// for love mode. Stopping navigation, clearing the target and turning the aura off make
		// the pet settle at once.
		if (this.isTame() && this.isOwnedBy(player) && !stack.is(Items.BARRIER)) {
			if (!client) {
				boolean sit = !this.isOrderedToSit();
				this.setOrderedToSit(sit);
				this.setInSittingPose(sit);
				this.getNavigation().stop();
				this.setTarget(null);
				this.setAuraActive(false);
			}

			return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
		}

		// Each attempt uses up one ingot. nextInt(4) == 0 succeeds on average one time in four,
		// and a newly tamed pet is left standing.
		if (!this.isTame() && stack.is(Items.IRON_INGOT)) {
			if (!client) {
				if (!player.getAbilities().instabuild) {
					stack.shrink(1);
				}

				if (this.random.nextInt(4) == 0) {
					this.tame(player);
					this.setOrderedToSit(false);
					this.setInSittingPose(false);
					this.level().broadcastEntityEvent(this, (byte) 18);
				} else {
					this.level().broadcastEntityEvent(this, (byte) 6);
				}
			}

			return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
		}

		if (this.isTame() && this.isOwnedBy(player) && stack.is(Items.BARRIER)) {
			// Only an adult (age 0) that is not already in love uses up the item. Otherwise the
			// click is still reported as handled.
			if (!client && this.getAge() == 0 && !this.isInLove()) {
				if (!player.getAbilities().instabuild) {
					stack.shrink(1);
				}

				this.setInLove(player);
			}

			return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
		}

		// Reached, for example, when a stranger clicks a tame pet without an ingot.
		return super.mobInteract(player, hand);
	}

	@Override
	public void tick() {
		super.tick();

		// Everything below runs on the server only. Clients see the results through the synced
		// values.
		if (this.level().isClientSide()) {
			return;
		}

		ServerLevel serverLevel = (ServerLevel) this.level();
		this.tickAnimTimers();

		if (this.auraCooldown > 0) {
			this.auraCooldown--;
		}

		// While sitting, the aura is off and the timer is cleared. The early return skips both
		// damage and particles.
		if (this.isOrderedToSit() || this.isInSittingPose()) {
			this.setAuraActive(false);
			this.setAnimState(Anim.SIT);
			this.setAnimTime(0);
			return;
		}

		LivingEntity target = this.getTarget();
		this.setAuraActive(true);
		// The aura damages only if the target is alive and its squared distance is at most 196.
		// For example, a target 10 blocks away gives 100, which is within 196, so damage is on.
		this.tickAura(serverLevel, target != null && target.isAlive() && this.distanceToSqr(target) <= SEARCH_RADIUS * SEARCH_RADIUS);

		// A squared horizontal speed above 0.0001 (0.01 blocks per tick) counts as moving.
		// Otherwise IDLE is set only once the timer has run out, so any other state holds until
		// then.
		if (this.getDeltaMovement().horizontalDistanceSqr() > 0.0001D) {
			this.setAnimState(Anim.MOVE);
		} else if (this.getAnimTime() <= 0) {
			this.setAnimState(Anim.IDLE);
		}
	}

	private void tickAura(ServerLevel level, boolean damaging) {
		Vec3 center = this.position().add(0.0D, 0.35D, 0.0D);
		this.spawnAuraParticles(level, center, damaging);

		// Particles are drawn on every call, but damage needs both the flag and a finished
		// cooldown.
		if (!damaging || this.auraCooldown > 0) {
			return;
		}

		// The cooldown is reset before the loop, so everything in range is hit in the same pass
		// and then not again for 10 ticks.
		this.auraCooldown = AURA_INTERVAL;
		// The box is square. The horizontal check below cuts off its corners: an entity offset by
		// (2, 2) lies inside the box, but its distance is about 2.83, which is more than 2.35, so
		// it is skipped.
		AABB area = this.getBoundingBox().inflate(AURA_RADIUS, 0.80D, AURA_RADIUS);

		// Only monsters and the pet's own target are hit, so bystanders in the ring are spared.
		for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, area, LivingEntity::isAlive)) {
			// The pet itself and its owner are always skipped, as is anything canAttack rejects.
			if (entity == this || entity == this.getOwner() || !this.canAttack(entity)
					|| !(entity instanceof Monster || entity == this.getTarget())) {
				continue;
			}

			double horizontal = new Vec3(entity.getX() - this.getX(), 0.0D, entity.getZ() - this.getZ()).length();
			if (horizontal > AURA_RADIUS) {
				continue;
			}

			entity.hurtServer(level, level.damageSources().mobAttack(this), AURA_DAMAGE);
			// The pull is 3.5% of the horizontal offset toward the pet, plus a small lift. An
			// entity 2 blocks east gets x = -0.07.
			Vec3 pull = this.position().subtract(entity.position()).multiply(0.035D, 0.0D, 0.035D);
			entity.push(pull.x, 0.02D, pull.z);
		}
	}

	private void spawnAuraParticles(ServerLevel level, Vec3 center, boolean damaging) {
		// Always show a subtle ring. While damage is active, the ring spins faster
		// and adds flame sparks.
		double spin = this.tickCount * (damaging ? 0.42D : 0.22D);
		int points = damaging ? 28 : 18;

		for (int i = 0; i < points; i++) {
			double a = spin + (Math.PI * 2.0D * i / points);
			double wave = Math.sin(spin * 1.7D + i * 0.85D);
			// Even points sit at 2.35 × 0.90 ≈ 2.12 and odd points at 2.35 × 0.8216 ≈ 1.93, each
			// with a wobble of up to ±0.08.
			double r = (AURA_RADIUS * (0.62D + 0.28D * ((i % 2 == 0) ? 1.0D : 0.72D))) + wave * 0.08D;
			double x = center.x + Math.cos(a) * r;
			double z = center.z + Math.sin(a) * r;
			// Inner points sit at 56% of the radius, 0.45 radians ahead of their outer point.
			double innerX = center.x + Math.cos(a + 0.45D) * (r * 0.56D);
			double innerZ = center.z + Math.sin(a + 0.45D) * (r * 0.56D);

			level.sendParticles(ParticleTypes.SMOKE, x, center.y + 0.04D, z, 1, 0.0D, 0.012D, 0.0D, 0.0D);
			if (i % 2 == 0) {
				level.sendParticles(ParticleTypes.CRIT, innerX, center.y + 0.17D, innerZ, 1, 0.01D, 0.0D, 0.01D, 0.0D);
			}
			if (damaging && i % 4 == 0) {
				level.sendParticles(ParticleTypes.FLAME, x, center.y + 0.08D, z, 1, 0.015D, 0.0D, 0.015D, 0.0D);
			}
		}

		// A burst at the center: two lava particles while damaging, otherwise one flame.
		level.sendParticles(damaging ? ParticleTypes.LAVA : ParticleTypes.FLAME, center.x, center.y + 0.20D, center.z, damaging ? 2 : 1,
				0.16D, 0.035D, 0.16D, 0.0D);
	}

	private void faceMovement(Vec3 direction) {
		Vec3 horizontal = new Vec3(direction.x, 0.0D, direction.z);
		if (horizontal.lengthSqr() < 1.0E-5D) {
			return;
		}

		float yaw = (float) (Math.atan2(horizontal.z, horizontal.x) * 180.0D / Math.PI) - 90.0F;
		this.setYRot(yaw);
		this.yBodyRot = yaw;
		this.yHeadRot = yaw;
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
	}

	/** Slow approach so the Drillie gets close enough for its aura ring to reach the target. */
	private static final class DrillAuraApproachGoal extends Goal {
		private final Drillie drillie;

		private DrillAuraApproachGoal(Drillie drillie) {
			this.drillie = drillie;
		}

		@Override
		public boolean canUse() {
			LivingEntity target = this.drillie.getTarget();
			return target != null && target.isAlive() && !this.drillie.isOrderedToSit();
		}

		@Override
		public boolean canContinueToUse() {
			// Re-checked on every tick, so the goal ends once the target dies or is cleared, or
			// the pet is ordered to sit.
			return this.canUse();
		}

		@Override
		public void tick() {
			LivingEntity target = this.drillie.getTarget();
			if (target == null) {
				return;
			}

			// The pet stops just inside the range where the aura does damage.
			double stopDistance = AURA_RADIUS * 0.92D;
			// Stops at 2.35 × 0.92 ≈ 2.16 blocks, compared squared against about 4.67. The
			// straight-line distance is never smaller than the horizontal one, so the target is
			// then within the aura's 2.35.
			if (this.drillie.distanceToSqr(target) > stopDistance * stopDistance) {
				// The move order is sent again on each tick while out of range, so the path keeps
				// up with a moving target.
				this.drillie.getNavigation().moveTo(target, 0.54D);
			} else {
				this.drillie.getNavigation().stop();
			}
		}
	}
}
