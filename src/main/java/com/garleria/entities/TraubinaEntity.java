/*
 * Implements a tame flying mob that hunts its current target, latches onto it for a fixed time,
 * and answers any damage the target takes meanwhile with double that amount as extra damage. The
 * sting goal flies the mob into range and calls attachTo. From then on tick() runs tickAttached on
 * each server tick, pinning the mob beside the target until the timer runs out or the target dies.
 * detach() then clears that state and starts the cooldown the sting goal waits on. While latched
 * the mob ignores damage, pushes and collisions. Its owner can pack it into an item, and honeycomb
 * heals it.
 */
package com.garleria.entities;

import java.util.EnumSet;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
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

/**
 * Traubina: criatura voladora domesticable.
 *
 * Persigue enemigos y se incrusta en su cuerpo, haciéndoles daño extra
 * mientras está pegada. Se cura con panal de miel y el dueño puede guardarla
 * en una cápsula si aplica shift con la mano vacía.
 */
public class TraubinaEntity extends TamableFlyingEntity {

    /**
     * Registered as the follow-range attribute in setAttributes.
     */
    private static final double FOLLOW_RANGE = 32.0;
    /**
     * Sting geometry in blocks: the latch starts once the mob's midpoint is within STING_RANGE of
     * the target's box grown by 0.2. The mob approaches a point STING_APPROACH_INSET outside the
     * target's radius, and once latched it sits NOSE_REACH minus INSERTION_DEPTH (0.20) outside
     * it.
     */
    private static final double STING_RANGE = 0.65;
    private static final double STING_APPROACH_INSET = 0.18;
    private static final double STING_DIRECT_PUSH = 0.08;
    private static final double STING_NOSE_REACH = 0.38;
    private static final double STING_INSERTION_DEPTH = 0.18;
    private static final double FOLLOW_OWNER_Y_OFFSET = 1.15;
    private static final double FOLLOW_OWNER_SPEED = 0.9;
    private static final double STING_APPROACH_SPEED = 1.05;
    /**
     * Squared value, so the follow goal teleports when the owner is more than 20 blocks away.
     */
    private static final double OWNER_TELEPORT_DISTANCE_SQR = 400.0;
    /**
     * A latch lasts 100 ticks, and a new sting may start only 70 ticks after it ends.
     */
    private static final int STING_DURATION_TICKS = 100;
    private static final int STING_COOLDOWN_TICKS = 70;
    private static final float STING_DAMAGE = 2.0F;
    private static final float HEAL_AMOUNT = 5.0F;

    /**
     * Counts down once per server tick in tick(). The sting goal neither starts nor continues
     * while it is above zero. It is saved as StingCooldown.
     */
    private int stingCooldown;
    /**
     * Ticks left in the current latch. Together with attachedTargetId it decides isAttached().
     */
    private int attachedTicks;
    /**
     * Entity id of the latched target, or -1 when free. It is resolved through the server level on
     * each tick, so a target that is no longer found ends the latch.
     */
    private int attachedTargetId = -1;
    /**
     * Target health as last seen after this mob's own hits, so any further drop was caused by
     * something else and earns bonus damage.
     */
    private float observedTargetHealth;
    /**
     * Set for the length of the bonus hurtServer call so that the bonus-damage branch cannot run
     * again while that call is still in progress.
     */
    private boolean applyingBonusDamage;

