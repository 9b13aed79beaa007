/*
 * A one-health ground mob that hunts monsters and other ageable mobs, cannot target players or
 * Huggy, and carries a random synced variant from 0 to 3 that is saved with the entity. canAttack
 * and setTarget both filter players and Huggy, so any goal's choice of target passes through that
 * filter. On the server, tick decrements a synced animation timer and then picks HIT, WALK, IDLE
 * or NONE in that priority. doHurtTarget starts HIT and delays the next idle.
 */
package com.garleria.entities;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public class Critter extends PathfinderMob {

    public static AttributeSupplier.Builder setAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1.0D)
                .add(Attributes.ATTACK_DAMAGE, 2.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.4D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.1D);
    }

    public Critter(EntityType<? extends PathfinderMob> type, Level world) {
        super(type, world);
    }

    // === Variant (0..3) ===
    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.defineId(Critter.class, EntityDataSerializers.INT);

    public int getVariant() {
        return this.entityData.get(VARIANT);
    }

    public void setVariant(int v) {
        // Any input is forced into 0..3; for example 7 becomes 3 and -1 becomes 0. Variants read
        // from saves pass through this clamp too.
        int clamped = Math.max(0, Math.min(3, v));
        this.entityData.set(VARIANT, clamped);
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(
            ServerLevelAccessor world,
            DifficultyInstance difficulty,
            EntitySpawnReason spawnReason,
            @Nullable SpawnGroupData entityData
    ) {
        SpawnGroupData data =
                super.finalizeSpawn(world, difficulty, spawnReason, entityData);

        // Each natural spawn rolls one of the four variants uniformly; the group data from super
        // is returned unchanged.
        setVariant(this.random.nextInt(4));

        return data;
    }

    // === Animation system ===
    // We sync the animation state and its remaining time.

    private static final EntityDataAccessor<Integer> ANIM_STATE =
            SynchedEntityData.defineId(Critter.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> ANIM_TIME =
            SynchedEntityData.defineId(Critter.class, EntityDataSerializers.INT);

    public static final int WALK_ANIM_TICKS = 10;
    public static final int HIT_ANIM_TICKS  = 5;
    public static final int IDLE_ANIM_TICKS = 10;

    public enum Anim {
        NONE(0),
        WALK(1),
        HIT(2),
        IDLE(3);

        public final int id;
        Anim(int id) { this.id = id; }

        /**
         * Unknown ids fall back to NONE instead of null.
         */
        public static Anim fromId(int id) {
            for (Anim a : values()) {
                if (a.id == id) return a;
            }
            return NONE;
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(VARIANT, 0);
        builder.define(ANIM_STATE, Anim.NONE.id);
        builder.define(ANIM_TIME, 0);
    }

    /** Client/server can read this safely. */
    public Anim getAnimState() {
        return Anim.fromId(this.entityData.get(ANIM_STATE));
    }

    public int getAnimTime() {
        return this.entityData.get(ANIM_TIME);
    }

    private void setAnimState(Anim anim) {
        this.entityData.set(ANIM_STATE, anim.id);
        // Caller sets ANIM_TIME
    }

    private void setAnimTime(int ticks) {
        this.entityData.set(ANIM_TIME, ticks);
    }

    private void tickAnimTimers() {
        // Decrement one-shot timers
        int t = getAnimTime();
        // Stops at 0, so the timer never goes negative.
        if (t > 0) setAnimTime(t - 1);
    }

    private boolean isReallyMoving() {
        // Only horizontal motion or an unfinished path counts; falling or bobbing alone does not,
        // and unlike the ghost, having a target does not either.
        return this.getDeltaMovement().horizontalDistanceSqr() > 0.0001D || !this.getNavigation().isDone();
    }

    /**
     * Earliest tickCount at which an idle roll may happen; starting at 0 allows a roll on the
     * first still tick.
     */
    private int nextIdleTick = 0;

    // === AI ===
    @Override
    protected void registerGoals() {
        // Priority order (lower number = higher priority)
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Approaches at speed 0.45; false means it gives up the chase when the target is out of
        // sight.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 0.45D, false));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.35D, 1.0f));
        this.goalSelector.addGoal(3, new RandomLookAroundGoal(this));

        // Targeting
        this.targetSelector.addGoal(0, new NearestAttackableTargetGoal<>(this, Monster.class, true));
        // Monsters and animals share top targeting priority, other ageable mobs come next, and
        // retaliation comes last. Retaliation against a player is discarded by setTarget.
        this.targetSelector.addGoal(0, new NearestAttackableTargetGoal<>(this, Animal.class, true));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, AgeableMob.class, true));
        this.targetSelector.addGoal(2, new HurtByTargetGoal(this));
    }

    /** Never attack Huggy or players */
    @Override
    public boolean canAttack(LivingEntity target) {
        if (target instanceof Huggy) return false;
        if (target instanceof Player) return false;
        return super.canAttack(target);
    }

    /** Prevent targeting Huggy or players */
    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // Every goal that assigns a target goes through here, so players and Huggy can never be
        // stored as the target.
        if (target instanceof Huggy) target = null;
        if (target instanceof Player) target = null;
        super.setTarget(target);
    }

    /** Trigger HIT anim when we actually damage something */
    @Override
    public boolean doHurtTarget(ServerLevel world, Entity target) {
        boolean hit = super.doHurtTarget(world, target);

        if (hit) {
            setAnimState(Anim.HIT);
            setAnimTime(HIT_ANIM_TICKS);

            // push idle scheduling out a little
            this.nextIdleTick = this.tickCount + 40 + this.getRandom().nextInt(41);
        }

        return hit;
    }

    // === Animation logic (server-driven) ===
    @Override
    public void tick() {
        super.tick();

        if (this.level().isClientSide()) return;

        // Unlike the ghost, this decrements before the checks. A HIT set to 5 during this tick's
        // attack holds for that tick and the next three, and is released when the timer reaches 0.
        tickAnimTimers();

        // While HIT is playing, don't let other anims override it
        if (getAnimState() == Anim.HIT && getAnimTime() > 0) return;

        // Movement is top priority after HIT finishes
        if (isReallyMoving()) {
            setAnimState(Anim.WALK);
            setAnimTime(0);
            return;
        }

        // Idle is only allowed while NOT moving
        // And once idle starts, let it FINISH its timer (no re-triggering)
        if (getAnimState() == Anim.IDLE && getAnimTime() > 0) {
            return;
        }

        // Only start idle every so often
        if (this.tickCount >= nextIdleTick) {
            // The schedule advances 90 to 150 ticks whether or not the 35% roll succeeds, so
            // failed rolls still space out later attempts.
            nextIdleTick = this.tickCount + 90 + this.getRandom().nextInt(61);

            if (this.getRandom().nextFloat() < 0.35F) {
                setAnimState(Anim.IDLE);
                setAnimTime(IDLE_ANIM_TICKS);
                return;
            }
        }

        // Default: no special animation
        setAnimState(Anim.NONE);
    }

    // === NBT ===
    @Override
    protected void addAdditionalSaveData(ValueOutput view) {
        super.addAdditionalSaveData(view);
        // Stored under "Variant"; on load a missing key gives 0, and the value is clamped by
        // setVariant.
        view.putInt("Variant", getVariant());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput view) {
        super.readAdditionalSaveData(view);
        setVariant(view.getIntOr("Variant", 0));
    }
}
