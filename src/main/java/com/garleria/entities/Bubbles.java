/*
 * A tamable pet mob that never walks: it moves by hopping, throws glob projectiles and releases
 * pairs of Bubblini minions at enemies. The server-side tick counts down three cooldowns and then
 * does one of three things. If the pet is resting, it sits still. If a THROW or RELEASE animation
 * is running, it continues that locked action until the action fires at a fixed animation tick and
 * is cancelled. Otherwise it picks a target and chooses between release, throw and hop. The
 * current animation and its start tick are synced so clients can compute elapsed time, and
 * actionTarget holds the target of the locked action. Player interaction picks the pet up as an
 * item, tames or heals it with slime balls, or toggles sitting.
 */
package com.garleria.entities;

import com.garleria.item.ModPets;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class Bubbles extends TamableAnimal {
    /**
     * Half-width added to each side of the bounding box for the danger scan. The scan is a box,
     * not a sphere, and validTarget further limits height difference to 6 blocks.
     */
    public static final double DANGER_RANGE = 14.0D;
    /**
     * Farthest distance canFireAt accepts. tick also hops toward targets beyond it.
     */
    public static final double GLOB_RANGE = 10.5D;
    /**
     * A release starts only within this distance, and tickRelease cancels once the target moves
     * past it.
     */
    public static final double BUBBLINI_RANGE = 13.0D;
    /**
     * Ticks between releases, which is 12 seconds at 20 ticks per second.
     */
    public static final int BUBBLINI_COOLDOWN = 240;

    /**
     * Synced phase ordinal; tick writes WHOLE every server tick.
     */
    private static final EntityDataAccessor<Integer> PHASE =
            SynchedEntityData.defineId(Bubbles.class, EntityDataSerializers.INT);
    /**
     * Synced Anim ordinal; getAnim clamps it into range before indexing.
     */
    private static final EntityDataAccessor<Integer> ANIM =
            SynchedEntityData.defineId(Bubbles.class, EntityDataSerializers.INT);
    /**
     * tickCount at which the current animation began, used by getAnimTime.
     */
    private static final EntityDataAccessor<Integer> ANIM_START =
            SynchedEntityData.defineId(Bubbles.class, EntityDataSerializers.INT);

    /**
     * Ticks until the next hop is allowed. It is not saved, so it restarts at zero after loading.
     */
    private int hopCooldown;
    /**
     * Ticks until the next glob throw. beginThrow sets it to 38, and it is saved.
     */
    private int attackCooldown;
    private int bubbliniCooldown;
    /**
     * Target of the running THROW or RELEASE. cancelAction, resting, sit toggling and loading set
     * it to null.
     */
    @Nullable
    private LivingEntity actionTarget;

    public Bubbles(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        this.xpReward = 0;
    }

    /**
     * Movement speed is zero, so horizontal travel comes from the velocity hopToward, knockback
     * and teleporting set directly.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 18.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D)
                .add(Attributes.ATTACK_DAMAGE, 9.0D)
                .add(Attributes.ARMOR, 5.0D)
                .add(Attributes.FOLLOW_RANGE, 36.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.55D)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PHASE, Phase.WHOLE.ordinal());
        builder.define(ANIM, Anim.IDLE.ordinal());
        builder.define(ANIM_START, 0);
    }

    @Override
    protected void registerGoals() {
        // Only sitting and floating are movement goals; chasing and following the owner are done
        // by hand in tick. The target goals below fill getTarget, which tick keeps only while
        // validTarget accepts it.
        this.goalSelector.addGoal(0, new SitWhenOrderedToGoal(this));
        this.goalSelector.addGoal(1, new FloatGoal(this));

        this.targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        this.targetSelector.addGoal(2, PetCombatClasses.sameClassTargetGoal(this));
        this.targetSelector.addGoal(4, new HurtByTargetGoal(this));
        // The true argument means the monster must be visible.
        this.targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, Monster.class, true));
    }

    public Phase getPhase() {
        return Phase.WHOLE;
    }

    public Anim getAnim() {
        return Anim.values()[Mth.clamp(this.entityData.get(ANIM), 0, Anim.values().length - 1)];
    }

    /**
     * Elapsed ticks of the current animation, clamped to zero if the recorded start is later than
     * tickCount.
     */
    public int getAnimTime() {
        return Math.max(0, this.tickCount - this.entityData.get(ANIM_START));
    }

    /**
     * Replaying the current animation is ignored so ANIM_START is not reset. Calling playAnim(SIT)
     * on every resting tick therefore keeps the timer growing.
     */
    private void playAnim(Anim anim) {
        if (this.getAnim() == anim) {
            return;
        }
        this.entityData.set(ANIM, anim.ordinal());
        this.entityData.set(ANIM_START, this.tickCount);
    }

    /** Sitting, or tamed with the owner offline or dead. */
    public boolean isCombatResting(ServerLevel level) {
        if (this.isOrderedToSit()) {
            return true;
        }
        // An untamed pet, or a tamed one with no owner reference, is never resting unless ordered
        // to sit.
        if (!this.isTame() || this.getOwnerReference() == null) {
            return false;
        }
        Player owner = level.getPlayerByUUID(this.getOwnerReference().getUUID());
        return owner == null || !owner.isAlive();
    }

    @Override
    public void tick() {
        super.tick();
        // All behaviour below runs on the server only; clients just read the synced animation.
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }

        this.entityData.set(PHASE, Phase.WHOLE.ordinal());
        if (this.hopCooldown > 0) {
            this.hopCooldown--;
        }
        if (this.attackCooldown > 0) {
            this.attackCooldown--;
        }
        if (this.bubbliniCooldown > 0) {
            this.bubbliniCooldown--;
        }

        // Horizontal motion is zeroed but vertical motion is kept, so a resting pet still falls.
        if (this.isCombatResting(level)) {
            this.actionTarget = null;
            this.setTarget(null);
            this.getNavigation().stop();
            Vec3 velocity = this.getDeltaMovement();
            this.setDeltaMovement(0.0D, velocity.y, 0.0D);
            this.playAnim(Anim.SIT);
            return;
        }

        // Locked actions return before any targeting, so no hop or new action happens until
        // cancelAction resets the animation to IDLE.
        if (this.getAnim() == Anim.THROW) {
            this.tickThrow(level);
            return;
        }
        if (this.getAnim() == Anim.RELEASE) {
            this.tickRelease(level);
            return;
        }
        // Clears SIT once resting ends, and ends HURT after 8 ticks.
        if (this.getAnim() == Anim.SIT || (this.getAnim() == Anim.HURT && this.getAnimTime() > 8)) {
            this.playAnim(Anim.IDLE);
        }

        List<LivingEntity> dangers = this.findDangers();
        // Keeps the current target while it stays valid; otherwise it takes the nearest danger,
        // because findDangers sorts by distance.
        LivingEntity target = this.validTarget(this.getTarget())
                ? this.getTarget()
                : dangers.stream().findFirst().orElse(null);

        if (target == null) {
            this.setTarget(null);
            // Follow the owner by hopping, teleporting when too far behind
            if (this.getOwner() instanceof LivingEntity owner && this.distanceToSqr(owner) > 25.0D) {
                // Distances are squared: following starts beyond 5 blocks, and teleporting
                // replaces hopping beyond 25 blocks.
                if (this.distanceToSqr(owner) > 625.0D) {
                    this.teleportTo(owner.getX(), owner.getY(), owner.getZ());
                } else {
                    this.hopToward(owner.position(), 0.34D);
                }
            }
            // A hop animation returns to IDLE only after landing and more than 12 ticks.
            if (this.getAnim() == Anim.MOVE_BOUNCE && this.onGround() && this.getAnimTime() > 12) {
                this.playAnim(Anim.IDLE);
            }
            return;
        }

        this.setTarget(target);
        double distance = this.distanceTo(target);
        // Priority is release, then throw, then hop. Example: a visible target 12 blocks away with
        // no release cooldown gets a release even though it is outside glob range. A visible
        // target 8 blocks away during the attack cooldown gets no action, and the pet holds its
        // position.
        if (this.bubbliniCooldown == 0 && distance <= BUBBLINI_RANGE && this.onGround()) {
            this.beginRelease(target);
        } else if (this.attackCooldown == 0 && this.canFireAt(target) && this.onGround()) {
            this.beginThrow(target);
        } else if (distance > GLOB_RANGE || !this.hasLineOfSight(target)) {
            this.hopToward(target.position(), 0.39D);
        }
        if (this.getAnim() == Anim.MOVE_BOUNCE && this.onGround() && this.getAnimTime() > 12) {
            this.playAnim(Anim.IDLE);
        }
    }

    /**
     * The pet holds still and turns toward the target. The glob fires once when the animation time
     * equals 9, and the action ends after tick 15. If the target becomes invalid or leaves firing
     * range, the action is cancelled at once.
     */
    private void tickThrow(ServerLevel level) {
        this.stopForAction();
        if (!this.validTarget(this.actionTarget) || !this.canFireAt(this.actionTarget)) {
            this.cancelAction();
            return;
        }
        this.faceTarget(this.actionTarget);
        if (this.getAnimTime() == 9) {
            this.fireGlob(level, this.actionTarget);
        }
        if (this.getAnimTime() > 15) {
            this.cancelAction();
        }
    }

    /**
     * Bubblinis are released once at animation tick 3, and the action ends after tick 16. Losing
     * sight of the target or letting it move beyond BUBBLINI_RANGE cancels the action first.
     */
    private void tickRelease(ServerLevel level) {
        this.stopForAction();
        if (!this.validTarget(this.actionTarget) || this.distanceTo(this.actionTarget) > BUBBLINI_RANGE
                || !this.hasLineOfSight(this.actionTarget)) {
            this.cancelAction();
            return;
        }
        this.faceTarget(this.actionTarget);
        if (this.getAnimTime() == 3) {
            this.releaseBubblinis(level, this.actionTarget);
        }
        if (this.getAnimTime() > 16) {
            this.cancelAction();
        }
    }

    /**
     * Keeps only downward vertical speed, so the pet can fall but cannot rise while acting.
     */
    private void stopForAction() {
        this.getNavigation().stop();
        Vec3 velocity = this.getDeltaMovement();
        this.setDeltaMovement(0.0D, Math.min(0.0D, velocity.y), 0.0D);
    }

    private void cancelAction() {
        this.actionTarget = null;
        this.playAnim(Anim.IDLE);
    }

    /**
     * Returns candidates that pass validTarget, sorted nearest first by squared distance.
     */
    private List<LivingEntity> findDangers() {
        List<LivingEntity> result = this.level().getEntitiesOfClass(
                LivingEntity.class,
                this.getBoundingBox().inflate(DANGER_RANGE),
                this::validTarget);
        result.sort(Comparator.comparingDouble(this::distanceToSqr));
        return result;
    }

    /**
     * Accepts a target only if it is alive, not the pet itself, not its owner and not a Bubblini.
     * It must also be within 6 blocks vertically and visible. On top of that it must be a monster,
     * the current target, or an enemy of the same combat class. The current-target clause lets
     * non-monsters picked by the target goals stay valid.
     */
    private boolean validTarget(@Nullable LivingEntity target) {
        return target != null
                && target.isAlive()
                && target != this
                && target != this.getOwner()
                && !(target instanceof Bubblini)
                && Math.abs(target.getY() - this.getY()) <= 6.0D
                && this.hasLineOfSight(target)
                && (target instanceof Monster || target == this.getTarget()
                        || PetCombatClasses.isSameCombatClassEnemy(this, target));
    }

    /**
     * Requires a distance from 1.6 to 10.5 blocks and line of sight, so the pet does not throw at
     * very close targets.
     */
    private boolean canFireAt(LivingEntity target) {
        double distance = this.distanceTo(target);
        return distance >= 1.6D && distance <= GLOB_RANGE && this.hasLineOfSight(target);
    }

    /**
     * The 38-tick cooldown starts with the animation, so it counts down during the throw itself.
     */
    private void beginThrow(LivingEntity target) {
        this.actionTarget = target;
        this.attackCooldown = 38;
        this.stopForAction();
        this.faceTarget(target);
        this.playAnim(Anim.THROW);
    }

    private void beginRelease(LivingEntity target) {
        this.actionTarget = target;
        this.bubbliniCooldown = BUBBLINI_COOLDOWN;
        this.stopForAction();
        this.faceTarget(target);
        this.playAnim(Anim.RELEASE);
    }

    /**
     * Computes the yaw toward the target's centre with Minecraft's convention, then turns at most
     * 24 degrees per call. Example: a target due east (dx 1, dz 0) gives atan2(-1, 0), which is
     * -90 degrees.
     */
    private void faceTarget(LivingEntity target) {
        this.getLookControl().setLookAt(target, 70.0F, 50.0F);
        Vec3 delta = target.getBoundingBox().getCenter().subtract(this.position());
        float yaw = (float) (Math.atan2(-delta.x, delta.z) * 180.0D / Math.PI);
        float next = Mth.approachDegrees(this.getYRot(), yaw, 24.0F);
        this.setYRot(next);
        this.setYBodyRot(next);
        this.setYHeadRot(next);
    }

    /**
     * The glob spawns 0.65 blocks toward the target at two thirds of the pet's height. It is aimed
     * at the target's centre with a lift of 0.035 per horizontal block: at 10 blocks, 0.35 is
     * added to the y component. It is shot at speed 1.18 with 0.35 inaccuracy.
     */
    private void fireGlob(ServerLevel level, LivingEntity target) {
        BubblesGlob glob = new BubblesGlob(ModEntities.BUBBLES_GLOB, level);
        glob.setOwner(this);
        Vec3 forward = target.getBoundingBox().getCenter().subtract(this.position()).normalize();
        glob.setPos(this.getX() + forward.x * 0.65D, this.getY() + this.getBbHeight() * 0.66D,
                this.getZ() + forward.z * 0.65D);
        Vec3 aim = target.getBoundingBox().getCenter().subtract(glob.position());
        glob.shoot(aim.x, aim.y + aim.horizontalDistance() * 0.035D, aim.z, 1.18F, 0.35F);
        level.addFreshEntity(glob);
        this.playSound(SoundEvents.SLIME_SQUISH_SMALL, 0.85F, 0.70F + this.random.nextFloat() * 0.12F);
    }

    /** Spawns two Bubblinis, one on each side, charging the target. */
    private void releaseBubblinis(ServerLevel level, LivingEntity target) {
        // Horizontal unit direction toward the target, with the vertical part removed before
        // normalising.
        Vec3 toTarget = target.position().subtract(this.position()).multiply(1.0D, 0.0D, 1.0D).normalize();
        for (int i = 0; i < 2; i++) {
            Bubblini child = ModEntities.BUBBLINI.create(level, EntitySpawnReason.TRIGGERED);
            if (child == null) {
                continue;
            }
            // (-z, 0, x) is the horizontal perpendicular, scaled 0.28 to either side. For a target
            // due south (0, 0, 1), the first child is offset x -0.28 and the second x +0.28, both
            // 0.42 blocks forward.
            Vec3 side = new Vec3(-toTarget.z, 0.0D, toTarget.x).scale(i == 0 ? 0.28D : -0.28D);
            child.setPos(this.getX() + toTarget.x * 0.42D + side.x,
                    this.getY() + 0.22D,
                    this.getZ() + toTarget.z * 0.42D + side.z);
            child.bindToCharge(this, i == 0 ? 0 : 2, target);
            level.addFreshEntity(child);
        }
        level.sendParticles(ParticleTypes.ITEM_SLIME, this.getX(),
                this.getY() + this.getBbHeight() * 0.55D, this.getZ(), 12, 0.38D, 0.22D, 0.38D, 0.025D);
        this.playSound(SoundEvents.SLIME_SQUISH, 1.0F, 0.82F);
    }

    /**
     * A hop needs ground contact and a zero hop cooldown, and is skipped when the goal is within
     * 0.2 blocks horizontally (0.04 squared). It sets the yaw, an upward velocity of 0.33 and the
     * given horizontal speed, then waits 11 to 13 ticks before the next hop.
     */
    private void hopToward(Vec3 target, double speed) {
        if (!this.onGround() || this.hopCooldown > 0) {
            return;
        }
        Vec3 flat = new Vec3(target.x - this.getX(), 0.0D, target.z - this.getZ());
        if (flat.lengthSqr() < 0.04D) {
            return;
        }
        Vec3 direction = flat.normalize();
        float yaw = (float) (Math.atan2(-direction.x, direction.z) * 180.0D / Math.PI);
        this.setYRot(yaw);
        this.setYBodyRot(yaw);
        this.setYHeadRot(yaw);
        this.setDeltaMovement(direction.x * speed, 0.33D, direction.z * speed);
        this.hopCooldown = 11 + this.random.nextInt(3);
        this.playAnim(Anim.MOVE_BOUNCE);
        this.playSound(SoundEvents.SLIME_JUMP_SMALL, 0.45F, 0.75F + this.random.nextFloat() * 0.18F);
    }

    /**
     * Example of the scaling: 10 damage becomes 7.2, and 20 damage becomes 14.4, capped to 8.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Incoming damage is reduced and capped
        boolean hurt = super.hurtServer(level, source, Math.min(8.0F, amount * 0.72F));
        if (!hurt) {
            return false;
        }
        // Resting drops targets and shows SIT. Otherwise HURT plays unless a THROW or RELEASE is
        // running, which stay uninterrupted.
        boolean resting = this.isCombatResting(level);
        if (resting) {
            this.actionTarget = null;
            this.setTarget(null);
            this.playAnim(Anim.SIT);
        } else if (this.getAnim() != Anim.THROW && this.getAnim() != Anim.RELEASE) {
            this.playAnim(Anim.HURT);
        }
        level.sendParticles(ParticleTypes.ITEM_SLIME, this.getX(),
                this.getY() + this.getBbHeight() * 0.55D, this.getZ(), 7, 0.38D, 0.25D, 0.38D, 0.025D);
        boolean lockedAction = this.getAnim() == Anim.THROW || this.getAnim() == Anim.RELEASE;
        // Knockback of 0.2 horizontally and 0.16 upward, away from the attacker, is added only
        // outside rest and locked actions. The length check avoids normalising a zero vector when
        // both stand at the same spot.
        if (!resting && !lockedAction && source.getEntity() instanceof LivingEntity attacker) {
            Vec3 away = this.position().subtract(attacker.position()).multiply(1.0D, 0.0D, 1.0D);
            if (away.lengthSqr() > 0.001D) {
                away = away.normalize();
                this.setDeltaMovement(this.getDeltaMovement().add(away.x * 0.20D, 0.16D, away.z * 0.20D));
            }
        }
        return true;
    }

    /**
     * Called when a glob hits a living entity; heals 0.75 only while below maximum health.
     */
    public void onGlobHit() {
        if (this.getHealth() < this.getMaxHealth()) {
            this.heal(0.75F);
        }
    }

    /** Turns the pet back into its item, keeping name, health, owner and sitting state. */
    private void pickupAsItem(Player player) {
        // The item records health, the picking player's name, owner UUID, sitting state and custom
        // name. If the inventory is full, the item is dropped instead.
        ItemStack item = new ItemStack(ModPets.BUBBLES);
        if (this.hasCustomName()) {
            item.set(DataComponents.CUSTOM_NAME, this.getCustomName());
        }
        CompoundTag data = new CompoundTag();
        data.putFloat("Health", this.getHealth());
        data.putString("OwnerName", player.getName().getString());
        if (this.getOwnerReference() != null) {
            data.putString("Owner", this.getOwnerReference().getUUID().toString());
        }
        data.putBoolean("Sitting", this.isOrderedToSit());
        item.set(DataComponents.ENTITY_DATA, TypedEntityData.of(this.getType(), data));

        if (!player.getInventory().add(item)) {
            player.drop(item, false);
        }
        this.level().broadcastEntityEvent(this, (byte) 60);
        this.discard();
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Off-hand interactions pass, so one click is handled once.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        ItemStack held = player.getItemInHand(hand);
        boolean client = this.level().isClientSide();

        // This is checked first, so an owner sneaking with an empty hand picks the pet up instead
        // of toggling sit.
        if (this.isTame() && this.isOwnedBy(player) && player.isShiftKeyDown() && held.isEmpty()) {
            if (!client) {
                this.pickupAsItem(player);
            }
            return InteractionResult.SUCCESS;
        }

        // The client just returns SUCCESS. The server consumes one slime ball unless the player is
        // in creative mode, even when a non-owner feeds a tamed pet and nothing else happens.
        if (held.is(Items.SLIME_BALL)) {
            if (!client) {
                if (!player.getAbilities().instabuild) {
                    held.shrink(1);
                }
                if (!this.isTame()) {
                    // One in three chance to tame
                    if (this.random.nextInt(3) == 0) {
                        this.tame(player);
                        this.setOrderedToSit(false);
                        this.level().broadcastEntityEvent(this, (byte) 18);
                    } else {
                        this.level().broadcastEntityEvent(this, (byte) 6);
                    }
                } else if (this.isOwnedBy(player)) {
                    // Owners heal the pet by 5 per slime ball.
                    this.heal(5.0F);
                }
            }
            return InteractionResult.SUCCESS;
        }

        // Toggles both the sit order and the sitting pose, and drops targets. The next tick then
        // shows SIT through isCombatResting.
        if (this.isTame() && this.isOwnedBy(player)) {
            if (!client) {
                this.setOrderedToSit(!this.isOrderedToSit());
                this.setInSittingPose(this.isOrderedToSit());
                this.actionTarget = null;
                this.setTarget(null);
            }
            return InteractionResult.SUCCESS;
        }

        return super.mobInteract(player, hand);
    }

    public boolean isFood(ItemStack stack) {
        return stack.is(Items.SLIME_BALL);
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob parent) {
        return null;
    }

    @Override
    public boolean canMate(Animal other) {
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        // Only the two combat cooldowns are stored. hopCooldown, the animation and actionTarget
        // are not.
        super.addAdditionalSaveData(out);
        out.putInt("AttackCooldown", this.attackCooldown);
        out.putInt("BubbliniCooldown", this.bubbliniCooldown);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        this.attackCooldown = in.getIntOr("AttackCooldown", 0);
        this.bubbliniCooldown = in.getIntOr("BubbliniCooldown", 0);
        // Loading resets the animation to IDLE and clears actionTarget, so a throw or release in
        // progress is not resumed.
        this.entityData.set(PHASE, Phase.WHOLE.ordinal());
        this.entityData.set(ANIM, Anim.IDLE.ordinal());
        this.actionTarget = null;
    }

    public enum Phase {
        WHOLE,
        SPLITTING,
        SPLIT,
        MERGING
    }

    /**
     * ANIM carries these ordinals, so client and server rely on this order.
     */
    public enum Anim {
        IDLE,
        MOVE_BOUNCE,
        THROW,
        SPLIT,
        MERGE,
        HURT,
        SIT,
        RELEASE
    }
}