    public TraubinaEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    /**
     * Attack damage reuses STING_DAMAGE, although the sting and bonus hits pass explicit amounts
     * to hurtServer.
     */
    public static AttributeSupplier.Builder setAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 14.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.FLYING_SPEED, 0.17)
                .add(Attributes.ATTACK_DAMAGE, STING_DAMAGE)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.15);
    }

    /**
     * The sting goal (priority 1) ranks above following the owner (priority 2), and both claim
     * MOVE and LOOK. Targets come first from whoever hurt the owner, then from whatever the owner
     * attacks, then from the nearest visible monster, and last from anyone who hurt this mob.
     */
    @Override
    protected void registerGoals() {
        super.registerGoals();
        this.goalSelector.addGoal(1, new TraubinaStingGoal(this));
        this.goalSelector.addGoal(2, new TraubinaFollowOwnerGoal(this, FOLLOW_OWNER_SPEED, 7.0, 3.0));
        this.targetSelector.addGoal(0, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(1, new OwnerHurtTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Monster.class, true));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(Items.HONEYCOMB);
    }

    /**
     * Honeycomb also counts as the taming item, so the same stack tames and heals.
     */
    @Override
    protected boolean isTamingItem(ItemStack stack) {
        return isFood(stack);
    }

    @Override
    protected double getRandomFlyingSpeed() {
        return 0.92;
    }

    @Override
    protected boolean shouldHoverInPlace() {
        return false;
    }

    /**
     * Produces no offspring.
     */
    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return null;
    }

    /**
     * When the owner shift-uses the mob with an empty main hand, it is packed into an item. A hurt
     * tame mob is healed by honeycomb. Everything else goes to the parent class.
     */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the main-hand call is handled, so one click is not processed once for each hand.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        ItemStack stack = player.getItemInHand(hand);
        boolean client = this.level().isClientSide();

        // Item creation and removal of the mob happen server-side only; the client just returns
        // SUCCESS.
        if (this.isTame() && this.isOwnedBy(player) && player.isShiftKeyDown() && stack.isEmpty()) {
            if (!client) {
                // The item is looked up by the registry id chroma:traubina. It carries the mob's
                // custom name and an entity-data tag.
                Item traubinaItem = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("chroma", "traubina"));
                ItemStack capsule = new ItemStack(traubinaItem);

                if (this.hasCustomName()) {
                    capsule.set(DataComponents.CUSTOM_NAME, this.getCustomName());
                }

                // The tag records the id, current health, the owner's player name as text, and the
                // sitting state. The sting cooldown is not written into it.
                CompoundTag entityData = new CompoundTag();
                entityData.putString("id", "chroma:traubina");
                entityData.putFloat("Health", this.getHealth());
                entityData.putString("Owner", player.getName().getString());
                entityData.putBoolean("Sitting", this.isOrderedToSit());

                capsule.set(DataComponents.ENTITY_DATA, TypedEntityData.of(this.getType(), entityData));

                // If the inventory is full, the capsule is dropped at the player instead.
                if (!player.getInventory().add(capsule)) {
                    player.drop(capsule, false);
                }

                // The entity event is broadcast to clients before discard() removes the mob from
                // the level.
                this.level().broadcastEntityEvent(this, (byte) 60);
                this.discard();
            }
            return InteractionResult.SUCCESS;
        }

        // Healing needs a tame mob below max health. At full health, honeycomb falls through to
        // the parent class.
        if (this.isTame() && this.isFood(stack) && this.getHealth() < this.getMaxHealth()) {
            if (!client) {
                // Heals 5 points; players in instabuild mode keep the honeycomb.
                this.heal(HEAL_AMOUNT);
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }
                this.level().broadcastEntityEvent(this, (byte) 18);
            }
            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        return super.mobInteract(player, hand);
    }

    @Override
    public void tick() {
        super.tick();

        // All latch and cooldown state lives on the server; the client only runs the parent tick.
        if (this.level().isClientSide()) {
            return;
        }

        if (this.stingCooldown > 0) {
            this.stingCooldown--;
        }

        // A target that is gone, dead or out of time ends the latch. detach() only starts the
        // cooldown if a latch was active, so calling it on every idle tick leaves the cooldown
        // running down.
        LivingEntity attachedTarget = getAttachedTarget();
        if (attachedTarget != null && attachedTarget.isAlive() && attachedTicks > 0) {
            tickAttached((ServerLevel) this.level(), attachedTarget);
        } else {
            detach();
        }
    }

    /**
     * While latched the mob takes no damage; returning false reports that the hit was not applied.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (this.isAttached()) {
            return false;
        }
        return super.hurtServer(level, source, amount);
    }

    /**
     * While latched the mob can be neither pushed nor collided with, so it stays at its snapped
     * anchor.
     */
    @Override
    public boolean isPushable() {
        return !this.isAttached() && super.isPushable();
    }

    @Override
    public boolean canCollideWith(Entity other) {
        if (this.isAttached()) {
            return false;
        }
        return super.canCollideWith(other);
    }

    /**
     * Both an id and remaining ticks are needed. tick() and tickAttached keep the two in step by
     * calling detach().
     */
    private boolean isAttached() {
        return attachedTargetId != -1 && attachedTicks > 0;
    }

    /**
     * Starts a latch: records the target and timer, stops pathing, turns off gravity and physics,
     * then stings for STING_DAMAGE.
     */
    private void attachTo(ServerLevel level, LivingEntity target) {
        this.attachedTargetId = target.getId();
        this.attachedTicks = STING_DURATION_TICKS;
        this.observedTargetHealth = target.getHealth();

        this.getNavigation().stop();
        this.setTarget(target);
        this.setNoGravity(true);
        this.noPhysics = true;

        this.level().playSound(null, this.blockPosition(), SoundEvents.BEE_STING, SoundSource.NEUTRAL, 0.9F, 1.25F);
        target.hurtServer(level, this.damageSources().mobAttack(this), STING_DAMAGE);
        // Health is read again after the sting, so the sting itself is not counted as outside
        // damage and doubled. For example, a target at 20 that is stung for 2 is recorded at 18.
        observedTargetHealth = Math.max(0.0F, target.getHealth());
    }

    /**
     * Runs on each server tick while latched: counts down, snaps the mob to the anchor beside the
     * target, shows particles, then doubles any outside damage.
     */
    private void tickAttached(ServerLevel level, LivingEntity target) {
        attachedTicks--;
        this.getNavigation().stop();

        Vec3 anchor = getAttachmentPosition(target);
        float yaw = getYawFacing(target);
        float pitch = getPitchFacing(target, anchor);

        // Position, body rotation and head rotation are all set and motion is cleared, so the mob
        // stays facing the target at the anchor.
        this.snapTo(anchor.x, anchor.y, anchor.z, yaw, pitch);
        this.setYRot(yaw);
        this.setXRot(pitch);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
        this.setDeltaMovement(Vec3.ZERO);
        this.noPhysics = true;

        spawnHoneyIndicator(level, target);

        // Example: the recorded health is 18 and is now 15 after another attacker's hit, so
        // damageTaken is 3 and a bonus hit of 6 is dealt, before any reductions the target
        // applies.
        float currentHealth = target.getHealth();
        float damageTaken = observedTargetHealth - currentHealth;
        if (!applyingBonusDamage && damageTaken > 0.01F && target.isAlive()) {
            applyingBonusDamage = true;
            // Clearing invulnerableTime lets the bonus land in the same tick as the hit that
            // triggered it, rather than meeting the target's post-hit immunity window.
            target.invulnerableTime = 0;
            target.hurtServer(level, this.damageSources().mobAttack(this), damageTaken * 2.0F);
            applyingBonusDamage = false;
            currentHealth = target.getHealth();
        }

        // Health is stored after the bonus so the bonus itself is not doubled on the next tick; it
        // is clamped at zero.
        observedTargetHealth = Math.max(0.0F, currentHealth);

        // The timer running out or the target dying ends the latch within the same tick.
        if (attachedTicks <= 0 || !target.isAlive()) {
            detach();
        }
    }

    /**
     * Clears the latch. The 70-tick cooldown is set only when a latch was in place, so idle calls
     * from tick() and from loading do not restart it.
     */
    private void detach() {
        if (attachedTargetId != -1) {
            stingCooldown = STING_COOLDOWN_TICKS;
        }

        attachedTargetId = -1;
        attachedTicks = 0;
        observedTargetHealth = 0.0F;
        this.noPhysics = false;
    }

    /**
     * Returns null on the client, when no latch is held, or when the id no longer names a living
     * entity.
     */
    @Nullable
    private LivingEntity getAttachedTarget() {
        if (attachedTargetId == -1 || !(this.level() instanceof ServerLevel serverLevel)) {
            return null;
        }
        return serverLevel.getEntity(attachedTargetId) instanceof LivingEntity living ? living : null;
    }

    /**
     * The anchor sits at 55% of the target's height, pushed out along the direction from the
     * target's feet to this mob. Example: a target 0.6 wide has a radius of 0.3, which gives 0.3 +
     * 0.38 - 0.18 = 0.5 blocks out.
     */
    private Vec3 getAttachmentPosition(LivingEntity target) {
        Vec3 direction = this.position().subtract(target.position());
        // When the two positions coincide, the direction opposite the target's view is used so
        // that normalize() gets a nonzero vector.
        if (direction.lengthSqr() < 0.0001) {
            direction = target.getViewVector(1.0F).scale(-1.0);
        }
        direction = direction.normalize();

        // The radius never drops below 0.22, so thin targets still keep a gap.
        double targetRadius = Math.max(0.22, target.getBbWidth() * 0.5);
        double distance = targetRadius + STING_NOSE_REACH - STING_INSERTION_DEPTH;
        return target.position().add(0.0, target.getBbHeight() * 0.55, 0.0).add(direction.scale(distance));
    }

    /**
     * Built the same way as the anchor, but only 0.18 beyond the radius. For a target 0.6 wide
     * that is 0.48 blocks out, slightly closer than the 0.5 anchor.
     */
    private Vec3 getStingApproachPosition(LivingEntity target) {
        Vec3 direction = this.position().subtract(target.position());
        if (direction.lengthSqr() < 0.0001) {
            direction = target.getViewVector(1.0F).scale(-1.0);
        }
        direction = direction.normalize();

        double targetRadius = Math.max(0.22, target.getBbWidth() * 0.5);
        double inset = targetRadius + STING_APPROACH_INSET;
        return target.position().add(0.0, target.getBbHeight() * 0.55, 0.0).add(direction.scale(inset));
    }

    /**
     * atan2 gives the angle from +X, and subtracting 90 makes a yaw of 0 face +Z. Example: a
     * target straight along +Z gives atan2(1,0) = 90, so the yaw is 0.
     */
    private float getYawFacing(LivingEntity target) {
        Vec3 direction = target.position().subtract(this.position());
        return (float) (Mth.atan2(direction.z, direction.x) * (180.0 / Math.PI)) - 90.0F;
    }

    /**
     * Pitch toward the point at 55% of the target's height, seen from the given position. It is
     * negated because looking up is a negative pitch. Example: aiming 1 up and 1 across gives 45,
     * so the pitch is -45.
     */
    private float getPitchFacing(LivingEntity target, Vec3 from) {
        Vec3 aim = target.position().add(0.0, target.getBbHeight() * 0.55, 0.0).subtract(from);
        double horizontal = Math.sqrt(aim.x * aim.x + aim.z * aim.z);
        return (float) -(Mth.atan2(aim.y, horizontal) * (180.0 / Math.PI));
    }

    /**
     * Runs every other tick. It spawns two falling-honey particles at a random point on a ring
     * around the target, between 25% and 80% of its height. On every sixth tick it adds
     * landing-honey particles at the target's feet; multiples of 6 are even, so that branch is
     * reached.
     */
    private void spawnHoneyIndicator(ServerLevel level, LivingEntity target) {
        if (this.tickCount % 2 != 0) {
            return;
        }

        double radius = Math.max(0.18, target.getBbWidth() * 0.45);
        double height = Math.max(0.35, target.getBbHeight() * 0.75);
        double y = target.getY() + target.getBbHeight() * (0.25 + this.random.nextDouble() * 0.55);
        double angle = this.tickCount * 0.45 + this.random.nextDouble() * Math.PI * 2.0;
        double x = target.getX() + Math.cos(angle) * radius;
        double z = target.getZ() + Math.sin(angle) * radius;

        level.sendParticles(ParticleTypes.FALLING_HONEY, x, y, z, 2, radius * 0.25, height * 0.08, radius * 0.25, 0.01);

        if (this.tickCount % 6 == 0) {
            level.sendParticles(ParticleTypes.LANDING_HONEY, target.getX(), target.getY() + 0.05, target.getZ(),
                    3, radius * 0.7, 0.02, radius * 0.7, 0.0);
        }
    }

    /**
     * Squared distance from this mob's midpoint to the target's box grown by inflate on each side.
     * Each axis counts only how far the point lies outside the box, so 0 means inside. Callers
     * compare it with STING_RANGE squared, which is 0.4225.
     */
    private double distanceToTargetBoxSqr(LivingEntity target, double inflate) {
        AABB box = target.getBoundingBox().inflate(inflate);
        Vec3 pos = this.position().add(0.0, this.getBbHeight() * 0.5, 0.0);
        double dx = Math.max(Math.max(box.minX - pos.x, 0.0), pos.x - box.maxX);
        double dy = Math.max(Math.max(box.minY - pos.y, 0.0), pos.y - box.maxY);
        double dz = Math.max(Math.max(box.minZ - pos.z, 0.0), pos.z - box.maxZ);
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Only the cooldown is saved; an active latch is not.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("StingCooldown", stingCooldown);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.stingCooldown = input.getIntOr("StingCooldown", 0);
        // A freshly loaded mob holds no latch id, so detach() only resets the latch fields and
        // keeps the loaded cooldown.
        detach();
    }

    /**
     * Closes in on the current target and calls attachTo once in range. Attaching makes
     * canContinueToUse fail, which ends the goal.
     */
    private static class TraubinaStingGoal extends Goal {
        private final TraubinaEntity traubina;
        private LivingEntity target;

        TraubinaStingGoal(TraubinaEntity traubina) {
            this.traubina = traubina;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        /**
         * Needs a living target, no sit order, no latch and no cooldown. The target is kept so the
         * goal can notice if it changes.
         */
        @Override
        public boolean canUse() {
            LivingEntity target = traubina.getTarget();
            if (target == null || !target.isAlive() || traubina.isOrderedToSit() || traubina.isAttached()) {
                return false;
            }
            if (traubina.stingCooldown > 0) {
                return false;
            }
            this.target = target;
            return true;
        }

        /**
         * Besides the canUse conditions, the goal ends if the mob's target switches to another
         * entity.
         */
        @Override
        public boolean canContinueToUse() {
            return target != null
                    && target.isAlive()
                    && !traubina.isOrderedToSit()
                    && !traubina.isAttached()
                    && traubina.stingCooldown <= 0
                    && traubina.getTarget() == target;
        }

        @Override
        public void tick() {
            if (target == null) {
                return;
            }

            traubina.getLookControl().setLookAt(target, 35.0F, 35.0F);

            // Out of range, the mob paths toward the approach point and is also nudged directly:
            // each tick its velocity is cut to 70% and 0.08 toward the point is added.
            if (traubina.distanceToTargetBoxSqr(target, 0.2) > STING_RANGE * STING_RANGE) {
                Vec3 targetPos = traubina.getStingApproachPosition(target);
                traubina.getNavigation().moveTo(targetPos.x, targetPos.y, targetPos.z, STING_APPROACH_SPEED);

                Vec3 toTarget = targetPos.subtract(traubina.position());
                if (toTarget.lengthSqr() > 0.0001) {
                    Vec3 push = toTarget.normalize().scale(STING_DIRECT_PUSH);
                    traubina.setDeltaMovement(traubina.getDeltaMovement().scale(0.7).add(push));
                }
                return;
            }

            if (traubina.level() instanceof ServerLevel serverLevel) {
                traubina.attachTo(serverLevel, target);
            }
        }
    }

    /**
     * Flies to a point 1.15 above the owner while no target is set. It starts beyond 7 blocks,
     * stops within 3 blocks, and teleports beyond 20 blocks.
     */
    private static class TraubinaFollowOwnerGoal extends Goal {
        private final TraubinaEntity traubina;
        private final double speedModifier;
        private final double startDistanceSqr;
        private final double stopDistanceSqr;
        private LivingEntity owner;

        TraubinaFollowOwnerGoal(TraubinaEntity traubina, double speedModifier, double startDistance, double stopDistance) {
            this.traubina = traubina;
            this.speedModifier = speedModifier;
            this.startDistanceSqr = startDistance * startDistance;
            this.stopDistanceSqr = stopDistance * stopDistance;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity owner = traubina.getOwner();
            if (owner == null || owner.isSpectator() || traubina.isOrderedToSit() || traubina.isAttached()) {
                return false;
            }
            // Having any target stops the mob from following, so fighting takes precedence.
            if (traubina.getTarget() != null) {
                return false;
            }
            if (traubina.distanceToSqr(owner) < startDistanceSqr) {
                return false;
            }
            this.owner = owner;
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            return owner != null
                    && owner.isAlive()
                    && !traubina.isOrderedToSit()
                    && !traubina.isAttached()
                    && traubina.getTarget() == null
                    && traubina.distanceToSqr(owner) > stopDistanceSqr;
        }

        /**
         * Drops the owner reference and halts pathing, so the mob does not keep flying toward the
         * owner after the goal ends.
         */
        @Override
        public void stop() {
            this.owner = null;
            traubina.getNavigation().stop();
        }

        @Override
        public void tick() {
            if (owner == null) {
                return;
            }

            traubina.getLookControl().setLookAt(owner, 10.0F, traubina.getMaxHeadXRot());

            // Beyond 20 blocks it snaps straight to the point above the owner, keeping its current
            // rotation, instead of pathing.
            if (traubina.distanceToSqr(owner) > OWNER_TELEPORT_DISTANCE_SQR) {
                Vec3 target = owner.position().add(0.0, FOLLOW_OWNER_Y_OFFSET, 0.0);
                traubina.snapTo(target.x, target.y, target.z, traubina.getYRot(), traubina.getXRot());
                traubina.getNavigation().stop();
                return;
            }

            Vec3 target = owner.position().add(0.0, FOLLOW_OWNER_Y_OFFSET, 0.0);
            traubina.getNavigation().moveTo(target.x, target.y, target.z, speedModifier);
        }
    }
}
