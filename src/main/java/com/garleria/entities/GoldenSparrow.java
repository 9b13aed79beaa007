/*
 * Runs a small bird's behaviour as a server-side state machine keyed on a synced animation value.
 * On the ground it walks or idles while groundTicks counts down, then takes off, circles a home
 * anchor along raycast-checked corridors, and lands on a surface found by scanning downward. A
 * nearby player holding seeds pulls it in, and love or baby states keep it grounded. Clients skip
 * that logic and mirror the synced animation into local fields with their own tick counter. Home
 * is saved, and loading sets a flag so the next server tick either lands or resumes flight.
 */
package com.garleria.entities;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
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

public class GoldenSparrow extends TamableAnimal {
    /**
     * Holds an Anim ordinal; setAnim moves the old value into PREVIOUS_ANIM and zeroes ANIM_TIME,
     * which aiStep raises by one each server tick.
     */
    private static final EntityDataAccessor<Integer> ANIM = SynchedEntityData.defineId(GoldenSparrow.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> PREVIOUS_ANIM = SynchedEntityData.defineId(GoldenSparrow.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ANIM_TIME = SynchedEntityData.defineId(GoldenSparrow.class, EntityDataSerializers.INT);

    public enum Anim {
        IDLE, WALK, FORAGE, PECK, HOP, TAKEOFF, FLY, DART_TURN, LAND;

        static Anim byId(int id) {
            // Clamping maps any out-of-range id to an end of the enum, e.g. -1 gives IDLE and 99
            // gives LAND.
            return values()[Mth.clamp(id, 0, values().length - 1)];
        }
    }

    /**
     * Centre for chooseTarget; filled with the current block on the first server tick if absent,
     * and moved on landings that reanchor.
     */
    @Nullable private BlockPos home;
    /**
     * Shared by flight (current orbit target) and landing (chosen landing point); null makes the
     * next flight or landing tick recompute it.
     */
    @Nullable private Vec3 flightTarget;
    private int targetTicks;
    /**
     * Ground time left before takeoff; the starting 20 means the first takeoff comes about 20
     * grounded ticks after spawning.
     */
    private int groundTicks = 20;
    private int flightTicks;
    private int obstructedTicks;
    /**
     * Set to 60 on takeoff; while above zero, tickFlight will not land merely for being near a
     * surface, so the bird does not drop straight back onto the spot it left.
     */
    private int takeoffClearanceTicks;
    /**
     * One counter reused by TAKEOFF (ends at 16), DART_TURN (ends at 11) and LAND (gives up after
     * 80), reset when each of those begins.
     */
    private int oneShotTicks;
    private boolean reanchorAfterLanding;
    private boolean recoverAfterLoad;
    /**
     * Client-only copies of the synced animation with a locally counted time, read through the
     * getVisual methods.
     */
    private Anim visualAnim = Anim.IDLE;
    private Anim visualPreviousAnim = Anim.IDLE;
    private int visualAnimTime;

    public GoldenSparrow(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        moveControl = new FlyingMoveControl(this, 22, true);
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
        builder.define(ANIM, Anim.IDLE.ordinal());
        builder.define(PREVIOUS_ANIM, Anim.IDLE.ordinal());
        builder.define(ANIM_TIME, 0);
    }

    public static AttributeSupplier.Builder setAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.FLYING_SPEED, 0.55)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    public static boolean checkSpawnRules(EntityType<? extends Animal> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Besides the usual animal rules, the spawn block must hold no fluid.
        return Animal.checkAnimalSpawnRules(type, level, reason, pos, random) && level.getFluidState(pos).isEmpty();
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take priority; these goals move the bird on the ground, and the flight,
        // takeoff and landing code stops navigation so they cannot steer it in the air.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        goalSelector.addGoal(6, new RandomStrollGoal(this, 0.9, 80));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Clients only advance the visual animation; all state changes come from the server
        // through synced data.
        if (level().isClientSide()) {
            syncVisualAnimation();
            return;
        }
        if (!shouldRunSparrowBehavior()) {
            return;
        }
        // Runs before any state change this tick, so a setAnim below resets the count to 0 after
        // it.
        entityData.set(ANIM_TIME, getAnimTime() + 1);
        if (home == null) home = blockPosition();
        if (takeoffClearanceTicks > 0) takeoffClearanceTicks--;

        // After loading mid-air, either land nearby or resume flying
        if (recoverAfterLoad) {
            recoverAfterLoad = false;
            // A bird loaded on the ground needs nothing here; groundTicks was set to 5, so it
            // takes off soon.
            if (!onGround()) {
                Vec3 surface = findNearbyLandingSurface();
                if (surface != null) {
                    beginLanding(surface, true);
                } else {
                    setNoGravity(true);
                    flightTicks = 500 + random.nextInt(500);
                    setAnim(Anim.FLY);
                }
            }
        }

        // A seed-holding player overrides every other state except love.
        Player player = nearestSeedPlayer();
        if (player != null && !isInLove()) {
            tickTempted(player);
            return;
        }

        // Love and babyhood bring the bird down and keep it there, since groundTicks is not
        // counted down in this branch and takeoff never starts.
        if (isInLove() || isBaby()) {
            if (!onGround() && getAnim() != Anim.LAND) beginLanding(position(), false);
            if (getAnim() == Anim.LAND) tickLanding();
            else {
                setNoGravity(false);
                setAnim(getDeltaMovement().horizontalDistanceSqr() > 0.0005 ? Anim.WALK : Anim.IDLE);
            }
            return;
        }

        if (getAnim() == Anim.LAND) {
            tickLanding();
            return;
        }
        if (getAnim() == Anim.TAKEOFF) {
            tickTakeoff();
            return;
        }
        if (getAnim() == Anim.FLY || getAnim() == Anim.DART_TURN) {
            tickFlight();
            return;
        }
        // A collision block 0.12 below counts as ground even when onGround() is false, which keeps
        // a bird resting on an edge from switching to flight.
        if (onGround() || hasSurfaceDirectlyBelow()) {
            setNoGravity(false);
            boolean moving = getDeltaMovement().horizontalDistanceSqr() > 0.0005;
            setAnim(moving ? Anim.WALK : Anim.IDLE);
            // Pre-decrement: with groundTicks at 1 it reaches 0 and takeoff starts this tick.
            if (--groundTicks <= 0) beginTakeoff();
        } else {
            // Airborne with no flight state: switch straight to flight with a 500 to 999 tick
            // budget.
            setNoGravity(true);
            flightTicks = 500 + random.nextInt(500);
            setAnim(Anim.FLY);
            tickFlight();
        }
    }

    /**
     * Returning false in an override leaves only the inherited AI running on the server, with no
     * sparrow states and no ANIM_TIME counting.
     */
    protected boolean shouldRunSparrowBehavior() {
        return true;
    }

    private void beginTakeoff() {
        getNavigation().stop();
        setNoGravity(true);
        oneShotTicks = 0;
        flightTarget = null;
        takeoffClearanceTicks = 60;
        setAnim(Anim.TAKEOFF);
    }

    private void tickTakeoff() {
        setNoGravity(true);
        // Each tick velocity is damped to 72% and gets 0.1 forward along the yaw plus 0.075
        // upward, so climb rate approaches 0.075 / 0.28 ≈ 0.27 blocks per tick before FLY takes
        // over at tick 16.
        Vec3 forward = Vec3.directionFromRotation(0.0f, getYRot()).scale(0.1);
        setDeltaMovement(getDeltaMovement().scale(0.72).add(forward.x, 0.075, forward.z));
        if (++oneShotTicks >= 16) {
            oneShotTicks = 0;
            flightTicks = 500 + random.nextInt(500);
            setAnim(Anim.FLY);
        }
    }

    private void tickFlight() {
        getNavigation().stop();
        setNoGravity(true);
        // Squared speed below 0.0006 (about 0.024 blocks per tick) counts as stuck, like a wall
        // hit; any free tick zeroes the counter.
        boolean barelyMoving = getDeltaMovement().horizontalDistanceSqr() < 0.0006;
        obstructedTicks = horizontalCollision || barelyMoving ? obstructedTicks + 1 : 0;
        Vec3 nearbySurface = findNearbyLandingSurface();
        // Landing for proximity needs the clearance period to have ended and the bird at most 1.35
        // blocks above the found surface point.
        boolean nearSurface = nearbySurface != null && takeoffClearanceTicks <= 0 && getY() - nearbySurface.y <= 1.35;
        boolean flightExpired = --flightTicks <= 0;
        // Landing needs a surface within reach; if the flight time runs out with none below, the
        // bird keeps flying and checks again every tick. Only proximity or obstruction moves home,
        // so an expiry landing leaves the anchor where it was.
        if (nearbySurface != null && (nearSurface || obstructedTicks >= 8 || flightExpired)) {
            beginLanding(nearbySurface, nearSurface || obstructedTicks >= 8);
            tickLanding();
            return;
        }
        // Retarget when there is none, when its 45 to 89 tick timer ends, or within about 1.73
        // blocks of it (squared distance 3).
        if (flightTarget == null || --targetTicks <= 0 || position().distanceToSqr(flightTarget) < 3.0) chooseTarget();
        // A dart turn started in chooseTarget plays for 11 ticks before returning to FLY.
        if (getAnim() == Anim.DART_TURN) {
            if (++oneShotTicks >= 11) {
                oneShotTicks = 0;
                setAnim(Anim.FLY);
            }
        } else {
            setAnim(Anim.FLY);
        }
        flyToward(flightTarget, 0.42);
    }

    private void chooseTarget() {
        BlockPos center = home == null ? blockPosition() : home;
        // The angle from home to the bird plus 0.65 to 1.45 radians, so successive targets move
        // one way around home; a bird due east of home (angle 0) aims between 0.65 and 1.45
        // radians.
        double angle = Math.atan2(getZ() - center.getZ(), getX() - center.getX()) + 0.65 + random.nextDouble() * 0.8;
        double radius = 7.0 + random.nextDouble() * 12.0;
        // Targets lie 7 to 19 blocks out from home's centre and 8 to 18 blocks above it.
        Vec3 candidate = new Vec3(center.getX() + 0.5 + Math.cos(angle) * radius,
                center.getY() + 8.0 + random.nextDouble() * 10.0,
                center.getZ() + 0.5 + Math.sin(angle) * radius);
        Vec3 direction = candidate.subtract(position());
        // If the candidate is within a block or its corridor is blocked, the bird climbs 6 blocks
        // straight up instead.
        flightTarget = direction.lengthSqr() > 1.0 && isFlightCorridorClear(direction.normalize(), direction.length())
                ? candidate : position().add(0.0, 6.0, 0.0);
        targetTicks = 45 + random.nextInt(45);
        // One chance in five for a target change to show as a dart turn.
        if (random.nextInt(5) == 0) {
            oneShotTicks = 0;
            setAnim(Anim.DART_TURN);
        }
    }

    private void tickTempted(Player player) {
        getLookControl().setLookAt(player, 35.0f, 30.0f);
        // On the ground it walks after the player and shows WALK beyond 3 blocks; in the air it
        // lands near the player within 5 blocks, otherwise it flies to a point 2.5 above them.
        if (onGround()) {
            setNoGravity(false);
            getNavigation().moveTo(player, 1.0);
            setAnim(distanceToSqr(player) > 9.0 ? Anim.WALK : Anim.IDLE);
            return;
        }
        if (distanceToSqr(player) < 25.0) {
            if (getAnim() != Anim.LAND) beginLanding(player.position(), false);
            tickLanding();
        } else {
            getNavigation().stop();
            setNoGravity(true);
            setAnim(Anim.FLY);
            flyToward(player.position().add(0.0, 2.5, 0.0), 0.42);
        }
    }

    @Nullable
    private Player nearestSeedPlayer() {
        // Searches a box grown by 22 blocks for live players holding seeds in either hand and
        // returns the nearest by squared distance, or null.
        return level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(22.0),
                        p -> p.isAlive() && (isSeed(p.getMainHandItem()) || isSeed(p.getOffhandItem()))).stream()
                .min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
    }

