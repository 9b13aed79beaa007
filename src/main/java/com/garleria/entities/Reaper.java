/*
 * A tameable water creature that swims, grows larger while fighting, grabs a target in front of
 * its mouth and damages it at intervals, and can be packed into an item by its owner. On the
 * server, aiStep runs a fixed chain of tick helpers that all read shared state: the current
 * target, the synched grab target id, the eased grab scale, and the largeHoldTicks countdown. The
 * grab attack goal sets the grab target and keeps attack mode alive. tickGrabScale eases the grab
 * scale toward 1 or 0, and that value drives render size, hitbox size, swim speed and grab reach.
 * Synched fields carry animation and scale to clients, and save data keeps everything except the
 * grab link.
 */
package com.garleria.entities;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.SmoothSwimmingLookControl;
import net.minecraft.world.entity.ai.control.SmoothSwimmingMoveControl;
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
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The nested goal classes below write this entity's private fields directly (grabDamageTimer,
 * largeHoldTicks, the grab target). Those fields are therefore state shared between aiStep and the
 * goals, not owned by either one alone.
 */
public class Reaper extends TamableAnimal {
    /**
     * Holds Anim.id rather than the ordinal and is read back through Anim.fromId, so an id that no
     * constant has becomes NONE.
     */
    private static final EntityDataAccessor<Integer> ANIM_STATE = SynchedEntityData.defineId(Reaper.class, EntityDataSerializers.INT);
    /**
     * Counts down by one per server tick in tickAnimationState while not in attack mode. This
     * holds a one-off animation, such as the 12 ticks set after a melee hit, before the state is
     * recomputed.
     */
    private static final EntityDataAccessor<Integer> ANIM_TIME = SynchedEntityData.defineId(Reaper.class, EntityDataSerializers.INT);
    /**
     * Entity id of the grabbed entity, with -1 meaning no grab. Other Reapers read this value in
     * isGrabbedByOtherReaper to tell whether they are the one being held.
     */
    private static final EntityDataAccessor<Integer> GRAB_TARGET_ID = SynchedEntityData.defineId(Reaper.class, EntityDataSerializers.INT);
    /**
     * Grab progress in the range 0 to 1, clamped by its setter and eased each tick by
     * tickGrabScale. A grab can only begin once it reaches 0.98.
     */
    private static final EntityDataAccessor<Float> GRAB_SCALE = SynchedEntityData.defineId(Reaper.class, EntityDataSerializers.FLOAT);

    // Extra render scale used in attack mode, sized to the current target.
    private static final EntityDataAccessor<Float> TARGET_EXTRA_SCALE =
            SynchedEntityData.defineId(Reaper.class, EntityDataSerializers.FLOAT);

    /**
     * Each constant carries an explicit id, so the int stored in synched data and in saves does
     * not depend on declaration order.
     */
    public enum Anim {
        NONE(0),
        SWIM(1),
        SIT(2),
        ATTACK(3);

        public final int id;

        Anim(int id) {
            this.id = id;
        }

        /**
         * Linear search over the four constants. Any unmatched id, for example from a corrupted
         * save, falls back to NONE instead of throwing.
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

    private static final int TAMING_CHANCE = 4; // 1/4 chance
    /**
     * Health restored per fish when a tamed one is hurt. A fish given at full health is refused
     * and not eaten.
     */
    private static final float HEAL_AMOUNT = 8.0F;

    /**
     * Size at zero grab progress. The visual scale is this plus progress times the extra scale, so
     * full progress with the default extra gives 1.45 + 4.85 = 6.3.
     */
    private static final float BASE_RENDER_SCALE = 1.45F;

    /**
     * Used until a target has been measured, and when a save lacks the key. Every stored extra
     * scale is clamped to the range from 4.75 to 9.5 below.
     */
    private static final float DEFAULT_ATTACK_EXTRA_SCALE = 4.85F;
    private static final float MIN_ATTACK_EXTRA_SCALE = 4.75F;
    private static final float MAX_ATTACK_EXTRA_SCALE = 9.5F;

    /**
     * Base value of the movement speed attribute outside attack mode. tickAttackMovementAndHitbox
     * switches between this and the attack speed.
     */
    private static final double NORMAL_SWIM_SPEED = 1.0D;

    private static final double ATTACK_SWIM_SPEED = 1.85D;

    /**
     * Upper bound on the hitbox multiplier. At this cap the box is 1.35 × 3.75 ≈ 5.06 wide and
     * 0.85 × 3.75 ≈ 3.19 tall.
     */
    private static final float MAX_ATTACK_HITBOX_SCALE = 3.75F;

    private static final float BASE_HITBOX_WIDTH = 1.35F;
    private static final float BASE_HITBOX_HEIGHT = 0.85F;
    /**
     * Damage dealt once per GRAB_DAMAGE_INTERVAL ticks of holding, which is 12 every 5 ticks.
     */
    private static final float GRAB_DAMAGE = 12.0F;
    private static final int GRAB_DAMAGE_INTERVAL = 5;
    /**
     * Ticks of lingering attack mode after a target is lost or the grab goal stops. At 20 ticks
     * per second this is 15 seconds of staying large and fast.
     */
    private static final int POST_KILL_LARGE_TICKS = 300;

    private int nextIdleTick = 0;
    /**
     * Counts ticks toward the next grab damage. It is reset to 0 whenever a grab ends or is
     * broken.
     */
    private int grabDamageTimer = 0;
    /**
     * Stays positive while attack mode should linger. It is refilled to POST_KILL_LARGE_TICKS
     * while a live target exists and decremented in tickGrabScale otherwise.
     */
    private int largeHoldTicks = 0;

    /**
     * Waypoint for wild roaming, or null when there is none. It is cleared whenever roaming does
     * not apply, and the counter below forces a new pick when it runs out.
     */
    @Nullable
    private Vec3 untamedSwimTarget;
    private int untamedSwimTargetTicks = 0;

    public Reaper(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        // Smooth swimming controls: turn limits of 85 and 10 degrees, speed factors of 0.08 in
        // water and 0.02 out of water, and no gravity.
        this.moveControl = new SmoothSwimmingMoveControl(this, 85, 10, 0.08F, 0.02F, false);
        this.lookControl = new SmoothSwimmingLookControl(this, 10);
        // A zero malus means path costs treat water blocks and water edges like open ground, so
        // navigation does not avoid them.
        this.setPathfindingMalus(PathType.WATER, 0.0F);
        this.setPathfindingMalus(PathType.WATER_BORDER, 0.0F);
    }

