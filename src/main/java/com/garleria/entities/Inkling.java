/*
 * Defines a tamable water-bound pet mob that fights with a multi-tick ink attack and suffocates
 * slowly on land. The server tick counts down the attack cooldown, advances any running attack,
 * applies land drain, flopping and dry-out damage, and then picks the animation state. The attack
 * goal only starts an attack by writing the target id and an age of 1 into synced data. After that
 * the entity's own tick advances the attack, draws its particles, lands the hit and clears it, so
 * client and server both read the same attack and animation state. Player interaction handles
 * pickup into an item, healing, taming and toggling sit, in that order of precedence.
 */
package com.garleria.entities;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.TamableAnimal;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Inkling — a tamable water-bound pet.
 *
 *  - swims via water-bound navigation and flops about when stranded on land
 *  - attacks with a delayed ink bloom that hits the target and splashes nearby enemies
 */
public final class Inkling extends TamableAnimal {
    public static final double MAX_HEALTH = 20.0D;
    public static final double ATTACK_RANGE = 8.0D;
    public static final double FOLLOW_RANGE = 32.0D;
    public static final float INK_BLOOM_DAMAGE = 7.0F;
    public static final float INK_BLOOM_SPLASH_DAMAGE = 2.5F;
    /**
     * Counted in server ticks. Because it is reset when an attack starts and an attack lasts at
     * most 24 ticks, a new attack can begin about 18 ticks after the previous one ends.
     */
    public static final int ATTACK_COOLDOWN = 42;
    /**
     * Each ink sac fed to a wild inkling tames it when nextInt(4) returns 0, so the chance is one
     * in four per sac.
     */
    public static final int TAMING_CHANCE = 4;
    public static final float HEAL_AMOUNT = 6.0F;

    /**
     * Only the ordinal is synced, and getAnim clamps it, so any out-of-range value shows as the
     * last constant.
     */
    public enum Anim { IDLE, SWIM, SWIM_FAST, ATTACK, HURT }

