/*
 * Implements an Animal mob that moves between dry land and a remembered patch of water, swimming
 * at the surface, hopping out onto the bank, pecking the ground for seed drops and following
 * players who hold a spider eye. The server counts consecutive water and land ticks in aiStep, and
 * the goals read those counters and the stored home water position to decide when to enter, stay
 * in or leave the water. Goals can claim the animation for a while through actionTicks; otherwise
 * aiStep picks SWIM, IDLE or WALK itself. Animation state goes to clients through three synced
 * integers, and each client keeps its own copy with a locally counted timer for rendering.
 */
package com.garleria.entities;

import com.garleria.worldgen.structure.monolith.SkyIslandShape;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.AmphibiousPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class Kiwi extends Animal {
    /**
     * Ordinal of the current Anim, written only on the server through setAnim and read on clients
     * through getAnim.
     */
    private static final EntityDataAccessor<Integer> ANIM =
            SynchedEntityData.defineId(Kiwi.class, EntityDataSerializers.INT);
    /**
     * Ordinal of the animation that ANIM replaced, so a renderer can blend from it.
     */
    private static final EntityDataAccessor<Integer> PREVIOUS_ANIM =
            SynchedEntityData.defineId(Kiwi.class, EntityDataSerializers.INT);
    /**
     * Ticks since ANIM last changed: aiStep adds one each server tick and setAnim resets it to 0.
     */
    private static final EntityDataAccessor<Integer> ANIM_TIME =
            SynchedEntityData.defineId(Kiwi.class, EntityDataSerializers.INT);

    /**
     * Water block the mob returns to. It is null until the first successful findWater, and a
     * failed search leaves the old value in place.
     */
    @Nullable
    private BlockPos homeWater;
    /**
     * Consecutive server ticks spent in water, reset to 0 on any land tick; SurfaceSwimGoal and
     * LeaveWaterGoal compare it with their time limits.
     */
    private int waterTicks;
    /**
     * Consecutive server ticks on land, reset to 0 on any water tick; EnterWaterGoal needs more
     * than 180.
     */
    private int landTicks;
    /**
     * Tick count at which aiStep runs the next scheduled water search.
     */
    private int nextWaterSearchTick;
    /**
     * Ticks left before PeckGroundGoal may start, so a new mob waits 100 ticks before its first
     * peck.
     */
    private int forageCooldown = 100;
    /**
     * While positive, aiStep leaves the goal-chosen animation alone and counts down by one per
     * tick.
     */
    private int actionTicks;
    /**
     * Client-side copies of the synced animation, advanced by syncVisualAnimation, so rendering
     * has a timer that counts up between sync packets.
     */
    private Anim visualAnim = Anim.IDLE;
    private Anim visualPreviousAnim = Anim.IDLE;
    private int visualAnimTime;

    public Kiwi(EntityType<? extends Animal> type, Level level) {
        super(type, level);
        // Spreads the scheduled search over ticks 20 to 59. A mob without homeWater still searches
        // on its first tick, so this delay only matters once a home is set, for example after
        // loading.
        this.nextWaterSearchTick = 20 + this.random.nextInt(40);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Amphibious navigation lets paths cross water, which the goals need when heading to
        // homeWater or to a player.
        return new AmphibiousPathNavigation(this, level);
    }

    public enum Anim {
        IDLE, WALK, SPRINT, PROBE, PECK_GROUND, ENTER_WATER, SWIM, EXIT_WATER, SHAKE_DRY;

        /**
         * Clamps bad ids to the ends of the enum, so -3 gives IDLE and 99 gives SHAKE_DRY instead
         * of throwing.
         */
        static Anim byId(int id) {
            return Anim.values()[Mth.clamp(id, 0, Anim.values().length - 1)];
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // All three animation values start at IDLE and 0 on both sides before any sync arrives.
        super.defineSynchedData(builder);
        builder.define(ANIM, Anim.IDLE.ordinal());
        builder.define(PREVIOUS_ANIM, Anim.IDLE.ordinal());
        builder.define(ANIM_TIME, 0);
    }

    public static AttributeSupplier.Builder setAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 10)
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.FOLLOW_RANGE, 20);
    }

    /**
     * Adds to the normal animal spawn checks that the block holds no fluid and that the sampled
     * island shape at this x and z matches fixed values: island 0, type 2, edge at least 0.42 and
     * lakeDistance between 0.255 and 0.47 inclusive. A null sample refuses the spawn.
     */
    public static boolean checkSpawnRules(
            EntityType<? extends Animal> type,
            ServerLevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random
    ) {
        if (!Animal.checkAnimalSpawnRules(type, level, reason, pos, random) || !level.getFluidState(pos).isEmpty()) {
            return false;
        }
        var island = SkyIslandShape.sample(level.getLevel().getSeed(), pos.getX(), pos.getZ());
        return island != null
                && island.island() == 0
                && island.type() == 2
                && island.edge() >= 0.42
                && island.lakeDistance() >= 0.255
                && island.lakeDistance() <= 0.47;
    }

    /**
     * Lower numbers win. Breeding and following a spider eye come before the water goals,
     * ReturnToWater at 4 comes before EnterWater at 5, and wandering and looking come last.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new BreedGoal(this, 1.0));
        this.goalSelector.addGoal(1, new FollowSpiderEyeGoal());
        this.goalSelector.addGoal(2, new LeaveWaterGoal());
        this.goalSelector.addGoal(3, new SurfaceSwimGoal());
        this.goalSelector.addGoal(4, new ReturnToWaterGoal());
        this.goalSelector.addGoal(5, new EnterWaterGoal());
        this.goalSelector.addGoal(6, new PeckGroundGoal());
        this.goalSelector.addGoal(7, new RandomStrollGoal(this, 0.85, 70));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Clients only advance their local animation timer; the counters, home search and
        // animation choice below run on the server only.
        if (this.level().isClientSide()) {
            this.syncVisualAnimation();
            return;
        }

        // Incremented before any setAnim in this tick, so a change made further down resets it to
        // 0 again.
        this.entityData.set(ANIM_TIME, this.getAnimTime() + 1);
        if (this.isInWater()) {
            ++this.waterTicks;
            this.landTicks = 0;
        } else {
            ++this.landTicks;
            this.waterTicks = 0;
        }
        if (this.forageCooldown > 0) {
            --this.forageCooldown;
        }
        // Runs when the scheduled tick comes, when no home is known, or when the home block is no
        // longer water. In the last two cases the search repeats every tick until water is found.
        if (this.tickCount >= this.nextWaterSearchTick || this.homeWater == null || !this.level().getFluidState(this.homeWater).is(FluidTags.WATER)) {
            BlockPos foundWater = this.findWater(this.blockPosition(), 24);
            if (foundWater != null) {
                this.homeWater = foundWater;
            }
            // Reschedules 140 to 259 ticks ahead, whether or not the search found water.
            this.nextWaterSearchTick = this.tickCount + 140 + this.random.nextInt(120);
        }
        // A goal set an animation for a fixed time, so automatic selection is skipped; in water
        // the body still turns toward its drift.
        if (this.actionTicks > 0) {
            --this.actionTicks;
            if (this.isInWater()) {
                this.faceHorizontalMovement(this.getDeltaMovement());
            }
            return;
        }
        if (this.isInWater()) {
            this.setAnim(Anim.SWIM);
        } else if (this.getNavigation().isDone() && this.getDeltaMovement().horizontalDistanceSqr() <= 0.0005) {
            this.setAnim(Anim.IDLE);
        } else {
            this.setAnim(Anim.WALK);
        }
        if (this.isInWater()) {
            this.faceHorizontalMovement(this.getDeltaMovement());
        }
    }

    @Override
    public void travel(Vec3 input) {
        // Replaces vanilla water movement only where this side runs the AI; other cases fall
        // through to Animal.travel.
        if (this.isEffectiveAi() && this.isInWater()) {
            // Small 0.028 input acceleration, then move, then keep 82 percent of the velocity as
            // drag.
            this.moveRelative(0.028F, input);
            this.move(MoverType.SELF, this.getDeltaMovement());
            Vec3 motion = this.getDeltaMovement().scale(0.82);
            double surfaceY = this.findSurfaceY();
            // Pulls toward the surface in proportion to the gap, clamped. With surfaceY 63.55 and
            // Y 62.0: 1.55 * 0.09 = 0.14, clamped to 0.055 upward; 0.5 below gives -0.045, clamped
            // to -0.035.
            double lift = Mth.clamp((surfaceY - this.getY()) * 0.09, -0.035, 0.055);
            // Vertical speed is damped a further 45 percent before the lift is added, so the body
            // bobs around the surface instead of overshooting.
            this.setDeltaMovement(motion.x, motion.y * 0.45 + lift, motion.z);
            return;
        }
        super.travel(input);
    }

    /**
     * Climbs from the mob's block through at most 8 water blocks to the first non-water block and
     * returns its Y minus 0.45. Water at 62 and 63 with air at 64 gives 63.55, leaving the body
     * slightly below the air block. If the mob's own block is not water the result is that block's
     * Y minus 0.45.
     */
    private double findSurfaceY() {
        BlockPos.MutableBlockPos pos = this.blockPosition().mutable();
        for (int i = 0; i < 8 && this.level().getFluidState(pos).is(FluidTags.WATER); ++i) {
            pos.move(0, 1, 0);
        }
        return pos.getY() - 0.45;
    }

    private void faceHorizontalMovement(Vec3 movement) {
        // Skips near-still motion (speed under about 0.003 blocks per tick), where atan2 would
        // give a jittery heading.
        if (movement.horizontalDistanceSqr() < 1.0E-5) {
            return;
        }

        // Converts the radian heading to degrees and subtracts 90 so motion along +Z gives yaw 0.
        // For example x 0 and z 1 gives atan2 = 90 degrees, so yaw 0.
        float wantedYaw = (float)(Mth.atan2(movement.z, movement.x) * 57.2957763671875) - 90.0F;
        this.setYRot(wantedYaw);
        // Setting the previous-tick and head and body rotations to the same value snaps every part
        // to the heading at once, with no interpolated turn.
        this.yRotO = wantedYaw;
        this.setYHeadRot(this.getYRot());
        this.yBodyRot = this.getYRot();
        this.yBodyRotO = this.yBodyRot;
        this.yHeadRot = this.getYRot();
        this.yHeadRotO = this.yHeadRot;
    }

    @Nullable
    private BlockPos findWater(BlockPos origin, int radius) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        BlockPos.MutableBlockPos test = new BlockPos.MutableBlockPos();
        for (int i = 0; i < 240; ++i) {
            test.set(origin.getX() + this.random.nextInt(radius * 2 + 1) - radius,
                    origin.getY() + this.random.nextInt(7) - 3,
                    origin.getZ() + this.random.nextInt(radius * 2 + 1) - radius);
            if (this.level().getFluidState(test).is(FluidTags.WATER)) {
                double distance = test.distSqr(origin);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    // immutable() is needed because test is reused on every loop pass.
                    best = test.immutable();
                }
            }
        }
        return best;
    }

    @Nullable
    private BlockPos findShore() {
        BlockPos origin = this.blockPosition();
        BlockPos.MutableBlockPos test = new BlockPos.MutableBlockPos();
        for (int radius = 1; radius <= 9; ++radius) {
            for (int i = 0; i < 24; ++i) {
                int dx = this.random.nextInt(radius * 2 + 1) - radius;
                int dz = this.random.nextInt(radius * 2 + 1) - radius;
                test.set(origin.getX() + dx, origin.getY() + this.random.nextInt(5) - 2, origin.getZ() + dz);
                if (this.level().getFluidState(test).isEmpty()
                        && this.level().getBlockState(test).isAir()
                        && !this.level().getBlockState(test.below()).getCollisionShape(this.level(), test.below()).isEmpty()
                        && hasWaterNearby(this.level(), test, 3)) {
                    return test.immutable();
                }
            }
        }
        return null;
    }

    /**
     * Checks a grid around origin for water, from dy -2 to 2. The step is radius / 3 but at least
     * 1, so radius 3 covers every column from -3 to 3, while radius 9 checks every third column.
     */
    private static boolean hasWaterNearby(BlockGetter level, BlockPos origin, int radius) {
        BlockPos.MutableBlockPos test = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx += Math.max(1, radius / 3)) {
            for (int dz = -radius; dz <= radius; dz += Math.max(1, radius / 3)) {
                for (int dy = -2; dy <= 2; ++dy) {
                    test.set(origin.getX() + dx, origin.getY() + dy, origin.getZ() + dz);
                    if (level.getFluidState(test).is(FluidTags.WATER)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Drops one item only on the server. The roll 0 to 9 gives wheat seeds for 0 to 3 (40
     * percent), beetroot seeds for 4 to 5 (20 percent), pumpkin seeds for 6 to 7 (20 percent),
     * melon seeds for 8 and hanging roots for 9 (10 percent each).
     */
    private void dropForagedItem() {
        if (!(this.level() instanceof ServerLevel)) {
            return;
        }
        int roll = this.random.nextInt(10);
        ItemStack stack = new ItemStack(roll < 4 ? Items.WHEAT_SEEDS
                : roll < 6 ? Items.BEETROOT_SEEDS
                : roll < 8 ? Items.PUMPKIN_SEEDS
                : roll == 8 ? Items.MELON_SEEDS
                : Items.HANGING_ROOTS);
        this.spawnAtLocation((ServerLevel) this.level(), stack);
    }

    /**
     * Setting the current animation again does nothing, so ANIM_TIME keeps counting. A real change
     * stores the old ordinal as previous and restarts the timer.
     */
    private void setAnim(Anim anim) {
        int current = this.entityData.get(ANIM);
        if (current == anim.ordinal()) {
            return;
        }
        this.entityData.set(PREVIOUS_ANIM, current);
        this.entityData.set(ANIM, anim.ordinal());
        this.entityData.set(ANIM_TIME, 0);
    }

    public Anim getAnim() {
        return Anim.byId(this.entityData.get(ANIM));
    }

    public Anim getPreviousAnim() {
        return Anim.byId(this.entityData.get(PREVIOUS_ANIM));
    }

    public int getAnimTime() {
        return this.entityData.get(ANIM_TIME);
    }

    /**
     * Clients read the locally counted copies and the server reads the synced values, so one
     * renderer or caller works on both sides.
     */
    public Anim getVisualAnim() {
        return this.level().isClientSide() ? this.visualAnim : this.getAnim();
    }

    public Anim getVisualPreviousAnim() {
        return this.level().isClientSide() ? this.visualPreviousAnim : this.getPreviousAnim();
    }

    public int getVisualAnimTime() {
        return this.level().isClientSide() ? this.visualAnimTime : this.getAnimTime();
    }

    /**
     * A new ANIM value moves the old visual animation to previous and restarts the local timer; an
     * unchanged one adds a tick. It runs from aiStep each client tick and from onSyncedDataUpdated
     * when ANIM arrives.
     */
    private void syncVisualAnimation() {
        Anim synced = this.getAnim();
        if (synced != this.visualAnim) {
            this.visualPreviousAnim = this.visualAnim;
            this.visualAnim = synced;
            this.visualAnimTime = 0;
        } else {
            ++this.visualAnimTime;
        }
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        // Reacting to the ANIM update itself makes the visual timer restart as soon as the new
        // value arrives.
        if (this.level().isClientSide() && ANIM.equals(accessor)) {
            this.syncVisualAnimation();
        }
    }

    /**
     * Spider eyes are the breeding item and also what FollowSpiderEyeGoal looks for in a player's
     * hands.
     */
    @Override
    public boolean isFood(ItemStack stack) { return stack.is(Items.SPIDER_EYE); }

    @Override
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob parent) {
        // Builds the child from the ModEntities.KIWI type with the BREEDING spawn reason; the
        // result may be null, as the annotation allows.
        return ModEntities.KIWI.create(level, EntitySpawnReason.BREEDING);
    }

    @Override
    public boolean canBreatheUnderwater() { return true; }

    /**
     * A full block of step height lets the mob walk up one-block banks without jumping.
     */
    @Override
    public float maxUpStep() { return 1.0F; }

    @Override
    public int getMaxSpawnClusterSize() { return 7; }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (this.homeWater != null) {
            output.putInt("HomeWaterX", this.homeWater.getX());
            output.putInt("HomeWaterY", this.homeWater.getY());
            output.putInt("HomeWaterZ", this.homeWater.getZ());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Only the presence of X is checked; a missing Y or Z would read as 0.
        if (input.getInt("HomeWaterX").isPresent()) {
            this.homeWater = new BlockPos(
                    input.getIntOr("HomeWaterX", 0),
                    input.getIntOr("HomeWaterY", 0),
                    input.getIntOr("HomeWaterZ", 0)
            );
        }
    }

    /**
     * Steers toward the nearest player holding a spider eye. On land it pathfinds straight to the
     * player; in water it first heads for a shore block and hops out, then the land branch takes
     * over.
     */
    private class FollowSpiderEyeGoal extends Goal {
        @Nullable
        private Player player;
        @Nullable
        private BlockPos shore;
        private int stuckTicks;
        private int hopCooldown;
        private double lastDistanceSqr;

        FollowSpiderEyeGoal() { this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }

        @Override
        public boolean canUse() {
            // Picks the nearest living player within the bounding box grown by 20 blocks who holds
            // a spider eye in either hand.
            this.player = Kiwi.this.level().getEntitiesOfClass(
                            Player.class,
                            Kiwi.this.getBoundingBox().inflate(20),
                            p -> p.isAlive() && (Kiwi.this.isFood(p.getMainHandItem()) || Kiwi.this.isFood(p.getOffhandItem()))
                    )
                    .stream()
                    .min(Comparator.comparingDouble(Kiwi.this::distanceToSqr))
                    .orElse(null);
            return this.player != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Keeps following out to 24 blocks (576 squared) so a player standing near the
            // 20-block start edge does not make the goal start and stop repeatedly.
            return this.player != null
                    && this.player.isAlive()
                    && Kiwi.this.distanceToSqr(this.player) <= 24.0 * 24.0
                    && (Kiwi.this.isFood(this.player.getMainHandItem()) || Kiwi.this.isFood(this.player.getOffhandItem()));
        }

        @Override
        public void start() {
            this.shore = null;
            this.stuckTicks = 0;
            this.hopCooldown = 0;
            this.lastDistanceSqr = Double.MAX_VALUE;
        }

        @Override
        public void tick() {
            if (this.player == null) {
                return;
            }
            if (!Kiwi.this.isInWater()) {
                Kiwi.this.getLookControl().setLookAt(this.player, 30.0F, 20.0F);
                Kiwi.this.getNavigation().moveTo(this.player, 1.1);
                return;
            }
            // Picks a new shore when there is none or when the chosen block is no longer air. With
            // no shore found, the mob simply drifts this tick.
            if (this.shore == null || !Kiwi.this.level().getBlockState(this.shore).isAir()) {
                this.shore = Kiwi.this.findShore();
            }
            if (this.shore == null) {
                return;
            }
            Kiwi.this.setAnim(Anim.EXIT_WATER);
            Vec3 toShore = Vec3.atBottomCenterOf(this.shore).subtract(Kiwi.this.position());
            Vec3 horizontal = new Vec3(toShore.x, 0.0, toShore.z);
            // Stops when the shore lies almost straight above or below, so normalize does not work
            // on a zero horizontal vector.
            if (horizontal.lengthSqr() < 1.0E-5) {
                return;
            }
            double distanceSqr = toShore.lengthSqr();
            // Counts a tick as stuck unless the squared distance drops by more than 0.025; six
            // such ticks in a row force a hop.
            if (distanceSqr + 0.025 >= this.lastDistanceSqr) {
                ++this.stuckTicks;
            } else {
                this.stuckTicks = 0;
            }
            this.lastDistanceSqr = distanceSqr;
            if (this.hopCooldown > 0) {
                --this.hopCooldown;
            }
            horizontal = horizontal.normalize();
            Vec3 motion = Kiwi.this.getDeltaMovement();
            // Hops when within about 2.24 blocks horizontally (squared 5), when pushing against a
            // wall or after 6 stuck ticks, but at most once every 11 ticks.
            boolean hop = (toShore.x * toShore.x + toShore.z * toShore.z < 5.0
                    || Kiwi.this.horizontalCollision
                    || this.stuckTicks >= 6) && this.hopCooldown <= 0;
            if (hop) {
                Kiwi.this.setDeltaMovement(horizontal.x * 0.3, 0.43, horizontal.z * 0.3);
                // hurtMarked makes the server send the new velocity to clients right away, so the
                // hop is seen without delay.
                Kiwi.this.hurtMarked = true;
                this.hopCooldown = 11;
                this.stuckTicks = 0;
            } else {
                // Otherwise keeps 68 percent of horizontal speed plus a 0.115 push toward the
                // shore and adds 0.05 lift to damped vertical speed, so the body stays high in the
                // water.
                Kiwi.this.setDeltaMovement(
                        motion.x * 0.68 + horizontal.x * 0.115,
                        motion.y * 0.45 + 0.05,
                        motion.z * 0.68 + horizontal.z * 0.115
                );
            }
            Kiwi.this.faceHorizontalMovement(Kiwi.this.getDeltaMovement());
        }

        @Override
        public void stop() {
            // Clearing the path stops the mob from carrying on toward the player after it stops
            // following.
            Kiwi.this.getNavigation().stop();
            this.player = null;
            this.shore = null;
            this.stuckTicks = 0;
            this.hopCooldown = 0;
            this.lastDistanceSqr = Double.MAX_VALUE;
        }
    }

    /**
     * Stands still for 44 ticks: PROBE first, PECK_GROUND from tick 28, and a possible item drop
     * at tick 37.
     */
    private class PeckGroundGoal extends Goal {
        private int ticks;

        PeckGroundGoal() { this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }

        @Override
        public boolean canUse() {
            // Only on dry ground, off cooldown and not in love mode, with a 1 in 80 chance each
            // time the selector checks.
            return !Kiwi.this.isInWater() && Kiwi.this.onGround() && Kiwi.this.forageCooldown <= 0 && !Kiwi.this.isInLove()
                    && Kiwi.this.random.nextInt(80) == 0;
        }

        @Override
        public boolean canContinueToUse() { return this.ticks < 44; }

        @Override
        public void start() {
            this.ticks = 0;
            // Holds the goal's animation against aiStep for the full 44-tick run.
            Kiwi.this.actionTicks = 44;
            Kiwi.this.getNavigation().stop();
            Kiwi.this.setAnim(Anim.PROBE);
        }

        @Override
        public void tick() {
            ++this.ticks;
            if (this.ticks == 28) {
                Kiwi.this.setAnim(Anim.PECK_GROUND);
                // Renews the hold to 18 ticks, a little more than the 16 ticks left in the run.
                Kiwi.this.actionTicks = 18;
            }
            // Each peck has a 1 in 5 chance to drop an item.
            if (this.ticks == 37 && Kiwi.this.random.nextInt(5) == 0) {
                Kiwi.this.dropForagedItem();
            }
        }

        @Override
        public void stop() { Kiwi.this.forageCooldown = 260 + Kiwi.this.random.nextInt(340); }
    }

    /**
     * Wanders to random surface points within 2 to 7 blocks while in water, choosing a new point
     * on arrival, on timeout, on collision or when progress stalls.
     */
    private class SurfaceSwimGoal extends Goal {
        @Nullable
        private Vec3 target;
        private int targetTicks;
        private int stuckTicks;
        private double lastDistanceSqr;

        SurfaceSwimGoal() { this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }

        @Override
        public boolean canUse() {
            // The entry limit is rolled again on each check (260 to 499), while a running swim
            // goes on until 420 water ticks. From 300 ticks the higher-priority LeaveWaterGoal can
            // take the move flag if it finds a shore.
            return Kiwi.this.isInWater() && Kiwi.this.waterTicks < 260 + Kiwi.this.random.nextInt(240);
        }

        @Override
        public boolean canContinueToUse() {
            return Kiwi.this.isInWater() && Kiwi.this.waterTicks < 420;
        }

        @Override
        public void start() {
            this.target = null;
            this.stuckTicks = 0;
            this.lastDistanceSqr = Double.MAX_VALUE;
        }

        @Override
        public void tick() {
            double distanceSqr = this.target == null ? Double.MAX_VALUE : Kiwi.this.distanceToSqr(this.target);
            // A tick counts as stuck unless the squared distance falls by more than 0.02, and 8
            // stuck ticks in a row force a new target.
            if (this.target != null && distanceSqr + 0.02 >= this.lastDistanceSqr) {
                ++this.stuckTicks;
            } else {
                this.stuckTicks = 0;
            }
            this.lastDistanceSqr = distanceSqr;
            // Because of short-circuiting, targetTicks only counts down while a target exists. A
            // new target gets 45 to 99 ticks, and reaching within 1 block (squared distance under
            // 1) also retargets.
            if (this.target == null || --this.targetTicks <= 0 || distanceSqr < 1.0
                    || Kiwi.this.horizontalCollision || this.stuckTicks >= 8) {
                this.target = this.findWaterSurfaceTarget();
                this.targetTicks = 45 + Kiwi.this.random.nextInt(55);
                this.stuckTicks = 0;
                this.lastDistanceSqr = Double.MAX_VALUE;
            }
            if (this.target == null) {
                return;
            }
            Vec3 direction = this.target.subtract(Kiwi.this.position()).normalize();
            Vec3 motion = Kiwi.this.getDeltaMovement();
            // Horizontal speed keeps 80 percent plus a 0.045 push toward the target, and vertical
            // speed eases toward the target height with the same kind of clamped pull as travel.
            Kiwi.this.setDeltaMovement(
                    motion.x * 0.8 + direction.x * 0.045,
                    motion.y * 0.45 + Mth.clamp((this.target.y - Kiwi.this.getY()) * 0.08, -0.03, 0.05),
                    motion.z * 0.8 + direction.z * 0.045
            );
            Kiwi.this.getLookControl().setLookAt(this.target.x, this.target.y, this.target.z, 20.0F, 10.0F);
            Kiwi.this.faceHorizontalMovement(Kiwi.this.getDeltaMovement());
            Kiwi.this.setAnim(Anim.SWIM);
        }

        @Nullable
        private Vec3 findWaterSurfaceTarget() {
            BlockPos origin = Kiwi.this.blockPosition();
            BlockPos.MutableBlockPos test = new BlockPos.MutableBlockPos();
            for (int attempt = 0; attempt < 36; ++attempt) {
                double angle = Kiwi.this.random.nextDouble() * 6.2831854820251465;
                double distance = 2.0 + Kiwi.this.random.nextDouble() * 5.0;
                int x = Mth.floor(Kiwi.this.getX() + Math.cos(angle) * distance);
                int z = Mth.floor(Kiwi.this.getZ() + Math.sin(angle) * distance);
                for (int dy = 3; dy >= -3; --dy) {
                    test.set(x, origin.getY() + dy, z);
                    if (Kiwi.this.level().getFluidState(test).is(FluidTags.WATER)
                            && !Kiwi.this.level().getFluidState(test.above()).is(FluidTags.WATER)) {
                        return new Vec3(x + 0.5, test.getY() + 0.55, z + 0.5);
                    }
                }
            }
            return null;
        }

        @Override
        public void stop() {
            this.target = null;
            this.stuckTicks = 0;
            this.lastDistanceSqr = Double.MAX_VALUE;
        }
    }

    /**
     * Takes over after 300 ticks in the water if a shore is found, and drives the mob to it with
     * the same swim-and-hop motion as FollowSpiderEyeGoal.
     */
    private class LeaveWaterGoal extends Goal {
        @Nullable
        private BlockPos shore;
        private int stuckTicks;
        private int hopCooldown;
        private double lastDistanceSqr;

        LeaveWaterGoal() { this.setFlags(EnumSet.of(Goal.Flag.MOVE)); }

        @Override
        public boolean canUse() {
            if (!Kiwi.this.isInWater() || Kiwi.this.waterTicks < 300) {
                return false;
            }
            // The shore is chosen once per start, and tick assumes it is not null, which canUse
            // and canContinueToUse make sure of.
            this.shore = Kiwi.this.findShore();
            return this.shore != null;
        }

        @Override
        public boolean canContinueToUse() {
            return Kiwi.this.isInWater() && this.shore != null;
        }

        @Override
        public void start() {
            this.stuckTicks = 0;
            this.hopCooldown = 0;
            this.lastDistanceSqr = Double.MAX_VALUE;
            Kiwi.this.setAnim(Anim.EXIT_WATER);
            // Shows EXIT_WATER for 16 ticks before aiStep may choose SWIM again.
            Kiwi.this.actionTicks = 16;
        }

        @Override
        public void tick() {
            Vec3 toShore = Vec3.atBottomCenterOf(this.shore).subtract(Kiwi.this.position());
            double horizontalDistanceSqr = toShore.x * toShore.x + toShore.z * toShore.z;
            double distanceSqr = toShore.lengthSqr();
            if (distanceSqr + 0.025 >= this.lastDistanceSqr) {
                ++this.stuckTicks;
            } else {
                this.stuckTicks = 0;
            }
            this.lastDistanceSqr = distanceSqr;
            if (this.hopCooldown > 0) {
                --this.hopCooldown;
            }
            Vec3 direction = toShore.normalize();
            Vec3 motion = Kiwi.this.getDeltaMovement();
            // Within about 2.24 blocks horizontally the mob is treated as at the bank and hops up
            // onto it.
            boolean atBank = horizontalDistanceSqr < 5.0;
            boolean needsStepHop = (atBank
                    || Kiwi.this.horizontalCollision
                    || this.stuckTicks >= 6) && this.hopCooldown <= 0;
            if (needsStepHop) {
                Vec3 horizontal = new Vec3(toShore.x, 0.0, toShore.z).normalize();
                Kiwi.this.setDeltaMovement(horizontal.x * 0.3, 0.43, horizontal.z * 0.3);
                Kiwi.this.hurtMarked = true;
                this.hopCooldown = 11;
                this.stuckTicks = 0;
            } else {
                // Vertical push is at least 0.045, or larger when the shore lies well above
                // (direction.y * 0.09), so the mob rises toward a raised bank while swimming.
                Kiwi.this.setDeltaMovement(
                        motion.x * 0.68 + direction.x * 0.115,
                        motion.y * 0.45 + Math.max(0.045, direction.y * 0.09),
                        motion.z * 0.68 + direction.z * 0.115
                );
            }
            Kiwi.this.faceHorizontalMovement(Kiwi.this.getDeltaMovement());
        }

        @Override
        public void stop() {
            // Only plays the drying shake when the goal ended on land, not when it was cut short
            // in the water.
            if (!Kiwi.this.isInWater()) {
                Kiwi.this.setAnim(Anim.SHAKE_DRY);
                Kiwi.this.actionTicks = 16;
            }
            this.shore = null;
            this.stuckTicks = 0;
            this.hopCooldown = 0;
            this.lastDistanceSqr = Double.MAX_VALUE;
        }
    }

    /**
     * Sends a mob that has been on land a while back to homeWater, with a 1 in 160 chance per
     * check once it has spent more than 180 land ticks ashore.
     */
    private class EnterWaterGoal extends Goal {
        EnterWaterGoal() { this.setFlags(EnumSet.of(Goal.Flag.MOVE)); }

        @Override
        public boolean canUse() {
            return !Kiwi.this.isInWater() && Kiwi.this.landTicks > 180 && Kiwi.this.homeWater != null
                    && Kiwi.this.random.nextInt(160) == 0;
        }

        @Override
        public void start() {
            Kiwi.this.setAnim(Anim.ENTER_WATER);
            Kiwi.this.actionTicks = 14;
        }

        @Override
        public boolean canContinueToUse() {
            // Ends as soon as the mob touches water, which also resets landTicks in aiStep.
            return !Kiwi.this.isInWater() && Kiwi.this.homeWater != null;
        }

        @Override
        public void tick() {
            // Aims at the centre of the home block and repeats the path request every tick.
            Kiwi.this.getNavigation().moveTo(
                    Kiwi.this.homeWater.getX() + 0.5,
                    Kiwi.this.homeWater.getY(),
                    Kiwi.this.homeWater.getZ() + 0.5,
                    1.05
            );
        }
    }

    /**
     * Walks the mob home when it is farther than 12 blocks (squared 144) from homeWater, and keeps
     * walking until it is within 6 blocks (squared 36), so it does not start and stop at one edge.
     */
    private class ReturnToWaterGoal extends Goal {
        ReturnToWaterGoal() { this.setFlags(EnumSet.of(Goal.Flag.MOVE)); }

        @Override
        public boolean canUse() {
            return !Kiwi.this.isInWater() && Kiwi.this.homeWater != null
                    && Kiwi.this.homeWater.distSqr(Kiwi.this.blockPosition()) > 144.0;
        }

        @Override
        public boolean canContinueToUse() {
            return !Kiwi.this.isInWater() && Kiwi.this.homeWater != null
                    && Kiwi.this.homeWater.distSqr(Kiwi.this.blockPosition()) > 36.0;
        }

        @Override
        public void tick() {
            // Uses the same target and speed as EnterWaterGoal but gives no animation of its own,
            // so aiStep shows WALK while the path runs.
            Kiwi.this.getNavigation().moveTo(
                    Kiwi.this.homeWater.getX() + 0.5,
                    Kiwi.this.homeWater.getY(),
                    Kiwi.this.homeWater.getZ() + 0.5,
                    1.05
            );
        }
    }
}
