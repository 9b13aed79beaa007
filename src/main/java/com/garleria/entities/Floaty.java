/*
 * Defines a tamable water mob that swims with its own physics, holding a shallow depth under a
 * cached water surface or matching the depth of a submerged target, and drying out on land. The
 * travel override handles submerged motion. The tick override drives the synced animation state,
 * land damage, random hops toward water and a low-health play-dead heal. The nested goals hunt,
 * follow the owner through water and seek nearby water, and all of them stand down while
 * playDeadTicks is positive. mobInteract picks one branch per main-hand click: capsule pickup,
 * lapis healing or taming, the sit toggle, or a barrier-driven love state.
 */
package com.garleria.entities;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.TryFindWaterGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.fish.AbstractSchoolingFish;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * playDeadTicks is shared state: travel counts it down, tick sets it, and each nested goal reads
 * it to decide whether to run.
 */
public class Floaty extends TamableAnimal {
    // Anim flags for clients
    private static final EntityDataAccessor<Integer> ANIM_STATE = SynchedEntityData.defineId(Floaty.class, EntityDataSerializers.INT);
    /**
     * Remaining ticks of a one-shot animation; the server writes it and clients read it through
     * synced entity data.
     */
    private static final EntityDataAccessor<Integer> ANIM_TIME = SynchedEntityData.defineId(Floaty.class, EntityDataSerializers.INT);
    /**
     * Length of the attack animation in ticks, so 80 ticks last four seconds at the
     * ten-ticks-per-half-second rate the surface scan assumes.
     */
    public static final int ATTACK_TICKS = 80;
    /**
     * The int id, not the enum, is what gets synced; the ids must stay unique for fromId to map
     * them back.
     */
    public enum Anim {
        NONE(0), MOVE(1), ATTACK(2);

        public final int id;

        Anim(int id) {
            this.id = id;
        }

        /**
         * Any unknown id reads as NONE, so a bad synced value shows as idle instead of throwing.
         */
        public static Anim fromId(int id) {
            for (Anim a : values()) {
                if (a.id == id) return a;
            }
            return NONE;
        }
    }
    public Anim getAnimState() {
        return Anim.fromId(this.entityData.get(ANIM_STATE));
    }
    public int getAnimTime() {
        return this.entityData.get(ANIM_TIME);
    }
    private void setAnimState(Anim anim) {
        this.entityData.set(ANIM_STATE, anim.id);
    }
    private void setAnimTime(int ticks) {
        this.entityData.set(ANIM_TIME, ticks);
    }
    private void startOneShot(Anim anim, int ticks) {
        this.setAnimState(anim);
        this.setAnimTime(ticks);
    }
    // Counts down a running one-shot and otherwise keeps the state in sync with movement
    private void tickAnimTimers(boolean shouldMove) {
        // The time is read before the decrement. After startOneShot(ATTACK, 80), reads run 80, 79
        // and so on down to 1. On the read of 1, ATTACK is replaced by MOVE or NONE, so the attack
        // shows for 80 server ticks.
        int t = this.getAnimTime();
        if (t > 0) {
            this.setAnimTime(t - 1);
        }
        if (t <= 1 && this.getAnimState() == Anim.ATTACK) {
            this.setAnimState(shouldMove ? Anim.MOVE : Anim.NONE);
            this.setAnimTime(0);
        }
        // Outside an attack, the state mirrors movement every tick and the timer is held at 0.
        if (this.getAnimState() != Anim.ATTACK) {
            this.setAnimState(shouldMove ? Anim.MOVE : Anim.NONE);
            this.setAnimTime(0);
        }
    }

    /**
     * The acceleration passed to moveRelative on each submerged tick; horizontal velocity is then
     * multiplied by WATER_DAMP_XZ, so it decays by 10% per tick.
     */
    private static final float WATER_ACCEL = 0.05F;
    private static final double WATER_DAMP_XZ = 0.9;
    /**
     * Cast to int, this is the 24 block rows findWaterSurfaceY checks upward.
     */
    private static final double SURFACE_SCAN_UP = 24.0;
    /**
     * Idle target Y is this far below the scanned surface Y.
     */
    private static final double DEPTH_OFFSET = 1.0;
    private static final double DEPTH_GAIN = 0.06; // proportional gain for Y control
    private static final double Y_ADJUST_CLAMP = 0.1; // max per-tick adjust to make Y motion barely noticeable
    private static final double Y_DAMP = 0.7; // vertical damping for smooth motion