    /**
     * ANIM_START holds the server tickCount at which the current animation began, which
     * getAnimTime turns into an elapsed time.
     */
    private static final EntityDataAccessor<Integer> ANIM = SynchedEntityData.defineId(Inkling.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ANIM_START = SynchedEntityData.defineId(Inkling.class, EntityDataSerializers.INT);
    /**
     * BLOOM_TARGET is the target's entity id, with -1 meaning none. BLOOM_TICKS is the attack's
     * age: 0 means no attack is running, and otherwise it counts up from 1.
     */
    private static final EntityDataAccessor<Integer> BLOOM_TARGET = SynchedEntityData.defineId(Inkling.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> BLOOM_TICKS = SynchedEntityData.defineId(Inkling.class, EntityDataSerializers.INT);

    /**
     * Stored in saved data, unlike the other counters, which restart from zero after a load.
     */
    private int attackCooldown;
    /**
     * Ticks until the next random hop while stranded on land.
     */
    private int landFlopCooldown;
    /**
     * idleSwimTicks and idleSwimTarget belong to InklingSwimGoal. They bound how long one
     * wandering destination is kept.
     */
    private int idleSwimTicks;
    @Nullable private Vec3 idleSwimTarget;

    public Inkling(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        // The swimming move and look controls let the path follower steer freely in three
        // dimensions underwater, instead of being limited to walking on the ground.
        this.moveControl = new SmoothSwimmingMoveControl(this, 85, 10, 0.08F, 0.02F, false);
        this.lookControl = new SmoothSwimmingLookControl(this, 12);
        // A zero malus makes water and water-edge cells cost nothing, so paths prefer open water.
        this.setPathfindingMalus(PathType.WATER, 0.0F);
        this.setPathfindingMalus(PathType.WATER_BORDER, 0.0F);
    }

    /**
     * The attack-damage attribute equals the attack constant, but the attack itself passes
     * INK_BLOOM_DAMAGE directly to hurtServer.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
            .add(Attributes.MAX_HEALTH, MAX_HEALTH)
            .add(Attributes.ATTACK_DAMAGE, INK_BLOOM_DAMAGE)
            .add(Attributes.MOVEMENT_SPEED, 0.92D)
            .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.25D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // These defaults mean idle with no attack running, and tickInkBloom and updateAnimation
        // test for exactly that state.
        builder.define(ANIM, Anim.IDLE.ordinal());
        builder.define(ANIM_START, 0);
        builder.define(BLOOM_TARGET, -1);
        builder.define(BLOOM_TICKS, 0);
    }

    @Override
    protected void registerGoals() {
        // A lower number means higher priority among goals that share a flag, so an ordered sit
        // outranks fighting, and fighting outranks following the owner and idle swimming.
        this.goalSelector.addGoal(1, new SitWhenOrderedToGoal(this));
        this.goalSelector.addGoal(2, new TryFindWaterGoal(this));
        this.goalSelector.addGoal(3, new InkBloomAttackGoal());
        this.goalSelector.addGoal(4, new InklingFollowOwnerGoal(1.12D, 5.5D, 2.5D));
        this.goalSelector.addGoal(6, new InklingSwimGoal());
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Defending the owner comes first, then targets chosen by PetCombatClasses, then any
        // monster, and finally retaliation against whoever hit this mob.
        this.targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(1, new OwnerHurtTargetGoal(this));
        this.targetSelector.addGoal(2, PetCombatClasses.sameClassTargetGoal(this));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Monster.class, true));
        this.targetSelector.addGoal(4, new HurtByTargetGoal(this));
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Water-bound navigation only plans paths through water, so on land the mob depends on
        // TryFindWaterGoal and its own hops.
        WaterBoundPathNavigation nav = new WaterBoundPathNavigation(this, level);
        nav.setCanFloat(false);
        return nav;
    }

    @Override
    public void travel(Vec3 input) {
        // Underwater on the side running AI, movement is custom: input is added at 0.02
        // acceleration and 10% of the velocity is lost each tick, with no gravity term. A speed of
        // 0.1 becomes 0.09, then 0.081, and so on. All other cases use the vanilla travel.
        if (this.isEffectiveAi() && this.isInWater()) {
            this.moveRelative(0.02F, input);
            this.move(MoverType.SELF, this.getDeltaMovement());
            this.setDeltaMovement(this.getDeltaMovement().scale(0.90D));
        } else {
            super.travel(input);
        }
    }

    @Override public boolean canBreatheUnderwater() { return true; }
    @Override public int getMaxAirSupply() { return 300; }
    /**
     * Water currents do not push the mob, so only its own movement control moves it underwater.
     */
    @Override public boolean isPushedByFluid() { return false; }
    /**
     * Ink sacs act as both taming food and healing food in mobInteract.
     */
    @Override public boolean isFood(ItemStack stack) { return stack.is(Items.INK_SAC); }
    /**
     * Returning null means a pairing never yields offspring.
     */
    @Override public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) { return null; }

    /**
     * Clamping keeps a bad synced value from throwing an index error. For example, 9 maps to HURT.
     */
    public Anim getAnim() {
        int ord = entityData.get(ANIM);
        return Anim.values()[Mth.clamp(ord, 0, Anim.values().length - 1)];
    }

    /**
     * The result is floored at 0 so it never goes negative when the local tickCount is below the
     * synced start tick.
     */
    public int getAnimTime() { return Math.max(0, this.tickCount - this.entityData.get(ANIM_START)); }
    public int getBloomTicks() { return this.entityData.get(BLOOM_TICKS); }
    public int getBloomTargetId() { return this.entityData.get(BLOOM_TARGET); }

    /**
     * Writing only on a change keeps ANIM_START at the original start tick while the same state is
     * requested every tick. This is what lets HURT expire after 11 ticks, and it means a second
     * hit during HURT does not restart that timer.
     */
    private void setAnim(Anim a) {
        if (getAnim() == a) return;
        entityData.set(ANIM, a.ordinal());
        entityData.set(ANIM_START, this.tickCount);
    }

    @Override
    public void tick() {
        // The client does nothing past the vanilla tick, because everything it shows arrives
        // through the synced fields.
        super.tick();
        if (this.level().isClientSide()) return;

        ServerLevel level = (ServerLevel) this.level();
        // The attack advances before updateAnimation runs, so the animation sees the attack's
        // current age on the same tick.
        if (this.attackCooldown > 0) this.attackCooldown--;
        if (getBloomTicks() > 0) this.tickInkBloom(level);
        this.tickWaterSurvival(level);
        this.updateAnimation();
    }

    private void tickWaterSurvival(ServerLevel level) {
        if (this.isInWater()) {
            // Air is refilled in full every tick in water, so each trip onto land starts the
            // countdown from 300 again.
            this.setAirSupply(this.getMaxAirSupply());
            return;
        }

        if (this.isDeadOrDying()) return;

        // On land, air drains a net 5 per tick (9 here, less the 4 the base tick restores). From the
        // full 300 that is empty after 60 ticks, and then dry-out damage of 2 lands every 12 ticks.
        this.setAirSupply(Math.max(0, this.getAirSupply() - 9));
        // The hop cooldown only runs down while out of water, because the in-water branch returns
        // earlier.
        if (this.landFlopCooldown > 0) this.landFlopCooldown--;

        if (this.onGround() && !this.isPassenger() && this.landFlopCooldown <= 0) {
            // nextInt(18) gives 0 to 17, so hops are 14 to 31 ticks apart. Each hop is up to ±0.06
            // sideways on each axis and 0.19 to 0.225 upward.
            this.landFlopCooldown = 14 + this.random.nextInt(18);
            this.setDeltaMovement(
                (this.random.nextDouble() - 0.5D) * 0.12D,
                0.19D + this.random.nextDouble() * 0.035D,
                (this.random.nextDouble() - 0.5D) * 0.12D
            );
            // hurtMarked makes the server send the new velocity to clients, so the hop is visible
            // straight away.
            this.hurtMarked = true;
            level.playSound(null, this.blockPosition(), SoundEvents.TROPICAL_FISH_FLOP, SoundSource.NEUTRAL, 0.34F, 1.25F + this.random.nextFloat() * 0.2F);
        }

        // At 2 damage per hit, a full 20-health inkling survives 10 hits, about 120 ticks after
        // its air runs out, before armour or healing are counted.
        if (this.getAirSupply() <= 0 && this.tickCount % 12 == 0) {
            this.hurtServer(level, this.damageSources().dryOut(), 2.0F);
        }
    }

    /**
     * Starting at age 1 rather than 0 matters, because every other check treats 0 as "no attack
     * running".
     */
    private void beginInkBloom(LivingEntity target) {
        // The cooldown is reset here, at the start of the attack, so it runs down while the attack
        // plays.
        this.attackCooldown = ATTACK_COOLDOWN;
        entityData.set(BLOOM_TARGET, target.getId());
        entityData.set(BLOOM_TICKS, 1);
        this.getNavigation().stop();
        setAnim(Anim.ATTACK);
    }

    /**
     * The target is looked up by id on every tick. The attack ends as soon as that id no longer
     * resolves to a living entity, or once the age passes 24, so ages 1 to 24 play and the reset
     * happens on tick 25.
     */
    private void tickInkBloom(ServerLevel level) {
        int age = getBloomTicks();
        Entity raw = level.getEntity(getBloomTargetId());
        if (!(raw instanceof LivingEntity target) || !target.isAlive() || age > 24) {
            finishBloom();
            return;
        }

        // Facing and stopping are repeated here, so the mob stays still even if the attack goal is
        // not currently running.
        this.getLookControl().setLookAt(target, 40.0F, 40.0F);
        this.getNavigation().stop();

        // The mouth point sits at 62% of this mob's height and the torso point at 54% of the
        // target's height. Particles run between these two points.
        Vec3 mouth = this.position().add(0.0D, this.getBbHeight() * 0.62D, 0.0D);
        Vec3 torso = target.position().add(0.0D, target.getBbHeight() * 0.54D, 0.0D);

        // Charge, ribbons and bloom overlap in phases; the hit itself lands on tick 18.
        if (age <= 7) renderCharge(level, mouth, age);
        // Each render method receives an age starting at 0 for its own phase. Ribbons get 0 to 8
        // across ages 8 to 16, and the bloom gets 0 to 8 across ages 12 to 20.
        if (age >= 8 && age <= 16) renderConvergingRibbons(level, mouth, torso, age - 8);
        if (age >= 12 && age <= 20) renderBloom(level, torso, target, age - 12);

        // The hit is checked only at age 18. Without line of sight, or beyond 10 blocks (100
        // squared), the visuals still finish but no damage is dealt, and there is no retry because
        // the age moves on. The attack starts within 8 blocks, so the target can drift about 2
        // blocks further and still be hit.
        if (age == 18 && this.getSensing().hasLineOfSight(target) && this.distanceToSqr(target) <= 100.0D) {
            target.hurtServer(level, level.damageSources().mobAttack(this), INK_BLOOM_DAMAGE);
            // Splash victims are taken from the target's box grown by 1.65 blocks on every side
            // and filtered by canSplashDamage.
            DamageSource splash = level.damageSources().mobAttack(this);
            for (LivingEntity nearby : level.getEntitiesOfClass(
                LivingEntity.class,
                target.getBoundingBox().inflate(1.65D),
                entity -> canSplashDamage(entity)
            )) {
                // The main target is skipped so it is not damaged twice by one attack.
                if (nearby == target) continue;
                nearby.hurtServer(level, splash, INK_BLOOM_SPLASH_DAMAGE);
            }
            renderCollapse(level, torso);
            level.playSound(null, target.blockPosition(), SoundEvents.SQUID_SQUIRT, SoundSource.NEUTRAL, 1.0F, 0.72F);
        }

        // The age is advanced last, so each age, including 18, is handled exactly once.
        entityData.set(BLOOM_TICKS, age + 1);
    }

    /**
     * The owner, this mob, dead entities, and creative or spectator players are excluded. Beyond
     * that, only monsters and whatever isSameCombatClassEnemy accepts are splashed, so a nearby
     * passive animal or ordinary player is spared unless that check accepts it.
     */
    private boolean canSplashDamage(LivingEntity target) {
        if (target == this || target == getOwner() || !target.isAlive()) return false;
        if (target instanceof Player player && (player.isCreative() || player.isSpectator())) return false;
        return target instanceof Monster || PetCombatClasses.isSameCombatClassEnemy(this, target);
    }

    /**
     * Restores the defaults, which the tick, updateAnimation and the attack goal's continue check
     * all read as "no attack running".
     */
    private void finishBloom() {
        entityData.set(BLOOM_TARGET, -1);
        entityData.set(BLOOM_TICKS, 0);
    }

    /**
     * Each dust option is a packed RGB colour followed by a particle scale.
     */
    private static final DustParticleOptions ORANGE_INK = new DustParticleOptions(0xFF651A, 1.05F);
    private static final DustParticleOptions MAGENTA_INK = new DustParticleOptions(0xB51F75, 0.92F);
    private static final DustParticleOptions PALE_INK = new DustParticleOptions(0xFFD2A8, 0.62F);

    private void renderCharge(ServerLevel level, Vec3 mouth, int age) {
        // Six particles circle the mouth on a ring that shrinks from 0.313 at age 1 to 0.151 at
        // age 7. The ring turns 0.55 radians per tick and wobbles vertically, with even and odd
        // particles alternating colours.
        double r = 0.34D - age * 0.027D;
        for (int i = 0; i < 6; i++) {
            double a = age * 0.55D + i * Mth.TWO_PI / 6.0D;
            Vec3 p = mouth.add(Math.cos(a) * r, Math.sin(a * 2.0D) * 0.12D, Math.sin(a) * r);
            level.sendParticles((i & 1) == 0 ? ORANGE_INK : MAGENTA_INK, p.x, p.y, p.z, 1, 0.005D, 0.005D, 0.005D, 0.0D);
        }
        // Age 1 is the first tick of the attack, so the sound plays once per attack.
        if (age == 1) level.playSound(null, this.blockPosition(), SoundEvents.CONDUIT_ACTIVATE, SoundSource.NEUTRAL, 0.45F, 1.65F);
    }

    private void renderConvergingRibbons(ServerLevel level, Vec3 mouth, Vec3 target, int age) {
        Vec3 diff = target.subtract(mouth);
        // Spacing is about 0.27 blocks, clamped to 8 to 34 steps. For example, a 5-block gap gives
        // ceil(18.5), which is 19 steps.
        int steps = Math.max(8, Math.min(34, Mth.ceil(diff.length() / 0.27D)));
        Vec3 forward = diff.normalize();
        Vec3 side = forward.cross(new Vec3(0.0D, 1.0D, 0.0D));
        // When the line points nearly straight up or down, its cross product with vertical is
        // close to zero, so the X axis is used as the sideways direction instead.
        if (side.lengthSqr() < 0.01D) side = new Vec3(1.0D, 0.0D, 0.0D);
        side = side.normalize();
        // forward, side and up form a right-angled frame, which the two strands wind around.
        Vec3 up = forward.cross(side).normalize();
        // The ribbons grow from the mouth toward the target over six ticks: age 0 draws one sixth
        // of the steps and age 5 draws all of them.
        double progress = Mth.clamp((age + 1) / 6.0D, 0.0D, 1.0D);

        for (int i = 0; i <= steps * progress; i++) {
            double t = (double) i / (double) steps;
            Vec3 center = mouth.add(diff.scale(t));
            // The width follows sin(t·π), so the strands meet at both ends and spread to 0.12 in
            // the middle.
            double width = 0.12D * Math.sin(t * Math.PI);
            // t·5π gives 2.5 full twists along the line, and the age term drifts them 0.34 radians
            // per tick. The two strands are mirror images of each other.
            double phase = t * Math.PI * 5.0D + age * 0.34D;
            Vec3 wave = side.scale(Math.cos(phase) * width).add(up.scale(Math.sin(phase) * width));
            Vec3 strandA = center.add(wave);
            Vec3 strandB = center.subtract(wave);
            level.sendParticles(ORANGE_INK, strandA.x, strandA.y, strandA.z, 1, 0.004D, 0.004D, 0.004D, 0.0D);
            level.sendParticles(MAGENTA_INK, strandB.x, strandB.y, strandB.z, 1, 0.004D, 0.004D, 0.004D, 0.0D);
        }
    }

    private void renderBloom(ServerLevel level, Vec3 center, LivingEntity target, int age) {
        // The bloom opens fully over five ticks, with open running from 0.2 at age 0 to 1 at age
        // 4.
        double open = Mth.clamp((age + 1) / 5.0D, 0.0D, 1.0D);
        // The target's width is floored at 0.6. For a 0.6-wide target the full radius is 0.35 +
        // 0.33, which is 0.68.
        double radius = (0.35D + Math.max(target.getBbWidth(), 0.6F) * 0.55D) * open;
        for (int petal = 0; petal < 5; petal++) {
            double base = petal * Mth.TWO_PI / 5.0D + age * 0.11D;
            // Each of the five petals has three particles, at 0.62, 0.79 and 0.96 of the radius
            // and angled -0.2, 0 and +0.2 radians around the petal. The whole bloom spins 0.11
            // radians per tick.
            for (int j = 0; j < 3; j++) {
                double offset = (j - 1) * 0.2D;
                double r = radius * (0.62D + j * 0.17D);
                Vec3 p = center.add(Math.cos(base + offset) * r, Math.sin(base * 2.0D + j) * 0.13D, Math.sin(base + offset) * r);
                level.sendParticles((petal & 1) == 0 ? ORANGE_INK : MAGENTA_INK, p.x, p.y, p.z, 1, 0.008D, 0.008D, 0.008D, 0.0D);
            }
        }
    }

    /**
     * Drawn only on the hit tick. It shows three rings of 18 particles each, with radii 0.38, 0.66
     * and 0.94 and heights -0.12, 0 and +0.12, and the middle ring uses the second colour.
     */
    private void renderCollapse(ServerLevel level, Vec3 center) {
        for (int ring = 0; ring < 3; ring++) {
            double radius = 0.38D + ring * 0.28D;
            for (int i = 0; i < 18; i++) {
                double a = i * Mth.TWO_PI / 18.0D + ring * 0.18D;
                Vec3 p = center.add(Math.cos(a) * radius, (ring - 1) * 0.12D, Math.sin(a) * radius);
                level.sendParticles(ring == 1 ? MAGENTA_INK : ORANGE_INK, p.x, p.y, p.z, 1, 0.015D, 0.015D, 0.015D, 0.01D);
            }
        }
        // Two bursts at the centre finish the effect: 12 pale dust particles and 8 bubble pops.
        level.sendParticles(PALE_INK, center.x, center.y, center.z, 12, 0.24D, 0.24D, 0.24D, 0.035D);
        level.sendParticles(ParticleTypes.BUBBLE_POP, center.x, center.y, center.z, 8, 0.30D, 0.22D, 0.30D, 0.03D);
    }

    /**
     * A running attack always shows ATTACK, even right after a hit, because this check comes
     * first.
     */
    private void updateAnimation() {
        if (getBloomTicks() > 0) {
            setAnim(Anim.ATTACK);
            return;
        }
        // HURT is held for at least 11 ticks before the mob's speed can replace it.
        if (getAnim() == Anim.HURT && getAnimTime() < 11) return;

        // The thresholds are squared horizontal speeds. 0.075 is about 0.27 blocks per tick and
        // 0.001 is about 0.032, and anything below that counts as idle.
        double horizontal = this.getDeltaMovement().horizontalDistanceSqr();
        if (horizontal > 0.075D) setAnim(Anim.SWIM_FAST);
        else if (horizontal > 0.001D) setAnim(Anim.SWIM);
        else setAnim(Anim.IDLE);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        // HURT is set only when damage was actually applied and the mob survived it.
        if (hurt && !this.isDeadOrDying()) setAnim(Anim.HURT);
        return hurt;
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Off-hand calls are passed, so one click is never handled twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        ItemStack stack = player.getItemInHand(hand);
        boolean client = this.level().isClientSide();

        // The branch order sets precedence: an owner shift-clicking with an empty hand picks the
        // mob up, and that check comes before feeding or sit toggling. The client returns SUCCESS
        // without doing anything, and the server does the work.
        if (this.isTame() && this.isOwnedBy(player) && player.isShiftKeyDown() && stack.isEmpty()) {
            if (!client) storeAsItem(player);
            return InteractionResult.SUCCESS;
        }

        if (this.isTame() && isFood(stack)) {
            // At full health the feed is refused, so no ink sac is used up.
            if (this.getHealth() >= this.getMaxHealth()) return InteractionResult.FAIL;
            if (!client) {
                this.heal(HEAL_AMOUNT);
                // Players with instant build do not lose the sac.
                if (!player.getAbilities().instabuild) stack.shrink(1);
                this.level().broadcastEntityEvent(this, (byte) 18);
            }
            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        if (!this.isTame() && isFood(stack)) {
            if (!client) {
                if (!player.getAbilities().instabuild) stack.shrink(1);
                // When taming succeeds, the sit flags are cleared so the new pet stays free to
                // move.
                if (this.random.nextInt(TAMING_CHANCE) == 0) {
                    this.tame(player);
                    this.setOrderedToSit(false);
                    this.setInSittingPose(false);
                    this.level().broadcastEntityEvent(this, (byte) 7);
                } else {
                    this.level().broadcastEntityEvent(this, (byte) 6);
                }
            }
            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        if (this.isTame() && this.isOwnedBy(player)) {
            if (!client) {
                // Toggling sit also stops navigation and drops the current target, so a fight ends
                // when the pet is told to sit.
                boolean sit = !this.isOrderedToSit();
                this.setOrderedToSit(sit);
                this.setInSittingPose(sit);
                this.getNavigation().stop();
                // Clearing the target also ends the attack goal's canUse, although an attack
                // already running still finishes.
                this.setTarget(null);
            }
            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        return super.mobInteract(player, hand);
    }

    /**
     * The item is looked up in the registry by id. Only the id, health, owner name, sit flag and
     * any custom name are written into the stack, so the attack cooldown is not carried into the
     * item.
     */
    private void storeAsItem(Player player) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("chroma", "inkling"));
        ItemStack stored = new ItemStack(item);
        if (this.hasCustomName()) stored.set(DataComponents.CUSTOM_NAME, this.getCustomName());
        CompoundTag data = new CompoundTag();
        data.putString("id", "chroma:inkling");
        data.putFloat("Health", this.getHealth());
        data.putString("Owner", player.getName().getString());
        data.putBoolean("Sitting", this.isOrderedToSit());
        stored.set(DataComponents.ENTITY_DATA, TypedEntityData.of(this.getType(), data));
        // When the inventory has no room, the stack is dropped at the player instead of being
        // lost.
        if (!player.getInventory().add(stored)) player.drop(stored, false);
        this.level().broadcastEntityEvent(this, (byte) 60);
        // The entity is removed only after the stack has been handed over.
        this.discard();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        out.putInt("InklingAttackCooldown", this.attackCooldown);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        // A missing key reads as 0, and a negative stored value is clamped to 0.
        this.attackCooldown = Math.max(0, in.getIntOr("InklingAttackCooldown", 0));
    }

    /**
     * Resetting fall distance every check means no fall damage ever builds up, whether from hops
     * or from drops.
     */
    @Override protected void checkFallDamage(double distance, boolean onGround, BlockState state, BlockPos pos) { this.fallDistance = 0.0D; }

    /**
     * Holding MOVE and LOOK shuts out the follow and idle-swim goals while fighting. It keeps
     * positioning between 4.5 and 6.88 blocks from the target and starts an attack when allowed.
     */
    private final class InkBloomAttackGoal extends Goal {
        InkBloomAttackGoal() { this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override
        public boolean canUse() {
            LivingEntity target = Inkling.this.getTarget();
            return !Inkling.this.isOrderedToSit() && target != null && target.isAlive();
        }

        /**
         * The goal stays active while an attack is running, even if the target has died or the mob
         * was told to sit. That attack then ends through tickInkBloom.
         */
        @Override
        public boolean canContinueToUse() {
            return canUse() || Inkling.this.getBloomTicks() > 0;
        }

        @Override
        public void tick() {
            LivingEntity target = Inkling.this.getTarget();
            if (target == null || !target.isAlive()) return;
            // This is a plain distance in blocks, not squared, to match the 6.88 and 4.5 band and
            // the attack range of 8.
            double distance = Inkling.this.distanceTo(target);
            Inkling.this.getLookControl().setLookAt(target, 35.0F, 35.0F);
            // While an attack runs, the goal only keeps the mob facing and still.
            if (Inkling.this.getBloomTicks() > 0) {
                Inkling.this.getNavigation().stop();
                return;
            }

            // Close in when far, back off when too near, otherwise hold position.
            if (distance > 6.88D) Inkling.this.getNavigation().moveTo(target, 1.18D);
            else if (distance < 4.50D) {
                // The retreat point is 2 blocks directly away from the target, reached at normal
                // speed.
                Vec3 retreat = Inkling.this.position().subtract(target.position()).normalize();
                Vec3 spot = Inkling.this.position().add(retreat.scale(2.0D));
                Inkling.this.getNavigation().moveTo(spot.x, spot.y, spot.z, 1.0D);
            } else {
                Inkling.this.getNavigation().stop();
            }

            // An attack starts only within 8 blocks, with the cooldown at 0 and line of sight. The
            // attack state it sets makes later ticks return early above.
            if (distance <= ATTACK_RANGE && Inkling.this.attackCooldown <= 0 && Inkling.this.getSensing().hasLineOfSight(target)) {
                Inkling.this.beginInkBloom(target);
            }
        }
    }

    /**
     * Used only in water with no target and no sit order. It picks nearby water blocks as
     * wandering destinations.
     */
    private final class InklingSwimGoal extends Goal {
        InklingSwimGoal() { this.setFlags(EnumSet.of(Flag.MOVE)); }

        @Override
        public boolean canUse() {
            return !Inkling.this.isOrderedToSit() && Inkling.this.getTarget() == null && Inkling.this.isInWater();
        }

        @Override
        public boolean canContinueToUse() { return canUse(); }

        @Override
        public void tick() {
            // The current destination is kept while the timer lasts, a destination exists and the
            // path is unfinished. Finishing the path or having no destination leads to a new pick
            // on that tick.
            if (--Inkling.this.idleSwimTicks > 0 && Inkling.this.idleSwimTarget != null && !Inkling.this.getNavigation().isDone()) return;
            // nextInt(55) gives 0 to 54, so one destination is kept for 35 to 89 ticks at most.
            Inkling.this.idleSwimTicks = 35 + Inkling.this.random.nextInt(55);
            // Up to 12 samples are drawn within ±6 blocks horizontally and ±3 vertically, and the
            // first water block wins. If none is found, no new path is set and the search repeats
            // on a later tick.
            for (int attempt = 0; attempt < 12; attempt++) {
                BlockPos p = Inkling.this.blockPosition().offset(
                    Inkling.this.random.nextInt(13) - 6,
                    Inkling.this.random.nextInt(7) - 3,
                    Inkling.this.random.nextInt(13) - 6
                );
                if (Inkling.this.level().getFluidState(p).is(FluidTags.WATER)) {
                    Inkling.this.idleSwimTarget = Vec3.atCenterOf(p);
                    Inkling.this.getNavigation().moveTo(Inkling.this.idleSwimTarget.x, Inkling.this.idleSwimTarget.y, Inkling.this.idleSwimTarget.z, 0.82D);
                    return;
                }
            }
        }
    }

    /**
     * Follows a tame owner through water only. It starts beyond 5.5 blocks and stops within 2.5,
     * and that gap keeps it from switching on and off at a single boundary.
     */
    private final class InklingFollowOwnerGoal extends Goal {
        private final double speed;
        private final double startDistanceSqr;
        private final double stopDistanceSqr;
        @Nullable private LivingEntity owner;
        private int recalculatePath;

        InklingFollowOwnerGoal(double speed, double startDistance, double stopDistance) {
            this.speed = speed;
            // Distances are stored squared, so 5.5 becomes 30.25 and 2.5 becomes 6.25, matching
            // distanceToSqr.
            this.startDistanceSqr = startDistance * startDistance;
            this.stopDistanceSqr = stopDistance * stopDistance;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity candidate = Inkling.this.getOwner();
            if (!Inkling.this.isTame() || candidate == null || !candidate.isAlive()
                || candidate.isSpectator() || Inkling.this.isOrderedToSit()
                || Inkling.this.getTarget() != null
                || Inkling.this.distanceToSqr(candidate) <= this.startDistanceSqr) return false;
            // The owner is cached here for the goal's ticks and cleared in stop.
            this.owner = candidate;
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            return this.owner != null
                && this.owner.isAlive()
                && !Inkling.this.isOrderedToSit()
                && Inkling.this.getTarget() == null
                && Inkling.this.distanceToSqr(this.owner) > this.stopDistanceSqr;
        }

        @Override
        public void start() {
            // With the counter at 0, the pre-decrement in tick makes it -1, so the first tick acts
            // at once and later ticks act every 8.
            this.recalculatePath = 0;
        }

        @Override
        public void stop() {
            this.owner = null;
            Inkling.this.getNavigation().stop();
        }

        @Override
        public void tick() {
            if (this.owner == null) return;
            Inkling.this.getLookControl().setLookAt(this.owner, 18.0F, 18.0F);
            // Looking at the owner happens every tick, but path work happens only every eighth
            // tick.
            if (--this.recalculatePath > 0) return;
            this.recalculatePath = 8;

            // Beyond 16 blocks (256 squared), the mob first tries to teleport. If that fails, it
            // falls back to pathing toward water near the owner.
            if (Inkling.this.distanceToSqr(this.owner) > 256.0D && teleportIntoWaterNearOwner()) {
                return;
            }

            Vec3 waterTarget = findWaterNearOwner();
            if (waterTarget != null) {
                Inkling.this.getNavigation().moveTo(waterTarget.x, waterTarget.y, waterTarget.z, this.speed);
            } else {
                // With no water near the owner, the mob stops and waits rather than trying to
                // cross land.
                Inkling.this.getNavigation().stop();
            }
        }

        /**
         * Makes up to 16 random tries within ±4 blocks horizontally and from 4 below to 2 above
         * the owner. It succeeds at the first water block where this mob's box fits without
         * collision, and keeps the current rotation.
         */
        private boolean teleportIntoWaterNearOwner() {
            for (int attempt = 0; attempt < 16; attempt++) {
                BlockPos p = this.owner.blockPosition().offset(
                    Inkling.this.random.nextInt(9) - 4,
                    Inkling.this.random.nextInt(7) - 4,
                    Inkling.this.random.nextInt(9) - 4
                );
                if (!Inkling.this.level().getFluidState(p).is(FluidTags.WATER)) continue;
                Vec3 target = Vec3.atCenterOf(p);
                // Collision is tested by shifting the current box by the same offset the teleport
                // would apply.
                if (Inkling.this.level().noCollision(Inkling.this, Inkling.this.getBoundingBox().move(target.subtract(Inkling.this.position())))) {
                    Inkling.this.snapTo(target.x, target.y, target.z, Inkling.this.getYRot(), Inkling.this.getXRot());
                    Inkling.this.getNavigation().stop();
                    return true;
                }
            }
            return false;
        }

        @Nullable
        private Vec3 findWaterNearOwner() {
            // Scans 8 layers of 17 by 17 blocks, 2312 positions, on each path update. It returns
            // the centre of the water block nearest the owner.
            BlockPos center = this.owner.blockPosition();
            BlockPos best = null;
            double bestScore = Double.MAX_VALUE;
            for (int dy = -5; dy <= 2; dy++) for (int dx = -8; dx <= 8; dx++) for (int dz = -8; dz <= 8; dz++) {
                BlockPos p = center.offset(dx, dy, dz);
                if (!Inkling.this.level().getFluidState(p).is(FluidTags.WATER)) continue;
                double score = p.distToCenterSqr(this.owner.position());
                // The strict less-than keeps the first block found on ties, and the scan runs from
                // the lowest layer upward.
                if (score < bestScore) { bestScore = score; best = p; }
            }
            return best == null ? null : Vec3.atCenterOf(best);
        }
    }
}
