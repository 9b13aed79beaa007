/*
 * Tameable mob whose server tick runs a charged laser attack alongside normal pet behaviour. Each
 * server tick does three steps in order: the animation timer counts down, tickLaser advances an
 * idle, charge and fire cycle kept in private fields, and updateLoopAnim picks a looping animation
 * only when no timed one is playing. Laser and animation state are copied into synched entity data
 * so clients can render them. Only the laser cooldown is written to save data. mobInteract handles
 * taming, healing, sit toggling and packing the tamed mob into a capsule item.
 */
package com.garleria.entities;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleOptions;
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
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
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
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class GuardianStalker extends TamableAnimal {

    /**
     * Animation states sent to clients as plain integers through ANIM_STATE, so each id must stay
     * unique and stable.
     */
    public enum Anim {
        NONE  (0),
        MOVE  (1),
        SIT   (2),
        CHARGE(3),
        FIRE  (4);

        public final int id;
        Anim(int id) { this.id = id; }

        /**
         * Linear scan over the five values; an id that matches none, such as 9, falls back to NONE
         * instead of throwing.
         */
        public static Anim fromId(int id) {
            for (Anim a : values()) if (a.id == id) return a;
            return NONE;
        }
    }

    /**
     * Current animation id; ANIM_TIME counts down from the length of a timed animation and holds
     * it until it reaches zero.
     */
    private static final EntityDataAccessor<Integer> ANIM_STATE =
            SynchedEntityData.defineId(GuardianStalker.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> ANIM_TIME =
            SynchedEntityData.defineId(GuardianStalker.class, EntityDataSerializers.INT);

    /**
     * Client-visible copies of laserTargetId, laserChargeTicks and laserFireTicks, written only
     * through setSyncedLaserState.
     */
    private static final EntityDataAccessor<Integer> LASER_TARGET_ID_DATA =
            SynchedEntityData.defineId(GuardianStalker.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LASER_CHARGE_DATA =
            SynchedEntityData.defineId(GuardianStalker.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> LASER_FIRE_DATA =
            SynchedEntityData.defineId(GuardianStalker.class, EntityDataSerializers.INT);

    /**
     * Used as nextInt(TAMING_CHANCE) == 0, so each shard has a 1 in 4 chance to tame.
     */
    private static final int   TAMING_CHANCE       = 4;
    private static final float HEAL_AMOUNT         = 8.0f;

    /**
     * A charge starts only within 24 blocks but survives until the target passes 30, so a target
     * stepping slightly back does not cancel it.
     */
    private static final double LASER_RANGE                  = 24.0D;
    private static final double LASER_KEEP_RANGE             = 30.0D;
    /**
     * Consecutive ticks a target must stay valid and visible before charging starts.
     */
    private static final int    LASER_REQUIRED_VISIBLE_TICKS = 20;
    /**
     * A charge survives up to 8 blinded ticks in a row; the 9th cancels it.
     */
    private static final int    LASER_LOST_SIGHT_GRACE_TICKS = 8;
    private static final int    LASER_CHARGE_TICKS           = 55;
    private static final int    LASER_FIRE_TICKS             = 14;
    /**
     * Counted from the moment of firing, so it overlaps the 14 fire ticks.
     */
    private static final int    LASER_COOLDOWN_TICKS         = 120;
    private static final float  LASER_DIRECT_DAMAGE          = 18.0f;
    private static final float  LASER_SPLASH_DAMAGE          = 8.0f;
    private static final double LASER_EXPLOSION_RADIUS       = 3.0D;
    private static final float  LASER_WORLD_EXPLOSION_POWER  = 4.0f;

    /**
     * Server-only counter; it keeps counting down while the mob sits, fires or charges, and it is
     * the only laser value saved.
     */
    private int laserCooldown = 0;

    /**
     * At most one of these is non-zero: fireLaser zeroes the charge when it sets the fire count,
     * and startLaser zeroes the fire count when it starts a charge.
     */
    private int laserChargeTicks = 0;
    private int laserFireTicks = 0;
    /**
     * Entity id of the locked target, -1 when none; kept through the fire phase so clients still
     * know where the beam goes.
     */
    private int laserTargetId = -1;

    /**
     * Tracks which target has been watched and for how many ticks in a row before a charge may
     * begin.
     */
    private int visibleLaserCandidateId = -1;
    private int visibleLaserCandidateTicks = 0;
    /**
     * Consecutive charging ticks without line of sight; reset to 0 whenever sight returns.
     */
    private int laserLostSightTicks = 0;

    public GuardianStalker(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * FOLLOW_RANGE of 28 limits how far the targeting goals search, which is wider than the
     * 24-block laser start range.
     */
    public static AttributeSupplier.Builder setAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH,        34.0D)
                .add(Attributes.ATTACK_DAMAGE,     6.0D)
                .add(Attributes.MOVEMENT_SPEED,    0.34D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6D)
                .add(Attributes.FOLLOW_RANGE,      28.0D);
    }

    /**
     * Defaults match the idle state: no animation, no target (-1) and no charge or fire ticks.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ANIM_STATE, Anim.NONE.id);
        builder.define(ANIM_TIME, 0);
        builder.define(LASER_TARGET_ID_DATA, -1);
        builder.define(LASER_CHARGE_DATA, 0);
        builder.define(LASER_FIRE_DATA, 0);
    }

    public Anim getAnimState() {
        return Anim.fromId(this.entityData.get(ANIM_STATE));
    }

    public int getAnimTime() {
        return this.entityData.get(ANIM_TIME);
    }

    private void setAnimState(Anim state) {
        this.entityData.set(ANIM_STATE, state.id);
    }

    private void setAnimTime(int time) {
        this.entityData.set(ANIM_TIME, time);
    }

    public int getLaserTargetId() {
        return this.entityData.get(LASER_TARGET_ID_DATA);
    }

    public int getLaserChargeTicks() {
        return this.entityData.get(LASER_CHARGE_DATA);
    }

    public int getLaserFireTicks() {
        return this.entityData.get(LASER_FIRE_DATA);
    }

    /**
     * Adds the partial tick so the charge grows smoothly between ticks; e.g. 27 ticks plus 0.5
     * gives 27.5 / 55 = 0.5. It is clamped at 1.
     */
    public float getLaserChargeProgress(float partialTick) {
        return Math.min(1.0F, (this.getLaserChargeTicks() + partialTick) / (float) LASER_CHARGE_TICKS);
    }

    /**
     * Must follow every change to the private laser fields, or clients keep showing the previous
     * phase.
     */
    private void setSyncedLaserState() {
        this.entityData.set(LASER_TARGET_ID_DATA, this.laserTargetId);
        this.entityData.set(LASER_CHARGE_DATA, this.laserChargeTicks);
        this.entityData.set(LASER_FIRE_DATA, this.laserFireTicks);
    }

    /**
     * Stops at zero, so timed animations end and updateLoopAnim takes over again.
     */
    private void tickAnimTimers() {
        int time = getAnimTime();
        if (time > 0) setAnimTime(time - 1);
    }

    /**
     * Counts as moving if the horizontal speed squared exceeds 1.0E-4, i.e. more than 0.01 blocks
     * per tick, or if navigation still has a path, so short pauses along a path still count.
     */
    private boolean isReallyMoving() {
        return this.getDeltaMovement().horizontalDistanceSqr() > 1.0E-4D
                || !this.getNavigation().isDone();
    }

    /**
     * No item counts as food, so the parent feeding and breeding logic never consumes items;
     * prismarine shards are handled in mobInteract instead.
     */
    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return null;
    }

    /**
     * Lower numbers win. Sitting outranks following the owner, and the targeting goals put
     * protecting the owner first and retaliation last.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new SitWhenOrderedToGoal(this));
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new FollowOwnerGoal(this, 0.42D, 8.0F, 2.0F));
        this.goalSelector.addGoal(3, new WaterAvoidingRandomStrollGoal(this, 0.36D, 1.0F));
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(0, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(1, new OwnerHurtTargetGoal(this));
        this.targetSelector.addGoal(2, PetCombatClasses.sameClassTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Monster.class, true));
        // Chroma creatures are hostile to each other
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Zappie.class,   true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Sparky.class,   true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Dylago.class,   true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Huggy.class,   true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, GuardianStalker.class, true));
        this.targetSelector.addGoal(4, new HurtByTargetGoal(this));
    }

    /**
     * Branches are tried in order, and the first match ends the method: the owner's sneaking
     * empty-hand pickup, healing with a shard, the owner's sit toggle, taming with a shard, then
     * the parent behaviour.
     */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Ignores the off-hand call so one click is not handled twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

        ItemStack heldItem = player.getItemInHand(hand);
        boolean isClient = this.level().isClientSide();

        // On the client this branch only returns SUCCESS; the server builds the capsule and
        // removes the mob.
        if (this.isTame()
                && this.isOwnedBy(player)
                && player.isShiftKeyDown()
                && heldItem.isEmpty()) {

            if (!isClient) {
                // The capsule item is looked up by its registry id when the mob is picked up.
                Item guardianCapsule = BuiltInRegistries.ITEM.getValue(
                        Identifier.fromNamespaceAndPath("chroma", "guardian")
                );

                ItemStack capsuleStack = new ItemStack(guardianCapsule);

                if (this.hasCustomName()) {
                    capsuleStack.set(DataComponents.CUSTOM_NAME, this.getCustomName());
                }

                // Stores health, owner UUID and name, sit state and laser cooldown in the
                // capsule's entity data, tagged with this entity type.
                CompoundTag entityData = new CompoundTag();
                entityData.putString("id", "chroma:guardian");
                entityData.putFloat("Health", this.getHealth());
                entityData.putString("Owner", player.getUUID().toString());
                entityData.putString("OwnerName", player.getName().getString());
                entityData.putBoolean("Sitting", this.isOrderedToSit());
                entityData.putInt("LaserCooldown", this.laserCooldown);

                capsuleStack.set(DataComponents.ENTITY_DATA,
                        TypedEntityData.of(this.getType(), entityData));

                // If the inventory cannot take the capsule it is dropped at the player instead.
                if (!player.getInventory().add(capsuleStack)) {
                    player.drop(capsuleStack, false);
                }

                this.level().broadcastEntityEvent(this, (byte) 60);
                // Removes the mob without a death.
                this.discard();
            }

            return InteractionResult.SUCCESS;
        }

        // Not limited to the owner: any player may heal a tamed mob with a shard.
        if (this.isTame()
                && heldItem.is(Items.PRISMARINE_SHARD)) {

            // At full health the branch returns FAIL and the shard is kept.
            if (this.getHealth() < this.getMaxHealth()) {
                if (!isClient) {
                    this.heal(HEAL_AMOUNT);

                    if (!player.getAbilities().instabuild) {
                        heldItem.shrink(1);
                    }

                    this.level().broadcastEntityEvent(this, (byte) 18);
                }

                return isClient ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
            } else {
                return InteractionResult.FAIL;
            }
        }

        // Any other item or empty hand from the owner flips sitting, clears the target and aborts
        // any laser in progress.
        if (this.isTame() && this.isOwnedBy(player)) {
            if (!isClient) {
                boolean shouldSit = !this.isOrderedToSit();
                this.setOrderedToSit(shouldSit);
                this.setInSittingPose(shouldSit);
                this.getNavigation().stop();
                this.setTarget(null);
                this.cancelLaser();
            }

            return isClient ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        // The shard is used up whether or not taming succeeds, except in creative mode.
        if (!this.isTame() && heldItem.is(Items.PRISMARINE_SHARD)) {
            if (!isClient) {
                if (!player.getAbilities().instabuild) {
                    heldItem.shrink(1);
                }

                if (this.getRandom().nextInt(TAMING_CHANCE) == 0) {
                    this.tame(player);
                    this.setOrderedToSit(false);
                    this.setInSittingPose(false);
                    this.level().broadcastEntityEvent(this, (byte) 18);
                } else {
                    this.level().broadcastEntityEvent(this, (byte) 6);
                }
            }

            return isClient ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        return super.mobInteract(player, hand);
    }

    /**
     * All laser and animation logic runs on the server; clients only read the synched data.
     */
    @Override
    public void tick() {
        super.tick();
        if (this.level() instanceof ServerLevel level) {
            // The timer is decremented before tickLaser, so an animation started this tick keeps
            // its full length for updateLoopAnim below.
            tickAnimTimers();
            tickLaser(level);
            updateLoopAnim();
        }
    }

    /**
     * Runs one step of the laser cycle per tick. Firing counts down; charging needs the locked
     * target valid and visible; idle counts how long the current target has been visible. E.g.
     * after firing at tick T the cooldown hits 0 at T+120, and 20 visible ticks later, at T+139, a
     * new charge can start.
     */
    private void tickLaser(ServerLevel level) {
        // Decremented before the sitting check, so cooldown also expires while seated.
        if (this.laserCooldown > 0) {
            this.laserCooldown--;
        }

        // Sitting aborts charging and firing alike.
        if (this.isOrderedToSit() || this.isInSittingPose()) {
            this.cancelLaser();
            return;
        }

        // While the beam is shown nothing else happens; when the count reaches 0 the target lock
        // is released.
        if (this.laserFireTicks > 0) {
            this.laserFireTicks--;
            if (this.laserFireTicks == 0) {
                this.laserTargetId = -1;
            }
            this.setSyncedLaserState();
            return;
        }

        // During a charge this is the locked entity by id, which can be null if that entity is no
        // longer in the level.
        LivingEntity laserTarget = this.getLaserTarget(level);

        if (this.laserChargeTicks > 0) {
            // Uses the 30-block keep range and skips the sight check here, which is handled
            // separately with a grace period below.
            if (!this.isValidLaserTargetBody(laserTarget, LASER_KEEP_RANGE)) {
                this.cancelLaser();
                return;
            }

            // The mob stands still and turns to face the target for the whole charge.
            this.getNavigation().stop();
            this.getLookControl().setLookAt(laserTarget, 60.0F, 40.0F);

            // Charge progress is frozen while sight is lost, but the blinded count is still
            // synced.
            if (!this.hasLineOfSight(laserTarget)) {
                this.laserLostSightTicks++;
                this.setSyncedLaserState();

                if (this.laserLostSightTicks > LASER_LOST_SIGHT_GRACE_TICKS) {
                    this.cancelLaser();
                }

                return;
            }

            this.laserLostSightTicks = 0;
            this.laserChargeTicks++;
            this.setSyncedLaserState();

            // A rising sound every 10 charge ticks; e.g. at 10 the pitch is 0.75 + (10 / 55) * 0.9
            // ≈ 0.91 and at 50 it is about 1.57.
            if (this.laserChargeTicks % 10 == 0) {
                float chargePitch = 0.75F + (this.laserChargeTicks / (float) LASER_CHARGE_TICKS) * 0.90F;
                level.playSound(null, this.blockPosition(), SoundEvents.BEACON_AMBIENT, SoundSource.HOSTILE, 0.5F, chargePitch);
            }

            // startLaser sets the charge to 1, so firing needs 54 more ticks with sight.
            if (this.laserChargeTicks >= LASER_CHARGE_TICKS) {
                fireLaser(level, laserTarget);
            }

            return;
        }

        LivingEntity target = this.getTarget();

        // A different target restarts the count at 1; any tick with cooldown active or no valid
        // visible target resets it.
        if (this.laserCooldown == 0 && this.isValidLaserTarget(target, LASER_RANGE)) {
            if (this.visibleLaserCandidateId == target.getId()) {
                this.visibleLaserCandidateTicks++;
            } else {
                this.visibleLaserCandidateId = target.getId();
                this.visibleLaserCandidateTicks = 1;
            }

            if (this.visibleLaserCandidateTicks >= LASER_REQUIRED_VISIBLE_TICKS) {
                startLaser(level, target);
            }
        } else {
            this.visibleLaserCandidateId = -1;
            this.visibleLaserCandidateTicks = 0;
        }
    }

    /**
     * Locks the target and moves into the charging phase; the watch counters are cleared so a
     * later idle phase starts counting from zero.
     */
    private void startLaser(ServerLevel level, LivingEntity target) {
        this.laserTargetId = target.getId();
        // Starting at 1 rather than 0 makes the next tick take the charging branch of tickLaser.
        this.laserChargeTicks = 1;
        this.laserFireTicks = 0;

        this.visibleLaserCandidateId = -1;
        this.visibleLaserCandidateTicks = 0;
        this.laserLostSightTicks = 0;
        this.setSyncedLaserState();

        this.setAnimState(Anim.CHARGE);
        // Timed for the full charge so updateLoopAnim does not replace CHARGE while it plays.
        this.setAnimTime(LASER_CHARGE_TICKS);
        this.getNavigation().stop();

        level.playSound(null, this.blockPosition(), SoundEvents.GUARDIAN_ATTACK, SoundSource.HOSTILE, 0.8F, 0.65F);
        level.playSound(null, this.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.HOSTILE, 0.7F, 1.45F);
    }

    /**
     * Hits the target for 18, deals 8 to other attackable entities within 3 blocks of the impact
     * point, then sets off a power-4 explosion at the target that spares the owner. Finally it
     * moves into the fire phase and starts the 120-tick cooldown.
     */
    private void fireLaser(ServerLevel level, LivingEntity target) {
        this.getLaserEyePosition();
        // Impact point at 55% of the target's eye height above its feet.
        Vec3 laserEnd = target.position().add(0.0D, target.getEyeHeight() * 0.55D, 0.0D);

        DamageSource guardianLaser = level.damageSources().mobAttack(this);

        target.hurtServer(level, guardianLaser, LASER_DIRECT_DAMAGE);

        // A 6-block cube centred on the impact point (±3 on each axis) is searched first, then
        // narrowed to a sphere below.
        AABB splashBox = AABB.ofSize(laserEnd, 6.0D, 6.0D, 6.0D);

        for (LivingEntity nearby : level.getEntitiesOfClass(LivingEntity.class, splashBox, LivingEntity::isAlive)) {
            // Skips the shooter, the target (already hit directly) and the owner, and anything
            // canAttack rejects.
            if (nearby == this || nearby == target || nearby == this.getOwner()) continue;
            if (!this.canAttack(nearby)) continue;

            double distanceSqr = nearby.position().distanceToSqr(laserEnd);
            // Compares squared distance from each entity's feet to the impact point against 3² =
            // 9, so a cube corner at about 5.2 blocks is excluded.
            if (distanceSqr <= LASER_EXPLOSION_RADIUS * LASER_EXPLOSION_RADIUS) {
                nearby.hurtServer(level, guardianLaser, LASER_SPLASH_DAMAGE);
            }
        }

        // The owner is captured once for the anonymous damage calculator below.
        final LivingEntity owner = this.getOwner();
        level.explode(
                this,
                null,
                new ExplosionDamageCalculator() {
                    @Override
                    public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
                        // The owner takes no explosion damage; everything else falls back to the
                        // default calculator.
                        return entity != owner && super.shouldDamageEntity(explosion, entity);
                    }
                },
                target.getX(),
                target.getY() + target.getBbHeight() * 0.35D,
                target.getZ(),
                LASER_WORLD_EXPLOSION_POWER,
                false,
                Level.ExplosionInteraction.MOB
        );

        spawnLaserImpact(level, laserEnd);

        level.playSound(null, target.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 1.8F, 0.65F);
        level.playSound(null, target.blockPosition(), SoundEvents.TRIDENT_THUNDER.value(), SoundSource.HOSTILE, 1.2F, 1.65F);
        level.playSound(null, target.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.HOSTILE, 1.1F, 1.85F);
        level.playSound(null, this.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 1.0F, 1.85F);

        // Charge ends and the fire phase begins with a 14-tick count. The target id is kept so
        // clients can still draw the beam.
        this.laserChargeTicks = 0;
        this.laserTargetId = target.getId();
        this.laserFireTicks = LASER_FIRE_TICKS;
        this.laserCooldown = LASER_COOLDOWN_TICKS;
        this.setSyncedLaserState();

        this.setAnimState(Anim.FIRE);
        this.setAnimTime(LASER_FIRE_TICKS);
    }

    /**
     * Purely visual: single burst particles at the impact point plus three expanding rings, each a
     * little higher than the last.
     */
    private void spawnLaserImpact(ServerLevel level, Vec3 pos) {
        level.sendParticles(ParticleTypes.SONIC_BOOM, pos.x, pos.y, pos.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, pos.x, pos.y, pos.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.x, pos.y, pos.z, 80, 0.75D, 0.75D, 0.75D, 0.12D);
        level.sendParticles(ParticleTypes.END_ROD, pos.x, pos.y, pos.z, 55, 0.45D, 0.45D, 0.45D, 0.08D);
        level.sendParticles(ParticleTypes.GLOW, pos.x, pos.y, pos.z, 70, 0.8D, 0.55D, 0.8D, 0.06D);

        spawnImpactRing(level, pos, 0.45D, 1.7D, 28, ParticleTypes.END_ROD);
        spawnImpactRing(level, pos.add(0.0D, 0.18D, 0.0D), 0.75D, 2.6D, 40, ParticleTypes.ELECTRIC_SPARK);
        spawnImpactRing(level, pos.add(0.0D, 0.35D, 0.0D), 1.10D, 3.4D, 52, ParticleTypes.GLOW);
    }

    /**
     * Places points particles along one turn of a spiral whose radius grows from startRadius
     * toward endRadius; e.g. with 28 points, i = 14 gives progress 0.5, angle π and radius 0.45 +
     * 1.25 × 0.5 = 1.075. Zero points draws nothing.
     */
    private void spawnImpactRing(ServerLevel level, Vec3 center, double startRadius, double endRadius, int points, ParticleOptions particle) {
        for (int i = 0; i < points; i++) {
            // Progress is i / points, so it stays below 1 and the ring never quite reaches
            // endRadius; a single point sits at startRadius.
            double progress = points <= 1 ? 0.0D : (double) i / (double) points;
            double angle = progress * Math.PI * 2.0D;
            double radius = startRadius + (endRadius - startRadius) * progress;
            double x = center.x + Math.cos(angle) * radius;
            double z = center.z + Math.sin(angle) * radius;

            level.sendParticles(particle, x, center.y, z, 1, 0.015D, 0.015D, 0.015D, 0.02D);
        }
    }

    /**
     * Point at 72% of eye height, pushed 0.48 blocks forward along the look direction.
     */
    private Vec3 getLaserEyePosition() {
        Vec3 look = this.getViewVector(1.0F).normalize();
        return this.position()
                .add(0.0D, this.getEyeHeight() * 0.72D, 0.0D)
                .add(look.scale(0.48D));
    }

    /**
     * With no locked id it falls back to the current AI target; any non-living entity yields null.
     */
    private @Nullable LivingEntity getLaserTarget(ServerLevel level) {
        Entity ent = this.laserTargetId == -1
                ? this.getTarget()
                : level.getEntity(this.laserTargetId);

        return ent instanceof LivingEntity living ? living : null;
    }

    /**
     * Start condition: valid body within range plus line of sight.
     */
    private boolean isValidLaserTarget(@Nullable LivingEntity target, double range) {
        return isValidLaserTargetBody(target, range) && this.hasLineOfSight(target);
    }

    /**
     * Rejects null, dead, self, the owner and anything canAttack refuses, then compares squared
     * distance with range², e.g. 24² = 576.
     */
    private boolean isValidLaserTargetBody(@Nullable LivingEntity target, double range) {
        if (target == null || !target.isAlive()) return false;
        if (target == this || target == this.getOwner()) return false;
        if (!this.canAttack(target)) return false;

        return this.distanceToSqr(target) <= range * range;
    }

    /**
     * Returns every laser field to idle and syncs it.
     */
    private void cancelLaser() {
        this.laserChargeTicks = 0;
        this.laserTargetId = -1;
        this.laserFireTicks = 0;

        this.visibleLaserCandidateId = -1;
        this.visibleLaserCandidateTicks = 0;
        this.laserLostSightTicks = 0;
        this.setSyncedLaserState();

        // Only a CHARGE animation is cut short; a FIRE animation plays out.
        if (this.getAnimState() == Anim.CHARGE) {
            this.setAnimState(Anim.NONE);
            this.setAnimTime(0);
        }
    }

    /**
     * Only fills in looping states once the timed animation has finished, so CHARGE and FIRE are
     * never overwritten mid-play.
     */
    private void updateLoopAnim() {
        if (getAnimTime() > 0) return;

        if (this.isOrderedToSit() || this.isInSittingPose()) {
            setAnimState(Anim.SIT);
        } else if (isReallyMoving()) {
            setAnimState(Anim.MOVE);
        } else {
            setAnimState(Anim.NONE);
        }
    }

    /**
     * Only the cooldown is saved; charge and fire progress are not, so a reloaded mob starts the
     * laser cycle idle.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("LaserCooldown", this.laserCooldown);
    }

    /**
     * Missing key reads as 0, meaning the laser is ready.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.laserCooldown = input.getIntOr("LaserCooldown", 0);
    }
}