    private static boolean isSeed(ItemStack stack) {
        return stack.is(Items.WHEAT_SEEDS) || stack.is(Items.MELON_SEEDS) || stack.is(Items.PUMPKIN_SEEDS)
                || stack.is(Items.BEETROOT_SEEDS) || stack.is(Items.TORCHFLOWER_SEEDS) || stack.is(Items.PITCHER_POD);
    }

    /**
     * The landing point is scanned down from near; reanchor decides whether home moves to where
     * the bird settles.
     */
    private void beginLanding(Vec3 near, boolean reanchor) {
        getNavigation().stop();
        flightTarget = findLandingPoint(near);
        oneShotTicks = 0;
        reanchorAfterLanding = reanchor;
        setNoGravity(true);
        setAnim(Anim.LAND);
    }

    private void tickLanding() {
        if (flightTarget == null) flightTarget = findLandingPoint(position());
        flyToward(flightTarget, 0.25);
        // Finishes on touching ground, within about 0.84 blocks of the point (squared 0.7), or
        // after 80 ticks; then vertical motion is cleared, horizontal halved, and 60 to 140 ground
        // ticks are set.
        if (onGround() || position().distanceToSqr(flightTarget) < 0.7 || ++oneShotTicks > 80) {
            setNoGravity(false);
            setDeltaMovement(getDeltaMovement().multiply(0.5, 0.0, 0.5));
            flightTarget = null;
            oneShotTicks = 0;
            obstructedTicks = 0;
            groundTicks = 60 + random.nextInt(81);
            if (reanchorAfterLanding) home = blockPosition();
            reanchorAfterLanding = false;
            setAnim(Anim.IDLE);
        }
    }

