/*
 * A hostile monster tied to a home block: it hunts non-creative, non-spectator players within 25
 * blocks of that home, fights with a timed headbutt, and at or below 10% health switches to a
 * final charge that launches it, explodes and removes it. Each server tick in tick() drops
 * out-of-range targets, rescans for the nearest player, then runs either tickUltimate or
 * tickHeadbutt plus animation choice and leash walking. OddRockCombatGoal moves it toward the
 * target and calls startHeadbutt, and tickHeadbutt then plays out that swing. Animation is shared
 * with clients through two synced values, an Anim ordinal and the tick it started, read back by
 * getVisualAnim and getVisualAnimTime.
 */
package com.garleria.entities;

import com.garleria.world.ModEffects;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class OddRock extends Monster {
    public enum Anim {
        IDLE,
        RUN,
        HEADBUTT,
        ULTIMATE
    }

    /**
     * ANIMATION carries an Anim ordinal and ANIMATION_START the tickCount at which it was set, so
     * clients can derive how far into the animation they are.
     */
    private static final EntityDataAccessor<Integer> ANIMATION = SynchedEntityData.defineId(OddRock.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ANIMATION_START = SynchedEntityData.defineId(OddRock.class, EntityDataSerializers.INT);

    /**
     * HOME_RADIUS is the idle leash; AGGRO_RADIUS bounds both hunting and how far it may stray
     * before being pulled home.
     */
    private static final double HOME_RADIUS = 13.0D;
    private static final double AGGRO_RADIUS = 25.0D;
    /**
     * A headbutt lasts 21 ticks and its single strike is tried once 11 ticks have elapsed, i.e.
     * when headbuttTicks has counted down to 10.
     */
    private static final int HEADBUTT_LENGTH = 21;
    private static final int HEADBUTT_HIT_TICK = 11;
    /**
     * Ultimate timeline: retreat through tick 20, warning sounds at tick 30, launch at tick 42,
     * and forced detonation 34 ticks into flight (tick 76).
     */
    private static final int ULTIMATE_RETREAT_TICKS = 20;
    private static final int ULTIMATE_CHARGE_TICKS = 42;
    private static final int ULTIMATE_MAX_FLIGHT_TICKS = 34;
    /**
     * 1800 ticks, which is 90 seconds at 20 ticks per second.
     */
    private static final int HEART_REDUCTION_DURATION = 20 * 90;
    // Explosion that only affects blocks; entity damage and knockback are applied in detonate().
    private static final ExplosionDamageCalculator WORLD_ONLY_EXPLOSION = new ExplosionDamageCalculator() {
        @Override
        public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
            return false;
        }

        @Override
        public float getKnockbackMultiplier(Entity entity) {
            return 0.0F;
        }

        @Override
        public float getEntityDamageAmount(Explosion explosion, Entity entity, float seenPercent) {
            return 0.0F;
        }
    };

    /**
     * Null until bindToMonolith runs, either from outside, from a save, or lazily on the first
     * server tick; it anchors canHunt and the leash.
     */
    private BlockPos home;
    private int headbuttTicks;
    /**
     * Set only when a strike lands, keeping the HEADBUTT animation up for 21 ticks after the hit,
     * independently of headbuttTicks.
     */
    private int headbuttVisualTicks;
    /**
     * Set to 30 when a headbutt starts and decremented every tick, so swings begin at least 30
     * ticks apart.
     */
    private int headbuttCooldown;
    private boolean headbuttHit;
    private boolean ultimateStarted;
    private int ultimateTicks;
    /**
     * False while charging, true once launched; selects which half of tickUltimate runs.
     */
    private boolean ultimateLaunched;

    public OddRock(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 12;
        // Persistence keeps the mob from despawning away from its home.
        this.setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 70.0D)
                .add(Attributes.ATTACK_DAMAGE, 14.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.31D)
                .add(Attributes.FOLLOW_RANGE, AGGRO_RADIUS)
                .add(Attributes.STEP_HEIGHT, 1.1D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.72D)
                .add(Attributes.ARMOR, 8.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ANIMATION, Anim.IDLE.ordinal());
        builder.define(ANIMATION_START, 0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new OddRockCombatGoal());
        this.goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(5, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * An immutable copy is stored so later changes to a mutable position passed in cannot move the
     * home; the restriction radius matches AGGRO_RADIUS.
     */
    public void bindToMonolith(BlockPos pos) {
        this.home = pos.immutable();
        this.setHomeTo(this.home, (int) AGGRO_RADIUS);
    }

    /**
     * Range is measured from the home's block centre, not from the mob, so a mob pulled away still
     * judges players by its home. Example: home (0,64,0) has centre (0.5,64.5,0.5); a player 25
     * blocks from that point qualifies, one at 25.1 does not.
     */
    private boolean canHunt(Entity entity) {
        if (!(entity instanceof Player player) || player.isCreative() || player.isSpectator()) {
            return false;
        }
        BlockPos anchor = this.home == null ? this.blockPosition() : this.home;
        return player.distanceToSqr(Vec3.atCenterOf(anchor)) <= AGGRO_RADIUS * AGGRO_RADIUS;
    }

    @Override
    public void tick() {
        // The cooldown decrement runs on both client and server because it comes before the
        // server-only check.
        super.tick();
        if (this.headbuttCooldown > 0) {
            this.headbuttCooldown--;
        }

        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }

        // A mob that was never bound adopts the block it stands on as home.
        if (this.home == null) {
            this.bindToMonolith(this.blockPosition());
        }
        if (this.getTarget() != null && !this.canHunt(this.getTarget())) {
            this.setTarget(null);
        }
        // Rescans every tick while it has no target and every 5th tick otherwise, switching to
        // whichever huntable player is closest to the mob itself. This is skipped during the
        // ultimate, where tickUltimate chooses the target.
        if (!this.ultimateStarted && (this.getTarget() == null || this.tickCount % 5 == 0)) {
            Player nearest = level.getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(AGGRO_RADIUS), this::canHunt)
                    .stream()
                    .min((a, b) -> Double.compare(this.distanceToSqr(a), this.distanceToSqr(b)))
                    .orElse(null);
            if (nearest != null && nearest != this.getTarget()) {
                this.setTarget(nearest);
            }
        }

        // With 70 max health this fires at 7 health or less; ultimateStarted then stays true, so
        // it begins only once.
        if (!this.ultimateStarted && this.getHealth() <= this.getMaxHealth() * 0.1F) {
            this.beginUltimate();
        }

        // Returning here skips headbutt, animation and leash logic for the rest of the mob's life.
        if (this.ultimateStarted) {
            this.tickUltimate(level);
            return;
        }

        this.tickHeadbutt(level);
        if (this.headbuttVisualTicks > 0 && --this.headbuttVisualTicks == 0) {
            this.setAnim(Anim.IDLE);
        }
        // RUN needs horizontal speed squared above 0.002, roughly 0.045 blocks per tick; otherwise
        // IDLE. setAnim ignores repeats, so this per-tick call does not restart the animation.
        if (this.headbuttTicks == 0 && this.headbuttVisualTicks == 0) {
            this.setAnim(this.getDeltaMovement().horizontalDistanceSqr() > 0.002D ? Anim.RUN : Anim.IDLE);
        }

        // Beyond 25 blocks from home it drops its target and walks back; between 13 and 25 it only
        // walks back when it has no target.
        if (this.home != null) {
            double homeDistanceSqr = this.distanceToSqr(Vec3.atCenterOf(this.home));
            if (homeDistanceSqr > AGGRO_RADIUS * AGGRO_RADIUS) {
                this.setTarget(null);
                this.getNavigation().moveTo(this.home.getX() + 0.5D, this.home.getY(), this.home.getZ() + 0.5D, 1.15D);
            } else if (this.getTarget() == null && homeDistanceSqr > HOME_RADIUS * HOME_RADIUS) {
                this.getNavigation().moveTo(this.home.getX() + 0.5D, this.home.getY(), this.home.getZ() + 0.5D, 1.15D);
            }
        }
    }

    /**
     * Refuses while a swing is in progress, during cooldown, or in the ultimate. No animation is
     * set here; HEADBUTT shows only when a strike lands.
     */
    private void startHeadbutt() {
        if (this.headbuttTicks != 0 || this.headbuttCooldown > 0 || this.ultimateStarted) {
            return;
        }

        this.headbuttTicks = HEADBUTT_LENGTH;
        this.headbuttHit = false;
        this.headbuttCooldown = 30;
        this.getNavigation().stop();
    }

    private void tickHeadbutt(ServerLevel level) {
        if (this.headbuttTicks <= 0) {
            return;
        }

        // elapsed counts up from 0 as headbuttTicks counts down from 21.
        int elapsed = HEADBUTT_LENGTH - this.headbuttTicks;
        Player target = this.getTarget() instanceof Player player ? player : null;
        if (target != null) {
            this.getLookControl().setLookAt(target, 40.0F, 30.0F);
        }

        // headbuttHit is set even when the strike misses, so each swing gets exactly one attempt.
        // The hit range of 8.0 squared (about 2.83 blocks) is looser than the 6.8 used to start
        // the swing, so a target that steps back slightly is still struck. A landed hit pushes the
        // target 1.05 horizontally away from the mob and 0.34 upward.
        if (!this.headbuttHit && elapsed >= HEADBUTT_HIT_TICK) {
            this.headbuttHit = true;
            if (target != null && target.isAlive() && this.distanceToSqr(target) <= 8.0D && super.doHurtTarget(level, target)) {
                this.headbuttVisualTicks = HEADBUTT_LENGTH;
                this.setAnim(Anim.HEADBUTT);
                Vec3 push = target.position().subtract(this.position()).normalize().scale(1.05D);
                target.push(push.x, 0.34D, push.z);
                this.playSound(SoundEvents.WARDEN_ATTACK_IMPACT, 0.85F, 1.45F);
                this.playSound(SoundEvents.STONE_BREAK, 0.9F, 0.72F);
            }
        }

        // Returns to IDLE at the end of the swing only if no hit animation is still running.
        if (--this.headbuttTicks == 0 && this.headbuttVisualTicks == 0) {
            this.setAnim(Anim.IDLE);
        }
    }

    /**
     * Clearing the headbutt counters stops a half-finished swing from carrying over into the
     * ultimate.
     */
    private void beginUltimate() {
        this.ultimateStarted = true;
        this.ultimateTicks = 0;
        this.ultimateLaunched = false;
        this.headbuttTicks = 0;
        this.headbuttVisualTicks = 0;
        this.getNavigation().stop();
        this.setAnim(Anim.ULTIMATE);
        // Resistance for 200 ticks at amplifier 99, with no particles and no icon.
        this.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 20 * 10, 99, false, false, false), this);
        this.playSound(SoundEvents.AMETHYST_BLOCK_RESONATE, 1.5F, 0.48F);
        this.playSound(SoundEvents.SCULK_CATALYST_BLOOM, 0.8F, 1.35F);
    }

    private void tickUltimate(ServerLevel level) {
        this.ultimateTicks++;
        // Keeps the current target while it is still huntable, else takes the nearest player
        // within 25 blocks of the mob; a null result leaves the existing target untouched.
        Player target = this.getTarget() instanceof Player player && this.canHunt(player)
                ? player
                : level.getNearestPlayer(this, AGGRO_RADIUS);
        if (target != null) {
            this.setTarget(target);
        }

        if (!this.ultimateLaunched) {
            // Horizontal velocity is cut to 35% each tick so the mob stays nearly planted while
            // charging.
            this.setDeltaMovement(this.getDeltaMovement().multiply(0.35D, 1.0D, 0.35D));
            if (target != null) {
                this.getLookControl().setLookAt(target, 55.0F, 45.0F);
                if (this.ultimateTicks <= ULTIMATE_RETREAT_TICKS) {
                    // Aims 5 blocks directly away from the target; if that point lies more than 13
                    // blocks from home, it heads for the home centre instead.
                    Vec3 away = this.position().subtract(target.position()).normalize();
                    Vec3 retreat = this.position().add(away.scale(5.0D));
                    if (this.home != null && retreat.distanceToSqr(Vec3.atCenterOf(this.home)) > HOME_RADIUS * HOME_RADIUS) {
                        retreat = Vec3.atCenterOf(this.home);
                    }
                    this.getNavigation().moveTo(retreat.x, retreat.y, retreat.z, 1.18D);
                } else {
                    this.getNavigation().stop();
                }
            }

            if (this.ultimateTicks == ULTIMATE_RETREAT_TICKS + 10) {
                this.playSound(SoundEvents.TRIAL_SPAWNER_OMINOUS_ACTIVATE, 1.3F, 0.58F);
                this.playSound(SoundEvents.AMETHYST_CLUSTER_BREAK, 1.1F, 0.62F);
            }

            // Launches at tick 42 even with no target, falling back to the look direction.
            if (this.ultimateTicks >= ULTIMATE_CHARGE_TICKS) {
                this.launchUltimate(target);
            }
            return;
        }

        // flightTicks is 1 on the first tick after launch. Homing applies only for flight ticks
        // 1–11, blending the velocity 20% per tick toward a speed-1.52 vector aimed at the
        // target's eyes.
        int flightTicks = this.ultimateTicks - ULTIMATE_CHARGE_TICKS;
        if (target != null && flightTicks < 12) {
            Vec3 desired = target.getEyePosition().subtract(this.position()).normalize().scale(1.52D);
            this.setDeltaMovement(this.getDeltaMovement().lerp(desired, 0.20D));
        }

        // Detonates on the first of three conditions: within about 1.79 blocks of the target (3.2
        // squared), touching ground after more than 5 flight ticks (which ignores the take-off),
        // or 34 flight ticks elapsed.
        if ((target != null && this.distanceToSqr(target) < 3.2D)
                || (flightTicks > 5 && this.onGround())
                || flightTicks >= ULTIMATE_MAX_FLIGHT_TICKS) {
            this.detonate(level);
        }
    }

    private void launchUltimate(Player target) {
        this.ultimateLaunched = true;
        this.noPhysics = false;
        Vec3 direction = target == null
                ? this.getLookAngle()
                : target.getEyePosition().subtract(this.position()).normalize();
        // Speed 1.52 along the aim, plus 0.2 upward lift.
        this.setDeltaMovement(direction.scale(1.52D).add(0.0D, 0.20D, 0.0D));
        this.playSound(SoundEvents.WIND_CHARGE_THROW, 1.8F, 0.55F);
    }

    private void detonate(ServerLevel level) {
        this.playSound(SoundEvents.AMETHYST_CLUSTER_BREAK, 1.8F, 0.46F);
        this.playSound(SoundEvents.WARDEN_SONIC_BOOM, 0.55F, 1.65F);

        // The blast is centred 0.45 above the feet with power 4 and no fire; blocks are affected,
        // entities are handled below.
        Vec3 center = this.position().add(0.0D, 0.45D, 0.0D);
        level.explode(this, level.damageSources().explosion(this, this), WORLD_ONLY_EXPLOSION,
                center.x, center.y, center.z, 4.0F, false, Level.ExplosionInteraction.MOB);

        // Damage falls off linearly with eye distance from the centre: 24 at 0 blocks, 14.5 at
        // 3.25 (exposure 0.5) and 5 at 6.5. The box query reaches into its corners, so the
        // distance check trims it to a sphere. Knockback runs only when the hit is accepted,
        // ranging from 0.55 to 2.2 horizontally and 0.24 to 0.86 upward.
        double radius = 6.5D;
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(radius),
                entity -> entity != this && entity.isAlive())) {
            Vec3 offset = victim.getEyePosition().subtract(center);
            double distance = offset.length();
            if (distance > radius) continue;

            double exposure = 1.0D - distance / radius;
            float damage = (float) (5.0D + 19.0D * exposure);
            if (victim.hurtServer(level, level.damageSources().explosion(this, this), damage)) {
                Vec3 knockback = offset.normalize().scale(0.55D + exposure * 1.65D);
                victim.push(knockback.x, 0.24D + exposure * 0.62D, knockback.z);
            }
        }

        // Every non-spectator player in the box, creative players included, receives the effect.
        // The first blast gives amplifier 5 and each later one adds 4, capped at 255; removing the
        // old effect first makes the new 1800-tick instance replace it outright.
        for (Player player : level.getEntitiesOfClass(Player.class, this.getBoundingBox().inflate(radius), entity -> !entity.isSpectator())) {
            MobEffectInstance current = player.getEffect(ModEffects.HEALTH_REDUCTION);
            int amplifier = current == null ? 5 : Math.min(255, current.getAmplifier() + 4);
            player.removeEffect(ModEffects.HEALTH_REDUCTION);
            player.addEffect(new MobEffectInstance(ModEffects.HEALTH_REDUCTION, HEART_REDUCTION_DURATION, amplifier, false, true, true), this);
        }

        // discard() removes the mob without going through death, so the blast is its end.
        this.discard();
    }

    public Anim getVisualAnim() {
        // Clamping keeps an out-of-range synced value from indexing past the enum.
        int index = Mth.clamp(this.entityData.get(ANIMATION), 0, Anim.values().length - 1);
        return Anim.values()[index];
    }

    public int getVisualAnimTime() {
        // Ticks since the current animation was set, floored at 0.
        return Math.max(0, this.tickCount - this.entityData.get(ANIMATION_START));
    }

    /**
     * Skipping an unchanged animation keeps its start tick, so looping states are not restarted
     * every tick.
     */
    private void setAnim(Anim anim) {
        if (this.entityData.get(ANIMATION) == anim.ordinal()) {
            return;
        }
        this.setAnimAt(anim, this.tickCount);
    }

    private void setAnimAt(Anim anim, int startTick) {
        this.entityData.set(ANIMATION, anim.ordinal());
        this.entityData.set(ANIMATION_START, startTick);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.ENDERMITE_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.STONE_HIT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.STONE_BREAK;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (this.home != null) {
            output.putInt("HomeX", this.home.getX());
            output.putInt("HomeY", this.home.getY());
            output.putInt("HomeZ", this.home.getZ());
        }
        output.putBoolean("UltimateStarted", this.ultimateStarted);
        output.putInt("UltimateTicks", this.ultimateTicks);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // The presence of HomeX decides whether a home was saved; missing Y or Z fall back to 0.
        if (input.getInt("HomeX").isPresent()) {
            this.bindToMonolith(new BlockPos(input.getIntOr("HomeX", 0), input.getIntOr("HomeY", 0), input.getIntOr("HomeZ", 0)));
        }
        this.ultimateStarted = input.getBooleanOr("UltimateStarted", false);
        this.ultimateTicks = input.getIntOr("UltimateTicks", 0);
        if (this.ultimateStarted) {
            this.setAnim(Anim.ULTIMATE);
        }
    }

    /**
     * Holds the MOVE and LOOK flags, so while it runs at priority 1 the look-at-player and
     * random-look goals cannot run.
     */
    private final class OddRockCombatGoal extends Goal {
        private int repathTicks;
        private int hopCooldown;

        private OddRockCombatGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return !OddRock.this.ultimateStarted
                    && OddRock.this.getTarget() instanceof Player player
                    && OddRock.this.canHunt(player);
        }

        @Override
        public boolean canContinueToUse() {
            return this.canUse();
        }

        @Override
        public void start() {
            this.repathTicks = 0;
            this.hopCooldown = 0;
        }

        @Override
        public void tick() {
            if (!(OddRock.this.getTarget() instanceof Player target)) {
                return;
            }

            OddRock.this.getLookControl().setLookAt(target, 35.0F, 30.0F);
            // Stands still for as long as a swing is counting down.
            if (OddRock.this.headbuttTicks > 0) {
                OddRock.this.getNavigation().stop();
                return;
            }

            double distanceSqr = OddRock.this.distanceToSqr(target);
            // Within 6.8 squared (about 2.61 blocks) and in sight, it stops and tries to headbutt.
            // If startHeadbutt refuses because of cooldown, it still waits in place instead of
            // pathing.
            if (distanceSqr <= 6.8D && OddRock.this.getSensing().hasLineOfSight(target)) {
                OddRock.this.getNavigation().stop();
                OddRock.this.startHeadbutt();
                return;
            }

            // repathTicks starts at 0, so the first tick paths immediately; after that it repaths
            // every 7–11 ticks.
            if (--this.repathTicks <= 0) {
                OddRock.this.getNavigation().moveTo(target, 1.22D);
                this.repathTicks = 7 + OddRock.this.getRandom().nextInt(5);
            }

            if (this.hopCooldown > 0) this.hopCooldown--;
            // Hop up when blocked by a wall and the target is higher up.
            if (OddRock.this.horizontalCollision
                    && OddRock.this.onGround()
                    && target.getY() > OddRock.this.getY() + 0.35D
                    && this.hopCooldown == 0) {
                // Hop of 0.24 horizontally toward the target and 0.42 upward. hurtMarked pushes
                // the new velocity to clients, the 14-tick cooldown spaces hops, and repathTicks 3
                // makes it path again soon after. The length check avoids normalizing when the
                // target is straight above.
                Vec3 toward = target.position().subtract(OddRock.this.position());
                Vec3 horizontal = new Vec3(toward.x, 0.0D, toward.z);
                if (horizontal.lengthSqr() > 0.0001D) {
                    horizontal = horizontal.normalize();
                    OddRock.this.setDeltaMovement(horizontal.x * 0.24D, 0.42D, horizontal.z * 0.24D);
                    OddRock.this.hurtMarked = true;
                    this.hopCooldown = 14;
                    this.repathTicks = 3;
                }
            }
        }

        @Override
        public void stop() {
            this.repathTicks = 0;
            this.hopCooldown = 0;
            OddRock.this.getNavigation().stop();
        }
    }
}
