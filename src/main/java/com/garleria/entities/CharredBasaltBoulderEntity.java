/*
 * Runs a boulder projectile that charges beside its owner, then flies along a straight line lifted
 * by a sine arc to a fixed impact point, where it spawns a drill shockwave. It can start in two
 * ways. configure aims at a target, and the server tick releases the boulder on its own after
 * CHARGE_TICKS. configureLauncherCharge instead keeps it trailing the owner until
 * releaseFromLauncher supplies the impact point, flight length and arc height. Movement, release
 * and impact logic run only in the server tick, while three synced values (owner id, released,
 * launcher-controlled) expose the phase to clients.
 */
package com.garleria.entities;

import com.garleria.block.ModBlocks;
import com.garleria.item.ModShinyItems;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Charred basalt boulder that forms beside its owner, then flies along an arc to an
 * impact point.  On impact it spawns a drill shockwave at the exact hit position.
 */
public class CharredBasaltBoulderEntity extends Entity {
    /**
     * Length of the automatic charge before release, and the span over which getVisualScale grows
     * the boulder to full size.
     */
    public static final int CHARGE_TICKS = 24;
    /**
     * Default flight length in ticks; releaseFromLauncher replaces it with its own value.
     */
    public static final int FLIGHT_TICKS = 18;
    /**
     * Extra height at mid-flight, since sin(0.5 * PI) = 1 at progress 0.5.
     */
    public static final double ARC_HEIGHT = 2.4;
    /** Aim where the target will be, not where it currently stands. */
    public static final double TARGET_LEAD_TICKS = 7.0;