    @Nullable
    private Vec3 findNearbyLandingSurface() {
        BlockPos origin = blockPosition();
        Vec3 best = null;
        double bestDistance = Double.MAX_VALUE;
        // Checks a 5 by 5 set of columns from 1 to 4 blocks below; a floor needs a collision shape
        // and two air blocks above it so the bird fits.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int dy = 1; dy <= 4; dy++) {
                    BlockPos floor = origin.offset(dx, -dy, dz);
                    if (level().getBlockState(floor).getCollisionShape(level(), floor).isEmpty()) continue;
                    if (!level().getBlockState(floor.above()).isAir() || !level().getBlockState(floor.above(2)).isAir()) continue;
                    Vec3 point = Vec3.atBottomCenterOf(floor.above());
                    double distance = position().distanceToSqr(point);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = point;
                    }
                }
            }
        }
        // Keeps the nearest candidate only if it is within 3.5 blocks (3.5 squared is 12.25).
        return bestDistance <= 12.25 ? best : null;
    }

    private Vec3 findLandingPoint(Vec3 near) {
        // Starts at whichever is higher, 3 blocks above near or the bird's own height, and walks
        // down at most 28 blocks to the first solid block with air above; with none found, near
        // itself is returned.
        BlockPos start = BlockPos.containing(near.x, Math.max(near.y + 3.0, getY()), near.z);
        for (int y = 0; y < 28; y++) {
            BlockPos pos = start.below(y);
            if (!level().getBlockState(pos).getCollisionShape(level(), pos).isEmpty() && level().getBlockState(pos.above()).isAir()) {
                return Vec3.atBottomCenterOf(pos.above());
            }
        }
        return near;
    }

    private void flyToward(Vec3 target, double speed) {
        Vec3 delta = target.subtract(position());
        // Skips targets within 0.01 blocks, where normalising the offset would fail.
        if (delta.lengthSqr() < 0.0001) return;
        // Landing flies straight at its point without avoidance, so the descent is not turned
        // aside.
        Vec3 direction = getAnim() == Anim.LAND ? delta.normalize() : avoidObstacles(delta.normalize());
        // Waypoint lies 2 to 6 blocks along the chosen direction; speed / 0.32 gives 1.3125 for
        // flight at 0.42 and about 0.78 for landing at 0.25.
        Vec3 waypoint = position().add(direction.scale(Math.min(6.0, Math.max(2.0, delta.length()))));
        getMoveControl().setWantedPosition(waypoint.x, waypoint.y, waypoint.z, Mth.clamp(speed / 0.32, 0.65, 1.7));
        Vec3 motion = getDeltaMovement();
        if (motion.horizontalDistanceSqr() > 0.0001) {
            // Radians to degrees, minus 90 for the game's yaw convention; the body then turns 18%
            // of the way toward the travel direction each tick.
            float yaw = (float) (Mth.atan2(motion.z, motion.x) * 57.2957763671875) - 90.0f;
            setYRot(Mth.rotLerp(0.18f, getYRot(), yaw));
            yBodyRot = getYRot();
            yHeadRot = getYRot();
        }
    }

    private Vec3 avoidObstacles(Vec3 desired) {
        // Probe length grows with speed, e.g. 4.5 + 0.4 × 5 = 6.5 blocks at 0.4 blocks per tick.
        double distance = 4.5 + getDeltaMovement().length() * 5.0;
        if (isFlightCorridorClear(desired, distance)) return desired;
        Vec3 horizontal = new Vec3(desired.x, 0.0, desired.z);
        if (horizontal.lengthSqr() < 0.0001) horizontal = Vec3.directionFromRotation(0.0f, getYRot());
        horizontal = horizontal.normalize();
        Vec3 side = new Vec3(-horizontal.z, 0.0, horizontal.x);
        // Tried in order: mostly upward, then up and to one side, then up and to the other; if all
        // three are blocked, the result steers back and up.
        Vec3[] options = new Vec3[] {
                desired.scale(0.35).add(0.0, 0.94, 0.0).normalize(),
                desired.scale(0.45).add(side.scale(0.9)).add(0.0, 0.3, 0.0).normalize(),
                desired.scale(0.45).subtract(side.scale(0.9)).add(0.0, 0.3, 0.0).normalize()
        };
        for (Vec3 option : options) if (isFlightCorridorClear(option, distance)) return option;
        return horizontal.scale(-0.35).add(0.0, 0.94, 0.0).normalize();
    }

    private boolean isFlightCorridorClear(Vec3 direction, double distance) {
        // Three parallel rays from 55% of body height, the outer two shifted sideways by 55% of
        // body width; purely vertical directions use the x axis as the side.
        Vec3 start = position().add(0.0, getBbHeight() * 0.55, 0.0);
        Vec3 horizontal = new Vec3(direction.x, 0.0, direction.z);
        Vec3 side = horizontal.lengthSqr() < 0.0001 ? new Vec3(1.0, 0.0, 0.0)
                : new Vec3(-horizontal.z, 0.0, horizontal.x).normalize();
        double halfWidth = getBbWidth() * 0.55;
        return rayClear(start, direction, distance)
                && rayClear(start.add(side.scale(halfWidth)), direction, distance)
                && rayClear(start.subtract(side.scale(halfWidth)), direction, distance);
    }

    private boolean rayClear(Vec3 start, Vec3 direction, double distance) {
        // Tests collision shapes only and ignores fluids; a corridor counts as clear only when
        // nothing is hit.
        HitResult hit = level().clip(new ClipContext(start, start.add(direction.scale(distance)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hit.getType() == HitResult.Type.MISS;
    }

    private boolean hasSurfaceDirectlyBelow() {
        BlockPos below = BlockPos.containing(getX(), getY() - 0.12, getZ());
        return !level().getBlockState(below).getCollisionShape(level(), below).isEmpty();
    }

    private void setAnim(Anim anim) {
        int current = entityData.get(ANIM);
        // Setting the same state again keeps ANIM_TIME counting rather than restarting it.
        if (current == anim.ordinal()) return;
        entityData.set(PREVIOUS_ANIM, current);
        entityData.set(ANIM, anim.ordinal());
        entityData.set(ANIM_TIME, 0);
    }

    public Anim getAnim() {
        return Anim.byId(entityData.get(ANIM));
    }

    public Anim getPreviousAnim() {
        return Anim.byId(entityData.get(PREVIOUS_ANIM));
    }

    public int getAnimTime() {
        return entityData.get(ANIM_TIME);
    }

    public Anim getVisualAnim() {
        // Clients read the locally tracked values and the server reads synced data directly.
        return level().isClientSide() ? visualAnim : getAnim();
    }

    public Anim getVisualPreviousAnim() {
        return level().isClientSide() ? visualPreviousAnim : getPreviousAnim();
    }

    public int getVisualAnimTime() {
        return level().isClientSide() ? visualAnimTime : getAnimTime();
    }

    private void syncVisualAnimation() {
        Anim synced = getAnim();
        // A change resets the local timer; otherwise each call adds one tick.
        if (synced != visualAnim) {
            visualPreviousAnim = visualAnim;
            visualAnim = synced;
            visualAnimTime = 0;
        } else {
            visualAnimTime++;
        }
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        // Updates the visual state the moment a new animation arrives instead of waiting for the
        // next aiStep.
        if (level().isClientSide() && ANIM.equals(accessor)) syncVisualAnimation();
    }

    /**
     * Uses the same seed list as tempting, so breeding accepts exactly the items that attract the
     * bird.
     */
    @Override public boolean isFood(ItemStack stack) { return isSeed(stack); }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return ModEntities.GOLDEN_SPARROW.create(level, EntitySpawnReason.BREEDING);
    }

    @Override
    public boolean causeFallDamage(double distance, float multiplier, DamageSource source) { return false; }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Home is written only once set; an entity saved without it reloads with its current
        // block.
        if (home != null) {
            output.putInt("HomeX", home.getX());
            output.putInt("HomeY", home.getY());
            output.putInt("HomeZ", home.getZ());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        home = new BlockPos(input.getIntOr("HomeX", blockPosition().getX()),
                input.getIntOr("HomeY", blockPosition().getY()),
                input.getIntOr("HomeZ", blockPosition().getZ()));
        // A short ground delay and the recovery flag let the first tick after loading land or
        // resume flight.
        groundTicks = 5;
        recoverAfterLoad = true;
    }
}
