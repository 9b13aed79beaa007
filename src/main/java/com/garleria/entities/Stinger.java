/*
 * Runs a fixed turret that locks onto the farthest valid player near its home point, tracks the
 * ground beneath them, charges, and fires a damaging beam that leaves pools. Each server tick
 * advances a phase cycle (IDLE, AIM, CHARGE, FIRE, SWEEP, RECOVER, COOLDOWN, back to IDLE), and a
 * lost target drops straight to COOLDOWN. Phase, phase start tick, damage stage, boiler yaw and
 * pitch, and beam end are synced entity data: the server writes them and the client eases its own
 * copies toward them for rendering. updateAim derives yaw and pitch from a smoothed ground point,
 * and pointOnCannon turns those angles and the damage stage back into world points for the muzzle
 * and beam. Lethal damage is intercepted into a timed COLLAPSE that delivers the real kill at its
 * end.
 */
package com.garleria.entities;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Stationary turret guarding the Monolith.
 *
 * The Stinger locks onto the farthest player within its range, aims at the
 * ground beneath that player, charges, then fires a beam that damages players
 * along it and leaves toxic pools. Damage lowers it in stages; a lethal hit
 * starts a timed collapse that ends in its death.
 */
public final class Stinger extends Monster {
    /**
     * ATTACK_RANGE is both the follow range attribute and the radius, measured from the home block
     * centre, that validTarget accepts.
     */
    public static final double MAX_HEALTH = 140.0;
    public static final double ATTACK_RANGE = 52.0;

    /**
     * Phase lengths in ticks, each compared against getPhaseTime, which counts from the last
     * setPhase call.
     */
    public static final int AIM_TICKS = 24;
    public static final int CHARGE_TICKS = 17;
    public static final int FIRE_TICKS = 80;
    public static final int SWEEP_TICKS = 36;
    public static final int RECOVER_TICKS = 18;
    public static final int COOLDOWN_TICKS = 70;
    /**
     * With BEAM_DAMAGE_INTERVAL 4, each player inside the beam is hit for 2.0 once every fourth
     * entity tick while FIRE or SWEEP runs.
     */
    public static final float BEAM_DAMAGE = 2.0f;
    public static final int BEAM_DAMAGE_INTERVAL = 4;
    public static final double BEAM_RADIUS = 0.72;
    public static final int POOL_INTERVAL = 4;
    /**
     * Ticks spent in COLLAPSE before finishCollapse delivers the real kill.
     */
    public static final int COLLAPSE_TICKS = 36;

    /**
     * Hitbox size; getDefaultDimensions blends height from FULL_HEIGHT toward LOW_HEIGHT by damage
     * stage / 7, so at the top stage 6 it is 3.15 - 1.97 * 6/7 ≈ 1.46 and never reaches
     * LOW_HEIGHT.
     */
    public static final float WIDTH = 1.30f;
    public static final float FULL_HEIGHT = 3.15f;
    public static final float LOW_HEIGHT = 1.18f;

    /**
     * Ordinals are stored in synced data and in save data, so reordering constants changes what
     * stored values mean.
     */
    public enum Phase {
        IDLE,
        AIM,
        CHARGE,
        FIRE,
        SWEEP,
        RECOVER,
        COOLDOWN,
        COLLAPSE
    }

