/*
 * Drives a rideable flying animal that is tempted by the hearty radish item and kept near a
 * remembered home position. On the server, aiStep picks one branch per tick: ridden, tempted by a
 * nearby radish holder, breeding or baby, grounded, taking off, or flying on its own. Each branch
 * records its chosen animation through setAnim into synced entity data. The client copies that
 * data into local visual fields through syncVisualAnimation. The saddle flag and home position are
 * written to save data, and saddling or dismounting moves home to the current block.
 */
package com.garleria.entities;

import com.garleria.item.ModFood;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class SkyBison extends Animal {
    /**
     * ANIM and PREVIOUS_ANIM carry Anim ordinals, not enum values. ANIM_TIME counts server ticks
     * since ANIM last changed, and setAnim sets it back to zero.
     */
    private static final EntityDataAccessor<Integer> ANIM = SynchedEntityData.defineId(SkyBison.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> PREVIOUS_ANIM = SynchedEntityData.defineId(SkyBison.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ANIM_TIME = SynchedEntityData.defineId(SkyBison.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> SADDLED = SynchedEntityData.defineId(SkyBison.class, EntityDataSerializers.BOOLEAN);

    @Nullable
    private BlockPos home;
    @Nullable
    private Vec3 flightTarget;
    private int flightTargetTime;
    /**
     * Starts at 300 ticks, so a newly created bison cannot CALL until aiStep has counted this
     * down.
     */
    private int callCooldown = 300;
    /**
     * Remaining ticks of a timed animation (TAKEOFF or CALL); while above zero, the ground logic
     * does not replace the animation with setGroundAnim.
     */
    private int oneShotTicks;
    /**
     * Latches once the bison touches ground while tempted, so it keeps walking toward the player
     * instead of flying again until no radish holder is near.
     */
    private boolean temptedOnGround;
    /**
     * Lets aiStep spot the first unridden tick after a ride, so home can be moved to where the
     * rider left it.
     */
    private boolean wasPlayerControlled;
    /**
     * Client-side copies updated by syncVisualAnimation; on the server the getVisual methods read
     * the synced data instead.
     */
    private Anim visualAnim = Anim.IDLE;
    private Anim visualPreviousAnim = Anim.IDLE;
    private int visualAnimTime;

    public SkyBison(EntityType<? extends net.minecraft.world.entity.animal.Animal> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ANIM, Anim.IDLE.ordinal());
        builder.define(PREVIOUS_ANIM, Anim.IDLE.ordinal());
        builder.define(ANIM_TIME, 0);
        builder.define(SADDLED, false);
    }

    public static AttributeSupplier.Builder setAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 48)
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .add(Attributes.FLYING_SPEED, 0.54)
                .add(Attributes.FOLLOW_RANGE, 28)
                .add(Attributes.STEP_HEIGHT, 1);
    }

    public static boolean checkSpawnRules(EntityType<? extends net.minecraft.world.entity.animal.Animal> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        // Adds a no-fluid check at the spawn position to the normal animal spawn rules.
        return Animal.checkAnimalSpawnRules(type, level, reason, pos, random) && level.getFluidState(pos).isEmpty();
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new BreedGoal(this, 0.75));
        goalSelector.addGoal(6, new RandomStrollGoal(this, 0.65, 90));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The client only advances its visual animation state; all movement decisions happen on
        // the server.
        if (level().isClientSide()) {
            syncVisualAnimation();
            return;
        }

        // Incremented every server tick; a setAnim call later in the same tick may set it back to
        // 0.
        entityData.set(ANIM_TIME, getAnimTime() + 1);
        // Home defaults to the position at the first server tick when none was loaded.
        if (home == null) home = blockPosition();
        if (callCooldown > 0) callCooldown--;

        // Only a saddled bison reports a controlling passenger, so this branch needs both a saddle
        // and a player rider; the movement itself happens in travel.
        if (getControllingPassenger() instanceof Player) {
            wasPlayerControlled = true;
            temptedOnGround = false;
            setNoGravity(true);
            // 0.0025 is 0.05 squared, so speeds above 0.05 blocks per tick show FLY and slower
            // ones show GLIDE.
            setAnim(getDeltaMovement().lengthSqr() > 0.0025 ? Anim.FLY : Anim.GLIDE);
            return;
        }
        if (wasPlayerControlled) {
            wasPlayerControlled = false;
            home = blockPosition();
            flightTarget = null;
            flightTargetTime = 0;
        }

        // An animal in love ignores radish holders, so BreedGoal can bring the pair together.
        Player temptingPlayer = isInLove() ? null : nearestRadishPlayer();
        if (temptingPlayer != null) {
            tickTempted(temptingPlayer);
            return;
        }
        temptedOnGround = false;

        if (oneShotTicks > 0) {
            oneShotTicks--;
            // When a timed animation ends, it falls back to IDLE on the ground and to GLIDE in the
            // air, which ends TAKEOFF.
            if (oneShotTicks == 0) setAnim(onGround() ? Anim.IDLE : Anim.GLIDE);
        }

        // Babies and animals in love stay grounded with gravity and never take off.
        if (isInLove() || isBaby()) {
            temptedOnGround = false;
            setNoGravity(false);
            if (onGround() && oneShotTicks == 0) setGroundAnim();
            return;
        }

        if (onGround()) {
            setNoGravity(false);
            if (oneShotTicks == 0) setGroundAnim();
            // 225 is 15 squared: a saddled bison more than 15 blocks from home horizontally walks
            // back to it.
            if (isSaddled() && home != null && horizontalDistanceToHomeSqr() > 225) {
                getNavigation().moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5, 0.8);
                setAnim(Anim.WALK);
            } else if (random.nextInt(240) == 0) {
                beginTakeoff();
            } else if (callCooldown <= 0 && random.nextInt(80) == 0) {
                callCooldown = 500 + random.nextInt(500);
                oneShotTicks = 28;
                setAnim(Anim.CALL);
            }
            return;
        }

        setNoGravity(true);
        // During TAKEOFF, velocity keeps 80 percent each tick and gains a 0.07 push along the
        // facing plus 0.055 of lift. After 20 ticks the animation turns into GLIDE and
        // tickAutonomousFlight takes over.
        if (getAnim() == Anim.TAKEOFF) {
            Vec3 forward = Vec3.directionFromRotation(0, getYRot()).scale(0.07);
            setDeltaMovement(getDeltaMovement().scale(0.8).add(forward.x, 0.055, forward.z));
            return;
        }
        tickAutonomousFlight();
    }

    private void beginTakeoff() {
        getNavigation().stop();
        setNoGravity(true);
        oneShotTicks = 20;
        setAnim(Anim.TAKEOFF);
        // Only an initial upward kick of 0.14; the sustained climb comes from the TAKEOFF branch
        // in aiStep.
        setDeltaMovement(getDeltaMovement().add(0, 0.14, 0));
    }

    @Nullable
    private Player nearestRadishPlayer() {
        // Searches a box grown by 28 blocks around the bison for live players holding the radish
        // in either hand, and returns the closest one, or null if there is none.
        return level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(28), player -> player.isAlive()
                        && (player.getItemInHand(InteractionHand.MAIN_HAND).is(ModFood.HEARTY_RADISH)
                        || player.getItemInHand(InteractionHand.OFF_HAND).is(ModFood.HEARTY_RADISH)))
                .stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
    }

    private void tickTempted(Player player) {
        getLookControl().setLookAt(player, 25, 20);
        if (onGround()) temptedOnGround = true;

        if (temptedOnGround) {
            setNoGravity(false);
            Vec3 movement = getDeltaMovement();
            // Cancels any upward velocity so a grounded, tempted bison does not lift off.
            if (movement.y > 0.0) setDeltaMovement(movement.x, 0.0, movement.z);
            // 12.25 is 3.5 squared: it walks until within 3.5 blocks, then stops and damps its
            // horizontal drift.
            if (distanceToSqr(player) > 12.25) {
                getNavigation().moveTo(player, 0.82);
                setAnim(Anim.WALK);
            } else {
                getNavigation().stop();
                setDeltaMovement(getDeltaMovement().multiply(0.55, 1.0, 0.55));
                setAnim(Anim.IDLE);
            }
            return;
        }

        getNavigation().stop();
        setNoGravity(true);
        setAnim(Anim.FLY);
        // Aims 0.35 blocks above the player's feet.
        Vec3 delta = player.position().add(0, 0.35, 0).subtract(position());
        double horizontalDistance = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        Vec3 desired;
        // Within 3.5 blocks horizontally it sinks at 0.16 per tick with only a 0.12 horizontal
        // drift, so it lands beside the player and switches to the ground mode above.
        if (horizontalDistance < 3.5) {
            Vec3 horizontal = new Vec3(delta.x, 0, delta.z);
            // Skips normalizing when directly above the player, where the horizontal vector is
            // nearly zero.
            desired = horizontal.lengthSqr() > 0.0001 ? horizontal.normalize().scale(0.12) : Vec3.ZERO;
            desired = desired.add(0, -0.16, 0);
        } else {
            desired = delta.normalize().scale(0.27);
        }
        // Blending 12 percent toward the desired velocity each tick smooths turns and speed
        // changes.
        setDeltaMovement(getDeltaMovement().lerp(desired, 0.12));
        faceMovement(0.14F);
    }

    private void tickAutonomousFlight() {
        // Uses the same 15-block leash as the ground logic; outside it, the target is 6 blocks
        // above the home center and is kept for 30 ticks.
        boolean outsideHomeRadius = isSaddled() && home != null && horizontalDistanceToHomeSqr() > 225;
        if (outsideHomeRadius) {
            flightTarget = new Vec3(home.getX() + 0.5, home.getY() + 6.0, home.getZ() + 0.5);
            flightTargetTime = 30;
            setAnim(Anim.FLY);
        } else if (flightTargetTime-- <= 0 || flightTarget == null || position().distanceToSqr(flightTarget) < 6.0) {
            BlockPos center = home == null ? blockPosition() : home;
            double angle = random.nextDouble() * 6.2831854820251465;
            // Saddled bison circle 10 to 15 blocks out, inside the 15-block leash; unsaddled ones
            // range 7 to 19 blocks, at 6 to 13 blocks above the center, for 70 to 149 ticks.
            double radius = isSaddled() ? 10.0 + random.nextDouble() * 5.0 : 7.0 + random.nextDouble() * 12.0;
            flightTarget = new Vec3(center.getX() + 0.5 + Math.cos(angle) * radius,
                    center.getY() + 6.0 + random.nextDouble() * 7.0,
                    center.getZ() + 0.5 + Math.sin(angle) * radius);
            flightTargetTime = 70 + random.nextInt(80);
            setAnim(random.nextBoolean() ? Anim.FLY : Anim.GLIDE);
        }

        // GLIDE cruises at 0.23 and FLY at 0.28, reached by an 8 percent blend per tick.
        Vec3 desired = flightTarget.subtract(position()).normalize().scale(getAnim() == Anim.GLIDE ? 0.23 : 0.28);
        setDeltaMovement(getDeltaMovement().lerp(desired, 0.08));
        faceMovement(0.08F);
    }

    private double horizontalDistanceToHomeSqr() {
        // With no home this returns 0, so the leash checks never trigger.
        if (home == null) return 0.0;
        double dx = getX() - (home.getX() + 0.5);
        double dz = getZ() - (home.getZ() + 0.5);
        return dx * dx + dz * dz;
    }

    private void setGroundAnim() {
        // 0.0004 is 0.02 squared: horizontal speed above 0.02 blocks per tick shows WALK.
        setAnim(getDeltaMovement().horizontalDistanceSqr() > 0.0004 ? Anim.WALK : Anim.IDLE);
    }

    @Override
    public void travel(Vec3 movementInput) {
        LivingEntity rider = getControllingPassenger();
        if (isSaddled() && rider instanceof Player player) {
            setNoGravity(true);
            setYRot(player.getYRot());
            yBodyRot = getYRot();
            yHeadRot = getYRot();
            float forward = player.zza;
            float strafe = player.xxa * 0.65F;
            Vec3 look = player.getLookAngle();
            // The look vector turned 90 degrees in the horizontal plane gives a level sideways
            // axis for strafing.
            Vec3 flatSide = new Vec3(-look.z, 0.0, look.x);
            if (flatSide.lengthSqr() > 0.0001) flatSide = flatSide.normalize();
            // Forward input follows the full look vector, so looking up or down climbs or dives.
            // For example, full forward input pushes velocity toward 0.34 along the look.
            Vec3 desired = look.scale(forward * 0.34).add(flatSide.scale(strafe * 0.24));
            if (Math.abs(forward) < 0.01F && Math.abs(strafe) < 0.01F) desired = Vec3.ZERO;
            // With no input, desired is the Vec3.ZERO instance itself, and this identity test
            // picks a faster 0.18 blend to brake.
            setDeltaMovement(getDeltaMovement().lerp(desired, desired == Vec3.ZERO ? 0.18 : 0.12));
            if (!level().isClientSide()) {
                // Animation is set only on the server, because it reaches the client through
                // synced data.
                boolean moving = getDeltaMovement().lengthSqr() > 0.0025;
                setAnim(moving ? Anim.FLY : Anim.GLIDE);
            }
            move(MoverType.SELF, getDeltaMovement());
            calculateEntityAnimation(false);
            return;
        }
        super.travel(movementInput);
    }

    private void faceMovement(float amount) {
        Vec3 movement = getDeltaMovement();
        if (movement.horizontalDistanceSqr() < 0.00001) return;
        // Converts the atan2 angle from radians to degrees; subtracting 90 matches the game's yaw
        // convention, where zero faces positive Z.
        float yaw = (float) (Mth.atan2(movement.z, movement.x) * 57.2957763671875) - 90.0F;
        setYRot(Mth.rotLerp(amount, getYRot(), yaw));
        yBodyRot = getYRot();
        yHeadRot = getYRot();
    }

    @Nullable
    public LivingEntity getControllingPassenger() {
        Entity passenger = getFirstPassenger();
        // Without a saddle no passenger controls movement, and only a living first passenger
        // counts.
        return isSaddled() && passenger instanceof LivingEntity living ? living : null;
    }

    @Override
    protected boolean canAddPassenger(Entity passenger) {
        // Allows a single player passenger, and only on a saddled bison.
        return isSaddled() && getPassengers().isEmpty() && passenger instanceof Player;
    }

    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        if (!hasPassenger(passenger)) return;
        // Degrees to radians; the rider sits 0.25 blocks toward the facing direction, at 42
        // percent of the bounding box height.
        double yaw = getYRot() * 0.017453292F;
        double x = getX() - Math.sin(yaw) * 0.25;
        double z = getZ() + Math.cos(yaw) * 0.25;
        moveFunction.accept(passenger, x, getY() + getBbHeight() * 0.42, z);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Saddling an adult moves home to the current block and drops the flight target, so
        // autonomous flight circles the new spot. The saddle is used up unless the player is in
        // creative mode.
        if (!isSaddled() && stack.is(Items.SADDLE) && !isBaby()) {
            if (!level().isClientSide()) {
                entityData.set(SADDLED, true);
                home = blockPosition();
                flightTarget = null;
                flightTargetTime = 0;
                if (!player.getAbilities().instabuild) stack.shrink(1);
            }
            return level().isClientSide() ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }
        // Any non-food item mounts a saddled adult; a radish falls through to the parent class for
        // feeding and breeding.
        if (isSaddled() && !isBaby() && !isFood(stack)) {
            if (!level().isClientSide()) player.startRiding(this);
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    public boolean isSaddled() {
        return entityData.get(SADDLED);
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(ModFood.HEARTY_RADISH);
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return ModEntities.SKY_BISON.create(level, EntitySpawnReason.BREEDING);
    }

    @Override
    public boolean causeFallDamage(double distance, float multiplier, DamageSource source) {
        // Returning false means falls never hurt the bison.
        return false;
    }

    private void setAnim(Anim anim) {
        int current = entityData.get(ANIM);
        // Setting the current animation again does nothing, so ANIM_TIME is only zeroed on a real
        // change, which also keeps PREVIOUS_ANIM as the last distinct animation.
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
        // The client returns its own mirrored state, and the server returns the synced values.
        return level().isClientSide() ? visualAnim : getAnim();
    }

    public Anim getVisualPreviousAnim() {
        return level().isClientSide() ? visualPreviousAnim : getPreviousAnim();
    }

    public int getVisualAnimTime() {
        return level().isClientSide() ? visualAnimTime : getAnimTime();
    }

    /**
     * Called every client tick and whenever ANIM updates. A change moves the old animation into
     * the previous slot and restarts the timer; otherwise the timer counts up.
     */
    private void syncVisualAnimation() {
        Anim synced = getAnim();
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
        // Reacting to the update right away starts the new animation without waiting for the next
        // aiStep.
        if (level().isClientSide() && ANIM.equals(accessor)) syncVisualAnimation();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Saddled", isSaddled());
        // Home is written only when set; readAdditionalSaveData fills in absent keys.
        if (home != null) {
            output.putInt("HomeX", home.getX());
            output.putInt("HomeY", home.getY());
            output.putInt("HomeZ", home.getZ());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        entityData.set(SADDLED, input.getBooleanOr("Saddled", false));
        // Each missing home coordinate falls back to that axis of the current block, so older
        // saves still get a home.
        home = new BlockPos(input.getIntOr("HomeX", blockPosition().getX()), input.getIntOr("HomeY", blockPosition().getY()), input.getIntOr("HomeZ", blockPosition().getZ()));
    }

    public enum Anim {
        IDLE,
        WALK,
        SIT,
        TAKEOFF,
        FLY,
        GLIDE,
        BANK_TURN,
        LAND,
        CALL;

        static Anim byId(int id) {
            // Out-of-range ids are clamped rather than rejected: -1 maps to IDLE and 99 maps to
            // CALL.
            return values()[Mth.clamp(id, 0, values().length - 1)];
        }
    }
}
