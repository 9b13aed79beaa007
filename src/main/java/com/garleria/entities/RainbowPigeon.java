/*
 * Runs a flying pigeon mob's movement as a state machine keyed by the synced animation value,
 * cycling between ground, takeoff, circling flight and landing, with breeding, babies and players
 * holding bread overriding the cycle. Movement decisions run only on the server, in aiStep, which
 * dispatches on the current Anim to the tick method for that phase. flightTarget holds the flight
 * waypoint or the landing point, and oneShotTicks times whichever short phase is active, so each
 * begin method resets them before its tick method runs. The client only mirrors the synced
 * animation into its own fields for rendering, and home is the only state saved to disk.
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

public class RainbowPigeon extends Animal {
    /**
     * Synced ints holding Anim ordinals and the tick count since the last change, written only by
     * server-side paths through setAnim and aiStep.
     */
    private static final EntityDataAccessor<Integer> ANIM = SynchedEntityData.defineId(RainbowPigeon.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> PREVIOUS_ANIM = SynchedEntityData.defineId(RainbowPigeon.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ANIM_TIME = SynchedEntityData.defineId(RainbowPigeon.class, EntityDataSerializers.INT);
    /**
     * byId clamps out-of-range ids instead of throwing, so 12 maps to LAND and -1 to IDLE.
     */
    public enum Anim { IDLE, WALK, FORAGE, PECK, HOP, TAKEOFF, FLY, DART_TURN, LAND; static Anim byId(int id) { return values()[Mth.clamp(id, 0, values().length - 1)]; } }
    /**
     * Centre of the flight circle. It is null until the first server tick, then set to the spawn
     * block, and moved on landings that re-anchor.
     */
    @Nullable private BlockPos home;
    @Nullable private Vec3 flightTarget;
    /**
     * Countdown before chooseTarget picks a new waypoint even if the current one is not reached.
     */
    private int targetTicks;
    /**
     * Ground countdown to the next takeoff. It starts at 20 and is reset to 60..140 after each
     * landing.
     */
    private int groundTicks = 20;
    /**
     * Flight budget. It is only decremented while a landing surface is in range, so an exhausted
     * budget over open air keeps the bird flying.
     */
    private int flightTicks;
    /**
     * Consecutive flight ticks spent colliding or nearly still. Eight in a row force a landing.
     */
    private int obstructedTicks;
    /**
     * Set to 60 on takeoff so the bird does not count the surface it just left as a close landing
     * spot.
     */
    private int takeoffClearanceTicks;
    /**
     * Shared tick counter for takeoff, dart turns and landing timeouts, zeroed whenever one of
     * those phases starts.
     */
    private int oneShotTicks;
    private boolean reanchorAfterLanding;
    private boolean recoverAfterLoad;
    /**
     * Client-side copies of the animation state, updated locally so the render timer advances
     * every client tick.
     */
    private Anim visualAnim = Anim.IDLE;
    private Anim visualPreviousAnim = Anim.IDLE;
    private int visualAnimTime;

    /**
     * FlyingMoveControl turns the wanted positions set in flyToward into movement.
     */
    public RainbowPigeon(EntityType<? extends Animal> type, Level level) { super(type, level); moveControl = new FlyingMoveControl(this, 22, true); }
    /**
     * Used by the stroll goal and by tempted walking. Floating lets paths cross water.
     */
    @Override protected PathNavigation createNavigation(Level level) { FlyingPathNavigation nav = new FlyingPathNavigation(this, level); nav.setCanFloat(true); nav.setCanOpenDoors(false); return nav; }
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { super.defineSynchedData(builder); builder.define(ANIM, Anim.IDLE.ordinal()); builder.define(PREVIOUS_ANIM, Anim.IDLE.ordinal()); builder.define(ANIM_TIME, 0); }
    public static AttributeSupplier.Builder setAttributes() { return Animal.createAnimalAttributes().add(Attributes.MAX_HEALTH, 8.0).add(Attributes.MOVEMENT_SPEED, 0.28).add(Attributes.FLYING_SPEED, 0.55).add(Attributes.FOLLOW_RANGE, 32.0); }
    /**
     * Vanilla animal spawn rules plus a requirement that the spawn block holds no fluid.
     */
    public static boolean checkSpawnRules(EntityType<? extends Animal> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) { return Animal.checkAnimalSpawnRules(type, level, reason, pos, random) && level.getFluidState(pos).isEmpty(); }
    /**
     * The stroll goal only matters on the ground, because every flight tick stops navigation.
     */
    @Override protected void registerGoals() { goalSelector.addGoal(0, new FloatGoal(this)); goalSelector.addGoal(2, new BreedGoal(this, 1.0)); goalSelector.addGoal(6, new RandomStrollGoal(this, 0.9, 80)); goalSelector.addGoal(7, new RandomLookAroundGoal(this)); }

    /**
     * Runs the shared order each server tick: the animation timer, home setup, recovery after
     * load, temptation, then breeding or baby handling, then the current phase.
     */
    @Override public void aiStep() {
        super.aiStep();
        if (level().isClientSide()) { syncVisualAnimation(); return; }
        // Counts ticks in the current animation. setAnim resets it to 0 on a change.
        entityData.set(ANIM_TIME, getAnimTime() + 1);
        if (home == null) home = blockPosition();
        if (takeoffClearanceTicks > 0) takeoffClearanceTicks--;
        // Runs once after load. A bird found airborne lands on a nearby surface if there is one,
        // otherwise it resumes flight with a fresh 500..999 tick budget.
        if (recoverAfterLoad) {
            recoverAfterLoad = false;
            if (!onGround()) {
                Vec3 recovered = findNearbyLandingSurface();
                if (recovered != null) beginLanding(recovered, true);
                else { setNoGravity(true); flightTicks = 500 + random.nextInt(500); setAnim(Anim.FLY); }
            }
        }
        // A bread holder overrides everything except love mode. The return also skips the takeoff
        // countdown.
        Player seeker = nearestBreadPlayer();
        if (seeker != null && !isInLove()) { tickTempted(seeker); return; }
        // Breeding and baby pigeons stay on the ground
        if (isInLove() || isBaby()) {
            // Lands beneath the current position without moving home.
            if (!onGround() && getAnim() != Anim.LAND) beginLanding(position(), false);
            if (getAnim() == Anim.LAND) tickLanding();
            else { setNoGravity(false); setAnim(getDeltaMovement().horizontalDistanceSqr() > 0.0005 ? Anim.WALK : Anim.IDLE); }
            return;
        }
        // Active phases take over the whole tick, so the ground logic below runs only while idle
        // or walking.
        if (getAnim() == Anim.LAND) { tickLanding(); return; }
        if (getAnim() == Anim.TAKEOFF) { tickTakeoff(); return; }
        if (getAnim() == Anim.FLY || getAnim() == Anim.DART_TURN) { tickFlight(); return; }
        // Walking off a ledge with nothing just underfoot switches straight into flight, in the
        // same tick.
        if (!onGround() && !hasSurfaceDirectlyBelow()) {
            setNoGravity(true); flightTicks = 500 + random.nextInt(500); setAnim(Anim.FLY); tickFlight(); return;
        }
        setNoGravity(false);
        boolean moving = getDeltaMovement().horizontalDistanceSqr() > 0.0005;
        setAnim(moving ? Anim.WALK : Anim.IDLE);
        if (--groundTicks <= 0) beginTakeoff();
    }

    /**
     * Clearing flightTarget makes the first flight tick choose a new waypoint.
     */
    private void beginTakeoff() { getNavigation().stop(); setNoGravity(true); oneShotTicks = 0; flightTarget = null; takeoffClearanceTicks = 60; setAnim(Anim.TAKEOFF); }
    private void tickTakeoff() {
        setNoGravity(true);
        // Each takeoff tick damps velocity by 0.72 and adds a 0.1 push along the yaw plus 0.075
        // upward. After 16 ticks the bird enters FLY with a 500..999 tick budget.
        Vec3 forward = Vec3.directionFromRotation(0.0F, getYRot()).scale(0.1);
        setDeltaMovement(getDeltaMovement().scale(0.72).add(forward.x, 0.075, forward.z));
        if (++oneShotTicks >= 16) { oneShotTicks = 0; flightTicks = 500 + random.nextInt(500); setAnim(Anim.FLY); }
    }
    /**
     * The landing check comes before waypoint selection. A close surface (within 1.35 blocks
     * below, once the takeoff clearance is over) or eight obstructed ticks make the landing spot
     * the new home. An expired budget lands without moving home.
     */
    private void tickFlight() {
        getNavigation().stop(); setNoGravity(true);
        boolean stuck = getDeltaMovement().horizontalDistanceSqr() < 0.0006;
        obstructedTicks = horizontalCollision || stuck ? obstructedTicks + 1 : 0;
        Vec3 nearby = findNearbyLandingSurface();
        boolean close = nearby != null && takeoffClearanceTicks <= 0 && getY() - nearby.y <= 1.35;
        if (nearby != null && (close || obstructedTicks >= 8 || --flightTicks <= 0)) { beginLanding(nearby, close || obstructedTicks >= 8); tickLanding(); return; }
        // A new waypoint is chosen when there is none, its timer runs out, or the bird is within
        // about 1.73 blocks (distance squared 3).
        if (flightTarget == null || --targetTicks <= 0 || position().distanceToSqr(flightTarget) < 3.0) chooseTarget();
        // A dart turn lasts 11 ticks, then the bird returns to FLY.
        if (getAnim() == Anim.DART_TURN) { if (++oneShotTicks >= 11) { oneShotTicks = 0; setAnim(Anim.FLY); } }
        else setAnim(Anim.FLY);
        flyToward(flightTarget, 0.42);
    }
    // Picks the next point on a loose circle around home, falling back to straight up if the path is blocked
    private void chooseTarget() {
        BlockPos center = home == null ? blockPosition() : home;
        // Advances 0.65..1.45 radians around the centre from the bird's current bearing, always in
        // the same direction. For a bird due east of home the next point lies 7..19 blocks out at
        // that angle and 8..18 blocks above home.
        double angle = Math.atan2(getZ() - center.getZ(), getX() - center.getX()) + 0.65 + random.nextDouble() * 0.8;
        double distance = 7.0 + random.nextDouble() * 12.0;
        Vec3 chosen = new Vec3(center.getX() + 0.5 + Math.cos(angle) * distance, center.getY() + 8.0 + random.nextDouble() * 10.0, center.getZ() + 0.5 + Math.sin(angle) * distance);
        Vec3 offset = chosen.subtract(position());
        // A blocked corridor, or a target within one block, sends the bird 6 blocks straight up
        // instead.
        flightTarget = offset.lengthSqr() > 1.0 && isFlightCorridorClear(offset.normalize(), offset.length()) ? chosen : position().add(0.0, 6.0, 0.0);
        targetTicks = 45 + random.nextInt(45);
        // One waypoint change in five starts a dart turn animation.
        if (random.nextInt(5) == 0) { oneShotTicks = 0; setAnim(Anim.DART_TURN); }
    }

    /**
     * On the ground the bird paths to the player and idles within 3 blocks. In the air it lands
     * near the player within 5 blocks, otherwise it flies to a point 2.5 blocks above them.
     */
    private void tickTempted(Player player) {
        getLookControl().setLookAt(player, 35.0F, 30.0F);
        if (onGround()) { setNoGravity(false); getNavigation().moveTo(player, 1.0); setAnim(distanceToSqr(player) > 9.0 ? Anim.WALK : Anim.IDLE); return; }
        if (distanceToSqr(player) < 25.0) { if (getAnim() != Anim.LAND) beginLanding(player.position(), false); tickLanding(); }
        else { getNavigation().stop(); setNoGravity(true); setAnim(Anim.FLY); flyToward(player.position().add(0.0, 2.5, 0.0), 0.42); }
    }
    /**
     * Searches 22 blocks around the bounding box and returns the nearest living player holding
     * bread in either hand, or null.
     */
    @Nullable private Player nearestBreadPlayer() { return level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(22.0), p -> p.isAlive() && (p.getMainHandItem().is(Items.BREAD) || p.getOffhandItem().is(Items.BREAD))).stream().min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null); }

    /**
     * findLandingPoint never returns null, so tickLanding always has a point after this call.
     */
    private void beginLanding(Vec3 near, boolean keepAsNewHome) { getNavigation().stop(); flightTarget = findLandingPoint(near); oneShotTicks = 0; reanchorAfterLanding = keepAsNewHome; setNoGravity(true); setAnim(Anim.LAND); }
    private void tickLanding() {
        // Falls back to the ground under the current position when no landing point is set.
        if (flightTarget == null) flightTarget = findLandingPoint(position());
        flyToward(flightTarget, 0.25);
        // Landing ends on ground contact, within about 0.84 blocks of the point (distance squared
        // 0.7), or after 80 ticks. Ending zeroes vertical speed, halves horizontal speed and
        // starts a 60..140 tick ground countdown.
        if (onGround() || position().distanceToSqr(flightTarget) < 0.7 || ++oneShotTicks > 80) {
            setNoGravity(false); setDeltaMovement(getDeltaMovement().multiply(0.5, 0.0, 0.5)); flightTarget = null; oneShotTicks = 0;
            obstructedTicks = 0; groundTicks = 60 + random.nextInt(81); if (reanchorAfterLanding) home = blockPosition(); reanchorAfterLanding = false; setAnim(Anim.IDLE);
        }
    }

    // Closest solid block below with two free blocks above it, within 3.5 blocks
    @Nullable private Vec3 findNearbyLandingSurface() {
        BlockPos base = blockPosition(); Vec3 best = null; double bestDist = Double.MAX_VALUE;
        // Checks a 5 by 5 column area from 1 to 4 blocks below. Any non-air block above
        // disqualifies a spot, so plants count as blocked.
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) for (int dy = 1; dy <= 4; dy++) {
            BlockPos ground = base.offset(dx, -dy, dz);
            if (level().getBlockState(ground).getCollisionShape(level(), ground).isEmpty()) continue;
            if (!level().getBlockState(ground.above()).isAir() || !level().getBlockState(ground.above(2)).isAir()) continue;
            Vec3 point = Vec3.atBottomCenterOf(ground.above()); double d = position().distanceToSqr(point);
            if (d < bestDist) { bestDist = d; best = point; }
        }
        return bestDist <= 12.25 ? best : null;
    }
    /**
     * Scans down up to 28 blocks, from 3 above near or from the bird's own height if that is
     * higher, for the first collidable block with air directly above. Unlike the nearby search it
     * needs only one free block, and it returns near itself if nothing is found.
     */
    private Vec3 findLandingPoint(Vec3 near) {
        BlockPos start = BlockPos.containing(near.x, Math.max(near.y + 3.0, getY()), near.z);
        for (int i = 0; i < 28; i++) {
            BlockPos pos = start.below(i);
            if (level().getBlockState(pos).getCollisionShape(level(), pos).isEmpty() || !level().getBlockState(pos.above()).isAir()) continue;
            return Vec3.atBottomCenterOf(pos.above());
        }
        return near;
    }
    /**
     * Aims at a point 2..6 blocks ahead along the chosen direction rather than at the target, so
     * avoidance deflections steer the move control. The speed modifier is speed/0.32 clamped to
     * 0.65..1.7: 0.42 gives 1.3125 and 0.25 gives 0.78125. Landing skips avoidance so the descent
     * stays direct.
     */
    private void flyToward(Vec3 target, double speed) {
        Vec3 offset = target.subtract(position());
        if (offset.lengthSqr() < 0.0001) return;
        Vec3 direction = getAnim() == Anim.LAND ? offset.normalize() : avoidObstacles(offset.normalize());
        Vec3 look = position().add(direction.scale(Math.min(6.0, Math.max(2.0, offset.length()))));
        getMoveControl().setWantedPosition(look.x, look.y, look.z, Mth.clamp(speed / 0.32, 0.65, 1.7));
        Vec3 movement = getDeltaMovement();
        if (movement.horizontalDistanceSqr() > 0.0001) {
            // Converts the motion heading from radians to degrees, subtracts 90 for Minecraft's
            // yaw convention, then turns 18% of the way each tick.
            float wanted = (float)(Mth.atan2(movement.z, movement.x) * 57.2957763671875) - 90.0F;
            setYRot(Mth.rotLerp(0.18F, getYRot(), wanted));
            yBodyRot = getYRot(); yHeadRot = getYRot();
        }
    }
    // Tries climbing, then veering to either side, then backing up and climbing
    private Vec3 avoidObstacles(Vec3 desired) {
        // The look-ahead grows with speed: at 0.5 blocks per tick it reaches 7 blocks.
        double lookAhead = 4.5 + getDeltaMovement().length() * 5.0;
        if (isFlightCorridorClear(desired, lookAhead)) return desired;
        Vec3 horizontal = new Vec3(desired.x, 0.0, desired.z); if (horizontal.lengthSqr() < 0.0001) horizontal = Vec3.directionFromRotation(0.0F, getYRot());
        horizontal = horizontal.normalize(); Vec3 right = new Vec3(-horizontal.z, 0.0, horizontal.x);
        // Tried in order: steep climb, then veer right and rise, then veer left and rise.
        Vec3[] candidates = { desired.scale(0.35).add(0.0, 0.94, 0.0).normalize(), desired.scale(0.45).add(right.scale(0.9)).add(0.0, 0.3, 0.0).normalize(), desired.scale(0.45).subtract(right.scale(0.9)).add(0.0, 0.3, 0.0).normalize() };
        for (Vec3 candidate : candidates) if (isFlightCorridorClear(candidate, lookAhead)) return candidate;
        // With every candidate blocked, backs away horizontally while climbing.
        return horizontal.scale(-0.35).add(0.0, 0.94, 0.0).normalize();
    }

    private boolean isFlightCorridorClear(Vec3 direction, double lookAhead) {
        // Casts three parallel rays at 55% of body height, spaced 55% of body width to either
        // side. A purely vertical direction uses the x axis as its sideways offset.
        Vec3 start = position().add(0.0, getBbHeight() * 0.55, 0.0);
        Vec3 horizontal = new Vec3(direction.x, 0.0, direction.z);
        Vec3 side = horizontal.lengthSqr() < 0.0001 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(-horizontal.z, 0.0, horizontal.x).normalize();
        double width = getBbWidth() * 0.55;
        return rayClear(start, direction, lookAhead)
                && rayClear(start.add(side.scale(width)), direction, lookAhead)
                && rayClear(start.subtract(side.scale(width)), direction, lookAhead);
    }

    private boolean rayClear(Vec3 start, Vec3 direction, double distance) {
        HitResult result = level().clip(new ClipContext(start, start.add(direction.scale(distance)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return result.getType() == HitResult.Type.MISS;
    }
    /**
     * Probes 0.12 blocks below the feet, so any collision shape there counts as footing.
     */
    private boolean hasSurfaceDirectlyBelow() { BlockPos below = BlockPos.containing(getX(), getY() - 0.12, getZ()); return !level().getBlockState(below).getCollisionShape(level(), below).isEmpty(); }
    /**
     * Setting the same animation is a no-op and keeps ANIM_TIME running. A change records the
     * previous animation and restarts the timer.
     */
    private void setAnim(Anim next) { int current = entityData.get(ANIM); if (current == next.ordinal()) return; entityData.set(PREVIOUS_ANIM, current); entityData.set(ANIM, next.ordinal()); entityData.set(ANIM_TIME, 0); }
    public Anim getAnim() { return Anim.byId(entityData.get(ANIM)); }
    public Anim getPreviousAnim() { return Anim.byId(entityData.get(PREVIOUS_ANIM)); }
    public int getAnimTime() { return entityData.get(ANIM_TIME); }
    /**
     * Called from client ticks and from ANIM updates. A change resets the local timer, and
     * otherwise each call advances it.
     */
    private void syncVisualAnimation() { Anim remoteAnim = getAnim(); if (remoteAnim != visualAnim) { visualPreviousAnim = visualAnim; visualAnim = remoteAnim; visualAnimTime = 0; } else visualAnimTime++; }
    /**
     * The visual getters return the client mirror on the client and the synced values on the
     * server.
     */
    public Anim getVisualAnim() { return level().isClientSide() ? visualAnim : getAnim(); }
    public Anim getVisualPreviousAnim() { return level().isClientSide() ? visualPreviousAnim : getPreviousAnim(); }
    public int getVisualAnimTime() { return level().isClientSide() ? visualAnimTime : getAnimTime(); }
    @Override public void onSyncedDataUpdated(EntityDataAccessor<?> key) { super.onSyncedDataUpdated(key); if (level().isClientSide() && ANIM.equals(key)) syncVisualAnimation(); }
    @Override public boolean isFood(ItemStack stack) { return stack.is(Items.BREAD); }
    @Nullable @Override public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) { return ModEntities.RAINBOW_PIGEON.create(level, EntitySpawnReason.BREEDING); }
    @Override public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) { return false; }
    /**
     * Home is written only once it has been set.
     */
    @Override protected void addAdditionalSaveData(ValueOutput output) { super.addAdditionalSaveData(output); if (home != null) { output.putInt("HomeX", home.getX()); output.putInt("HomeY", home.getY()); output.putInt("HomeZ", home.getZ()); } }
    /**
     * Missing keys default to the current block. The short ground countdown and the recovery flag
     * make a loaded bird re-check whether it is airborne.
     */
    @Override protected void readAdditionalSaveData(ValueInput input) { super.readAdditionalSaveData(input); home = new BlockPos(input.getIntOr("HomeX", blockPosition().getX()), input.getIntOr("HomeY", blockPosition().getY()), input.getIntOr("HomeZ", blockPosition().getZ())); groundTicks = 5; recoverAfterLoad = true; }
}
