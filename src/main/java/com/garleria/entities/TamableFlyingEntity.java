/*
 * Base class for tamable flying mobs. It installs flying movement and navigation and keeps gravity
 * off while the mob is active. Gravity comes back on when the mob is ordered to sit or is in the
 * sitting pose, so it drops and rests. Four places must agree on sitting: mobInteract toggles it
 * for the owner, the priority-0 goal holds the pose, and tick and travel stop navigation and
 * movement. Taming is a 1-in-getTamingChance roll per taming item. isFood returns false here, so
 * nothing tames until a subclass overrides isTamingItem or isFood.
 */
package com.garleria.entities;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class TamableFlyingEntity extends TamableAnimal {
	protected TamableFlyingEntity(EntityType<? extends TamableAnimal> type, Level level) {
		super(type, level);
		// These hooks are called from the constructor, so subclass overrides must not read
		// subclass fields, which are not yet assigned at this point.
		this.moveControl = new FlyingMoveControl(this, getMaxTurnTicks(), shouldHoverInPlace());
		this.setNoGravity(true);
	}

	@Override
	protected void registerGoals() {
		this.goalSelector.addGoal(0, new FlyingSitWhenOrderedToGoal(this));
		this.goalSelector.addGoal(6, new WaterAvoidingRandomFlyingGoal(this, getRandomFlyingSpeed()));
		this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
		this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
		targetSelector.addGoal(2, PetCombatClasses.sameClassTargetGoal(this));
	}

	@Override
	protected PathNavigation createNavigation(Level level) {
		FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
		navigation.setCanOpenDoors(false);
		navigation.setCanFloat(true);
		navigation.setRequiredPathLength(48.0F);
		return navigation;
	}

	@Override
	public void travel(Vec3 travelVector) {
		// While sitting, input is replaced with zero and base travel still runs, so the gravity
		// restored in tick can settle the mob.
		if (isOrderedToSit() || isInSittingPose()) {
			getNavigation().stop();
			super.travel(Vec3.ZERO);
			return;
		}

		travelFlying(travelVector, getSpeed());
	}

	@Override
	public void tick() {
		super.tick();
		// Gravity follows the sit state every tick on both sides: a sitting mob falls to the
		// ground, and a standing one hovers.
		this.setNoGravity(!isOrderedToSit() && !isInSittingPose());

		// On the server, a sit order forces the sitting pose even before the goal starts. Motion
		// is zeroed once the mob has landed so it does not slide.
		if (!level().isClientSide() && (isOrderedToSit() || isInSittingPose())) {
			getNavigation().stop();
			setInSittingPose(true);
			if (onGround()) {
				setDeltaMovement(Vec3.ZERO);
			}
		}
	}

	@Override
	protected void checkFallDamage(double fallDistance, boolean onGround, BlockState state, BlockPos landedPosition) {
		// Clearing fall distance means dropping out of the air to sit never causes fall damage.
		this.fallDistance = 0.0D;
	}

	@Override
	protected boolean canFlyToOwner() {
		return true;
	}

	@Override
	public boolean canBreatheUnderwater() {
		return true;
	}

	@Override
	public boolean isPushedByFluid() {
		return false;
	}

	@Override
	public float getWalkTargetValue(BlockPos pos, LevelReader level) {
		// Wander scoring gives fluid 0, air 10 and anything else 1, so random flight prefers open
		// air.
		if (!level.getFluidState(pos).isEmpty()) {
			return 0.0F;
		}
		return level.getBlockState(pos).isAir() ? 10.0F : 1.0F;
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
	public InteractionResult mobInteract(Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		boolean clientSide = level().isClientSide();

		// By default canToggleSit accepts any item, including an empty hand. Clearing navigation
		// and target stops the mob from chasing once it sits.
		if (isTame() && isOwnedBy(player) && canToggleSit(player, stack)) {
			if (!clientSide) {
				boolean sitting = !isOrderedToSit();
				setOrderedToSit(sitting);
				setInSittingPose(sitting);
				getNavigation().stop();
				setTarget(null);
			}
			// State changes only on the server; the client returns CONSUME and the server returns
			// SUCCESS.
			return clientSide ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
		}

		if (!isTame() && isTamingItem(stack)) {
			if (!clientSide) {
				// Each attempt uses one item, except for players with instabuild.
				if (!player.getAbilities().instabuild) {
					stack.shrink(1);
				}

				// nextInt(n) == 0 succeeds with chance 1/n, so the default of 3 gives about 33%;
				// getTamingChance must return a positive value.
				if (getRandom().nextInt(getTamingChance()) == 0) {
					tame(player);
					setOrderedToSit(false);
					setInSittingPose(false);
					getNavigation().stop();
					setTarget(null);
					// A tamed mob is left standing; success and failure broadcast different entity
					// events.
					level().broadcastEntityEvent(this, (byte) 18);
				} else {
					level().broadcastEntityEvent(this, (byte) 6);
				}
			}
			return clientSide ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
		}

		return super.mobInteract(player, hand);
	}

	protected boolean isTamingItem(ItemStack stack) {
		return isFood(stack);
	}

	protected boolean canToggleSit(Player player, ItemStack stack) {
		return true;
	}

	protected int getTamingChance() {
		return 3;
	}

	protected int getMaxTurnTicks() {
		return 20;
	}

	protected boolean shouldHoverInPlace() {
		return true;
	}

	protected double getRandomFlyingSpeed() {
		return 1.0D;
	}

	@Nullable
	protected LivingEntity getOwnerOrNull() {
		return getOwner();
	}

	/**
	 * Takes MOVE and JUMP flags, so wandering goals are blocked while the pose is held.
	 */
	private static class FlyingSitWhenOrderedToGoal extends Goal {
		private final TamableAnimal mob;

		FlyingSitWhenOrderedToGoal(TamableAnimal mob) {
			this.mob = mob;
			this.setFlags(EnumSet.of(Goal.Flag.JUMP, Goal.Flag.MOVE));
		}

		@Override
		public boolean canUse() {
			boolean orderedToSit = this.mob.isOrderedToSit();
			// The goal never starts for an untamed mob that has not been ordered to sit, nor while
			// the mob is in water.
			if (!orderedToSit && !this.mob.isTame()) {
				return false;
			}
			if (this.mob.isInWater()) {
				return false;
			}
			LivingEntity owner = this.mob.getOwner();
			// With no owner, or an owner in another level, the goal may start.
			if (owner == null || owner.level() != this.mob.level()) {
				return true;
			}
			// Stand up to help a nearby owner who is under attack
			return (!(this.mob.distanceToSqr(owner) < 144.0) || owner.getLastHurtByMob() == null) && orderedToSit;
		}

		@Override
		public boolean canContinueToUse() {
			// It stays active exactly as long as the sit order holds; stop then clears the pose.
			return this.mob.isOrderedToSit();
		}

		@Override
		public void start() {
			this.mob.getNavigation().stop();
			this.mob.setInSittingPose(true);
		}

		@Override
		public void stop() {
			this.mob.setInSittingPose(false);
		}
	}
}