    public static AttributeSupplier.Builder setAttributes() {
        // MOVEMENT_SPEED starts at the normal swim speed, but its base value is rewritten at
        // runtime whenever attack mode changes.
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 30.0D)
                .add(Attributes.ATTACK_DAMAGE, 8.0D)
                .add(Attributes.MOVEMENT_SPEED, NORMAL_SWIM_SPEED)
                .add(Attributes.FOLLOW_RANGE, 36.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.35D);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        WaterBoundPathNavigation navigation = new WaterBoundPathNavigation(this, level);
        // Paths stay within water, and the navigator is told not to float, so it does not hold the
        // mob at the surface.
        navigation.setCanFloat(false);
        return navigation;
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win. The sit goal at 1 preempts every moving goal, and the grab attack at
        // 3 outranks following the owner and random swimming.
        this.goalSelector.addGoal(1, new SitWhenOrderedToGoal(this));
        this.goalSelector.addGoal(2, new TryFindWaterGoal(this));
        this.goalSelector.addGoal(3, new ReaperGrabAttackGoal(this));
        this.goalSelector.addGoal(4, new ReaperFollowOwnerGoal(this, 1.2D, 6.0D, 2.0D));
        this.goalSelector.addGoal(5, new ReaperRandomSwimGoal(this));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));

        // Owner defence runs at 1 and 2, hunting at 3, and plain retaliation at 4, so a hit from
        // anything yields to the owner's fights.
        this.targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        this.targetSelector.addGoal(2, PetCombatClasses.sameClassTargetGoal(this));
        this.targetSelector.addGoal(3, new ReaperHostileTargetGoal(this));
        // The same filtered goal is registered once per target class, both at priority 3, so each
        // class is searched separately.
        this.targetSelector.addGoal(3, new ReaperPetTargetGoal<>(this, Reaper.class));
        this.targetSelector.addGoal(3, new ReaperPetTargetGoal<>(this, Floaty.class));
        this.targetSelector.addGoal(4, new HurtByTargetGoal(this));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // The grab id defaults to -1 (no grab). The extra scale starts at the default, so the
        // hitbox math has a value in range before any target is measured.
        builder.define(ANIM_STATE, Anim.NONE.id);
        builder.define(ANIM_TIME, 0);
        builder.define(GRAB_TARGET_ID, -1);
        builder.define(GRAB_SCALE, 0.0F);
        builder.define(TARGET_EXTRA_SCALE, DEFAULT_ATTACK_EXTRA_SCALE);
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

    public float getGrabScaleProgress() {
        return this.entityData.get(GRAB_SCALE);
    }

    public boolean isGrabbing() {
        return this.entityData.get(GRAB_TARGET_ID) != -1;
    }

    private int getGrabTargetId() {
        return this.entityData.get(GRAB_TARGET_ID);
    }

    /**
     * A null target is stored as -1, the value isGrabbing tests against.
     */
    private void setGrabTarget(@Nullable LivingEntity target) {
        this.entityData.set(GRAB_TARGET_ID, target == null ? -1 : target.getId());
    }

    private void setGrabScaleProgress(float progress) {
        this.entityData.set(GRAB_SCALE, Mth.clamp(progress, 0.0F, 1.0F));
    }

    public float getTargetExtraScale() {
        return this.entityData.get(TARGET_EXTRA_SCALE);
    }

    /**
     * Clamping here also bounds values read from save data, not only computed ones.
     */
    private void setTargetExtraScale(float extraScale) {
        this.entityData.set(TARGET_EXTRA_SCALE, Mth.clamp(extraScale, MIN_ATTACK_EXTRA_SCALE, MAX_ATTACK_EXTRA_SCALE));
    }

    /**
     * Called every tick while a live target exists. Each call re-measures the target and refills
     * the hold timer to 300, so the countdown only starts once the target is gone.
     */
    private void setAttackModeFor(@Nullable LivingEntity target) {
        if (target != null) {
            setTargetExtraScale(calculateAttackExtraScale(target));
        }

        this.largeHoldTicks = POST_KILL_LARGE_TICKS;
    }

    /**
     * Any one of these conditions is enough: an active grab, a current target, or a lingering
     * hold. Speed, hitbox, scale easing and animation all key off this test.
     */
    private boolean isInAttackMode() {
        return this.isGrabbing() || this.getTarget() != null || this.largeHoldTicks > 0;
    }

    /**
     * Scans Reapers within 32 blocks of this entity's box for one whose synched grab id equals
     * this entity's id. A grabber farther away than that is not detected.
     */
    private boolean isGrabbedByOtherReaper() {
        return !this.level().getEntitiesOfClass(
                Reaper.class,
                this.getBoundingBox().inflate(32.0D),
                other -> other != this && other.getGrabTargetId() == this.getId()
        ).isEmpty();
    }

    /**
     * Only another Reaper can be rejected, and only if it is already grabbing something or is
     * itself held by a third Reaper. Every other entity type returns false.
     */
    private boolean isBadReaperTarget(LivingEntity target) {
        if (target instanceof Reaper other) {
            return other.isGrabbing() || other.isGrabbedByOtherReaper();
        }

        return false;
    }

    /**
     * Size is the larger box side. A 0.6 by 1.8 target gives 4.25 + 1.8 × 1.35 = 6.68. Sides under
     * about 0.37 clamp to 4.75, and sides over about 3.89 clamp to 9.5.
     */
    private float calculateAttackExtraScale(LivingEntity target) {
        float targetSize = Math.max(target.getBbWidth(), target.getBbHeight());
        float extraScale = 4.25F + (targetSize * 1.35F);
        return Mth.clamp(extraScale, MIN_ATTACK_EXTRA_SCALE, MAX_ATTACK_EXTRA_SCALE);
    }

    @Override
    public void travel(Vec3 travelVector) {
        // In water, on the side running the AI, input is applied at 0.02 with no gravity, and
        // velocity keeps 90% each tick. Out of water, the inherited travel runs, including
        // gravity.
        if (this.isEffectiveAi() && this.isInWater()) {
            this.moveRelative(0.02F, travelVector);
            this.move(MoverType.SELF, this.getDeltaMovement());
            this.setDeltaMovement(this.getDeltaMovement().scale(0.9D));
        } else {
            super.travel(travelVector);
        }
    }

    @Override
    public boolean canBreatheUnderwater() {
        return true;
    }

    @Override
    public int getMaxAirSupply() {
        // With 300 air and a drain of 8 per tick on land, air reaches 0 after 38 ticks, and
        // dry-out damage starts then.
        return 300;
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // The same two fish serve both taming and healing.
        return stack.is(Items.SALMON) || stack.is(Items.COD);
    }

    @Override
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        // Returning null means breeding never produces offspring.
        return null;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);

        // The animation and sound are set only when the inherited attack actually lands. The
        // 12-tick animation time then counts down in tickAnimationState.
        if (hit) {
            setAnimState(Anim.ATTACK);
            setAnimTime(12);
            level.playSound(null, this.blockPosition(), SoundEvents.DOLPHIN_ATTACK, SoundSource.NEUTRAL, 0.9F, 0.65F);
        }

        return hit;
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Off-hand calls pass, so each click is handled once, from the main hand.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        ItemStack stack = player.getItemInHand(hand);
        // Both sides take the same branch so their results agree. Only the server changes state,
        // and the client returns CONSUME where the server returns SUCCESS.
        boolean client = this.level().isClientSide();
        boolean food = isFood(stack);

        // Checked before feeding, so an owner sneaking with an empty hand always picks the
        // creature up rather than toggling sit.
        if (this.isTame() && this.isOwnedBy(player) && player.isShiftKeyDown() && stack.isEmpty()) {
            if (!client) {
                // The item is looked up by registry id at use time, and the capsule carries the
                // custom name if the creature has one.
                Item reaperItem = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("chroma", "reaper"));
                ItemStack capsule = new ItemStack(reaperItem);

                if (this.hasCustomName()) {
                    capsule.set(DataComponents.CUSTOM_NAME, this.getCustomName());
                }

                // Health, the owner's name string and the sitting flag are written into the item's
                // entity data, tagged with this entity type.
                CompoundTag entityData = new CompoundTag();
                entityData.putString("id", "chroma:reaper");
                entityData.putFloat("Health", this.getHealth());
                entityData.putString("Owner", player.getName().getString());
                entityData.putBoolean("Sitting", this.isOrderedToSit());

                capsule.set(DataComponents.ENTITY_DATA, TypedEntityData.of(this.getType(), entityData));

                // If the inventory cannot take the capsule, it is dropped at the player instead.
                if (!player.getInventory().add(capsule)) {
                    player.drop(capsule, false);
                }

                this.level().broadcastEntityEvent(this, (byte) 60);
                // The creature is removed with discard rather than killed, so no death handling
                // runs.
                this.discard();
            }

            return InteractionResult.SUCCESS;
        }

        if (this.isTame() && food) {
            // At full health this branch returns FAIL and leaves the fish in hand.
            if (this.getHealth() < this.getMaxHealth()) {
                if (!client) {
                    this.heal(HEAL_AMOUNT);

                    // Players with instabuild keep the item, here and in the taming branch.
                    if (!player.getAbilities().instabuild) {
                        stack.shrink(1);
                    }

                    this.level().broadcastEntityEvent(this, (byte) 18);
                }

                return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
            }

            return InteractionResult.FAIL;
        }

        // Any player can try. The fish is used up whether or not the taming roll succeeds.
        if (!this.isTame() && food) {
            if (!client) {
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }

                if (this.getRandom().nextInt(TAMING_CHANCE) == 0) {
                    this.tame(player);
                    // Taming clears both sit flags, so a newly tamed creature does not start
                    // seated.
                    this.setOrderedToSit(false);
                    this.setInSittingPose(false);
                    this.level().broadcastEntityEvent(this, (byte) 7);
                } else {
                    this.level().broadcastEntityEvent(this, (byte) 6);
                }
            }

            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        // For the owner, any other click toggles sitting. It also drops the current target and
        // stops navigation, so a sit order ends a fight at once.
        if (this.isTame() && this.isOwnedBy(player)) {
            if (!client) {
                boolean sit = !this.isOrderedToSit();
                this.setOrderedToSit(sit);
                this.setInSittingPose(sit);
                this.getNavigation().stop();
                this.setTarget(null);
                this.nextIdleTick = this.tickCount + 40;
            }

            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        return super.mobInteract(player, hand);
    }

    @Override
    public void aiStep() {
        super.aiStep();

        // Server only, since clients receive the results through synched data. Order matters here.
        // The lockout and offline-sit steps clear targets before scale easing reads them. The
        // scale step updates progress and the hold timer before speed and hitbox use them.
        // Velocity tweaks follow, and animation runs last so it sees the final attack state.
        if (this.level() instanceof ServerLevel serverLevel) {
            tickOfflineOwnerSit();
            tickGrabbedByOtherReaperLockout();
            tickWaterSurvival(serverLevel);
            tickGrabScale();
            tickAttackMovementAndHitbox();
            tickPassiveBuoyancyControl();
            tickSurfaceStability();
            tickUntamedRoaming();
            tickAnimationState();
        }
    }

    /**
     * Runs each tick while another Reaper holds this one. It drops this one's own target and grab
     * and stops its path, so a held Reaper cannot fight back or swim away.
     */
    private void tickGrabbedByOtherReaperLockout() {
        if (!this.isGrabbedByOtherReaper()) {
            return;
        }

        this.setTarget(null);
        this.setGrabTarget(null);
        this.grabDamageTimer = 0;
        this.getNavigation().stop();
    }

    /**
     * A tamed creature whose owner cannot be resolved is forced to sit and drop combat every tick.
     * Nothing here unsits it when the owner returns; it stays seated until toggled.
     */
    private void tickOfflineOwnerSit() {
        if (!this.isTame()) {
            return;
        }

        if (this.getOwner() != null) {
            return;
        }

        if (!this.isOrderedToSit()) {
            this.setOrderedToSit(true);
            this.setInSittingPose(true);
        }

        this.setTarget(null);
        this.setGrabTarget(null);
        this.getNavigation().stop();
    }

    private void tickWaterSurvival(ServerLevel level) {
        if (this.isInWater()) {
            // Air is refilled to the maximum on every tick spent in water.
            this.setAirSupply(this.getMaxAirSupply());
            return;
        }

        this.setAirSupply(Math.max(0, this.getAirSupply() - 8));

        // Once air is empty, 3 dry-out damage is dealt on ticks that are multiples of 10, which is
        // every half second.
        if (this.getAirSupply() <= 0 && this.tickCount % 10 == 0) {
            this.hurtServer(level, this.damageSources().dryOut(), 3.0F);
        }
    }

    private void tickGrabScale() {
        LivingEntity targetEntity = this.getTarget();

        // A live target refreshes the hold. Otherwise the lingering hold counts down by one per
        // tick.
        if (targetEntity != null && targetEntity.isAlive()) {
            setAttackModeFor(targetEntity);
        } else if (this.largeHoldTicks > 0) {
            this.largeHoldTicks--;
        }

        float target = isInAttackMode() ? 1.0F : 0.0F;
        float current = getGrabScaleProgress();
        // Growth is slower than shrinking: 0 to 1 takes 32 ticks at 0.032, 1 to 0 takes 23 ticks
        // at 0.045, and reaching the 0.98 grab threshold takes 31 ticks. The min and max calls
        // stop the value overshooting its target.
        float step = target > current ? 0.032F : 0.045F;

        if (current < target) {
            setGrabScaleProgress(Math.min(target, current + step));
        } else if (current > target) {
            setGrabScaleProgress(Math.max(target, current - step));
        }
    }

    private void tickAttackMovementAndHitbox() {
        AttributeInstance movementSpeed = this.getAttribute(Attributes.MOVEMENT_SPEED);
        if (movementSpeed != null) {
            double targetSpeed = this.isInAttackMode() ? ATTACK_SWIM_SPEED : NORMAL_SWIM_SPEED;
            // The base value is written only when it differs, so the attribute is touched just on
            // a switch between modes.
            if (Math.abs(movementSpeed.getBaseValue() - targetSpeed) > 0.001D) {
                movementSpeed.setBaseValue(targetSpeed);
            }
        }

        // The hitbox is recomputed every tick from the current grab progress.
        updateAttackBoundingBox();
    }

    private void tickPassiveBuoyancyControl() {
        if (!this.isInWater()) {
            return;
        }

        // While fighting, depth is left to the attack goal, unless the creature is sitting.
        if (this.getTarget() != null && !this.isOrderedToSit()) {
            return;
        }

        boolean shouldHoldDepth = this.isOrderedToSit() || this.getNavigation().isDone();
        if (!shouldHoldDepth) {
            return;
        }

        Vec3 movement = this.getDeltaMovement();
        // Upward velocity is removed and horizontal drift is cut to 65%, so an idle or seated
        // creature does not float up.
        double y = Math.min(movement.y, 0.0D);
        this.setDeltaMovement(movement.x * 0.65D, y, movement.z * 0.65D);

        if (this.isOrderedToSit()) {
            this.getNavigation().stop();
        }
    }

    private void tickSurfaceStability() {
        if (!this.isInWater() || !this.isAtOrNearWaterSurface()) {
            return;
        }

        // Skipped only when chasing a target unsitted. A seated creature near the surface is still
        // pushed down.
        if (!this.isOrderedToSit() && this.getTarget() != null) {
            return;
        }

        Vec3 movement = this.getDeltaMovement();
        // Math.min below keeps any faster existing sinking. Otherwise it imposes at least 0.07
        // (sitting) or 0.045 (idle) downward per tick, with seated drift damped harder at 25%.
        double sink = this.isOrderedToSit() ? -0.070D : -0.045D;
        double horizontalDamping = this.isOrderedToSit() ? 0.25D : 0.65D;

        this.setDeltaMovement(
                movement.x * horizontalDamping,
                Math.min(movement.y, sink),
                movement.z * horizontalDamping
        );

        if (this.isOrderedToSit()) {
            this.getNavigation().stop();
        }
    }

    private boolean isAtOrNearWaterSurface() {
        Level level = this.level();
        BlockPos pos = this.blockPosition();
        // True when the feet block is water with non-water above it, or when the feet are one
        // block below such a top water block. Only plain water block states count, so waterlogged
        // blocks are not water here.
        boolean atSurface = level.getBlockState(pos).is(Blocks.WATER)
                && !level.getBlockState(pos.above()).is(Blocks.WATER);
        boolean nearSurface = level.getBlockState(pos.above()).is(Blocks.WATER)
                && !level.getBlockState(pos.above(2)).is(Blocks.WATER);
        return atSurface || nearSurface;
    }

    private void tickUntamedRoaming() {
        // Wild roaming applies only when not tame, not sitting, not targeting, not grabbing and in
        // water. In every other case the waypoint is dropped.
        if (this.isTame() || this.isOrderedToSit() || this.getTarget() != null || this.isGrabbing() || !this.isInWater()) {
            this.untamedSwimTarget = null;
            this.untamedSwimTargetTicks = 0;
            return;
        }

        // Post-decrement, so the old count is tested before it drops. A new waypoint is chosen
        // when there is none, when the timer has expired, or within 1.5 blocks (2.25 squared).
        // Each choice lasts 90 to 179 ticks.
        if (this.untamedSwimTarget == null || this.untamedSwimTargetTicks-- <= 0 || this.distanceToSqr(this.untamedSwimTarget) < 2.25D) {
            this.untamedSwimTarget = findUntamedRoamTarget();
            this.untamedSwimTargetTicks = 90 + this.getRandom().nextInt(90);
        }

        if (this.untamedSwimTarget == null) {
            return;
        }

        Vec3 toTarget = this.untamedSwimTarget.subtract(this.position());
        double distance = toTarget.length();
        if (distance <= 0.001D) {
            return;
        }

        Vec3 direction = toTarget.scale(1.0D / distance);
        Vec3 movement = this.getDeltaMovement();
        // Near the surface, speed is 0.055 instead of 0.085, and vertical motion is forced down at
        // 0.04 or more even if the waypoint is above.
        double speed = this.isAtOrNearWaterSurface() ? 0.055D : 0.085D;
        double ySpeed = this.isAtOrNearWaterSurface()
                ? Math.min(direction.y * 0.040D, -0.040D)
                : direction.y * 0.055D;

        Vec3 swimStep = new Vec3(direction.x * speed, ySpeed, direction.z * speed);
        // The step is applied immediately, outside navigation. Next tick's velocity keeps 35% of
        // the old horizontal and 25% of the old vertical motion plus this step.
        this.move(MoverType.SELF, swimStep);
        this.setDeltaMovement(
                movement.x * 0.35D + swimStep.x,
                movement.y * 0.25D + swimStep.y,
                movement.z * 0.35D + swimStep.z
        );

        // atan2 of z over x minus 90 degrees converts the direction into this game's yaw, where 0
        // faces positive Z. Body yaw is matched so the body turns with the head.
        this.setYRot((float) (Mth.atan2(direction.z, direction.x) * (180.0F / (float) Math.PI)) - 90.0F);
        this.yBodyRot = this.getYRot();
        this.getLookControl().setLookAt(this.untamedSwimTarget.x, this.untamedSwimTarget.y, this.untamedSwimTarget.z, 18.0F, 18.0F);
    }

    @Nullable
    private Vec3 findUntamedRoamTarget() {
        // Three stages, each looser than the last. First, 36 tries within ±11 blocks horizontally
        // and between 5.46 below and 1.54 above, needing two stacked water blocks and a clear line
        // from mid-body by block colliders, ignoring fluids. Then 18 tries within ±5 blocks and 1
        // to 4 below, needing only water. The final line always returns a point, so a value is
        // produced even in a tiny pool.
        Vec3 base = this.position();

        for (int i = 0; i < 36; i++) {
            double x = base.x + (this.getRandom().nextDouble() - 0.5D) * 22.0D;
            double y = base.y + (this.getRandom().nextDouble() - 0.78D) * 7.0D;
            double z = base.z + (this.getRandom().nextDouble() - 0.5D) * 22.0D;
            Vec3 candidate = new Vec3(x, y, z);

            BlockPos blockPos = BlockPos.containing(candidate);
            if (!this.level().getBlockState(blockPos).is(Blocks.WATER) || !this.level().getBlockState(blockPos.above()).is(Blocks.WATER)) {
                continue;
            }

            HitResult hit = this.level().clip(new ClipContext(
                    this.position().add(0.0D, this.getBbHeight() * 0.5D, 0.0D),
                    candidate,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    this
            ));

            if (hit.getType() == HitResult.Type.MISS) {
                return candidate;
            }
        }

        for (int i = 0; i < 18; i++) {
            double x = base.x + (this.getRandom().nextDouble() - 0.5D) * 10.0D;
            double y = base.y - 1.0D - this.getRandom().nextDouble() * 3.0D;
            double z = base.z + (this.getRandom().nextDouble() - 0.5D) * 10.0D;
            Vec3 candidate = new Vec3(x, y, z);
            BlockPos blockPos = BlockPos.containing(candidate);
            if (this.level().getBlockState(blockPos).is(Blocks.WATER)) {
                return candidate;
            }
        }

        return base.add((this.getRandom().nextDouble() - 0.5D), -0.65D, (this.getRandom().nextDouble() - 0.5D));
    }

    private float getAttackHitboxScale() {
        // This reduces to 1 + 0.38 × p² × extra, which is quadratic in progress. At p = 1 with
        // extra 4.85 it is about 2.84. At p = 0.5 it is about 1.46. At p = 1 with extra 9.5 it is
        // about 4.61, which clamps to 3.75.
        float visualScale = BASE_RENDER_SCALE + (getGrabScaleProgress() * getTargetExtraScale());
        float scaled = 1.0F + getGrabScaleProgress() * (visualScale - BASE_RENDER_SCALE) * 0.38F;
        return Mth.clamp(scaled, 1.0F, MAX_ATTACK_HITBOX_SCALE);
    }

    private void updateAttackBoundingBox() {
        float scale = getAttackHitboxScale();
        double width = BASE_HITBOX_WIDTH * scale;
        double height = BASE_HITBOX_HEIGHT * scale;
        double halfWidth = width * 0.5D;

        // The box is set directly, centered on X and Z with its bottom at the feet. This replaces
        // the size the entity type would give, and it is 1.35 by 0.85 at scale 1.
        this.setBoundingBox(new AABB(
                this.getX() - halfWidth,
                this.getY(),
                this.getZ() - halfWidth,
                this.getX() + halfWidth,
                this.getY() + height,
                this.getZ() + halfWidth
        ));
    }

    private void tickAnimationState() {
        int time = getAnimTime();

        // Attack mode overrides everything and zeroes the timer, so a pending one-off animation is
        // cut short.
        if (isInAttackMode()) {
            setAnimState(Anim.ATTACK);
            setAnimTime(0);
            return;
        }

        // A pending timer holds the current state, which keeps ATTACK from a hit for up to 12
        // ticks. After that the state is chosen with SIT first, then SWIM, then NONE.
        if (time > 0) {
            setAnimTime(time - 1);
            return;
        }

        if (this.isOrderedToSit()) {
            setAnimState(Anim.SIT);
        } else if (this.isInWater()) {
            setAnimState(Anim.SWIM);
        } else {
            setAnimState(Anim.NONE);
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // The grab target is not saved, only its visual and timing state.
        output.putInt("AnimState", this.getAnimState().id);
        output.putInt("AnimTime", this.getAnimTime());
        output.putFloat("GrabScale", getGrabScaleProgress());
        output.putFloat("TargetExtraScale", getTargetExtraScale());
        output.putInt("LargeHoldTicks", this.largeHoldTicks);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setAnimState(Anim.fromId(input.getIntOr("AnimState", Anim.NONE.id)));
        setAnimTime(input.getIntOr("AnimTime", 0));
        // Entity ids are assigned per session, so a grab link could not survive a reload and is
        // always cleared. Missing keys fall back to the defaults.
        setGrabTarget(null);
        setGrabScaleProgress(input.getFloatOr("GrabScale", 0.0F));
        setTargetExtraScale(input.getFloatOr("TargetExtraScale", DEFAULT_ATTACK_EXTRA_SCALE));
        this.largeHoldTicks = input.getIntOr("LargeHoldTicks", 0);
    }

    public static float getBaseRenderScale() {
        return BASE_RENDER_SCALE;
    }

    public static float getFullGrabExtraScale() {
        // The full-grab size with this default is 1.45 + 4.85 = 6.3.
        return DEFAULT_ATTACK_EXTRA_SCALE;
    }

    /**
     * Hunts the nearest visible Monster, but only while unseated and in water. Both starting and
     * continuing check this, and when the goal stops, the inherited target goal clears the mob's
     * target.
     */
    private static class ReaperHostileTargetGoal extends NearestAttackableTargetGoal<Monster> {
        private final Reaper reaper;

        ReaperHostileTargetGoal(Reaper reaper) {
            super(reaper, Monster.class, true);
            this.reaper = reaper;
        }

        @Override
        public boolean canUse() {
            if (this.reaper.isOrderedToSit() || !this.reaper.isInWater()) {
                return false;
            }

            return super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return !this.reaper.isOrderedToSit()
                    && this.reaper.isInWater()
                    && super.canContinueToUse();
        }
    }

    private static class ReaperPetTargetGoal<T extends LivingEntity> extends NearestAttackableTargetGoal<T> {
        private final Reaper reaper;

        ReaperPetTargetGoal(Reaper reaper, Class<T> targetType) {
            // Arguments are a random check interval of 10, must see, no reachability check, and a
            // selector that excludes itself, dead entities, and Reapers already tied up in a grab.
            super(
                    reaper,
                    targetType,
                    10,
                    true,
                    false,
                    (target, level) -> target != reaper && target.isAlive() && !reaper.isBadReaperTarget(target)
            );
            this.reaper = reaper;
        }

        @Override
        public boolean canUse() {
            if (this.reaper.isOrderedToSit() || !this.reaper.isInWater()) {
                return false;
            }

            // A Reaper that is itself held cannot pick a new target of this kind.
            if (this.reaper.isGrabbedByOtherReaper()) {
                return false;
            }

            return super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return !this.reaper.isOrderedToSit()
                    && this.reaper.isInWater()
                    && !this.reaper.isGrabbedByOtherReaper()
                    && super.canContinueToUse();
        }
    }

    /**
     * Holds the MOVE, LOOK and TARGET flags, so it pauses other goals using them while it runs.
     * canUse caches the mob's current target. tick approaches, waits for full growth, then grabs,
     * holds and damages. stop releases and starts the 300-tick lingering size.
     */
    private static class ReaperGrabAttackGoal extends Goal {
        private final Reaper reaper;
        private LivingEntity target;

        ReaperGrabAttackGoal(Reaper reaper) {
            this.reaper = reaper;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK, Goal.Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = this.reaper.getTarget();
            if (target == null || !target.isAlive()) {
                return false;
            }

            if (this.reaper.isOrderedToSit()) {
                return false;
            }

            if (this.reaper.isGrabbedByOtherReaper()) {
                return false;
            }

            // Grabbing a Reaper makes it count as grabbed-by-another, and so as a bad target. The
            // id comparison exempts the one this creature is already holding, so its own grab does
            // not end itself.
            if (this.reaper.isBadReaperTarget(target) && this.reaper.getGrabTargetId() != target.getId()) {
                return false;
            }

            this.target = target;
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            // The goal also ends when the mob switches to a different target.
            return this.target != null
                    && this.target.isAlive()
                    && !this.reaper.isOrderedToSit()
                    && !this.reaper.isGrabbedByOtherReaper()
                    && (!this.reaper.isBadReaperTarget(this.target) || this.reaper.getGrabTargetId() == this.target.getId())
                    && this.reaper.getTarget() == this.target;
        }

        @Override
        public void stop() {
            this.target = null;
            // Stopping always releases the grab, resets damage pacing and refills the hold, so the
            // creature stays large and fast after a kill or a lost target.
            this.reaper.setGrabTarget(null);
            this.reaper.grabDamageTimer = 0;
            this.reaper.largeHoldTicks = POST_KILL_LARGE_TICKS;
            this.reaper.getNavigation().stop();
        }

        @Override
        public void tick() {
            if (this.target == null) {
                return;
            }

            this.reaper.setAttackModeFor(this.target);
            this.reaper.setAnimState(Anim.ATTACK);
            this.reaper.setAnimTime(0);
            this.reaper.getLookControl().setLookAt(this.target, 30.0F, 30.0F);
            keepBelowSurface();

            // Once holding, distance and growth are no longer checked. The captive is simply kept
            // at the mouth and damaged every tick.
            if (this.reaper.isGrabbing()) {
                this.reaper.getNavigation().stop();
                holdTargetInMandibles(this.target);
                hurtGrabbedTarget();
                return;
            }

            float visualScale = BASE_RENDER_SCALE + this.reaper.getGrabScaleProgress() * this.reaper.getTargetExtraScale();
            // Reach grows with size. At full progress with extra 4.85, the visual scale is 6.3 and
            // reach is 2 + 3.465 + 0.65 × width, which is about 5.86 blocks for a 0.6-wide target.
            // It is compared squared to avoid a square root.
            double grabStartDistance = 2.0D + visualScale * 0.55D + this.target.getBbWidth() * 0.65D;

            if (this.reaper.distanceToSqr(this.target) > grabStartDistance * grabStartDistance) {
                this.reaper.setGrabTarget(null);
                Vec3 attackPosition = getAttackSwimPosition();
                this.reaper.getNavigation().moveTo(attackPosition.x, attackPosition.y, attackPosition.z, 1.45D);
                return;
            }

            // Within reach but not fully grown, it waits in place instead of grabbing.
            if (this.reaper.getGrabScaleProgress() < 0.98F) {
                this.reaper.setGrabTarget(null);
                this.reaper.getNavigation().stop();
                return;
            }

            this.reaper.getNavigation().stop();
            this.reaper.setGrabTarget(this.target);

            // A grabbed Reaper loses its own target, grab and path at once, so it cannot keep
            // holding something else while held.
            if (this.target instanceof Reaper grabbedReaper) {
                grabbedReaper.setTarget(null);
                grabbedReaper.setGrabTarget(null);
                grabbedReaper.getNavigation().stop();
            }

            holdTargetInMandibles(this.target);
            hurtGrabbedTarget();
        }

        private void hurtGrabbedTarget() {
            // Pre-increment, so damage lands on every fifth call: calls one to four deal nothing
            // and the fifth deals 12. The damage is attributed to this creature as a mob attack.
            if (++this.reaper.grabDamageTimer >= GRAB_DAMAGE_INTERVAL) {
                this.reaper.grabDamageTimer = 0;

                if (this.reaper.level() instanceof ServerLevel serverLevel) {
                    this.target.hurtServer(serverLevel, this.reaper.damageSources().mobAttack(this.reaper), GRAB_DAMAGE);
                    serverLevel.playSound(null, this.reaper.blockPosition(), SoundEvents.DOLPHIN_ATTACK, SoundSource.NEUTRAL, 1.0F, 0.45F);
                }
            }
        }

        private void holdTargetInMandibles(LivingEntity grabbed) {
            float visualScale = BASE_RENDER_SCALE + this.reaper.getGrabScaleProgress() * this.reaper.getTargetExtraScale();
            double yaw = Math.toRadians(this.reaper.getYRot());
            // The vector (−sin yaw, 0, cos yaw) is the horizontal facing direction for this game's
            // yaw.
            Vec3 forward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw)).normalize();
            double mouthHeight = this.reaper.getBbHeight() * 0.68D + Math.min(visualScale * 0.055D, 0.45D);
            // The forward offset is 0.65 + 0.46 × visual scale + 0.28 × captive width, which is
            // about 3.72 blocks at visual 6.3 for a 0.6-wide captive. The height adds at most 0.45
            // above 68% of the body height.
            Vec3 mouth = this.reaper.position()
                    .add(0.0D, mouthHeight, 0.0D)
                    .add(forward.scale(0.65D + visualScale * 0.46D + grabbed.getBbWidth() * 0.28D));

            // Velocity is zeroed and the captive's center is snapped onto the mouth point.
            // hurtMarked flags the motion change to be sent to clients.
            grabbed.setDeltaMovement(Vec3.ZERO);
            grabbed.snapTo(mouth.x, mouth.y - grabbed.getBbHeight() * 0.5D, mouth.z, grabbed.getYRot(), grabbed.getXRot());
            grabbed.hurtMarked = true;
        }

        private Vec3 getAttackSwimPosition() {
            Level level = this.reaper.level();
            Vec3 targetPos = this.target.position();
            BlockPos base = BlockPos.containing(targetPos.x, targetPos.y, targetPos.z);

            BlockPos best = null;
            double bestDistance = Double.MAX_VALUE;

            // Searches the target's column from 2 above to 8 below for two stacked water blocks
            // and keeps the one nearest the target. If none is found, it aims under the target at
            // the lower of its own height and 0.75 below the target.
            for (int y = 2; y >= -8; y--) {
                BlockPos candidate = base.offset(0, y, 0);

                if (level.getBlockState(candidate).is(Blocks.WATER)
                        && level.getBlockState(candidate.above()).is(Blocks.WATER)) {
                    double distance = candidate.distToCenterSqr(targetPos);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = candidate;
                    }
                }
            }

            if (best == null) {
                double y = Math.min(this.reaper.getY(), this.target.getY() - 0.75D);
                return new Vec3(targetPos.x, y, targetPos.z);
            }

            return Vec3.atCenterOf(best);
        }

        private void keepBelowSurface() {
            if (!this.reaper.isInWater() || !this.reaper.isAtOrNearWaterSurface()) {
                return;
            }

            Vec3 movement = this.reaper.getDeltaMovement();
            // Near the surface during an attack, it forces at least 0.08 downward per tick and
            // trims drift to 75%, so the fight stays submerged.
            this.reaper.setDeltaMovement(movement.x * 0.75D, Math.min(movement.y, -0.080D), movement.z * 0.75D);
        }
    }

    private static class ReaperRandomSwimGoal extends Goal {
        private final Reaper reaper;

        private int cooldown;
        private int swimTicks;

        @Nullable
        private Vec3 wantedTarget;

        ReaperRandomSwimGoal(Reaper reaper) {
            this.reaper = reaper;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (this.reaper.isOrderedToSit()) {
                return false;
            }

            if (this.reaper.getTarget() != null) {
                return false;
            }

            if (this.reaper.isGrabbing()) {
                return false;
            }

            // The cooldown only counts down once the checks above pass, so it does not run down
            // while sitting, targeting or grabbing. It is reset before the water check, so polling
            // on land still restarts it: 25 to 59 ticks when tame, 8 to 25 when wild.
            if (--this.cooldown > 0) {
                return false;
            }

            this.cooldown = this.reaper.isTame() ? 25 + this.reaper.getRandom().nextInt(35) : 8 + this.reaper.getRandom().nextInt(18);

            if (!this.reaper.isInWater()) {
                return false;
            }

            this.wantedTarget = findWaterTarget();
            return this.wantedTarget != null;
        }

        @Override
        public void start() {
            // Swim windows are 70 to 129 ticks when tame and 120 to 209 when wild, and wild ones
            // path faster at 1.18.
            this.swimTicks = this.reaper.isTame() ? 70 + this.reaper.getRandom().nextInt(60) : 120 + this.reaper.getRandom().nextInt(90);

            if (this.wantedTarget != null) {
                double speed = this.reaper.isTame() ? 1.0D : 1.18D;
                this.reaper.getNavigation().moveTo(this.wantedTarget.x, this.wantedTarget.y, this.wantedTarget.z, speed);
            }
        }

        @Override
        public boolean canContinueToUse() {
            return !this.reaper.isOrderedToSit()
                    && this.reaper.getTarget() == null
                    && !this.reaper.isGrabbing()
                    && this.reaper.isInWater()
                    && this.wantedTarget != null
                    && this.swimTicks > 0
                    && this.reaper.distanceToSqr(this.wantedTarget) > 1.0D;
        }

        @Override
        public void tick() {
            this.swimTicks--;
            if (this.wantedTarget == null) {
                return;
            }

            Vec3 toTarget = this.wantedTarget.subtract(this.reaper.position());
            double distance = toTarget.length();
            if (distance > 0.001D) {
                Vec3 direction = toTarget.scale(1.0D / distance);
                double push = this.reaper.isTame() ? 0.035D : 0.065D;
                Vec3 movement = this.reaper.getDeltaMovement();

                // Adds a direct push on top of navigation: old velocity keeps 88% horizontally and
                // 82% vertically, plus the direction times 0.035 (tame) or 0.065 (wild), with the
                // vertical part reduced to 65% of that.
                this.reaper.setDeltaMovement(
                        movement.x * 0.88D + direction.x * push,
                        movement.y * 0.82D + direction.y * push * 0.65D,
                        movement.z * 0.88D + direction.z * push
                );

                this.reaper.getLookControl().setLookAt(this.wantedTarget.x, this.wantedTarget.y, this.wantedTarget.z, 12.0F, 12.0F);
            }

            if (this.reaper.isAtOrNearWaterSurface()) {
                Vec3 movement = this.reaper.getDeltaMovement();
                // Near the surface, vertical speed is capped at 0.05 downward and drift is trimmed
                // to 80%.
                this.reaper.setDeltaMovement(movement.x * 0.80D, Math.min(movement.y, -0.050D), movement.z * 0.80D);
            }
        }

        @Override
        public void stop() {
            this.wantedTarget = null;
            this.swimTicks = 0;
        }

        @Nullable
        private Vec3 findWaterTarget() {
            Vec3 base = this.reaper.position();
            // Tame ones search fewer spots in a tighter area. Height ranges from 4.32 below to
            // 1.68 above, biased downward. Returning null makes canUse fail.
            int attempts = this.reaper.isTame() ? 16 : 28;
            double range = this.reaper.isTame() ? 12.0D : 18.0D;

            for (int i = 0; i < attempts; i++) {
                double x = base.x + (this.reaper.getRandom().nextDouble() - 0.5D) * range;
                double y = base.y + (this.reaper.getRandom().nextDouble() - 0.72D) * 6.0D;
                double z = base.z + (this.reaper.getRandom().nextDouble() - 0.5D) * range;
                Vec3 candidate = new Vec3(x, y, z);

                if (isWaterAndNotSurface(candidate)) {
                    return candidate;
                }
            }

            return null;
        }

        private boolean isWaterAndNotSurface(Vec3 pos) {
            BlockPos blockPos = BlockPos.containing(pos);
            Level level = this.reaper.level();

            // The candidate needs water both at its block and directly above, so it is never the
            // top layer of water.
            if (!level.getBlockState(blockPos).is(Blocks.WATER)) {
                return false;
            }

            if (!level.getBlockState(blockPos.above()).is(Blocks.WATER)) {
                return false;
            }

            // The line runs from mid-body to the candidate, checking block colliders only and
            // ignoring fluids, so a wall between them rejects the spot.
            HitResult hit = level.clip(new ClipContext(
                    this.reaper.position().add(0.0D, this.reaper.getBbHeight() * 0.5D, 0.0D),
                    pos,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    this.reaper
            ));

            return hit.getType() == HitResult.Type.MISS;
        }
    }

    private static class ReaperFollowOwnerGoal extends Goal {
        private final Reaper reaper;
        private final double speedModifier;
        private final double startDistanceSqr;
        private final double stopDistanceSqr;
        private LivingEntity owner;

        ReaperFollowOwnerGoal(Reaper reaper, double speedModifier, double startDistance, double stopDistance) {
            this.reaper = reaper;
            this.speedModifier = speedModifier;
            // Distances are stored squared: following starts beyond 6 blocks (36) and stops within
            // 2 (4).
            this.startDistanceSqr = startDistance * startDistance;
            this.stopDistanceSqr = stopDistance * stopDistance;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity owner = this.reaper.getOwner();
            // A spectator owner is never followed, though that is only checked when starting.
            if (owner == null || owner.isSpectator()) {
                return false;
            }

            if (this.reaper.isOrderedToSit()) {
                return false;
            }

            if (this.reaper.getTarget() != null || this.reaper.isGrabbing()) {
                return false;
            }

            if (this.reaper.distanceToSqr(owner) < this.startDistanceSqr) {
                return false;
            }

            this.owner = owner;
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            return this.owner != null
                    && this.owner.isAlive()
                    && !this.reaper.isOrderedToSit()
                    && this.reaper.getTarget() == null
                    && !this.reaper.isGrabbing()
                    && this.reaper.distanceToSqr(this.owner) > this.stopDistanceSqr;
        }

        @Override
        public void stop() {
            this.owner = null;
            this.reaper.getNavigation().stop();
        }

        @Override
        public void tick() {
            if (this.owner == null) {
                return;
            }

            this.reaper.getLookControl().setLookAt(this.owner, 10.0F, this.reaper.getMaxHeadXRot());

            // Beyond 16 blocks (256 squared), it teleports into the nearest water near the owner
            // instead of pathing. With no water found, it stays and retries next tick.
            if (this.reaper.distanceToSqr(this.owner) > 256.0D) {
                Vec3 waterTarget = findWaterNearOwner();
                if (waterTarget != null) {
                    this.reaper.snapTo(waterTarget.x, waterTarget.y, waterTarget.z, this.reaper.getYRot(), this.reaper.getXRot());
                    this.reaper.getNavigation().stop();
                }
                return;
            }

            // A point 0.65 below the owner's feet. If that is water, the owner is swimming and is
            // followed directly; otherwise the creature heads for the nearest water, or stops if
            // there is none.
            Vec3 ownerPos = this.owner.position().add(0.0D, -0.65D, 0.0D);
            if (this.reaper.level().getBlockState(BlockPos.containing(ownerPos)).is(Blocks.WATER)) {
                this.reaper.getNavigation().moveTo(ownerPos.x, ownerPos.y, ownerPos.z, this.speedModifier);
                return;
            }

            Vec3 waterTarget = findWaterNearOwner();
            if (waterTarget != null) {
                this.reaper.getNavigation().moveTo(waterTarget.x, waterTarget.y, waterTarget.z, this.speedModifier);
            } else {
                this.reaper.getNavigation().stop();
            }
        }

        @Nullable
        private Vec3 findWaterNearOwner() {
            BlockPos ownerBlock = this.owner.blockPosition();
            Level level = this.reaper.level();
            BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
            BlockPos best = null;
            double bestDistance = Double.MAX_VALUE;

            // Scans 17 × 17 × 8 = 2312 blocks around the owner, from 5 below to 2 above. Unlike
            // the swim searches, only the block itself must be water. The closest center wins,
            // copied with immutable because the mutable position is reused.
            for (int y = -5; y <= 2; y++) {
                for (int x = -8; x <= 8; x++) {
                    for (int z = -8; z <= 8; z++) {
                        mutable.set(ownerBlock.getX() + x, ownerBlock.getY() + y, ownerBlock.getZ() + z);
                        if (!level.getBlockState(mutable).is(Blocks.WATER)) {
                            continue;
                        }

                        double distance = mutable.distToCenterSqr(this.owner.position());
                        if (distance < bestDistance) {
                            bestDistance = distance;
                            best = mutable.immutable();
                        }
                    }
                }
            }

            return best == null ? null : Vec3.atCenterOf(best);
        }
    }
}