    /**
     * Phase ordinal; getPhase clamps it into range before indexing.
     */
    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.defineId(
        Stinger.class, EntityDataSerializers.INT);
    /**
     * tickCount at which the current phase began; readers subtract it from their own tickCount.
     */
    private static final EntityDataAccessor<Integer> PHASE_START = SynchedEntityData.defineId(
        Stinger.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DAMAGE_STAGE = SynchedEntityData.defineId(
        Stinger.class, EntityDataSerializers.INT);
    /**
     * Defaults far in the past so getDamageAnimationTime starts large and no lowering animation
     * plays until a stage is actually gained.
     */
    private static final EntityDataAccessor<Integer> DAMAGE_START = SynchedEntityData.defineId(
        Stinger.class, EntityDataSerializers.INT);
    /**
     * Boiler angles in degrees; updateAim or idleTurn writes them on the server.
     */
    private static final EntityDataAccessor<Float> BOILER_YAW = SynchedEntityData.defineId(
        Stinger.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> BOILER_PITCH = SynchedEntityData.defineId(
        Stinger.class, EntityDataSerializers.FLOAT);
    /**
     * Ground point the beam ends at, stored as floats; it stays at the origin until the first aim
     * update.
     */
    private static final EntityDataAccessor<Float> BEAM_X = SynchedEntityData.defineId(
        Stinger.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> BEAM_Y = SynchedEntityData.defineId(
        Stinger.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> BEAM_Z = SynchedEntityData.defineId(
        Stinger.class, EntityDataSerializers.FLOAT);

    /**
     * Centre for target search and range checks; set by bindToMonolith, or taken from the entity's
     * own block on the first server tick.
     */
    @Nullable
    private BlockPos home;
    /**
     * Kept as a UUID so it survives saving; getLockedTarget resolves it to a live player every
     * tick.
     */
    @Nullable
    private UUID lockedTarget;
    /**
     * Smoothed aim point; it is not saved, so after loading updateAim snaps straight to the
     * target's ground.
     */
    private Vec3 trackedGround;
    /**
     * While true, hurtServer rejects all damage; finishCollapse clears it and then calls the
     * parent hurtServer directly.
     */
    private boolean lethalCollapse;

    // Client render state. The server remains authoritative; the renderer eases toward it.
    private Vec3 clientBeamEnd;
    /**
     * Each value has an Old copy from the previous tick so the renderer can interpolate by partial
     * tick.
     */
    private Vec3 clientBeamEndOld;
    private float clientBoilerYaw;
    private float clientBoilerYawOld;
    private float clientBoilerPitch;
    private float clientBoilerPitchOld;
    private boolean clientAimInitialized;

    public Stinger(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        xpReward = 30;
        // Marks the mob persistent so it is not despawned.
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Zero movement speed together with the cancelled horizontal motion and no-op push methods
        // keeps the turret in place.
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, MAX_HEALTH)
            .add(Attributes.FOLLOW_RANGE, ATTACK_RANGE)
            .add(Attributes.KNOCKBACK_RESISTANCE, 100.0)
            .add(Attributes.MOVEMENT_SPEED, 0.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PHASE, Phase.IDLE.ordinal());
        builder.define(PHASE_START, 0);
        builder.define(DAMAGE_STAGE, 0);
        builder.define(DAMAGE_START, -1000);
        builder.define(BOILER_YAW, 0.0f);
        builder.define(BOILER_PITCH, 0.0f);
        builder.define(BEAM_X, 0.0f);
        builder.define(BEAM_Y, 0.0f);
        builder.define(BEAM_Z, 0.0f);
    }

    public void bindToMonolith(BlockPos pos) {
        // Stores an immutable copy so a mutable BlockPos passed in cannot later move the home.
        home = pos.immutable();
    }

    @Override
    public void tick() {
        super.tick();

        // Stationary, deliberately non-rotating. Rotation is represented by the
        // synchronized boiler yaw/pitch instead of the entity hitbox.
        setYRot(0f);
        yBodyRot = 0f;
        yHeadRot = 0f;
        Vec3 motion = getDeltaMovement();
        // Vertical motion is kept so gravity still settles the turret; only horizontal drift is
        // cancelled.
        setDeltaMovement(0.0, motion.y, 0.0);

        // The client only eases its render copies; all phase logic below is server-side.
        if (level().isClientSide()) {
            updateClientAimVisuals();
            return;
        }

        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (home == null) {
            home = blockPosition();
        }

        // COLLAPSE is checked before any targeting, so a dying turret neither aims nor fires while
        // it waits out COLLAPSE_TICKS.
        int elapsed = getPhaseTime();
        Phase phase = getPhase();
        if (phase == Phase.COLLAPSE) {
            if (elapsed >= COLLAPSE_TICKS) {
                finishCollapse(serverLevel);
            }
            return;
        }

        // Resolved once per tick and may be null; every attacking phase rechecks it with
        // validTarget.
        Player target = getLockedTarget(serverLevel);
        switch (phase) {
            case IDLE -> {
                Player nextTarget = findFarthestPlayer(serverLevel);
                if (nextTarget != null) {
                    lockTarget(nextTarget);
                    // Seeds the aim point directly at the new target's ground so AIM does not lerp
                    // in from a stale point.
                    trackedGround = groundBelow(serverLevel, nextTarget.position());
                    setPhase(Phase.AIM);
                } else {
                    idleTurn();
                }
            }
            case AIM -> {
                if (!validTarget(target)) {
                    abortAttack();
                    break;
                }
                // The smoothing factor falls from 0.28 in AIM to 0.20, 0.115 and 0.080, so the aim
                // lags more as the attack goes on. At 0.115 a sudden offset shrinks to 0.885^10 ≈
                // 0.29 of its size after ten ticks, which lets a moving player outrun the beam.
                updateAim(serverLevel, target, 0.28);
                if (elapsed >= AIM_TICKS) {
                    setPhase(Phase.CHARGE);
                }
            }
            case CHARGE -> {
                if (!validTarget(target)) {
                    abortAttack();
                    break;
                }
                updateAim(serverLevel, target, 0.20);
                chargeVisuals(serverLevel, elapsed);
                if (elapsed >= CHARGE_TICKS) {
                    setPhase(Phase.FIRE);
                    // The activation sound plays once, on the tick FIRE begins.
                    serverLevel.playSound(null, blockPosition(), SoundEvents.BEACON_ACTIVATE,
                        SoundSource.HOSTILE, 1.25f, 1.70f);
                }
            }
            case FIRE -> {
                if (!validTarget(target)) {
                    abortAttack();
                    break;
                }
                updateAim(serverLevel, target, 0.115);
                fireBeam(serverLevel, elapsed, true);
                if (elapsed >= FIRE_TICKS) {
                    setPhase(Phase.SWEEP);
                }
            }
            case SWEEP -> {
                if (!validTarget(target)) {
                    abortAttack();
                    break;
                }
                updateAim(serverLevel, target, 0.080);
                // SWEEP keeps the beam and its damage but passes false, so it leaves no new pools.
                fireBeam(serverLevel, elapsed, false);
                if (elapsed >= SWEEP_TICKS) {
                    setPhase(Phase.RECOVER);
                }
            }
            // RECOVER and COOLDOWN do not check the target, so they finish even if the player
            // leaves or dies.
            case RECOVER -> {
                if (elapsed >= RECOVER_TICKS) {
                    setPhase(Phase.COOLDOWN);
                }
            }
            case COOLDOWN -> {
                idleTurn();
                if (elapsed >= COOLDOWN_TICKS) {
                    // The lock is dropped only when cooldown ends, so IDLE picks a fresh farthest
                    // player.
                    lockedTarget = null;
                    setPhase(Phase.IDLE);
                }
            }
            default -> {
            }
        }
    }

    private void updateAim(ServerLevel level, Player target, double smoothing) {
        // Lerp moves trackedGround by the given fraction of the gap to the target's current ground
        // point.
        Vec3 predicted = groundBelow(level, target.position());
        trackedGround = trackedGround == null
            ? predicted
            : trackedGround.lerp(predicted, smoothing);
        entityData.set(BEAM_X, (float) trackedGround.x);
        entityData.set(BEAM_Y, (float) trackedGround.y);
        entityData.set(BEAM_Z, (float) trackedGround.z);

        Vec3 hinge = getMuzzleBase();
        Vec3 horizontal = trackedGround.subtract(hinge);
        // Yaw uses atan2(-dx, dz), the same convention pointOnCannon inverts with -sin(yaw) and
        // cos(yaw): a target straight along +z gives yaw 0.
        float yaw = (float) (Mth.atan2(-horizontal.x, horizontal.z) * Mth.RAD_TO_DEG);

        float yawRadians = yaw * Mth.DEG_TO_RAD;
        // Pitch is measured from the pivot 0.30625 ahead of the hinge, not from the hinge, so the
        // cannon axis built by pointOnCannon passes through trackedGround.
        Vec3 pitchPivot = hinge.add(
            -Math.sin(yawRadians) * 0.30625,
            0.0,
            Math.cos(yawRadians) * 0.30625);
        Vec3 afterPivot = trackedGround.subtract(pitchPivot);
        double range = Math.sqrt(afterPivot.x * afterPivot.x + afterPivot.z * afterPivot.z);
        // Negated so a point below gives positive pitch, for example 2 down and 2 across from the
        // pivot gives 45°.
        float pitch = (float) (-Mth.atan2(afterPivot.y, range) * Mth.RAD_TO_DEG);

        entityData.set(BOILER_YAW, yaw);
        entityData.set(BOILER_PITCH, pitch);
    }

    private void fireBeam(ServerLevel level, int elapsed, boolean depositPool) {
        // Damage and particles use the muzzle at 1.00625 past the pivot; the longer getBeamStart
        // offset is used only for rendering.
        Vec3 beamStart = getMuzzle();
        Vec3 beamEnd = getBeamEnd();
        // Skips when the ends are within 0.1 blocks, which also avoids a near-zero segment.
        if (beamEnd.distanceToSqr(beamStart) < 0.010) {
            return;
        }

        // Constant liquid impact marks the ground collision point.
        level.sendParticles(ParticleTypes.SPLASH,
            beamEnd.x, beamEnd.y + 0.08, beamEnd.z,
            4, 0.28, 0.04, 0.28, 0.02);

        // Damage timing follows tickCount, while pools and sound follow phase time, so the two
        // cadences are not aligned to phase start.
        if (tickCount % BEAM_DAMAGE_INTERVAL == 0) {
            damageAlongBeam(level, beamStart, beamEnd);
        }
        if (depositPool && elapsed % POOL_INTERVAL == 0) {
            spawnPool(level, beamEnd);
        }
        if (elapsed % 12 == 0) {
            level.playSound(null, blockPosition(), SoundEvents.GUARDIAN_ATTACK,
                SoundSource.HOSTILE, 0.65f, 1.75f);
        }
    }

    private void damageAlongBeam(ServerLevel level, Vec3 start, Vec3 end) {
        // The box around the segment, grown by the radius, only gathers candidates; the exact
        // eye-to-segment check below decides each hit.
        AABB box = new AABB(start, end).inflate(BEAM_RADIUS);
        for (Player player : level.getEntitiesOfClass(Player.class, box, this::validTarget)) {
            double distanceSquared = distanceToSegmentSqr(player.getEyePosition(), start, end);
            // Compares squared values, 0.72² = 0.5184, to avoid a square root.
            if (distanceSquared <= BEAM_RADIUS * BEAM_RADIUS) {
                player.hurtServer(level, level.damageSources().magic(), BEAM_DAMAGE);
            }
        }
    }

    private void spawnPool(ServerLevel level, Vec3 center) {
        var nearby = level.getEntitiesOfClass(
            StingerToxicPool.class,
            new AABB(center, center).inflate(0.55, 0.35, 0.55));
        // An existing pool within 0.55 horizontally and 0.35 vertically is refreshed instead of
        // stacking a new one on the same spot.
        StingerToxicPool existing = nearby.stream().findFirst().orElse(null);
        if (existing != null) {
            existing.refresh();
            return;
        }

        StingerToxicPool pool = new StingerToxicPool(ModEntities.STINGER_TOXIC_POOL, level);
        // Raised slightly above the ground point, which groundBelow already lifts 0.04 above the
        // surface.
        pool.setPos(center.x, center.y + 0.035, center.z);
        level.addFreshEntity(pool);
    }

    private void chargeVisuals(ServerLevel level, int elapsed) {
        Vec3 muzzle = getMuzzle();
        // Particle size grows from 0.5 at the start of CHARGE to 1.5 at CHARGE_TICKS.
        float size = 0.5f + (float) elapsed / CHARGE_TICKS;
        level.sendParticles(
            new DustParticleOptions(0x42F5E9, size),
            muzzle.x, muzzle.y, muzzle.z,
            4, 0.10, 0.10, 0.10, 0.005);
    }

    private Vec3 groundBelow(ServerLevel level, Vec3 around) {
        // Casts from 4 blocks above to 14 below against block colliders, ignoring fluids, so the
        // result rests on solid ground under water.
        Vec3 start = new Vec3(around.x, around.y + 4.0, around.z);
        Vec3 end = new Vec3(around.x, around.y - 14.0, around.z);
        HitResult result = level.clip(new ClipContext(
            start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (result.getType() == HitResult.Type.MISS) {
            // On a miss the beam ends at the player's own position.
            return new Vec3(around.x, around.y, around.z);
        }
        return result.getLocation().add(0.0, 0.04, 0.0);
    }

    private Vec3 getMuzzleBase() {
        return getMuzzleBase(getDamageStage());
    }

    private Vec3 getMuzzleBase(float visualDamageStage) {
        // The turret mount lowers with each damage stage.
        double mountHeight = 2.02 - visualDamageStage * 0.21875;
        return position().add(0.0, Math.max(0.70, mountHeight), 0.0);
    }

    private Vec3 getMuzzle() {
        return pointOnCannon(1.00625);
    }

    /**
     * Maps a distance past the pitch pivot to a world-space point on the
     * cannon's forward axis.
     */
    private Vec3 pointOnCannon(double distanceFromPitchPivot) {
        // Uses the synced angles and the integer damage stage, so on the client it follows server
        // values without render easing.
        return pointOnCannon(distanceFromPitchPivot, getBoilerYaw(), getBoilerPitch());
    }

    private Vec3 pointOnCannon(double distanceFromPitchPivot, float yawDegrees, float pitchDegrees) {
        return pointOnCannon(
            distanceFromPitchPivot, yawDegrees, pitchDegrees, getDamageStage());
    }

    private Vec3 pointOnCannon(
        double distanceFromPitchPivot, float yawDegrees, float pitchDegrees, float visualDamageStage) {
        Vec3 hinge = getMuzzleBase(visualDamageStage);
        float yaw = yawDegrees * Mth.DEG_TO_RAD;
        float pitch = pitchDegrees * Mth.DEG_TO_RAD;

        // The pitch pivot sits a fixed distance forward of the yaw hinge.
        double forwardAfterYaw = 0.30625
            + Math.cos(pitch) * distanceFromPitchPivot;
        return hinge.add(
            -Math.sin(yaw) * forwardAfterYaw,
            -Math.sin(pitch) * distanceFromPitchPivot,
            Math.cos(yaw) * forwardAfterYaw);
    }

    private void updateClientAimVisuals() {
        Vec3 serverBeamEnd = getBeamEnd();
        float serverYaw = getBoilerYaw();
        float serverPitch = getBoilerPitch();

        // Snaps instead of easing on first use or when the server beam end jumps more than 12
        // blocks (144 = 12²), such as on a new target, so the beam does not sweep across the gap.
        if (!clientAimInitialized || clientBeamEnd == null
            || clientBeamEnd.distanceToSqr(serverBeamEnd) > 144.0) {
            clientBeamEnd = serverBeamEnd;
            clientBeamEndOld = serverBeamEnd;
            clientBoilerYaw = serverYaw;
            clientBoilerYawOld = serverYaw;
            clientBoilerPitch = serverPitch;
            clientBoilerPitchOld = serverPitch;
            clientAimInitialized = true;
            return;
        }

        // Shifts the current values into the Old slots before moving them, so partial-tick
        // interpolation runs between consecutive client ticks.
        clientBeamEndOld = clientBeamEnd;
        clientBoilerYawOld = clientBoilerYaw;
        clientBoilerPitchOld = clientBoilerPitch;
        clientBeamEnd = clientBeamEnd.lerp(serverBeamEnd, 0.62);
        // rotLerp takes the short way around the ±180° wrap, which a plain lerp on yaw would not.
        clientBoilerYaw = Mth.rotLerp(0.62f, clientBoilerYaw, serverYaw);
        clientBoilerPitch = Mth.lerp(0.62f, clientBoilerPitch, serverPitch);
    }

    private void idleTurn() {
        // Target yaw swings ±28° on a sine with a period of about 349 ticks; approachDegrees
        // limits motion to 0.45° per tick for yaw and 0.25° for pitch toward 2°.
        float desired = (float) Math.sin(tickCount * 0.018) * 28.0f;
        entityData.set(BOILER_YAW, Mth.approachDegrees(getBoilerYaw(), desired, 0.45f));
        entityData.set(BOILER_PITCH, Mth.approachDegrees(getBoilerPitch(), 2.0f, 0.25f));
    }

    @Nullable
    private Player findFarthestPlayer(ServerLevel level) {
        BlockPos center = home == null ? blockPosition() : home;
        // The box is a cube around the home block; validTarget narrows it to the sphere of
        // ATTACK_RANGE.
        List<Player> players = level.getEntitiesOfClass(
            Player.class, new AABB(center).inflate(ATTACK_RANGE), this::validTarget);
        return players.stream()
            .max(Comparator.comparingDouble(this::distanceToSqr))
            .orElse(null);
    }

    private boolean validTarget(@Nullable Player player) {
        if (player == null || !player.isAlive() || player.isCreative() || player.isSpectator()) {
            return false;
        }
        BlockPos center = home == null ? blockPosition() : home;
        // Range is measured from the centre of the home block, so a turret standing off its home
        // still guards the home area.
        return player.distanceToSqr(Vec3.atCenterOf(center)) <= ATTACK_RANGE * ATTACK_RANGE;
    }

    private void lockTarget(Player player) {
        lockedTarget = player.getUUID();
        setTarget(player);
    }

    @Nullable
    private Player getLockedTarget(ServerLevel level) {
        // Null when the UUID does not resolve in this level or resolves to a non-player, which
        // validTarget then treats as invalid.
        return lockedTarget != null && level.getEntity(lockedTarget) instanceof Player player
            ? player
            : null;
    }

    private void abortAttack() {
        lockedTarget = null;
        setTarget(null);
        // Aborting still costs the full cooldown before another target can be locked.
        setPhase(Phase.COOLDOWN);
    }

    private void setPhase(Phase phase) {
        entityData.set(PHASE, phase.ordinal());
        // Both values are synced so clients can compute phase time for their visuals.
        entityData.set(PHASE_START, tickCount);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        if (lethalCollapse) {
            return false;
        }
        // Lethal-sized damage never reaches the parent, so the turret does not die here. It is set
        // to 1 health and collapses, and the hit still reports as accepted.
        if (damage >= getHealth()) {
            beginCollapse(level);
            return true;
        }

        boolean accepted = super.hurtServer(level, source, damage);
        if (accepted) {
            // Stages are recomputed only on accepted damage.
            updateDamageStage(level);
        }
        return accepted;
    }

    private void updateDamageStage(ServerLevel level) {
        float missingRatio = 1.0f - (getHealth() / getMaxHealth());
        // Stage is floor(missing fraction × 7), clamped to 0..6. At 100 of 140 health the missing
        // fraction is 0.2857, giving 2.0 and stage 2; the 0.0001 keeps a float result like 1.99999
        // from flooring one stage low.
        int stage = Mth.clamp((int) Math.floor(missingRatio * 7.0f + 0.0001f), 0, 6);
        // Stages only rise; healing never raises the turret back up.
        if (stage <= getDamageStage()) {
            return;
        }

        entityData.set(DAMAGE_STAGE, stage);
        entityData.set(DAMAGE_START, tickCount);
        // Reapplies getDefaultDimensions so the hitbox shrinks to the new stage.
        refreshDimensions();
        level.playSound(null, blockPosition(), SoundEvents.ANVIL_LAND,
            SoundSource.HOSTILE, 0.72f, 0.72f + stage * 0.075f);
    }

    private void beginCollapse(ServerLevel level) {
        lethalCollapse = true;
        // Keeps the entity alive and inside the COLLAPSE branch of tick until the timer ends.
        setHealth(1.0f);
        setTarget(null);
        lockedTarget = null;
        setPhase(Phase.COLLAPSE);
        level.playSound(null, blockPosition(), SoundEvents.IRON_GOLEM_DAMAGE,
            SoundSource.HOSTILE, 1.30f, 0.55f);
    }

    private void finishCollapse(ServerLevel level) {
        lethalCollapse = false;
        // Calls the parent directly, bypassing this class's collapse interception, with maximum
        // damage so the kill goes through.
        super.hurtServer(level, level.damageSources().genericKill(), Float.MAX_VALUE);
    }

    @Override
    protected net.minecraft.world.entity.EntityDimensions getDefaultDimensions(Pose pose) {
        // At stage 3 this gives height 3.15 - 1.97 × 3/7 ≈ 2.31, and eye height eases on the same
        // fraction.
        float lowerProgress = getDamageStage() / 7.0f;
        return net.minecraft.world.entity.EntityDimensions.fixed(
                WIDTH, Mth.lerp(lowerProgress, FULL_HEIGHT, LOW_HEIGHT))
            .withEyeHeight(Mth.lerp(lowerProgress, 2.646f, 0.8496f));
    }

    @Override
    public boolean isPushable() {
        // Together with the empty doPush and push overrides, collisions and knockback cannot move
        // the turret.
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
    }

    @Override
    public void push(double x, double y, double z) {
    }

    public Phase getPhase() {
        // Clamping guards against an out-of-range synced ordinal.
        return Phase.values()[Mth.clamp(entityData.get(PHASE), 0, Phase.values().length - 1)];
    }

    public int getPhaseTime() {
        // Clamped at zero because the start tick comes from another side's or a previous load's
        // tickCount.
        return Math.max(0, tickCount - entityData.get(PHASE_START));
    }

    public int getDamageStage() {
        return entityData.get(DAMAGE_STAGE);
    }

    public int getDamageAnimationTime() {
        return Math.max(0, tickCount - entityData.get(DAMAGE_START));
    }

    public float getBoilerYaw() {
        return entityData.get(BOILER_YAW);
    }

    public float getBoilerPitch() {
        return entityData.get(BOILER_PITCH);
    }

    public float getVisualBoilerYaw(float partialTick) {
        // Falls back to the synced value on the server or before the first client update.
        return level().isClientSide() && clientAimInitialized
            ? Mth.rotLerp(partialTick, clientBoilerYawOld, clientBoilerYaw)
            : getBoilerYaw();
    }

    public float getVisualBoilerPitch(float partialTick) {
        return level().isClientSide() && clientAimInitialized
            ? Mth.lerp(partialTick, clientBoilerPitchOld, clientBoilerPitch)
            : getBoilerPitch();
    }

    /** World-space beam start on the cannon's forward axis. */
    public Vec3 getBeamStart() {
        // 3.80625 past the pivot, further out than the 1.00625 muzzle used for damage.
        return pointOnCannon(3.80625);
    }

    /**
     * Beam start for rendering; right after a new damage stage the mount height
     * is eased from the previous stage to the current one.
     */
    public Vec3 getVisualBeamStart(float partialTick) {
        int visibleDamageStage = getDamageStage();
        float renderDamageStage = visibleDamageStage;
        // Runs only for 7 ticks after a stage is gained, easing from the stage below with
        // smoothstep. For example, 3 ticks in with partial tick 0.5 gives progress 0.5, smooth
        // 0.5, and stage 2.5 when the current stage is 3.
        if (visibleDamageStage > 0 && getDamageAnimationTime() < 7) {
            float oldDamageStage = visibleDamageStage - 1;
            float progress = Mth.clamp((getDamageAnimationTime() + partialTick) / 7.0f,
                0.0f, 1.0f);
            float smooth = progress * progress * (3.0f - 2.0f * progress);
            renderDamageStage = oldDamageStage + smooth;
        }
        return pointOnCannon(3.80625,
            getVisualBoilerYaw(partialTick), getVisualBoilerPitch(partialTick),
            renderDamageStage);
    }

    public Vec3 getBeamEnd() {
        return new Vec3(entityData.get(BEAM_X), entityData.get(BEAM_Y), entityData.get(BEAM_Z));
    }

    public Vec3 getVisualBeamEnd(float partialTick) {
        if (level().isClientSide() && clientAimInitialized
            && clientBeamEnd != null && clientBeamEndOld != null) {
            // Interpolates between the last two client-eased points.
            return clientBeamEndOld.lerp(clientBeamEnd, partialTick);
        }
        return getBeamEnd();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (home != null) {
            // Home is stored as a packed long and restored with BlockPos.of.
            output.putLong("MonolithHome", home.asLong());
        }
        if (lockedTarget != null) {
            output.putString("LockedTarget", lockedTarget.toString());
        }
        output.putInt("Phase", getPhase().ordinal());
        // Stores elapsed time rather than the start tick, because tickCount does not carry across
        // a reload; loading rebuilds the start from the new tickCount.
        output.putInt("PhaseTime", getPhaseTime());
        output.putInt("DamageStage", getDamageStage());
        // Saved so a collapse in progress resumes, and damage stays blocked, after loading.
        output.putBoolean("LethalCollapse", lethalCollapse);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        if (input.getLong("MonolithHome").isPresent()) {
            home = BlockPos.of(input.getLongOr("MonolithHome", 0L));
        }
        String target = input.getStringOr("LockedTarget", "");
        if (!target.isEmpty()) {
            try {
                // An unparsable UUID is ignored, leaving lockedTarget as it was.
                lockedTarget = UUID.fromString(target);
            } catch (IllegalArgumentException ignored) {
            }
        }
        Phase phase = Phase.values()[
            Mth.clamp(input.getIntOr("Phase", 0), 0, Phase.values().length - 1)];
        entityData.set(PHASE, phase.ordinal());
        entityData.set(PHASE_START, tickCount - Math.max(0, input.getIntOr("PhaseTime", 0)));
        // DAMAGE_START is not restored, so no lowering animation replays after loading.
        entityData.set(DAMAGE_STAGE, Mth.clamp(input.getIntOr("DamageStage", 0), 0, 6));
        lethalCollapse = input.getBooleanOr("LethalCollapse", false);
        // Applies the loaded stage to the hitbox height.
        refreshDimensions();
    }

    private static double distanceToSegmentSqr(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 delta = end.subtract(start);
        double segmentLengthSqr = delta.lengthSqr();
        // A segment shorter than about 3.2e-4 is treated as a point at start.
        if (segmentLengthSqr < 1.0E-7) {
            return point.distanceToSqr(start);
        }
        // t is the clamped projection of the point onto the segment. From (0,0,0) to (10,0,0), the
        // point (4,1,0) gives t = 0.4, closest point (4,0,0), and squared distance 1.
        double t = Mth.clamp(point.subtract(start).dot(delta) / segmentLengthSqr, 0.0, 1.0);
        return point.distanceToSqr(start.add(delta.scale(t)));
    }
}
