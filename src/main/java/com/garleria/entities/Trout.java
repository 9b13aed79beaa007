/*
 * Implements a small fish mob that steers itself through water with a single goal and hops about
 * on land. TroutSwimGoal picks a random water block nearby and blends the velocity toward it on
 * each tick. In water, travel() applies its own drag instead of the parent's movement. aiStep()
 * makes the fish jump at random when stranded and keeps flopTicks counting, so isFlopping() stays
 * true briefly after it returns to water. Spawning is allowed only where there is water within two
 * blocks above or below.
 */
package com.garleria.entities;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class Trout extends Animal {

    /**
     * SWIM_PUSH is the per-tick steering push in water; FLOP_PUSH is the horizontal spread of a
     * hop on land.
     */
    private static final double SWIM_PUSH = 0.055;
    private static final double FLOP_PUSH = 0.10;

    /**
     * Set to 8 on each tick out of water and counted down in water, so isFlopping() stays true for
     * 8 ticks after the fish re-enters water.
     */
    private int flopTicks;

    public Trout(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder setAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 3.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FOLLOW_RANGE, 10.0);
    }

    @Override
    protected void registerGoals() {
        // The swim goal is the only goal registered.
        this.goalSelector.addGoal(0, new TroutSwimGoal(this));
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return ModEntities.TROUT.create(level, EntitySpawnReason.BREEDING);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.level().isClientSide()) {
            return;
        }

        // On the ground the trout hops with 1-in-18 odds per tick, going 0.22 up and up to ±0.05
        // sideways per axis. Setting hurtMarked sends the new velocity to clients.
        if (!this.isInWater()) {
            this.flopTicks = 8;
            if (this.onGround() && this.random.nextInt(18) == 0) {
                this.setDeltaMovement(
                        (this.random.nextDouble() - 0.5) * FLOP_PUSH,
                        0.22,
                        (this.random.nextDouble() - 0.5) * FLOP_PUSH
                );
                this.hurtMarked = true;
            }
        } else if (this.flopTicks > 0) {
            this.flopTicks--;
        }
    }

    @Override
    public void travel(Vec3 travelVector) {
        // In water with effective AI, it adds a small input acceleration, moves, then keeps 88% of
        // its velocity, so the velocity set by the goal decays. Anywhere else, the parent's
        // movement runs.
        if (this.isEffectiveAi() && this.isInWater()) {
            this.moveRelative(0.015F, travelVector);
            this.move(MoverType.SELF, this.getDeltaMovement());
            this.setDeltaMovement(this.getDeltaMovement().scale(0.88));
            return;
        }
        super.travel(travelVector);
    }

    @Override
    public boolean canBreatheUnderwater() {
        return true;
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    public boolean isFlopping() {
        return !this.isInWater() || this.flopTicks > 0;
    }

    /**
     * Turns a fraction of the way toward the horizontal heading on each call; wrapDegrees takes
     * the shorter way round. Example: yaw 0, heading 90 and maxTurn 0.32 give a new yaw of 28.8.
     * Purely vertical directions are ignored.
     */
    private void faceMovement(Vec3 direction, float maxTurn) {
        Vec3 horizontal = new Vec3(direction.x, 0.0, direction.z);
        if (horizontal.lengthSqr() < 0.0001) {
            return;
        }

        float targetYaw = (float) (Math.atan2(horizontal.z, horizontal.x) * 180.0 / Math.PI) - 90.0F;
        float yaw = this.getYRot() + Mth.wrapDegrees(targetYaw - this.getYRot()) * maxTurn;
        this.setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
    }

    public static boolean checkTroutSpawnRules(
            EntityType<? extends Mob> type,
            ServerLevelAccessor level,
            EntitySpawnReason spawnReason,
            BlockPos pos,
            RandomSource random
    ) {
        return isWaterSpawnColumn(level, pos);
    }

    /**
     * Checks five blocks, from two below to two above the position, for water.
     */
    private static boolean isWaterSpawnColumn(ServerLevelAccessor level, BlockPos pos) {
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int y = -2; y <= 2; y++) {
            mutable.set(pos.getX(), pos.getY() + y, pos.getZ());
            if (level.getFluidState(mutable).is(FluidTags.WATER)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isWater(Level level, BlockPos pos) {
        return level.getFluidState(pos).is(FluidTags.WATER);
    }

    private static class TroutSwimGoal extends Goal {

        private final Trout trout;
        private int cooldown;
        private int swimTicks;
        @Nullable
        private Vec3 target;

        TroutSwimGoal(Trout trout) {
            this.trout = trout;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
            this.cooldown = 10 + trout.getRandom().nextInt(30);
        }

        /**
         * The cooldown drops by one on each call. While a target is still set the goal waits;
         * without one, a target is picked at once with a fresh cooldown of 25 to 69. Since stop()
         * clears the target, a finished swim picks again on the next check.
         */
        @Override
        public boolean canUse() {
            if (!trout.isInWater()) {
                return false;
            }
            if (--cooldown > 0 && target != null) {
                return false;
            }

            cooldown = 25 + trout.getRandom().nextInt(45);
            target = findWaterTarget();
            return target != null;
        }

        @Override
        public void start() {
            // Each swim lasts 45 to 99 ticks unless the trout arrives first.
            swimTicks = 45 + trout.getRandom().nextInt(55);
        }

        @Override
        public boolean canContinueToUse() {
            // Arrival means being within about 0.59 blocks (0.35 squared).
            return trout.isInWater() && target != null && swimTicks > 0 && trout.distanceToSqr(target) > 0.35;
        }

        @Override
        public void tick() {
            if (target == null) {
                return;
            }

            swimTicks--;
            Vec3 toTarget = target.subtract(trout.position());
            if (toTarget.lengthSqr() < 0.0001) {
                return;
            }

            // Velocity keeps 82% horizontally and 78% vertically, then gets a push toward the
            // target. The vertical push is 65% of SWIM_PUSH, so climbs and dives are gentler.
            Vec3 direction = toTarget.normalize();
            Vec3 movement = trout.getDeltaMovement();
            trout.faceMovement(direction, 0.32F);
            trout.setDeltaMovement(
                    movement.x * 0.82 + direction.x * SWIM_PUSH,
                    movement.y * 0.78 + direction.y * SWIM_PUSH * 0.65,
                    movement.z * 0.82 + direction.z * SWIM_PUSH
            );
            trout.getLookControl().setLookAt(target.x, target.y, target.z, 18.0F, 18.0F);
        }

        @Override
        public void stop() {
            target = null;
            swimTicks = 0;
        }

        /**
         * Makes up to 18 random tries within ±5 blocks horizontally and ±2 vertically, and the
         * centre of the first water block wins. Failing that it uses the trout's own block if that
         * is water, otherwise null, and canUse then fails.
         */
        @Nullable
        private Vec3 findWaterTarget() {
            BlockPos base = trout.blockPosition();
            BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
            for (int i = 0; i < 18; i++) {
                int x = base.getX() + trout.getRandom().nextInt(11) - 5;
                int y = base.getY() + trout.getRandom().nextInt(5) - 2;
                int z = base.getZ() + trout.getRandom().nextInt(11) - 5;
                mutable.set(x, y, z);
                if (isWater(trout.level(), mutable)) {
                    return Vec3.atCenterOf(mutable);
                }
            }

            return isWater(trout.level(), base) ? Vec3.atCenterOf(base) : null;
        }
    }
}