    /**
     * Starts at 0, so the first submerged tick scans for the surface at once.
     */
    private int surfaceCacheCooldown = 0;
    /**
     * Stays NaN until a first valid target Y appears; after that it is never reset, even on land.
     */
    private double targetYSmoothed = Double.NaN;

    /**
     * On land, 1 damage every 10 ticks drains a full 15 health in 150 ticks if nothing heals it.
     */
    private static final int LAND_DAMAGE_INTERVAL_TICKS = 10;
    private static final float LAND_DAMAGE_PER_TICK = 1.0F;

    public Floaty(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        // A zero malus lets the pathfinder treat water and water edges as free to cross.
        this.setPathfindingMalus(PathType.WATER, 0.0F);
        this.setPathfindingMalus(PathType.WATER_BORDER, 0.0F);
        this.setNoGravity(false);
    }

    public static AttributeSupplier.Builder setAttributes() {
        // Starts from the stock animal attributes and overrides health, damage, speed and
        // knockback values.
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 15.0) // 7.5 hearts
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22F)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6F)
                .add(Attributes.ATTACK_KNOCKBACK, 0.8F);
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
        // Water positions score 10 and everything else scores 0, so position picks that use this
        // score favour water.
        return level.getFluidState(pos).is(FluidTags.WATER) ? 10.0F : 0.0F;
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Water-bound navigation keeps paths in water, which is what the hunt and follow goals
        // need.
        return new WaterBoundPathNavigation(this, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The defaults are idle and zero, so a fresh entity shows no animation until the server's
        // first tick.
        builder.define(ANIM_STATE, Anim.NONE.id);
        builder.define(ANIM_TIME, 0);
    }

    @Override
    public void travel(Vec3 travelVector) {
        // The branch is chosen by eye depth, not feet, so a mob sitting in shallow water still
        // uses land movement.
        if (this.isEyeInFluid(FluidTags.WATER)) {
            // fully submerged: use swimming physics
            this.setAirSupply(this.getMaxAirSupply()); // don't drown
            // With gravity off, vertical motion comes only from the depth bias below; gravity is
            // switched back on in the land branch.
            this.setNoGravity(true);
            // playDeadTicks only counts down here, so the play-dead timer freezes while the mob is
            // out of water.
            if (this.playDeadTicks > 0) {
                this.playDeadTicks--;
                // Gently float motionless in water while playing dead
                this.setDeltaMovement(this.getDeltaMovement().scale(0.9));
                this.move(MoverType.SELF, this.getDeltaMovement());
                this.alignBodyToVelocity();
                this.fallDistance = 0.0F;
                return;
            }
            // The cooldown is pre-decremented and reset to 10, so the scan runs every tenth
            // submerged tick; a NaN result keeps the last good value.
            if (--this.surfaceCacheCooldown <= 0) {
                this.surfaceCacheCooldown = 10; // recalc every 0.5s
                double foundY = findWaterSurfaceY(this.position());
                if (!Double.isNaN(foundY)) {
                    this.cachedSurfaceY = foundY;
                }
            }

            // follow the depth of a submerged target nearby
            LivingEntity waterTarget = getRelevantUnderwaterTarget();
            boolean chasingWaterTarget = waterTarget != null;
            double targetY = Double.NaN;
            // A nearby submerged target's Y wins over the surface. If neither exists, targetY
            // stays NaN and the smoothed value is left as it was.
            if (chasingWaterTarget) {
                targetY = waterTarget.getY();
            } else if (!Double.isNaN(this.cachedSurfaceY)) {
                // keep a shallow offset below the surface
                targetY = this.cachedSurfaceY - DEPTH_OFFSET;
            }

            // Smoothly update target Y to avoid abrupt snapping to wave crests
            if (!Double.isNaN(targetY)) {
                // Seeding from the first valid target avoids lerping from NaN, which would poison
                // the value forever.
                if (Double.isNaN(this.targetYSmoothed)) {
                    this.targetYSmoothed = targetY;
                }
                // The smoothed Y moves 25% toward the target per tick when chasing and 8%
                // otherwise. From 60 toward 62, that gives 60.5 chasing or 60.16 idle.
                double alpha = chasingWaterTarget ? 0.25 : 0.08;
                this.targetYSmoothed = Mth.lerp(alpha, this.targetYSmoothed, targetY);
            }

            // Map to a very small proportional adjust (bias direction and magnitude)
            double yAdjust = 0.0;
            if (!Double.isNaN(this.targetYSmoothed)) {
                double maxDelta = chasingWaterTarget ? 1.4 : 0.6;
                double gain = chasingWaterTarget ? 0.12 : DEPTH_GAIN;
                double maxAdjust = chasingWaterTarget ? 0.18 : Y_ADJUST_CLAMP;
                // Idle, with the smoothed Y at 62 and the mob at 60, the gap clamps to 0.6 and
                // gives 0.6 × 0.06 = 0.036. When chasing, the largest result is 1.4 × 0.12 =
                // 0.168. Both stay under their maxAdjust bounds of 0.1 and 0.18.
                double deltaY = Mth.clamp(this.targetYSmoothed - this.getY(), -maxDelta, maxDelta);
                yAdjust = Mth.clamp(deltaY * gain, -maxAdjust, maxAdjust);
            }

            // Combine horizontal input with the vertical bias
            Vec3 steer = new Vec3(travelVector.x, yAdjust, travelVector.z);
            if (steer.lengthSqr() > 1.0E-6) {
                // Normalizing to unit length means that with no horizontal input, even a 0.036
                // bias becomes a full-strength push straight up or down. With full horizontal
                // input, it is only a slight tilt.
                steer = steer.normalize();
            }

            // moveRelative adds the scaled steer to the velocity, and move then applies that
            // velocity against collisions.
            this.moveRelative(WATER_ACCEL, steer);
            this.move(MoverType.SELF, this.getDeltaMovement());
            // Softer vertical damping to keep floating smooth
            double yDamp = chasingWaterTarget ? 0.92 : Y_DAMP;
            Vec3 damped = this.getDeltaMovement();
            this.setDeltaMovement(damped.x * WATER_DAMP_XZ, damped.y * yDamp, damped.z * WATER_DAMP_XZ);
            this.alignBodyToVelocity();
            this.fallDistance = 0.0F;
            // If player issued sit while submerged, clear it so it resumes following
            if (this.isOrderedToSit() || this.isInSittingPose()) {
                this.setOrderedToSit(false);
                this.setInSittingPose(false);
            }
            return;
        }

        // Not submerged (on land or beach): behave normally
        this.setNoGravity(false);
        // Horizontal input is cut to 15% while vertical input is kept, so jumps and falls behave
        // as usual.
        super.travel(travelVector.multiply(0.15, 1.0, 0.15)); // 15% of normal walking speed
    }

    // Underwater targets Floaty should chase:
    // - Target is alive and has eyes submerged.
    // - Target within 12 blocks.
    @Nullable
    private LivingEntity getRelevantUnderwaterTarget() {
        // A target counts only if it is alive, has its eyes in water and is within 12 blocks,
        // since 144 is 12 squared.
        LivingEntity target = this.getTarget();
        if (target == null || !target.isAlive()) return null;

        boolean targetOnLand = !target.isEyeInFluid(FluidTags.WATER);
        if (targetOnLand) return null;

        double dist = this.distanceToSqr(target);
        if (dist > 144.0) return null;

        if (target instanceof AbstractSchoolingFish || target instanceof Monster) {
            return target;
        }
        return target;
    }

    private void alignBodyToVelocity() {
        Vec3 motion = this.getDeltaMovement();
        // A speed under 0.01 leaves the rotation alone, which avoids jitter when the mob is nearly
        // still.
        if (motion.lengthSqr() > 1.0E-4) {
            // Yaw 0 faces +Z, hence the -90. Motion (0, 0, 1) gives atan2 of 90°, so the yaw is 0.
            float yaw = (float) (Mth.atan2(motion.z, motion.x) * Mth.RAD_TO_DEG) - 90.0F;
            this.setYRot(yaw);
            this.setYBodyRot(yaw);
            this.setYHeadRot(yaw);
        }
    }

    /**
     * Walks up from the block holding the given position and returns the Y of the first non-water
     * block sitting on water. With water at Y 60 to 62 and air at 63, it returns 63, so the idle
     * target is 62. It returns NaN when no such change is seen within 24 rows.
     */
    private double findWaterSurfaceY(Vec3 from) {
        net.minecraft.core.BlockPos start = net.minecraft.core.BlockPos.containing(from);
        net.minecraft.core.BlockPos.MutableBlockPos mPos = new net.minecraft.core.BlockPos.MutableBlockPos(start.getX(), start.getY(), start.getZ());
        boolean inWater = this.level().getFluidState(mPos).is(FluidTags.WATER);
        for (int i = 0; i < (int) SURFACE_SCAN_UP; i++) {
            // At i = 0 the start block is compared with itself, so no change can be found there.
            mPos.setY(start.getY() + i);
            boolean waterAbove = this.level().getFluidState(mPos).is(FluidTags.WATER);
            if (inWater && !waterAbove) {
                return mPos.getY();
            }
            inWater = waterAbove;
        }
        return Double.NaN;
    }

    // Floaty does not eat food
    @Override
    public boolean isFood(ItemStack stack) {
        // Returning false means no held item counts as food for this animal's inherited feeding
        // and breeding checks.
        return false;
    }

    // no offspring

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) {
        // Returning null means a breeding pair produces no child.
        return null;
    }
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Ignoring the off hand keeps each click from running twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        ItemStack stack = player.getItemInHand(hand);
        // Client calls only pick the result; every state change is guarded so it happens on the
        // server.
        boolean client = this.level().isClientSide();
        boolean isLapis = stack.is(Items.LAPIS_LAZULI);
        boolean isBarrier = stack.is(Items.BARRIER);

        // Shift + right-click tamed owned -> capsule
        if (this.isTame() && this.isOwnedBy(player) && player.isShiftKeyDown() && stack.isEmpty()) {
            if (!client) {
                // Build capsule with current state
                ItemStack capsule = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("chroma", "floaty")));
                // Preserve custom name if any
                if (this.hasCustomName()) capsule.set(DataComponents.CUSTOM_NAME, this.getCustomName());

                // Only health, the owner's name and a zeroed cooldown are stored, typed with this
                // entity's type.
                CompoundTag tag = new CompoundTag();
                tag.putString("id", "chroma:floaty");
                tag.putFloat("Health", this.getHealth());
                tag.putString("Owner", player.getName().getString());
                // Clear any cooldown
                tag.putInt("ShotCooldown", 0);
                capsule.set(DataComponents.ENTITY_DATA, TypedEntityData.of(this.getType(), tag));

                // If the inventory has no room, the capsule is dropped at the player instead of
                // lost.
                if (!player.getInventory().add(capsule)) {
                    player.drop(capsule, false);
                }
                // particles + discard
                this.level().broadcastEntityEvent(this, (byte) 60);
                // discard removes the mob without a death, so nothing is dropped.
                this.discard();
            }
            return InteractionResult.SUCCESS;
        }

        // Tamed: if holding lapis and hurt -> repair (owner or not)
        if (this.isTame() && isLapis) {
            if (this.getHealth() < this.getMaxHealth()) {
                if (!client) {
                    this.heal(5.0F);
                    // Creative players keep their item.
                    if (!player.getAbilities().instabuild) stack.shrink(1);
                    this.level().broadcastEntityEvent(this, (byte) 18);
                }
                return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
            } else {
                return InteractionResult.FAIL;
            }
        }

        // Tamed owner: right-click toggles sit/follow immediately (server authoritative)
        if (this.isTame() && this.isOwnedBy(player) && !isBarrier) {
            if (!client) {
                boolean newSit = !this.isOrderedToSit();
                this.setOrderedToSit(newSit);
                this.setInSittingPose(newSit);
                this.getNavigation().stop();
                // Clearing the target stops target-driven goals from moving the mob after it is
                // told to stay.
                this.setTarget(null); // ensure combat doesn't override
            }
            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        // Not tamed: random chance tame using lapis; otherwise smoke particles
        if (!this.isTame() && isLapis) {
            if (!client) {
                if (!player.getAbilities().instabuild) stack.shrink(1);
                // Taming succeeds one time in three, and the lapis is spent either way.
                if (this.getRandom().nextInt(3) == 0) {
                    this.tame(player);
                    this.setOrderedToSit(false);
                    this.setInSittingPose(false);
                    this.getNavigation().stop();
                    this.setTarget(null); // stop attacking the new owner
                    this.level().broadcastEntityEvent(this, (byte) 18); // hearts
                } else {
                    this.level().broadcastEntityEvent(this, (byte) 6); // smoke
                }
            }
            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        // Tamed owner: right-click with barrier -> enter love state
        if (this.isTame() && isBarrier) {
            if (!client) {
                if (!this.isOwnedBy(player)) return InteractionResult.FAIL;
                // Require adult and not already in love
                if (this.getAge() != 0 || this.isInLove()) return InteractionResult.FAIL;
                if (!player.getAbilities().instabuild) stack.shrink(1);
                this.setInLove(player);
            }
            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        // Everything else, such as an untamed mob clicked without lapis, goes to the inherited
        // handling.
        return super.mobInteract(player, hand);
    }

    // Surface cache and play-dead state
    private double cachedSurfaceY = Double.NaN;
    private int playDeadTicks = 0; // remaining ticks of playing dead after a low-health dip in water
    private static final float PLAYDEAD_TRIGGER_HP = 6.0F; // 3 hearts
    private static final int PLAYDEAD_DURATION = 80; // 4s

    @Override
    protected void registerGoals() {
        // Priorities: high number = low priority (0 is highest)
        this.goalSelector.addGoal(0, new SitWhenOrderedToGoal(this)); // allow stay when ordered
        // A lower number runs first. Several of these goals claim MOVE, so only one of them steers
        // at a time.
        this.goalSelector.addGoal(1, new TryFindWaterGoal(this)); // keep floating
        this.goalSelector.addGoal(2, new WaterHuntGoal(this, 1.15));
        this.goalSelector.addGoal(3, new FollowOwnerWaterGoal(this, 1.0, 8.0F, 2.0F));
        this.goalSelector.addGoal(4, new SeekNearestWaterGoal(this, 1.1, 14));
        this.goalSelector.addGoal(5, new BreedGoal(this, 0.45));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));

        // Targeting: owner-hunt, then monster, then hurt-by
        this.targetSelector.addGoal(0, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(1, new OwnerHurtTargetGoal(this));
        // Two target goals share priority 2, so neither can cut in on the other once it has taken
        // a target.
        this.targetSelector.addGoal(2, PetCombatClasses.sameClassTargetGoal(this)); // attack the same category
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Monster.class, true)); // floaties hate monsters
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, AbstractSchoolingFish.class, true)); // hunt swimming schoolers
        // Retaliate when hurt
        this.targetSelector.addGoal(4, new HurtByTargetGoal(this));
    }

    // Water-only melee; runs only while the mob's eyes are submerged
    private static class WaterHuntGoal extends net.minecraft.world.entity.ai.goal.Goal {
        private final Floaty mob;
        private final double speed;
        private int recalc;

        /**
         * MOVE and LOOK exclude the follow goal, which uses the same flags, while a hunt runs.
         */
        WaterHuntGoal(Floaty mob, double speed) {
            this.mob = mob;
            this.speed = speed;
            this.setFlags(EnumSet.of(net.minecraft.world.entity.ai.goal.Goal.Flag.MOVE, net.minecraft.world.entity.ai.goal.Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Sitting and distance only block the start; once running, the goal goes on past 12
            // blocks while both stay in water.
            if (mob.isOrderedToSit() || mob.playDeadTicks > 0) return false;
            LivingEntity t = mob.getTarget();
            if (t == null || !t.isAlive()) return false;
            // Only start when eyes are in water and the target is within range
            if (!mob.isEyeInFluid(FluidTags.WATER)) return false;
            return mob.distanceToSqr(t) <= 144.0; // 12 blocks
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity t = mob.getTarget();
            return t != null && t.isAlive() && mob.isEyeInFluid(FluidTags.WATER) && mob.playDeadTicks <= 0;
        }

        @Override
        public void start() {
            this.recalc = 0;
        }

        @Override
        public void tick() {
            LivingEntity t = mob.getTarget();
            if (t == null) return;
            mob.getLookControl().setLookAt(t, 15.0F, mob.getMaxHeadXRot());
            // recalc is 0 after start, so the first tick paths at once and later ticks re-path
            // every 6.
            if (--recalc <= 0) {
                recalc = 6;
                mob.getNavigation().moveTo(t, speed);
            }
            // Compared with the true distance, not the squared one.
            float reach = 1.9F;
            if (mob.distanceTo(t) < reach) {
                // play attack flag immediately for visual sync
                if (!mob.level().isClientSide()) {
                    ServerLevel sw = (ServerLevel) mob.level();
                    mob.startOneShot(Anim.ATTACK, ATTACK_TICKS);
                    sw.playSound(null, mob.blockPosition(), SoundEvents.GUARDIAN_ATTACK, SoundSource.HOSTILE, 0.6F, 1.1F);
                    mob.doHurtTarget(sw, t);
                }
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Counts as moving only when not sitting, in water, and either following a path or
        // drifting faster than 0.01 horizontally.
        boolean moving = !this.isOrderedToSit() && (this.isEyeInFluid(FluidTags.WATER) || this.isInWater()) &&
                (!this.getNavigation().isDone() || this.getDeltaMovement().horizontalDistanceSqr() > 1.0E-4);
        // The server alone writes the animation data; clients only read it.
        if (!this.level().isClientSide()) {
            tickAnimTimers(moving);
        }

        // If eyes are NOT submerged (on land/beach), take damage periodically
        if (!this.level().isClientSide() && !this.isInWater() && !this.isEyeInFluid(FluidTags.WATER) && !this.isDeadOrDying()) {
            if (this.tickCount % LAND_DAMAGE_INTERVAL_TICKS == 0) {
                ServerLevel sw = (ServerLevel) this.level();
                this.hurtServer(sw, sw.damageSources().dryOut(), LAND_DAMAGE_PER_TICK);
                sw.sendParticles(ParticleTypes.ASH, this.getX(), this.getY() + 0.4, this.getZ(), 2, 0.1, 0.1, 0.1, 0.01);
            }
        }

        // If eyes are NOT submerged, attempt to path to a nearby water block
        if (!this.level().isClientSide() && !this.isInWater() && !this.isEyeInFluid(FluidTags.WATER) && !this.isOrderedToSit()) {
            // Every 40 ticks with no path running, the mob tries one random block within ±4 on X
            // and Z and ±1 on Y, and paths there only if it is water.
            if (this.tickCount % 40 == 0 && this.getNavigation().isDone()) {
                BlockPos here = this.blockPosition();
                BlockPos attempt = here.offset(this.random.nextInt(9) - 4, this.random.nextInt(3) - 1, this.random.nextInt(9) - 4);
                if (this.level().getFluidState(attempt).is(FluidTags.WATER)) {
                    this.getNavigation().moveTo(attempt.getX() + 0.5, attempt.getY() + 0.5, attempt.getZ() + 0.5, 1.1);
                }
            }
        }

        // Play dead: if health <= 6 and actually in water -> regen heal for 4s
        if (this.isEyeInFluid(FluidTags.WATER) && this.getHealth() <= PLAYDEAD_TRIGGER_HP) {
            if (this.playDeadTicks <= 0) {
                // trigger play dead and healing state
                this.playDeadTicks = PLAYDEAD_DURATION;
                if (!this.level().isClientSide()) {
                    // Amplifier 1 is Regeneration II, lasting the full play-dead window.
                    this.addEffect(new MobEffectInstance(MobEffects.REGENERATION, PLAYDEAD_DURATION, 1));
                    ServerLevel sw = (ServerLevel) this.level();
                    sw.sendParticles(ParticleTypes.HEART, this.getX(), this.getY() + 0.6, this.getZ(), 3, 0.3, 0.2, 0.3, 0.02);
                    this.level().playSound(null, this.blockPosition(), SoundEvents.TROPICAL_FISH_FLOP, SoundSource.NEUTRAL, 0.6F, 1.2F);
                }
                // Dropping the path and target lets the hunt and follow goals stop, since both
                // check playDeadTicks.
                this.getNavigation().stop();
                this.setTarget(null);
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput view) {
        super.addAdditionalSaveData(view);
        // Saved so a play-dead in progress survives a reload; a missing key reads back as 0.
        view.putInt("PlayDeadTicks", this.playDeadTicks);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput view) {
        super.readAdditionalSaveData(view);
        this.playDeadTicks = view.getIntOr("PlayDeadTicks", 0);
    }

    /**
     * Follows only a Player owner. It starts beyond startDist and stops within stopDist, and only
     * while both are in water.
     */
    private static class FollowOwnerWaterGoal extends Goal {
        private final Floaty mob;
        private Player owner;
        private final double speed;
        private final float startDist;
        private final float stopDist;
        private int recalcCooldown;

        FollowOwnerWaterGoal(Floaty mob, double speed, float startDist, float stopDist) {
            this.mob = mob;
            this.speed = speed;
            this.startDist = startDist;
            this.stopDist = stopDist;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (!this.mob.isTame() || this.mob.isOrderedToSit() || this.mob.playDeadTicks > 0) return false;
            var ownerEntity = this.mob.getOwner();
            if (!(ownerEntity instanceof Player p)) return false;
            // The owner is cached here for canContinueToUse and tick, which do not look it up
            // again.
            this.owner = p;
            // Only follow when both owner and mob are in water
            boolean ownerInWater = this.owner.isEyeInFluid(FluidTags.WATER) || this.owner.isInWater();
            if (!ownerInWater || !this.mob.isEyeInFluid(FluidTags.WATER)) return false;
            double dist = this.mob.distanceToSqr(owner);
            // The comparison uses squares to avoid a square root, so 8 blocks becomes 64.
            return dist > startDist * startDist;
        }

        @Override
        public boolean canContinueToUse() {
            if (this.mob.isOrderedToSit() || this.owner == null || this.mob.playDeadTicks > 0) return false;
            boolean ownerInWater = this.owner.isEyeInFluid(FluidTags.WATER) || this.owner.isInWater();
            if (!ownerInWater || !this.mob.isEyeInFluid(FluidTags.WATER)) return false;
            if (this.mob.getNavigation().isDone() && this.mob.distanceToSqr(owner) <= stopDist * stopDist) return false;
            return this.mob.distanceToSqr(owner) > stopDist * stopDist;
        }

        @Override
        public void start() {
            this.recalcCooldown = 0;
        }

        @Override
        public void stop() {
            // Clearing the cached owner makes canContinueToUse fail until canUse finds the owner
            // again.
            this.owner = null;
            this.mob.getNavigation().stop();
        }

        @Override
        public void tick() {
            if (this.owner == null) return;
            this.mob.getLookControl().setLookAt(owner, 10.0F, this.mob.getMaxHeadXRot());
            // Every 10 ticks, an owner more than 12 blocks away first triggers a teleport attempt,
            // and pathing is the fallback.
            if (--this.recalcCooldown <= 0) {
                this.recalcCooldown = 10;
                double dist2 = this.mob.distanceToSqr(owner);
                if (dist2 > 144.0) {
                    if (tryTeleportNearOwnerInWater()) {
                        return;
                    }
                }
                this.mob.getNavigation().moveTo(owner, speed);
            }
        }

        private boolean tryTeleportNearOwnerInWater() {
            net.minecraft.core.BlockPos base = this.owner.blockPosition();
            for (int i = 0; i < 10; i++) {
                // Up to 10 random spots within ±3 on X and Z and ±2 on Y around the owner. A spot
                // must be water and must leave the moved bounding box clear of collisions.
                int ox = -3 + this.mob.random.nextInt(7);
                int oz = -3 + this.mob.random.nextInt(7);
                int oy = -2 + this.mob.random.nextInt(5);
                net.minecraft.core.BlockPos t = new net.minecraft.core.BlockPos(base.getX() + ox, base.getY() + oy, base.getZ() + oz);
                if (this.mob.level().getFluidState(t).is(FluidTags.WATER)) {
                    // The box is moved so it sits centred on the block, 0.1 above its floor,
                    // matching the snapTo position below.
                    if (this.mob.level().noCollision(this.mob, this.mob.getBoundingBox().move(t.getX() + 0.5 - this.mob.getX(), t.getY() + 0.1 - this.mob.getY(), t.getZ() + 0.5 - this.mob.getZ()))) {
                        this.mob.snapTo(t.getX() + 0.5, t.getY() + 0.1, t.getZ() + 0.5, this.mob.getYRot(), this.mob.getXRot());
                        this.mob.getNavigation().stop();
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private static class SeekNearestWaterGoal extends Goal {
        private final Floaty mob;
        private final double speed;
        private final int radius;
        private int cooldown;

        SeekNearestWaterGoal(Floaty mob, double speed, int radius) {
            this.mob = mob;
            this.speed = speed;
            // A radius under 6 is raised to 6.
            this.radius = Math.max(6, radius);
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (this.mob.isOrderedToSit() || this.mob.playDeadTicks > 0) return false;
            if (this.mob.isEyeInFluid(FluidTags.WATER) || this.mob.isInWater()) return false;
            return true;
        }

        @Override
        public void start() {
            this.cooldown = 0;
        }

        @Override
        public boolean canContinueToUse() {
            // This goal ends as soon as the mob reaches water or is told to sit.
            return canUse();
        }

        @Override
        public void tick() {
            // The cooldown is 0 after start, so the first tick scans at once; later scans come
            // every 20 ticks.
            if (--cooldown > 0) return;
            cooldown = 20;
            net.minecraft.core.BlockPos best = findNearestWater(this.mob, radius);
            if (best != null) {
                this.mob.getNavigation().moveTo(best.getX() + 0.5, best.getY() + 0.5, best.getZ() + 0.5, speed);
            }
        }

        @Nullable
        private net.minecraft.core.BlockPos findNearestWater(Floaty mob, int r) {
            Level level = mob.level();
            net.minecraft.core.BlockPos origin = mob.blockPosition();
            net.minecraft.core.BlockPos best = null;
            double bestDist2 = Double.MAX_VALUE;
            for (int dy = -2; dy <= 2; dy++) {
                for (int dx = -r; dx <= r; dx++) {
                    for (int dz = -r; dz <= r; dz++) {
                        net.minecraft.core.BlockPos p = origin.offset(dx, dy, dz);
                        if (level.getFluidState(p).is(FluidTags.WATER)) {
                            double d2 = p.distSqr(origin);
                            if (d2 < bestDist2) {
                                if (level.noCollision(mob, mob.getBoundingBox().move(p.getX() + 0.5 - mob.getX(), p.getY() + 0.1 - mob.getY(), p.getZ() + 0.5 - mob.getZ()))) {
                                    bestDist2 = d2;
                                    best = p;
                                }
                            }
                        }
                    }
                }
            }
            // Returns null when no clear water block lies in range, and tick then leaves
            // navigation alone.
            return best;
        }
    }
}