    private static final EntityDataAccessor<Integer> OWNER_ID =
            SynchedEntityData.defineId(CharredBasaltBoulderEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> RELEASED =
            SynchedEntityData.defineId(CharredBasaltBoulderEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> LAUNCHER_CONTROLLED =
            SynchedEntityData.defineId(CharredBasaltBoulderEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Cached owner; while it is null, getOwnerEntity looks it up from the synced OWNER_ID instead.
     */
    private LivingEntity owner;
    /**
     * Vec3.ZERO doubles as an unset marker: release compares against that same instance to decide
     * whether to take the formation point as the start.
     */
    private Vec3 releaseStart = Vec3.ZERO;
    private Vec3 impact = Vec3.ZERO;
    /**
     * Ticks since release; divided by the flight length, it gives arc progress from 0 to 1.
     */
    private int flightAge;
    // Runtime-only trajectory state; not saved.
    private boolean launcherControlled;
    private int manualFlightTicks = FLIGHT_TICKS;
    private double manualArcHeight = ARC_HEIGHT;

    public CharredBasaltBoulderEntity(EntityType<? extends CharredBasaltBoulderEntity> type, Level level) {
        super(type, level);
        noPhysics = true;
        setNoGravity(true);
    }

    /**
     * Automatic shot: the impact point is fixed once here from the target's current position and
     * velocity, so later target movement does not steer the boulder. releaseStart stays unset, so
     * release later starts the flight at the formation point.
     */
    public void configure(LivingEntity owner, LivingEntity target) {
        this.owner = owner;
        entityData.set(OWNER_ID, owner.getId());
        entityData.set(RELEASED, false);
        entityData.set(LAUNCHER_CONTROLLED, false);
        launcherControlled = false;
        manualFlightTicks = FLIGHT_TICKS;
        manualArcHeight = ARC_HEIGHT;
        impact = calculateImpact(owner, target);
        setPos(getFormationPosition(owner));
    }

    /** Begins a charge that follows the owner until it is released by the launcher. */
    public void configureLauncherCharge(LivingEntity owner) {
        this.owner = owner;
        entityData.set(OWNER_ID, owner.getId());
        entityData.set(RELEASED, false);
        entityData.set(LAUNCHER_CONTROLLED, true);
        launcherControlled = true;
        manualFlightTicks = FLIGHT_TICKS;
        manualArcHeight = ARC_HEIGHT;
        setPos(getFormationPosition(owner));
    }

    /**
     * Starts the flight from the boulder's current position. A flight length below 1 is raised to
     * 1 so the progress division stays valid. The release effects play only on the server.
     */
    public void releaseFromLauncher(LivingEntity owner, Vec3 impact, int flightTicks, double arcHeight) {
        this.owner = owner;
        entityData.set(OWNER_ID, owner.getId());
        entityData.set(RELEASED, true);
        entityData.set(LAUNCHER_CONTROLLED, false);
        launcherControlled = false;
        releaseStart = position();
        this.impact = impact;
        flightAge = 0;
        manualFlightTicks = Math.max(1, flightTicks);
        manualArcHeight = arcHeight;
        if (level() instanceof ServerLevel level) release(level, releaseStart);
    }

    /**
     * Smoothstep growth during the charge: at tick 12 of 24, progress 0.5 stays 0.5 after
     * smoothing, giving a scale of 0.18 + 0.41 = 0.59. Tick 0 gives 0.18, and tick 24 or later
     * gives 1.0. A released boulder is always full size.
     */
    public float getVisualScale(float tickDelta) {
        if (isReleased()) return 1f;
        float progress = Math.min(1f, (tickCount + tickDelta) / (float) CHARGE_TICKS);
        progress = progress * progress * (3f - 2f * progress);
        return 0.18f + progress * 0.82f;
    }

    public boolean isReleased() { return entityData.get(RELEASED); }
    public boolean isLauncherControlled() { return entityData.get(LAUNCHER_CONTROLLED); }
    public int getOwnerId() { return entityData.get(OWNER_ID); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(OWNER_ID, 0);
        builder.define(RELEASED, false);
        builder.define(LAUNCHER_CONTROLLED, false);
    }

    @Override
    public void tick() {
        super.tick();
        noPhysics = true;
        setNoGravity(true);
        // Clients only run the base tick; every decision below is server-side.
        if (!(level() instanceof ServerLevel level)) return;

        LivingEntity resolvedOwner = getOwnerEntity();
        // A missing or dead owner ends the boulder at any phase, including mid-flight.
        if (resolvedOwner == null || !resolvedOwner.isAlive()) {
            discard();
            return;
        }
        owner = resolvedOwner;

        if (isReleased()) {
            tickFlight(level);
            return;
        }

        Vec3 formation = getFormationPosition(resolvedOwner);
        if (launcherControlled) {
            // Any interruption of the player's item use cancels the shot instantly.
            if (resolvedOwner instanceof Player player
                    && (!player.isUsingItem()
                    || !player.getUseItem().is(ModShinyItems.DEBRIS_LAUNCHER))) {
                discard();
                return;
            }
            // Closes 42% of the gap each tick, so a 1-block lag shrinks to 0.58, then about 0.34,
            // which lets the boulder trail the owner smoothly instead of snapping.
            Vec3 smoothed = position().lerp(formation, 0.42);
            setDeltaMovement(smoothed.subtract(position()));
            setPos(smoothed);
            spawnChargeParticles(level, smoothed);
            return;
        }
        // The automatic charge pins the boulder exactly to the formation point every tick.
        setPos(formation);
        setDeltaMovement(Vec3.ZERO);
        spawnChargeParticles(level, formation);

        // tickCount counts from the entity's creation, so the charge lasts CHARGE_TICKS from
        // spawn.
        if (tickCount >= CHARGE_TICKS) release(level, formation);
    }

    @Override public boolean isPickable() { return false; }
    @Override public boolean hurtServer(ServerLevel level, DamageSource damageSource, float amount) { return false; }
    @Override protected void readAdditionalSaveData(ValueInput input) {}
    @Override protected void addAdditionalSaveData(ValueOutput output) {}

    /**
     * Clears the launcher flag so tick takes the flight branch from the next tick on. The break
     * sound plays at the boulder's current block.
     */
    private void release(ServerLevel level, Vec3 formation) {
        entityData.set(RELEASED, true);
        entityData.set(LAUNCHER_CONTROLLED, false);
        if (releaseStart == Vec3.ZERO) releaseStart = formation;
        flightAge = 0;
        level.playSound(null, blockPosition(), SoundEvents.BASALT_BREAK, SoundSource.HOSTILE, 0.95f, 0.62f);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ModBlocks.CHARRED_BASALT.defaultBlockState()),
                formation.x, formation.y, formation.z, 28, 0.38, 0.38, 0.38, 0.08);
    }

    private void tickFlight(ServerLevel level) {
        flightAge++;
        // With 18 flight ticks, flightAge 9 gives progress 0.5, the top of the arc.
        double progress = Math.min(1.0, flightAge / (double) Math.max(1, manualFlightTicks));
        Vec3 next = pointOnArc(releaseStart, impact, progress);

        // Stop on terrain before clipping the boulder into a wall.
        BlockHitResult hit = level.clip(new ClipContext(
                position(), next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // The clip runs from the current position to the next arc point, so a wall in between ends
        // the flight at the hit point, not at the planned impact.
        if (hit.getType() == HitResult.Type.BLOCK) {
            impact(level, hit.getLocation());
            return;
        }

        setDeltaMovement(next.subtract(position()));
        setPos(next);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ModBlocks.CHARRED_BASALT.defaultBlockState()),
                getX(), getY(), getZ(), 3, 0.14, 0.14, 0.14, 0.02);

        // Reaching progress 1 lands at the stored impact point, which equals the last arc point
        // because the sine lift is zero there.
        if (progress >= 1.0) impact(level, impact);
    }

    /**
     * Besides the shockwave and effects, this clears a player owner's cooldown on the debris
     * launcher. The boulder then removes itself, so impact runs at most once.
     */
    private void impact(ServerLevel level, Vec3 position) {
        DrillShockwaveEntity shockwave = new DrillShockwaveEntity(ModEntities.DRILL_SHOCKWAVE, level);
        shockwave.configureAtExactImpact(owner, position);
        level.addFreshEntity(shockwave);

        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ModBlocks.CHARRED_BASALT.defaultBlockState()),
                position.x, position.y + 0.15, position.z, 46, 0.7, 0.2, 0.7, 0.08);
        level.sendParticles(ParticleTypes.LAVA, position.x, position.y + 0.22, position.z, 10, 0.4, 0.12, 0.4, 0.03);
        level.playSound(null, position.x, position.y, position.z, SoundEvents.DRAGON_FIREBALL_EXPLODE,
                SoundSource.HOSTILE, 1.55f, 1.25f);
        level.playSound(null, position.x, position.y, position.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, 1.35f, 0.82f);
        if (owner instanceof Player player) {
            player.getCooldowns().removeCooldown(BuiltInRegistries.ITEM.getKey(ModShinyItems.DEBRIS_LAUNCHER));
        }
        discard();
    }

    private LivingEntity getOwnerEntity() {
        if (owner != null) return owner;
        Entity entity = level().getEntity(entityData.get(OWNER_ID));
        return entity instanceof LivingEntity living ? living : null;
    }

    /**
     * A target moving 0.2 blocks per tick along x is aimed 1.4 blocks ahead, because of the 7 lead
     * ticks.
     */
    private Vec3 calculateImpact(LivingEntity owner, LivingEntity target) {
        Vec3 predicted = target.position().add(target.getDeltaMovement().scale(TARGET_LEAD_TICKS));
        // Drops a ray from up to 5 above (or from any lower ceiling) to 24 below the predicted
        // point to land on the ground; if nothing is hit the airborne prediction is used as is.
        Vec3 rayTop = predicted.add(0, 5, 0);
        BlockHitResult ceiling = owner.level().clip(new ClipContext(
                predicted, rayTop, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
        // Starting the downward ray below a ceiling keeps it from landing on the roof above the
        // target.
        if (ceiling.getType() == HitResult.Type.BLOCK) rayTop = ceiling.getLocation();
        BlockHitResult ground = owner.level().clip(new ClipContext(
                rayTop, predicted.add(0, -24, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, owner));
        return ground.getType() == HitResult.Type.BLOCK ? ground.getLocation() : predicted;
    }

    private Vec3 getFormationPosition(LivingEntity owner) {
        Vec3 look = owner.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0.0, look.z);
        // When looking straight up or down, the horizontal look is near zero and cannot be
        // normalized, so +z is used instead.
        if (horizontal.lengthSqr() < 0.00001) horizontal = new Vec3(0, 0, 1);
        horizontal = horizontal.normalize();
        // Places the boulder 1.05 blocks ahead at 62% of the owner's height, about 1.12 above the
        // feet for a 1.8-tall owner.
        return owner.position().add(horizontal.scale(1.05)).add(0, owner.getBbHeight() * 0.62, 0);
    }

    private void spawnChargeParticles(ServerLevel level, Vec3 formation) {
        // Emits only on even ticks to halve particle volume.
        if (tickCount % 2 != 0) return;
        // The ring widens with the charge, from about 0.33 at the start to 0.70 at full scale.
        double radius = 0.25 + getVisualScale(0f) * 0.45;
        // The angle advances 0.45 radians per tick, so successive emissions step 0.9 radians
        // around the ring.
        double angle = tickCount * 0.45;
        double x = formation.x + Math.cos(angle) * radius;
        double z = formation.z + Math.sin(angle) * radius;
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, ModBlocks.CHARRED_BASALT.defaultBlockState()),
                x, formation.y, z, 2, 0.05, 0.05, 0.05, 0.01);
        level.sendParticles(ParticleTypes.ASH, formation.x, formation.y, formation.z, 1, radius, 0.08, radius, 0.0);
    }

    private Vec3 pointOnArc(Vec3 start, Vec3 impact, double progress) {
        // Linear interpolation gives ground-track progress, and the sine term adds a lift that is
        // zero at both ends.
        Vec3 base = start.lerp(impact, progress);
        return base.add(0, Math.sin(progress * Math.PI) * manualArcHeight, 0);
    }
}
