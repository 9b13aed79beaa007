/*
 * A flying hostile mob that attacks players with thrown boulders at medium range and with melee up
 * close, and runs a server-side animation state machine that clients read through synced entity
 * data. The constructor installs flying movement, and tick re-asserts no-gravity every tick. The
 * ranged goal's throwBoulderAt and the doHurtTarget override each start a timed ATTACK one-shot
 * and push back nextIdleTick. tick then counts that timer down and picks MOVE, IDLE or NONE once
 * it expires. Three synced values carry the animation: the state id, its remaining ticks, and a
 * 0..100 move blend.
 */
package com.garleria.entities;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class CharredGhost extends Monster {
    /**
     * Length of the melee ATTACK one-shot; a boulder throw uses ATTACK_TICKS + 10, which is 24
     * ticks.
     */
    public static final int ATTACK_TICKS = 14;
    public static final int IDLE_TICKS = 30;

    /**
     * The three synced values: the Anim id, the remaining ticks of the current one-shot, and the
     * move blend as an integer percent clamped to 0..100.
     */
    private static final EntityDataAccessor<Integer> ANIM_STATE =
            SynchedEntityData.defineId(CharredGhost.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ANIM_TIME =
            SynchedEntityData.defineId(CharredGhost.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> MOVE_BLEND =
            SynchedEntityData.defineId(CharredGhost.class, EntityDataSerializers.INT);

    public enum Anim {
        NONE(0),
        IDLE(1),
        MOVE(2),
        ATTACK(3);

        public final int id;
        Anim(int id) {
            this.id = id;
        }

        /**
         * Unknown ids fall back to NONE, so a stray synced value never yields null.
         */
        public static Anim fromId(int id) {
            for (Anim a : values()) if (a.id == id) return a;
            return NONE;
        }
    }

    public CharredGhost(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Flying movement with a maximum turn of 20 degrees per tick that hovers in place instead
        // of sinking when idle.
        this.moveControl = new FlyingMoveControl(this, 20, true);
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder setAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30.0D)
                .add(Attributes.ATTACK_DAMAGE, 9.0D)
                .add(Attributes.FLYING_SPEED, 0.35D)
                .add(Attributes.MOVEMENT_SPEED, 0.28D)
                .add(Attributes.FOLLOW_RANGE, 24.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.25D);
    }

    public static boolean checkCharredGhostSpawnRules(EntityType<? extends Mob> type, ServerLevelAccessor level, EntitySpawnReason spawnReason, BlockPos pos, RandomSource random) {
        // Spawning follows the ordinary hostile-monster rules with no extra conditions.
        return Monster.checkMonsterSpawnRules(type, level, spawnReason, pos, random);
    }

    @Override
    protected void registerGoals() {
        // The ranged goal outranks melee, and both claim movement, so from 6 to 18 blocks with
        // line of sight the ghost throws, and closer in the melee goal takes over.
        this.goalSelector.addGoal(0, new CharredGhostRangedAttackGoal(this));
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.05D, true));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomFlyingGoal(this, 0.8D));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));

        // Retaliating against whoever hurt it comes first, then the nearest player it can see.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        // Doors stay shut to it, and it may path through water.
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        return nav;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ANIM_STATE, Anim.NONE.id);
        builder.define(ANIM_TIME, 0);
        builder.define(MOVE_BLEND, 0);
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
        setAnimState(anim);
        setAnimTime(ticks);
    }

    /**
     * Converts the stored percent to 0.0..1.0, e.g. 70 becomes 0.7.
     */
    public float getMoveBlend() {
        return this.entityData.get(MOVE_BLEND) / 100.0F;
    }

    private void setMoveBlend(int value) {
        this.entityData.set(MOVE_BLEND, Math.max(0, Math.min(100, value)));
    }

    /**
     * Eases the blend toward 100 while moving (+10 per tick, so full in 10 ticks) and toward 0
     * when still (-7 per tick: 100 takes 15 ticks, the last step clamped from 2 to 0).
     */
    private void tickMoveBlend(boolean moving) {
        int current = this.entityData.get(MOVE_BLEND);
        int target = moving ? 100 : 0;
        int speed = moving ? 10 : 7;
        if (current < target) setMoveBlend(Math.min(target, current + speed));
        else if (current > target) setMoveBlend(Math.max(target, current - speed));
    }

    /**
     * Earliest tickCount at which a new IDLE may start; it begins at 0, so an idle can play on the
     * first still tick.
     */
    private int nextIdleTick = 0;

    private void throwBoulderAt(LivingEntity target) {
        // Only the server spawns the projectile; on the client this does nothing.
        if (!(this.level() instanceof ServerLevel level)) return;
        CharredBasaltBoulderEntity boulder = new CharredBasaltBoulderEntity(ModEntities.CHARRED_BASALT_BOULDER, level);
        boulder.configure(this, target);
        level.addFreshEntity(boulder);
        // Throws hold ATTACK for 24 ticks, and the next idle is put off by 60 to 99 ticks.
        startOneShot(Anim.ATTACK, ATTACK_TICKS + 10);
        nextIdleTick = this.tickCount + 60 + this.getRandom().nextInt(40);
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        if (hit) {
            startOneShot(Anim.ATTACK, ATTACK_TICKS);
            // Only a landed hit starts the attack animation, and the next idle is delayed by 50 to
            // 89 ticks.
            nextIdleTick = this.tickCount + 50 + this.getRandom().nextInt(40);
        }
        return hit;
    }

    @Override
    public void tick() {
        super.tick();
        // Re-applied every tick so no fall distance builds up while the ghost flies.
        this.setNoGravity(true);
        this.fallDistance = 0.0D;

        // Animation values are written only on the server and reach clients through entity data
        // sync.
        if (this.level().isClientSide()) return;

        // The pre-decrement value drives the checks below, so timer > 1 means ticks are still left
        // after this decrement. An ATTACK set to 14 holds until the tick that reads 1.
        int timer = getAnimTime();
        if (timer > 0) setAnimTime(timer - 1);

        // Having a target counts as moving, so a ghost with any target stays in MOVE and never
        // idles.
        boolean moving = this.getDeltaMovement().lengthSqr() > 0.0001D || !this.getNavigation().isDone() || this.getTarget() != null;
        tickMoveBlend(moving);

        // A running ATTACK may not be cut short by movement or idling.
        if (getAnimState() == Anim.ATTACK && timer > 1) return;

        if (moving) {
            setAnimState(Anim.MOVE);
            setAnimTime(0);
            return;
        }

        // Once started, IDLE runs its full 30 ticks unless movement or an attack replaces it.
        if (getAnimState() == Anim.IDLE && timer > 1) return;
        if (this.tickCount >= nextIdleTick) {
            // The next idle comes 70 to 149 ticks after this one starts.
            nextIdleTick = this.tickCount + 70 + this.getRandom().nextInt(80);
            setAnimState(Anim.IDLE);
            setAnimTime(IDLE_TICKS);
            return;
        }
        setAnimState(Anim.NONE);
        setAnimTime(0);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.BLAZE_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.BLAZE_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.BLAZE_DEATH;
    }

    /**
     * Cooldown starts at 0 and is never reset when the goal stops, so the first activation throws
     * at once, and later ones resume whatever countdown was left.
     */
    private static final class CharredGhostRangedAttackGoal extends Goal {
        /**
         * Squared distances: 36 is 6 blocks and 324 is 18 blocks.
         */
        private static final double MIN_SHOOT_RANGE_SQR = 36.0D;
        private static final double MAX_SHOOT_RANGE_SQR = 324.0D;
        private final CharredGhost ghost;
        private int cooldown;

        private CharredGhostRangedAttackGoal(CharredGhost ghost) {
            this.ghost = ghost;
            // Claiming MOVE and LOOK stops melee, wandering and idle looking from running at the
            // same time.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = this.ghost.getTarget();
            if (target == null || !target.isAlive()) return false;
            double distance = this.ghost.distanceToSqr(target);
            return distance >= MIN_SHOOT_RANGE_SQR && distance <= MAX_SHOOT_RANGE_SQR && this.ghost.hasLineOfSight(target);
        }

        @Override
        public boolean canContinueToUse() {
            // The same range and line-of-sight test runs every tick, so the goal ends as soon as
            // the target leaves the 6..18 block band or drops out of sight.
            return this.canUse();
        }

        @Override
        public void tick() {
            LivingEntity target = this.ghost.getTarget();
            if (target == null) return;

            this.ghost.getLookControl().setLookAt(target, 30.0F, 30.0F);
            // Halting the path keeps the ghost hovering in place while it faces and throws.
            this.ghost.getNavigation().stop();
            if (this.cooldown > 0) {
                this.cooldown--;
                return;
            }

            this.ghost.throwBoulderAt(target);
            // Waits 70 to 104 ticks before the next throw.
            this.cooldown = 70 + this.ghost.getRandom().nextInt(35);
        }
    }
}
