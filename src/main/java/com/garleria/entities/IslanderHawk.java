/*
 * Drives a flying animal that circles a home point, lands to rest, takes off again, and follows
 * any nearby player holding a raw rabbit. Each server tick, aiStep counts down shared timers,
 * handles the first tick after loading, then runs either the tempted behaviour or natural flight.
 * Natural flight dispatches on the current Anim: grounded states rest and then take off, TAKEOFF
 * climbs, flying states circle, and LAND descends to a point found by block scans. All flight goes
 * through flyToward, which steers around blocks with ray clips and hands a waypoint to the move
 * control. The synced Anim is also the behaviour state, and only setAnim changes it.
 */
package com.garleria.entities;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class IslanderHawk extends Animal {
    /**
     * Ordinal of the current Anim, stored as an int so a bad value is clamped by byId rather than
     * failing.
     */
    private static final EntityDataAccessor<Integer> ANIM = SynchedEntityData.defineId(IslanderHawk.class, EntityDataSerializers.INT);
    /**
     * Ordinal of the state that was current before the last change.
     */
    private static final EntityDataAccessor<Integer> PREVIOUS_ANIM = SynchedEntityData.defineId(IslanderHawk.class, EntityDataSerializers.INT);
    /**
     * Server ticks since the last state change; aiStep adds one each tick and setAnim resets it to
     * 0.
     */
    private static final EntityDataAccessor<Integer> ANIM_TIME = SynchedEntityData.defineId(IslanderHawk.class, EntityDataSerializers.INT);

    /**
     * Animation states; the current and previous state are synced from the server.
     */
    public enum Anim {
        IDLE,
        WALK,
        TAKEOFF,
        FLY,
        GLIDE,
        BANK_TURN,
        DIVE,
        BARREL_ROLL,
        LAND;

        /**
         * Clamps rather than throwing, so for example id 12 maps to LAND (index 8) and -1 maps to
         * IDLE.
         */
        static Anim byId(int id) {
            return values()[Mth.clamp(id, 0, values().length - 1)];
        }
    }

    /**
     * Center of the circling pattern. It is set on the first server tick if still null, moved
     * after landings flagged by reanchorAfterLanding, and saved with the entity.
     */
    @Nullable private BlockPos home;
    /**
     * Point flyToward steers to; during LAND it is the touchdown spot. It is cleared on takeoff
     * and after each landing.
     */
    @Nullable private Vec3 flightTarget;
    /**
     * Ticks spent in the current timed phase (takeoff, landing, stunt or bank turn); each phase
     * resets it to 0 when it starts or ends.
     */
    private int stateTicks;
    /**
     * Circling picks a new target once this reaches 0; obstacle detours set it to 8 so the route
     * is reconsidered quickly.
     */
    private int flightDecisionCooldown;
    /**
     * Ticks left before FLY and GLIDE swap.
     */
    private int flightStyleTicks;
    /**
     * 500 ticks must pass before the first stunt can start.
     */
    private int stuntCooldown = 20 * 25;
    /**
     * Consecutive circling ticks spent colliding or barely moving; 8 in a row counts as blocked.
     */
    private int obstructedTicks;
    /**
     * While positive, the landing checks in tickCircling are suppressed.
     */
    private int takeoffClearanceTicks;
    /**
     * Grounded ticks left before the next takeoff; a new hawk starts with 10.
     */
    private int groundRestTicks = 10;
    /**
     * Set only for landings from circling or from load recovery, so the finished landing moves
     * home there. Landings started from the tempted or breeding paths do not set it.
     */
    private boolean reanchorAfterLanding;
    /**
     * Set by readAdditionalSaveData; the next server tick uses it once to handle a hawk loaded in
     * mid-air.
     */
    private boolean recoverAfterLoad;
    /**
     * Client-side copies of the animation state and its age, kept by syncVisualAnimation and read
     * through the getVisual accessors.
     */
    private Anim visualAnim = Anim.IDLE;
    private Anim visualPreviousAnim = Anim.IDLE;
    private int visualAnimTime;

    public IslanderHawk(EntityType<? extends Animal> type, Level level) {
        super(type, level);
        // The true flag is the control's hover option, and gravity is switched by the state
        // machine below; 18 limits how far it turns per tick.
        this.moveControl = new FlyingMoveControl(this, 18, true);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Used by the ground goals and by walking toward a tempting player; circling stops this
        // navigation every tick and steers the move control directly.
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
        navigation.setCanOpenDoors(false);
        navigation.setCanFloat(true);
        navigation.setRequiredPathLength(24.0F);
        return navigation;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // A new hawk starts in IDLE with an animation time of 0.
        builder.define(ANIM, Anim.IDLE.ordinal());
        builder.define(PREVIOUS_ANIM, Anim.IDLE.ordinal());
        builder.define(ANIM_TIME, 0);
    }

    /**
     * FLYING_SPEED is the base speed that the move control scales by the modifier computed in
     * flyToward.
     */
    public static AttributeSupplier.Builder setAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 12.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D)
                .add(Attributes.FLYING_SPEED, 0.48D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    public static boolean checkSpawnRules(EntityType<? extends Animal> type, ServerLevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Normal animal spawn rules, but never inside a fluid.
        return Animal.checkAnimalSpawnRules(type, level, reason, pos, random)
                && level.getFluidState(pos).isEmpty();
    }

    @Override
    protected void registerGoals() {
        // The stroll goal only has an effect on the ground, because tickCircling cancels any
        // navigation each tick.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new BreedGoal(this, 1.0D));
        this.goalSelector.addGoal(6, new RandomStrollGoal(this, 0.85D, 80));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    public void aiStep() {
        // The base step runs on both sides first; after it, the client only updates its local
        // animation copy.
        super.aiStep();
        if (this.level().isClientSide()) {
            syncVisualAnimation();
            return;
        }

        // Counts up every server tick; a setAnim later in this tick can reset it to 0.
        this.entityData.set(ANIM_TIME, getAnimTime() + 1);
        // After a load home is never null, because readAdditionalSaveData always sets it; this
        // covers a newly spawned hawk.
        if (this.home == null) this.home = this.blockPosition();
        if (this.stuntCooldown > 0) this.stuntCooldown--;
        if (this.flightDecisionCooldown > 0) this.flightDecisionCooldown--;
        if (this.takeoffClearanceTicks > 0) this.takeoffClearanceTicks--;

        // Synced state is not saved, so a reloaded hawk starts in IDLE. If it is in mid-air it
        // lands on a surface within reach, or else goes straight back to flight with gravity off.
        if (this.recoverAfterLoad) {
            this.recoverAfterLoad = false;
            if (!this.onGround()) {
                Vec3 surface = findNearbyLandingSurface();
                if (surface != null) {
                    this.reanchorAfterLanding = true;
                    beginLanding(surface);
                } else {
                    this.setNoGravity(true);
                    this.flightStyleTicks = 75 + this.random.nextInt(45);
                    setAnim(Anim.FLY);
                }
            }
        }

        // A player with a rabbit in either hand within 22 blocks takes over from natural flight
        // completely.
        Player temptingPlayer = nearestRabbitPlayer();
        if (temptingPlayer != null) tickTempted(temptingPlayer);
        else tickNaturalFlight();
    }

    private void tickNaturalFlight() {
        Anim anim = this.getAnim();
        // Hawks in love or babies stay grounded. Any flying state becomes a landing toward the
        // ground below, and once that finishes they only walk or idle.
        if (this.isInLove() || this.isBaby()) {
            if (isFlyingAnimation(anim)) beginLanding(this.position());
            if (this.getAnim() == Anim.LAND) tickLanding();
            else {
                this.setNoGravity(false);
                tickGroundAnimation();
            }
            return;
        }

        // IDLE and WALK are the only states handled in this branch.
        if (!isFlyingAnimation(anim) && anim != Anim.TAKEOFF && anim != Anim.LAND) {
            // A grounded state with nothing beneath it switches straight to flight.
            boolean supported = this.onGround() || hasSurfaceDirectlyBelow();
            if (!supported) {
                this.setNoGravity(true);
                this.flightStyleTicks = 75 + this.random.nextInt(45);
                setAnim(Anim.FLY);
                tickCircling();
                return;
            }
            this.setNoGravity(false);
            tickGroundAnimation();
            // After a landing the rest lasts 60 to 140 ticks, and then the hawk takes off again.
            if (groundRestTicks > 0) groundRestTicks--;
            if (groundRestTicks <= 0) beginTakeoff();
        } else {
            // TAKEOFF and LAND run their own timed steps; every flying state circles.
            if (anim == Anim.TAKEOFF) tickTakeoff();
            else if (anim == Anim.LAND) tickLanding();
            else tickCircling();
        }
    }

    private void tickTempted(Player player) {
        this.getLookControl().setLookAt(player, 35.0F, 30.0F);
        double distance = this.distanceToSqr(player);
        // 25 is 5 blocks squared. Beyond that the hawk takes off if grounded, finishes the takeoff
        // climb, and then flies to 2.8 blocks above the player in FLY, overriding any glide or
        // stunt.
        if (distance > 25.0D) {
            if (!isFlyingAnimation(getAnim()) && getAnim() != Anim.TAKEOFF) beginTakeoff();
            if (getAnim() == Anim.TAKEOFF) {
                tickTakeoff();
                return;
            }
            Vec3 target = player.position().add(0, 2.8, 0);
            setAnim(Anim.FLY);
            flyToward(target, 0.42D);
        } else if (!this.onGround()) {
            if (getAnim() != Anim.LAND) beginLanding(player.position());
            tickLanding();
        } else {
            this.setNoGravity(false);
            this.getNavigation().moveTo(player, 0.9D);
            tickGroundAnimation();
        }
    }

    private void tickGroundAnimation() {
        // Leaves a landing that is still in progress alone, so this call cannot overwrite LAND
        // mid-descent.
        if (getAnim() == Anim.LAND && this.stateTicks > 0) return;
        if (this.onGround()) this.setNoGravity(false);
        // The threshold is about 0.022 blocks per tick of horizontal speed.
        boolean moving = this.getDeltaMovement().horizontalDistanceSqr() > 0.0005D;
        setAnim(moving ? Anim.WALK : Anim.IDLE);
    }

    private void beginTakeoff() {
        this.getNavigation().stop();
        this.setNoGravity(true);
        this.stateTicks = 0;
        // Clearing the target makes circling choose a fresh one as soon as flight begins.
        this.flightTarget = null;
        // Suppresses the landing checks for a while after leaving the ground.
        this.takeoffClearanceTicks = 60;
        setAnim(Anim.TAKEOFF);
    }

    private void tickTakeoff() {
        this.stateTicks++;
        this.setNoGravity(true);
        Vec3 forward = Vec3.directionFromRotation(0, this.getYRot()).scale(0.1D);
        // Damping by 0.72 while adding a 0.1 forward push and 0.075 lift each tick moves velocity
        // toward about 0.36 forward and 0.27 up per tick.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.72D).add(forward.x, 0.075D, forward.z));
        // After 16 ticks the hawk switches to FLY with the decision cooldown at 0, so the first
        // circling tick picks a target at once.
        if (this.stateTicks >= 16) {
            this.stateTicks = 0;
            this.flightDecisionCooldown = 0;
            this.flightStyleTicks = 75 + this.random.nextInt(45);
            setAnim(Anim.FLY);
        }
    }

    private void tickCircling() {
        // Stopping navigation keeps the ground goals from pulling against the steered flight.
        this.getNavigation().stop();
        this.setNoGravity(true);
        this.stateTicks++;

        // Count consecutive ticks spent colliding or barely moving horizontally.
        boolean barelyMoving = this.getDeltaMovement().horizontalDistanceSqr() < 0.0006D;
        // Any tick with free horizontal movement resets the count.
        this.obstructedTicks = this.horizontalCollision || barelyMoving ? this.obstructedTicks + 1 : 0;
        Vec3 nearbySurface = findNearbyLandingSurface();
        // Land when flying just above a nearby surface.
        boolean skimmingSurface = nearbySurface != null
                && this.takeoffClearanceTicks <= 0
                && this.getY() >= nearbySurface.y - 0.15D
                && this.getY() - nearbySurface.y <= 1.35D;
        // A collision or 8 stuck ticks triggers a landing only if a surface was also found;
        // otherwise avoidObstacles has to steer around it.
        boolean emergencyObstacle = this.takeoffClearanceTicks <= 0
                && (this.horizontalCollision || this.obstructedTicks >= 8);
        boolean settledBackOnGround = this.takeoffClearanceTicks <= 0 && this.onGround();
        // Every landing trigger needs a surface within 3.5 blocks. The first landing step runs in
        // this same tick.
        if (nearbySurface != null && (settledBackOnGround || skimmingSurface || emergencyObstacle)) {
            this.reanchorAfterLanding = true;
            beginLanding(nearbySurface);
            tickLanding();
            return;
        }

        // A new target is chosen when there is none, when the cooldown has expired, or within
        // about 1.73 blocks (square root of 3) of the current one.
        if (this.flightTarget == null || this.flightDecisionCooldown <= 0
                || this.position().distanceToSqr(this.flightTarget) < 3.0D) chooseCircleTarget();

        // Once the cooldown is over, each tick has a 1 in 180 chance to start a stunt, and the
        // next cooldown is 500 to 1199 ticks. A retarget can still replace a running stunt with a
        // bank turn.
        if (this.stuntCooldown <= 0 && this.random.nextInt(180) == 0 && getAnim() != Anim.BANK_TURN) {
            this.stateTicks = 0;
            this.stuntCooldown = 20 * 25 + this.random.nextInt(20 * 35);
            setAnim(this.random.nextBoolean() ? Anim.BARREL_ROLL : Anim.DIVE);
        }

        // A barrel roll lasts 24 ticks and then glides, a dive lasts 22 ticks and raises the
        // target 5 blocks to win back height, and a bank turn lasts 32 ticks.
        if (getAnim() == Anim.BARREL_ROLL && this.stateTicks >= 24) {
            this.stateTicks = 0;
            this.flightStyleTicks = 28 + this.random.nextInt(20);
            setAnim(Anim.GLIDE);
        } else if (getAnim() == Anim.DIVE && this.stateTicks >= 22) {
            this.stateTicks = 0;
            if (this.flightTarget != null) this.flightTarget = this.flightTarget.add(0, 5, 0);
            this.flightStyleTicks = 70 + this.random.nextInt(35);
            setAnim(Anim.FLY);
        } else if (getAnim() == Anim.BANK_TURN && this.stateTicks >= 32) {
            this.stateTicks = 0;
            this.flightStyleTicks = 60 + this.random.nextInt(35);
            setAnim(Anim.FLY);
        } else if ((getAnim() == Anim.FLY || getAnim() == Anim.GLIDE)
                && --this.flightStyleTicks <= 0) {
            if (getAnim() == Anim.FLY) {
                this.flightStyleTicks = 32 + this.random.nextInt(24);
                setAnim(Anim.GLIDE);
            } else {
                this.flightStyleTicks = 75 + this.random.nextInt(45);
                setAnim(Anim.FLY);
            }
        }

        // After division by 0.32 in flyToward these give modifiers of about 1.69 for a dive, 1.38
        // for a glide and 1.13 otherwise. The target is non-null here because a null target was
        // replaced just above.
        double speed = getAnim() == Anim.DIVE ? 0.54D : getAnim() == Anim.GLIDE ? 0.44D : 0.36D;
        flyToward(this.flightTarget, speed);
    }

    private void chooseCircleTarget() {
        // Circling centers on home, or on the current block if home is unset.
        BlockPos center = this.home == null ? this.blockPosition() : this.home;
        // The hawk's angle around the center, so candidate points lie ahead of it on the circle.
        double currentAngle = Math.atan2(this.getZ() - center.getZ(), this.getX() - center.getX());
        Vec3 next = null;
        // Each try turns 0.55 to 1.3 radians ahead, plus 0.22 per failed try, at a radius of 8 to
        // 20 and 9 to 18 blocks above the center. For example, try 0 with every random value at
        // 0.5 gives +0.925 radians, radius 14, height 13.5.
        for (int attempt = 0; attempt < 12; attempt++) {
            double turn = 0.55D + this.random.nextDouble() * 0.75D;
            double angle = currentAngle + turn + attempt * 0.22D;
            double radius = 8.0D + this.random.nextDouble() * 12.0D;
            double height = 9.0D + this.random.nextDouble() * 9.0D;
            Vec3 candidate = new Vec3(center.getX() + 0.5D + Math.cos(angle) * radius,
                    center.getY() + height,
                    center.getZ() + 0.5D + Math.sin(angle) * radius);
            Vec3 direction = candidate.subtract(this.position());
            // Only accept a point on the circle whose straight route is clear.
            if (direction.lengthSqr() > 1.0D && isFlightCorridorClear(direction.normalize(), direction.length())) {
                next = candidate;
                break;
            }
        }
        // If none of the 12 points has a clear route, the hawk aims 7 blocks straight up.
        if (next == null) next = this.position().add(0, 7, 0);

        // A near-zero velocity normalizes to zero and fails the length check, so a hovering hawk
        // never plays a bank turn.
        Vec3 oldDirection = this.getDeltaMovement().normalize();
        Vec3 newDirection = next.subtract(this.position()).normalize();
        // A sharp change of heading plays a bank turn.
        if (oldDirection.lengthSqr() > 0.1D
                && oldDirection.dot(newDirection) < 0.45D) {
            this.stateTicks = 0;
            setAnim(Anim.BANK_TURN);
        }

        this.flightTarget = next;
        // The next retarget comes in 35 to 69 ticks unless the target is reached first.
        this.flightDecisionCooldown = 35 + this.random.nextInt(35);
    }

    private void beginLanding(Vec3 near) {
        this.getNavigation().stop();
        // The touchdown spot is searched for below the given point; gravity stays off so the
        // descent is steered rather than a fall.
        this.flightTarget = findLandingPoint(near);
        this.stateTicks = 0;
        this.setNoGravity(true);
        setAnim(Anim.LAND);
    }

    private void tickLanding() {
        this.stateTicks++;
        // Rebuilds a touchdown spot if the target was cleared while LAND was already the state.
        if (this.flightTarget == null) this.flightTarget = findLandingPoint(this.position());
        flyToward(this.flightTarget, 0.25D);
        // The landing ends on ground contact, within about 0.84 blocks of the spot (square root of
        // 0.7), or after 80 ticks.
        if (this.onGround() || this.position().distanceToSqr(this.flightTarget) < 0.7D
                || this.stateTicks > 80) {
            this.setNoGravity(false);
            // Halve horizontal motion and drop vertical motion on touchdown.
            this.setDeltaMovement(this.getDeltaMovement().multiply(0.5D, 0.0D, 0.5D));
            this.stateTicks = 0;
            this.flightTarget = null;
            this.obstructedTicks = 0;
            // The next takeoff waits 60 to 140 grounded ticks.
            this.groundRestTicks = 60 + this.random.nextInt(81);
            if (this.reanchorAfterLanding) {
                // The landing spot becomes the new circling center.
                this.home = this.blockPosition();
                this.reanchorAfterLanding = false;
            }
            setAnim(Anim.IDLE);
        }
    }

    /**
     * Finds the closest standable spot with two blocks of air above it, searching a
     * 5x5 column area up to four blocks below the hawk. Returns null if the closest
     * spot is farther than 3.5 blocks away.
     */
    @Nullable
    private Vec3 findNearbyLandingSurface() {
        BlockPos origin = this.blockPosition();
        Vec3 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // Each column is scanned 1 to 4 blocks below the hawk. A floor counts if it has a
                // collision shape and two air blocks above it, and on equal distances the first
                // one found is kept.
                for (int dy = 1; dy <= 4; dy++) {
                    BlockPos floor = origin.offset(dx, -dy, dz);
                    if (level().getBlockState(floor).getCollisionShape(level(), floor).isEmpty()) continue;
                    if (!level().getBlockState(floor.above()).isAir()
                            || !level().getBlockState(floor.above(2)).isAir()) continue;
                    Vec3 landing = Vec3.atBottomCenterOf(floor.above());
                    double distance = this.position().distanceToSqr(landing);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = landing;
                    }
                }
            }
        }
        // 12.25 is 3.5 squared.
        return bestDistance <= 12.25D ? best : null;
    }

    private boolean hasSurfaceDirectlyBelow() {
        // The block tested is 0.12 below the feet, which catches a surface the hawk is just
        // touching without onGround being set.
        BlockPos below = BlockPos.containing(this.getX(), this.getY() - 0.12D, this.getZ());
        return !level().getBlockState(below).getCollisionShape(level(), below).isEmpty();
    }

    /**
     * Scans down from above the given point for a solid block with air above it and
     * returns the spot on top of it, or the point itself if none is found.
     */
    private Vec3 findLandingPoint(Vec3 near) {
        // The scan starts at least 3 blocks above the point and never below the hawk, then goes
        // down 28 blocks. Only one air block is needed above the floor here; if nothing is found
        // the point itself is returned.
        BlockPos start = BlockPos.containing(near.x, Math.max(near.y + 3.0D, this.getY()), near.z);
        for (int y = 0; y < 28; y++) {
            BlockPos pos = start.below(y);
            if (!level().getBlockState(pos).getCollisionShape(level(), pos).isEmpty()
                    && level().getBlockState(pos.above()).isAir()) {
                return Vec3.atBottomCenterOf(pos.above());
            }
        }
        return new Vec3(near.x, near.y, near.z);
    }

    private void flyToward(Vec3 target, double speed) {
        Vec3 delta = target.subtract(this.position());
        // Within 0.01 blocks the call does nothing, so the move control keeps its previous wanted
        // position.
        if (delta.lengthSqr() < 0.0001D) return;
        // Landing skips obstacle avoidance so the descent heads straight for the spot.
        Vec3 direction = this.getAnim() == Anim.LAND ? delta.normalize() : avoidObstacles(delta.normalize());
        // The waypoint is 2 to 6 blocks along the chosen direction. A target 10 blocks away gives
        // 6, and one 1 block away gives 2, which overshoots it.
        Vec3 waypoint = this.position().add(direction.scale(Math.min(6.0D, Math.max(2.0D, Math.sqrt(delta.lengthSqr())))));
        // For example, landing at 0.25 gives 0.78, and tempted flight at 0.42 gives about 1.31;
        // results are clamped to 0.65 to 1.7.
        double speedModifier = Mth.clamp(speed / 0.32D, 0.65D, 1.7D);
        this.getMoveControl().setWantedPosition(waypoint.x, waypoint.y, waypoint.z, speedModifier);

        Vec3 motion = this.getDeltaMovement();
        // Yaw follows the actual motion rather than the target, converted from radians to degrees
        // and shifted 90 degrees into the game's yaw convention. rotLerp moves 18% of the way each
        // tick, and body and head copy it.
        float yaw = (float) (Mth.atan2(motion.z, motion.x) * 57.2957763671875D) - 90.0F;
        this.setYRot(Mth.rotLerp(0.18F, this.getYRot(), yaw));
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();
    }

    private Vec3 avoidObstacles(Vec3 desired) {
        // Look-ahead grows with speed: 4.5 blocks at rest, 6.5 at 0.4 blocks per tick.
        double lookAhead = 4.5D + this.getDeltaMovement().length() * 5.0D;
        if (isFlightCorridorClear(desired, lookAhead)) return desired;

        Vec3 horizontal = new Vec3(desired.x, 0, desired.z);
        if (horizontal.lengthSqr() < 0.0001D) horizontal = Vec3.directionFromRotation(0, this.getYRot());
        horizontal = horizontal.normalize();
        // The horizontal heading turned 90 degrees, giving a sideways axis.
        Vec3 side = new Vec3(-horizontal.z, 0, horizontal.x);

        // The candidates are, in order: mostly up, forward with a strong sideways part and slight
        // lift to either side, and purely sideways with lift to either side.
        Vec3[] candidates = new Vec3[] {
                desired.scale(0.35D).add(0, 0.94D, 0).normalize(),
                desired.scale(0.45D).add(side.scale(0.9D)).add(0, 0.3D, 0).normalize(),
                desired.scale(0.45D).subtract(side.scale(0.9D)).add(0, 0.3D, 0).normalize(),
                side.add(0, 0.45D, 0).normalize(),
                side.scale(-1.0D).add(0, 0.45D, 0).normalize()
        };

        // Choose the clear option that best matches the desired heading, slightly
        // favouring upward directions.
        Vec3 best = null;
        double bestScore = -Double.MAX_VALUE;
        for (Vec3 candidate : candidates) {
            if (!isFlightCorridorClear(candidate, lookAhead)) continue;
            // Agreement with the desired heading, plus 0.12 per unit of upward component.
            double score = candidate.dot(desired) + candidate.y * 0.12D;
            if (score > bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        if (best != null) {
            // A short cooldown makes circling pick a new target soon after a detour.
            this.flightDecisionCooldown = 8;
            return best;
        }

        // Nothing is clear: back away from the blockage and climb.
        return horizontal.scale(-0.35D).add(0, 0.94D, 0).normalize();
    }

    private boolean isFlightCorridorClear(Vec3 direction, double distance) {
        // Rays start at 55% of the hitbox height.
        Vec3 start = this.position().add(0, this.getBbHeight() * 0.55D, 0);
        Vec3 horizontal = new Vec3(direction.x, 0, direction.z);
        // For a vertical direction there is no horizontal heading, so the x axis serves as the
        // sideways offset.
        Vec3 side = horizontal.lengthSqr() < 0.0001D
                ? new Vec3(1, 0, 0)
                : new Vec3(-horizontal.z, 0, horizontal.x).normalize();
        // Test the body center plus one half-width to either side.
        double halfWidth = this.getBbWidth() * 0.55D;
        // All three rays must miss for the corridor to count as clear.
        return rayClear(start, direction, distance)
                && rayClear(start.add(side.scale(halfWidth)), direction, distance)
                && rayClear(start.subtract(side.scale(halfWidth)), direction, distance);
    }

    private boolean rayClear(Vec3 start, Vec3 direction, double distance) {
        // Only block collision shapes stop the ray; fluids are ignored.
        HitResult hit = level().clip(new ClipContext(
                start,
                start.add(direction.scale(distance)),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                this));
        return hit.getType() == HitResult.Type.MISS;
    }

    @Nullable
    private Player nearestRabbitPlayer() {
        // The search box is the hitbox grown by 22 blocks on every side, and the nearest match by
        // squared distance wins.
        List<Player> players = level().getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(22.0D),
                player -> player.isAlive()
                        && (player.getItemInHand(InteractionHand.MAIN_HAND).is(Items.RABBIT)
                        || player.getItemInHand(InteractionHand.OFF_HAND).is(Items.RABBIT)));
        return players.stream().min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
    }

    /**
     * TAKEOFF and LAND count as neither flying nor grounded, so callers test for them separately.
     */
    private static boolean isFlyingAnimation(Anim anim) {
        return anim == Anim.FLY || anim == Anim.GLIDE || anim == Anim.BANK_TURN
                || anim == Anim.DIVE || anim == Anim.BARREL_ROLL;
    }

    private void setAnim(Anim anim) {
        int current = this.entityData.get(ANIM);
        // Setting the same state again is a no-op, so the previous state and timer are kept.
        if (current == anim.ordinal()) return;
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

    public Anim getVisualAnim() {
        // On the client these getters return the locally counted copies; on the server they read
        // synced data.
        return this.level().isClientSide() ? this.visualAnim : getAnim();
    }

    public Anim getVisualPreviousAnim() {
        return this.level().isClientSide() ? this.visualPreviousAnim : getPreviousAnim();
    }

    public int getVisualAnimTime() {
        return this.level().isClientSide() ? this.visualAnimTime : getAnimTime();
    }

    /**
     * Called every client tick and again whenever ANIM changes. A new state records the old one
     * and restarts the count; an unchanged state adds one tick.
     */
    private void syncVisualAnimation() {
        Anim synced = this.getAnim();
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
        if (this.level().isClientSide() && ANIM.equals(accessor)) syncVisualAnimation();
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // The same item that tempts the hawk is the breeding food.
        return stack.is(Items.RABBIT);
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return ModEntities.ISLANDER_HAWK.create(level, EntitySpawnReason.BREEDING);
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        // The hawk often has gravity restored in mid-air, for example when a landing times out, so
        // falls never hurt it.
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Home is only written when set; a hawk without it gets its current position on load.
        if (this.home != null) {
            output.putInt("HomeX", this.home.getX());
            output.putInt("HomeY", this.home.getY());
            output.putInt("HomeZ", this.home.getZ());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Each missing coordinate falls back to the current block's coordinate on its own, so home
        // is always non-null after a load.
        this.home = new BlockPos(input.getIntOr("HomeX", this.blockPosition().getX()),
                input.getIntOr("HomeY", this.blockPosition().getY()),
                input.getIntOr("HomeZ", this.blockPosition().getZ()));
        // The next server tick checks whether the hawk was loaded in the air.
        this.recoverAfterLoad = true;
    }
}
