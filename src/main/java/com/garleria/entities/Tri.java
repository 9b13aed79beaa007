/*
 * Defines a staff-bound flying companion whose server-side tick does one of three things: fade
 * out, fly back into its staff, or follow its owner and fight. Its mode, animation and dissolve
 * state live in synced entity data, so clients see them. Targets, beam, recall and the staff link
 * are held as server-only UUIDs and counters. bindToStaff links the Tri to an owner and staff.
 * validateStaffLink then checks that link once a second and starts the dissolve when it fails. A
 * recall started by beginStaffRecall ends in recallToBoundStaff, which stores the Tri in the staff
 * and removes the entity.
 */
package com.garleria.entities;

import java.util.Comparator;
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class Tri extends TamableFlyingEntity {
    public static final double MAX_HEALTH = 24.0D;
    public static final double FOLLOW_RANGE = 40.0D;
    /**
     * Pulses fire within 9 blocks of the aim point. tickCombat closes in once the aim point is
     * beyond 0.72 × 9 = 6.48 blocks and holds a stand-off point 0.58 × 9 = 5.22 blocks out.
     */
    public static final double ATTACK_RANGE = 9.0D;
    /**
     * Used squared (484) against the owner's attacker and victim, and as a box inflation for the
     * scan, so the scan reaches the corners of a cube rather than a sphere.
     */
    public static final double AUTO_TARGET_RANGE = 22.0D;
    /**
     * Box inflation for findPriorityFlyingPet. Enemies found in this box override the control mode
     * and the owner checks.
     */
    public static final double FLYING_PET_PRIORITY_RANGE = 48.0D;
    public static final float PULSE_DAMAGE = 8.0F;
    /**
     * Ticks between pulses. attackCooldown counts down once per non-dissolving server tick.
     */
    public static final int PULSE_COOLDOWN = 28;
    /**
     * Length of the fade in ticks. Progress stays at zero for the first 4 ticks and eases from 0
     * to 1 over the remaining 46.
     */
    public static final int DISSOLVE_DURATION = 50;

    /**
     * Stored as an ordinal in MODE and in the save data.
     */
    public enum ControlMode { PASSIVE, ACTIVE }
    /**
     * Stored as an ordinal in ANIM. ANIM_START records the tick on which it last changed.
     */
    public enum Anim { IDLE, MOVE, HIT_CONFIRM, SIT }

    /**
     * Enum values are synced as ordinals and clamped when read back, so an out-of-range number
     * never indexes past the values array.
     */
    private static final EntityDataAccessor<Integer> MODE = SynchedEntityData.defineId(Tri.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ANIM = SynchedEntityData.defineId(Tri.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ANIM_START = SynchedEntityData.defineId(Tri.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DISSOLVING = SynchedEntityData.defineId(Tri.class, EntityDataSerializers.BOOLEAN);
    /**
     * Eased dissolve progress from 0 to 1. getDissolveAlpha turns it into an opacity.
     */
    private static final EntityDataAccessor<Float> DISSOLVE_PROGRESS = SynchedEntityData.defineId(Tri.class, EntityDataSerializers.FLOAT);

    /**
     * UUID of the staff this Tri belongs to. While it is null, each staff check fails and recall
     * is refused.
     */
    @Nullable private UUID staffId;
    /**
     * Held across ticks so resolveCombatTarget prefers this entity. Cleared when it becomes
     * invalid or leaves sight, or when the mode goes PASSIVE.
     */
    @Nullable private UUID commandedTarget;
    private int attackCooldown;
    private int targetScanCooldown;
    /**
     * Remaining beam redraw ticks after a pulse, counting down from 8.
     */
    private int beamVisualTicks;
    @Nullable private UUID beamTarget;
    /**
     * Non-null while a recall is in progress. tick then routes every tick to tickStaffRecall
     * instead of the follow and combat logic.
     */
    @Nullable private UUID recallingPlayer;
    private int recallTicks;
    /**
     * Grows by 20 for each failed once-a-second check and resets to 0 on a passing one. Two
     * failures in a row reach 40 and start the dissolve.
     */
    private int orphanTicks;
    private int dissolveTicks;

    public Tri(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
        // Marks the mob as never despawning, so it stays in the world until it is discarded, dies
        // or is recalled.
        this.setPersistenceRequired();
    }

    /**
     * ATTACK_DAMAGE mirrors PULSE_DAMAGE, but fireTriPulse applies the constant directly.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, 0.18D)
                .add(Attributes.FLYING_SPEED, 0.36D)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE)
                .add(Attributes.ATTACK_DAMAGE, PULSE_DAMAGE)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.35D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // A fresh Tri starts passive, in the sitting animation and fully visible.
        builder.define(MODE, ControlMode.PASSIVE.ordinal());
        builder.define(ANIM, Anim.SIT.ordinal());
        builder.define(ANIM_START, 0);
        builder.define(DISSOLVING, false);
        builder.define(DISSOLVE_PROGRESS, 0.0F);
    }

    @Override
    protected void registerGoals() {
        // No AI goals; tick() drives follow, combat and staff recall movement.
    }

    @Override
    protected double getRandomFlyingSpeed() {
        return 0.0D;
    }

    @Override
    protected boolean shouldHoverInPlace() {
        return true;
    }

    /**
     * No item counts as food, so feeding does nothing.
     */
    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Override
    protected boolean canToggleSit(Player player, ItemStack itemStack) {
        return false;
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // Cannot breed, so there is never an offspring.
        return null;
    }

    /**
     * Tames to the owner, records the staff and leaves sitting. It also clears any dissolve flag,
     * progress and counters, so a Tri that was fading becomes whole again.
     */
    public void bindToStaff(Player owner, UUID newStaffId, ControlMode startingMode) {
        this.tame(owner);
        this.staffId = newStaffId;
        this.setControlMode(startingMode);
        this.setOrderedToSit(false);
        this.setInSittingPose(false);
        this.entityData.set(DISSOLVING, false);
        this.entityData.set(DISSOLVE_PROGRESS, 0.0F);
        this.orphanTicks = 0;
        this.dissolveTicks = 0;
    }

    @Nullable public UUID getStaffId() { return staffId; }

    public ControlMode getControlMode() {
        ControlMode[] modes = ControlMode.values();
        // Clamps a stray ordinal to the nearest valid mode. For example, 5 reads as ACTIVE.
        return modes[Mth.clamp(this.entityData.get(MODE), 0, modes.length - 1)];
    }

    public void setControlMode(ControlMode mode) {
        this.entityData.set(MODE, mode.ordinal());
        // Only PASSIVE drops the commanded target, the current target and navigation. Switching to
        // ACTIVE keeps whatever is already set.
        if (mode == ControlMode.PASSIVE) {
            this.commandedTarget = null;
            this.setTarget(null);
            this.getNavigation().stop();
        }
    }

    public Anim getAnim() {
        Anim[] values = Anim.values();
        return values[Mth.clamp(this.entityData.get(ANIM), 0, values.length - 1)];
    }

    /**
     * Ticks since the current animation began, floored at zero so a start tick ahead of tickCount
     * never gives a negative age.
     */
    public int getAnimTime() { return Math.max(0, this.tickCount - this.entityData.get(ANIM_START)); }
    public boolean isDissolving() { return this.entityData.get(DISSOLVING); }
    /**
     * The inverse of progress. Progress 0.25 gives an alpha of 0.75.
     */
    public float getDissolveAlpha() { return 1.0F - Mth.clamp(this.entityData.get(DISSOLVE_PROGRESS), 0.0F, 1.0F); }

    public void beginDissolve() {
        // Does nothing if a dissolve is already running, so repeated calls never restart the fade.
        if (this.isDissolving()) return;
        this.entityData.set(DISSOLVING, true);
        this.entityData.set(DISSOLVE_PROGRESS, 0.0F);
        this.dissolveTicks = 0;
        // Drops the recall, the targets and the beam so that tick runs only tickDissolve from now
        // on.
        this.recallingPlayer = null;
        this.commandedTarget = null;
        this.beamTarget = null;
        this.beamVisualTicks = 0;
        this.setTarget(null);
        this.getNavigation().stop();
        setAnim(Anim.IDLE);
    }

    /**
     * A null target clears the command and returns true. An invalid target returns false and
     * changes nothing. A valid one also switches the Tri to ACTIVE mode.
     */
    public boolean commandTarget(@Nullable LivingEntity target) {
        if (target == null) {
            this.commandedTarget = null;
            this.setTarget(null);
            return true;
        }
        if (!isValidTarget(target)) return false;
        this.commandedTarget = target.getUUID();
        this.setControlMode(ControlMode.ACTIVE);
        this.setTarget(target);
        return true;
    }

    @Override
    public void tick() {
        // Gravity is switched off every tick on both sides before the client returns, so the Tri
        // keeps hovering everywhere.
        super.tick();
        this.setNoGravity(true);
        if (this.level().isClientSide()) return;
        ServerLevel level = (ServerLevel) this.level();
        // The dissolving flag is checked again on the next line because validateStaffLink may
        // start the dissolve during this same tick.
        if (!this.isDissolving()) validateStaffLink(level);
        if (this.isDissolving()) { tickDissolve(level); return; }

        // Cooldowns only count down while the Tri is not dissolving.
        if (attackCooldown > 0) attackCooldown--;
        if (targetScanCooldown > 0) targetScanCooldown--;
        tickBeamVisual(level);

        // A recall takes over the whole tick, so there is no follow, no combat and no priority-pet
        // check until it ends.
        if (this.recallingPlayer != null) {
            tickStaffRecall(level);
            updateAnimation();
            return;
        }

        tickStaffBehaviour(level);
        updateAnimation();
    }

    private void validateStaffLink(ServerLevel level) {
        // Runs once every 20 ticks, which is why each failure adds 20.
        if ((this.tickCount % 20) != 0) return;
        EntityReference<LivingEntity> ownerRef = getOwnerReference();
        UUID ownerId = ownerRef == null ? null : ownerRef.getUUID();
        // A missing staff id, missing owner id, offline owner, missing staff, or a staff that no
        // longer names this Tri's UUID all count as a failure.
        if (this.staffId == null || ownerId == null) { orphanTicks += 20; }
        else {
            Player owner = level.getServer().getPlayerList().getPlayer(ownerId);
            if (owner == null) orphanTicks += 20;
            else {
                ItemStack staff = com.garleria.item.tooltips.TriStaffItem.findBoundStaff(owner, this.staffId);
                if (staff.isEmpty() || !com.garleria.item.tooltips.TriStaffItem.referencesActiveTri(staff, this.staffId, this.getUUID())) orphanTicks += 20;
                else orphanTicks = 0;
            }
        }
        if (orphanTicks >= 40) beginDissolve();
    }

    private void tickDissolve(ServerLevel level) {
        dissolveTicks++;
        this.setTarget(null);
        this.getNavigation().stop();

        // Damps drift to 78% each tick and adds a slight upward push, so the Tri floats gently
        // while it fades.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.78D).add(0.0D, 0.0035D, 0.0D));
        // Smoothstep over ticks 4 to 50. At tick 27, raw = 23/46 = 0.5 and progress = 0.25 × (3 −
        // 1) = 0.5. At tick 4 or earlier, progress is 0.
        float raw = Mth.clamp((dissolveTicks - 4) / (float) (DISSOLVE_DURATION - 4), 0.0F, 1.0F);
        this.entityData.set(DISSOLVE_PROGRESS, raw * raw * (3.0F - 2.0F * raw));

        // Emits dust on every fourth tick only.
        if ((dissolveTicks & 3) == 0) {
            DustParticleOptions dust = new DustParticleOptions(0x61F4A0, 0.62F);
            level.sendParticles(dust, this.getX(), this.getY(0.52D), this.getZ(), 1, 0.16D, 0.20D, 0.16D, 0.005D);
        }
        // Removed without dying, so die and its staff update never run for a faded Tri.
        if (dissolveTicks >= DISSOLVE_DURATION) this.discard();
    }

    private void tickStaffBehaviour(ServerLevel level) {
        // A nearby enemy picked by the priority check wins even in PASSIVE mode and even when
        // there is no owner.
        LivingEntity flyingPet = findPriorityFlyingPet(level);
        if (flyingPet != null) {
            this.setTarget(flyingPet);
            tickCombat(level, flyingPet);
            return;
        }

        Player owner = this.getOwner() instanceof Player player ? player : null;
        // With no living owner, the Tri stops and its drift slows to 86% per tick.
        if (owner == null || !owner.isAlive()) {
            this.getNavigation().stop();
            this.setDeltaMovement(this.getDeltaMovement().scale(0.86D));
            return;
        }

        // 1024 is 32 squared, so the Tri teleports once it is more than 32 blocks from the owner.
        if (this.distanceToSqr(owner) > 1024.0D) teleportNearOwner(owner);

        // Only ACTIVE mode looks for combat targets. PASSIVE always follows the owner.
        LivingEntity target = this.getControlMode() == ControlMode.ACTIVE ? resolveCombatTarget(level, owner) : null;
        if (target != null) {
            this.setTarget(target);
            tickCombat(level, target);
        } else {
            this.setTarget(null);
            tickFollowOwner(owner);
        }
    }

    @Nullable
    private LivingEntity findPriorityFlyingPet(ServerLevel level) {
        // Candidates must pass the PetCombatClasses check, not be a dissolving Tri and be in
        // sight. The nearest one by squared distance wins.
        AABB area = this.getBoundingBox().inflate(FLYING_PET_PRIORITY_RANGE);
        return level.getEntitiesOfClass(LivingEntity.class, area, candidate ->
                        PetCombatClasses.isSameCombatClassEnemy(this, candidate)
                                && (!(candidate instanceof Tri tri) || !tri.isDissolving())
                                && hasClearCombatSight(candidate))
                .stream()
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
    }

    private void tickFollowOwner(Player owner) {
        // The orbit phase advances 0.025 rad per tick, about 251 ticks per lap. The low 8 bits of
        // the staff id's hash add up to 255 × 0.012 = 3.06 rad, so Tris on different staffs sit at
        // different points of the circle.
        double phase = this.tickCount * 0.025D + ((staffId == null ? 0 : staffId.hashCode()) & 255) * 0.012D;
        // The follow point circles the owner at radius 3.15, about 2.05 blocks up, bobbing by
        // ±0.22.
        Vec3 wanted = owner.position().add(Math.cos(phase) * 3.15D, 2.05D + Math.sin(phase * 0.70D) * 0.22D, Math.sin(phase) * 3.15D);
        double distance = this.position().distanceTo(wanted);
        // Moves toward the point at speed 0.98 when more than 10 blocks off, or 0.64 otherwise.
        // Within 0.55 blocks it just damps its drift.
        if (distance > 0.55D) {
            this.getMoveControl().setWantedPosition(wanted.x, wanted.y, wanted.z, distance > 10.0D ? 0.98D : 0.64D);
            this.getLookControl().setLookAt(owner, 18.0F, 18.0F);
        } else {
            this.setDeltaMovement(this.getDeltaMovement().scale(0.72D));
        }
    }

    private void tickCombat(ServerLevel level, LivingEntity target) {
        // With no line of sight, the target is dropped, and the command too if it named this
        // target. The Tri hovers where it is.
        if (!hasClearCombatSight(target)) {
            if (commandedTarget != null && commandedTarget.equals(target.getUUID())) commandedTarget = null;
            this.setTarget(null);
            this.getMoveControl().setWantedPosition(this.getX(), this.getY(), this.getZ(), 0.0D);
            this.setDeltaMovement(this.getDeltaMovement().scale(0.72D));
            return;
        }

        // Aims at 62% of the target's height.
        Vec3 aim = target.position().add(0.0D, target.getBbHeight() * 0.62D, 0.0D);
        double distance = this.position().distanceTo(aim);
        this.getLookControl().setLookAt(target, 35.0F, 35.0F);

        if (distance > ATTACK_RANGE * 0.72D) {
            Vec3 away = this.position().subtract(aim);
            // When the Tri is almost on top of the aim point, falls back to a fixed direction so
            // normalize never gets a zero vector.
            if (away.lengthSqr() < 0.01D) away = new Vec3(0.0D, 0.0D, 1.0D);
            Vec3 position = aim.add(away.normalize().scale(ATTACK_RANGE * 0.58D)).add(0.0D, 0.60D, 0.0D);
            this.getMoveControl().setWantedPosition(position.x, position.y, position.z, 0.82D);
        } else {
            this.setDeltaMovement(this.getDeltaMovement().scale(0.78D));
        }

        // Between 6.48 and 9 blocks the Tri can fire while it is still closing in.
        if (distance <= ATTACK_RANGE && attackCooldown <= 0) fireTriPulse(level, target);
    }

    private void fireTriPulse(ServerLevel level, LivingEntity target) {
        // Firing resets the cooldown to 28 ticks and arms 8 beam redraws on the same target.
        attackCooldown = PULSE_COOLDOWN;
        beamVisualTicks = 8;
        beamTarget = target.getUUID();

        // Draws the beam once straight away. From the next tick, tickBeamVisual redraws it with
        // ages 0 to 7.
        renderTriBond(level, target, 0);
        // Always deals PULSE_DAMAGE as a mob-attack source credited to this Tri.
        target.hurtServer(level, level.damageSources().mobAttack(this), PULSE_DAMAGE);

        Vec3 end = target.position().add(0.0D, target.getBbHeight() * 0.58D, 0.0D);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, end.x, end.y, end.z, 12,
                target.getBbWidth() * 0.45D, target.getBbHeight() * 0.32D, target.getBbWidth() * 0.45D, 0.035D);
        level.playSound(null, this.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 1.0F, 1.45F);
        setAnim(Anim.HIT_CONFIRM);
    }

    private void tickBeamVisual(ServerLevel level) {
        // Stops the redraws early if the target is missing, dead or out of sight.
        if (beamVisualTicks <= 0 || beamTarget == null) return;
        Entity entity = level.getEntity(beamTarget);
        if (!(entity instanceof LivingEntity target) || !target.isAlive() || !hasClearCombatSight(target)) {
            beamVisualTicks = 0;
            beamTarget = null;
            return;
        }
        renderTriBond(level, target, 8 - beamVisualTicks);
        beamVisualTicks--;
        if (beamVisualTicks == 0) beamTarget = null;
    }

    /**
     * Draws a straight core line and a spiral from 58% of the Tri's height to 58% of the target's
     * height, then a shell of particles around the target. age turns the spiral and the shell.
     */
    private void renderTriBond(ServerLevel level, LivingEntity target, int age) {
        Vec3 start = this.position().add(0.0D, this.getBbHeight() * 0.58D, 0.0D);
        Vec3 end = target.position().add(0.0D, target.getBbHeight() * 0.58D, 0.0D);
        Vec3 delta = end.subtract(start);
        Vec3 forward = delta.lengthSqr() < 0.001D ? new Vec3(0.0D, 1.0D, 0.0D) : delta.normalize();
        Vec3 side = forward.cross(new Vec3(0.0D, 1.0D, 0.0D));
        // When forward is close to vertical, crossing with the up axis gives almost nothing, so
        // the x axis is used to build the side vector instead.
        if (side.lengthSqr() < 0.01D) side = forward.cross(new Vec3(1.0D, 0.0D, 0.0D));
        side = side.normalize();
        Vec3 up = forward.cross(side).normalize();
        // About one sample every 0.22 blocks, clamped to 6 to 52 steps. A 9-block beam gives
        // ceil(40.9) = 41 steps, so 42 points each for the core and the glow.
        int steps = Math.min(52, Math.max(6, Mth.ceil(delta.length() / 0.22D)));

        DustParticleOptions core = new DustParticleOptions(0x55FF91, 1.35F);
        DustParticleOptions glow = new DustParticleOptions(0x00E875, 0.90F);
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            Vec3 point = start.add(delta.scale(t));
            level.sendParticles(core, point.x, point.y, point.z, 1, 0.008D, 0.008D, 0.008D, 0.0D);
            // 8π over the beam gives four full turns. The spiral radius swells from 0.055 at the
            // ends to 0.1 at the middle.
            double phase = t * Math.PI * 8.0D + age * 0.55D;
            double turn = 0.055D + Math.sin(t * Math.PI) * 0.045D;
            Vec3 spiral = side.scale(Math.cos(phase) * turn).add(up.scale(Math.sin(phase) * turn));
            Vec3 turnPoint = point.add(spiral);
            level.sendParticles(glow, turnPoint.x, turnPoint.y, turnPoint.z, 1, 0.006D, 0.006D, 0.006D, 0.0D);
        }

        double shellRadius = Math.max(0.48D, target.getBbWidth() * 0.72D);
        double shellHeight = Math.max(0.65D, target.getBbHeight() * 0.62D);
        for (int i = 0; i < 28; i++) {
            // y runs from about 0.96 down to −0.96 in 28 even steps, and radius = √(1 − y²) keeps
            // each point on a unit sphere.
            double y = 1.0D - (i + 0.5D) * (1.0D / 14.0D);
            double radius = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
            // 2.399963 rad is the golden angle, which spreads the 28 points evenly around the
            // sphere. The sphere is then stretched by shellRadius and shellHeight.
            double angle = i * 2.399963D + age * 0.18D;
            Vec3 shell = end.add(Math.cos(angle) * radius * shellRadius, y * shellHeight, Math.sin(angle) * radius * shellRadius);
            level.sendParticles(glow, shell.x, shell.y, shell.z, 1, 0.01D, 0.01D, 0.01D, 0.0D);
        }
    }

    public boolean beginStaffRecall(Player player) {
        // Refused while dissolving, when unbound, for anyone but the owner, or while a recall is
        // already running.
        if (this.isDissolving() || this.staffId == null || !this.isOwnedBy(player) || this.recallingPlayer != null) return false;
        // The player must have the bound staff, as found by findBoundStaff. An empty stack means
        // it was not found.
        if (com.garleria.item.tooltips.TriStaffItem.findBoundStaff(player, this.staffId).isEmpty()) return false;
        this.recallingPlayer = player.getUUID();
        this.recallTicks = 0;
        this.commandedTarget = null;
        this.setTarget(null);
        this.getNavigation().stop();
        setAnim(Anim.MOVE);
        return true;
    }

    public boolean isReturningToStaff() { return recallingPlayer != null; }

    private void tickStaffRecall(ServerLevel level) {
        Entity entity = level.getEntity(recallingPlayer);
        // If the player is gone from this level, dead, or the staff id is missing, the recall is
        // cancelled and normal behaviour resumes on the next tick.
        if (!(entity instanceof Player player) || !player.isAlive() || this.staffId == null) {
            recallingPlayer = null;
            return;
        }

        // Aims just in front of and slightly below the player's eyes, along their look direction.
        Vec3 destination = player.getEyePosition().add(player.getLookAngle().scale(0.62D)).add(0.0D, -0.34D, 0.0D);
        Vec3 delta = destination.subtract(this.position());
        double distance = delta.length();
        recallTicks++;
        this.getLookControl().setLookAt(player, 45.0F, 45.0F);
        if (distance > 0.001D) {
            // Speed grows with distance, clamped to 0.18 to 0.62. At 2 blocks it is 0.12 + 0.11 =
            // 0.23, and at 10 blocks 0.67 is capped to 0.62.
            double arrivalSpeed = Mth.clamp(0.12D + distance * 0.055D, 0.18D, 0.62D);
            // Sets velocity directly instead of going through the move control.
            this.setDeltaMovement(delta.normalize().scale(arrivalSpeed));
        }

        DustParticleOptions green = new DustParticleOptions(0x39FF88, 1.05F);
        level.sendParticles(green, this.getX(), this.getY(0.50D), this.getZ(), 2, 0.08D, 0.08D, 0.08D, 0.01D);
        if ((recallTicks & 3) == 0) {
            // Chimes every fourth tick, with the pitch rising by 0.012 per recall tick.
            level.playSound(null, this.blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.28F, 1.55F + recallTicks * 0.012F);
        }
        // Finishes on arrival or after 34 ticks at any distance. If recallToBoundStaff returns
        // false, recallingPlayer stays set and the call repeats on each later tick.
        if (distance < 0.52D || recallTicks >= 34) recallToBoundStaff(player);
    }

    @Nullable
    private LivingEntity resolveCombatTarget(ServerLevel level, Player owner) {
        // A still-valid commanded target is returned with no range check. A stale one is dropped.
        if (commandedTarget != null) {
            Entity entity = level.getEntity(commandedTarget);
            if (entity instanceof LivingEntity living && isValidTarget(living)) return living;
            commandedTarget = null;
        }
        LivingEntity ownerAttacker = owner.getLastHurtByMob();
        // isValidTarget rejects null before distanceToSqr runs, so a missing attacker or victim is
        // safe here.
        if (isValidTarget(ownerAttacker) && this.distanceToSqr(ownerAttacker) <= AUTO_TARGET_RANGE * AUTO_TARGET_RANGE) return ownerAttacker;
        LivingEntity ownerVictim = owner.getLastHurtMob();
        if (isValidTarget(ownerVictim) && this.distanceToSqr(ownerVictim) <= AUTO_TARGET_RANGE * AUTO_TARGET_RANGE) return ownerVictim;
        // Between scans, the current target is kept as long as it stays valid.
        if (targetScanCooldown > 0 && isValidTarget(this.getTarget())) return this.getTarget();

        // The scan cooldown is reset even when the scan finds nothing, so box scans happen at most
        // once every 10 ticks.
        targetScanCooldown = 10;
        AABB area = this.getBoundingBox().inflate(AUTO_TARGET_RANGE);
        return level.getEntitiesOfClass(LivingEntity.class, area, candidate ->
                        candidate instanceof Monster || PetCombatClasses.isSameCombatClassEnemy(this, candidate))
                .stream()
                .filter(this::isValidTarget)
                .min(Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
    }

    private boolean isValidTarget(@Nullable LivingEntity candidate) {
        // Rejects null, self, dead entities, the owner, and players in creative or spectator mode.
        if (candidate == null || candidate == this || !candidate.isAlive()) return false;
        if (candidate == this.getOwner()) return false;
        if (candidate instanceof Player player && (player.isCreative() || player.isSpectator())) return false;
        return hasClearCombatSight(candidate);
    }

    /**
     * Checks that both are in the same level first, so line of sight is only tested within one
     * level.
     */
    private boolean hasClearCombatSight(LivingEntity candidate) { return candidate.level() == this.level() && this.getSensing().hasLineOfSight(candidate); }

    private void teleportNearOwner(Player owner) {
        // Up to 12 random tries within ±3 blocks horizontally and 1.4 to 3.0 blocks above the
        // owner's feet. The first spot with no collision wins. If every try fails, the Tri stays
        // put and tries again next tick while it is still over 32 blocks away.
        for (int i = 0; i < 12; i++) {
            double x = owner.getX() + this.random.nextInt(7) - 3.0D;
            double y = owner.getY() + 1.4D + this.random.nextDouble() * 1.6D;
            double z = owner.getZ() + this.random.nextInt(7) - 3.0D;
            AABB moved = this.getBoundingBox().move(x - this.getX(), y - this.getY(), z - this.getZ());
            if (!this.level().noCollision(this, moved)) continue;
            this.snapTo(x, y, z, owner.getYRot(), 0.0F);
            this.setDeltaMovement(Vec3.ZERO);
            this.getNavigation().stop();
            return;
        }
    }

    private void updateAnimation() {
        // A recall always shows MOVE.
        if (recallingPlayer != null) { setAnim(Anim.MOVE); return; }
        // HIT_CONFIRM plays for at least 13 ticks before anything else can replace it.
        if (this.getAnim() == Anim.HIT_CONFIRM && this.getAnimTime() < 13) return;
        // PASSIVE shows SIT even while moving. Otherwise MOVE appears above a squared speed of
        // 0.006, about 0.077 blocks per tick.
        Anim next = this.getControlMode() == ControlMode.PASSIVE ? Anim.SIT
                : this.getDeltaMovement().lengthSqr() > 0.006D ? Anim.MOVE : Anim.IDLE;
        setAnim(next);
    }

    private void setAnim(Anim next) {
        // Writes only on a change, so ANIM_START keeps the tick on which the current animation
        // began.
        if (this.getAnim() == next) return;
        this.entityData.set(ANIM, next.ordinal());
        this.entityData.set(ANIM_START, this.tickCount);
    }

    public boolean recallToBoundStaff(Player player) {
        if (!(this.level() instanceof ServerLevel level) || this.staffId == null || !this.isOwnedBy(player)) return false;
        ItemStack staff = com.garleria.item.tooltips.TriStaffItem.findBoundStaff(player, this.staffId);
        if (staff.isEmpty()) return false;
        // Counts as held only if the player is actively using that exact stack instance.
        boolean directlyHeld = player.isUsingItem() && player.getUseItem() == staff;
        // The Tri is handed to the staff before it is discarded. A false return leaves the entity
        // untouched.
        com.garleria.item.tooltips.TriStaffItem.storeTri(staff, this, directlyHeld);

        DustParticleOptions green = new DustParticleOptions(0x45FF91, 1.2F);
        level.sendParticles(green, this.getX(), this.getY(0.55D), this.getZ(), 24, 0.28D, 0.28D, 0.28D, 0.025D);
        level.playSound(null, this.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.85F, 1.45F);
        this.discard();
        return true;
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.getItem() instanceof com.garleria.item.tooltips.TriStaffItem && com.garleria.item.tooltips.TriStaffItem.isBoundTo(stack, this.staffId)
                && this.isOwnedBy(player)) return InteractionResult.PASS;
        return InteractionResult.PASS;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Takes no damage while dissolving.
        if (this.isDissolving()) return false;
        return super.hurtServer(level, source, amount);
    }

    @Override
    public void die(DamageSource source) {
        // On a normal death, marks the staff as down, but only if the owner is online and the
        // staff still names this Tri.
        if (!this.isDissolving() && this.staffId != null && this.level() instanceof ServerLevel level) {
            EntityReference<LivingEntity> ownerRef = getOwnerReference();
            UUID ownerId = ownerRef == null ? null : ownerRef.getUUID();
            Player owner = ownerId == null ? null : level.getServer().getPlayerList().getPlayer(ownerId);
            if (owner != null) {
                ItemStack staff = com.garleria.item.tooltips.TriStaffItem.findBoundStaff(owner, this.staffId);
                if (!staff.isEmpty() && com.garleria.item.tooltips.TriStaffItem.referencesActiveTri(staff, this.staffId, this.getUUID())) {
                    com.garleria.item.tooltips.TriStaffItem.markTriDown(staff);
                }
            }
        }
        super.die(source);
    }

    @Override
    protected void checkFallDamage(double fallDistance, boolean onGround, BlockState state, BlockPos pos) {
        // Clears fall distance without calling the parent, so fall damage never builds up.
        this.fallDistance = 0.0D;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Animation, beam, recall, orphan and scan state are not saved, so they start fresh after
        // a reload.
        super.addAdditionalSaveData(output);
        if (this.staffId != null) output.putString("TriStaffId", this.staffId.toString());
        if (this.commandedTarget != null) output.putString("TriCommandTarget", this.commandedTarget.toString());
        output.putInt("TriControlMode", this.getControlMode().ordinal());
        output.putInt("TriAttackCooldown", this.attackCooldown);
        output.putBoolean("TriDissolving", this.isDissolving());
        output.putInt("TriDissolveTicks", this.dissolveTicks);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        String boundId = input.getStringOr("TriStaffId", "");
        if (!boundId.isEmpty()) {
            // A malformed UUID string is ignored and leaves the field as it was.
            try { this.staffId = UUID.fromString(boundId); } catch (IllegalArgumentException ignored) {}
        }
        String storedTarget = input.getStringOr("TriCommandTarget", "");
        if (!storedTarget.isEmpty()) {
            try { this.commandedTarget = UUID.fromString(storedTarget); } catch (IllegalArgumentException ignored) {}
        }
        ControlMode[] modes = ControlMode.values();
        // Runs after commandedTarget is read, so a saved PASSIVE mode clears that target again.
        this.setControlMode(modes[Mth.clamp(input.getIntOr("TriControlMode", 0), 0, modes.length - 1)]);
        this.attackCooldown = Math.max(0, input.getIntOr("TriAttackCooldown", 0));
        this.dissolveTicks = Math.max(0, input.getIntOr("TriDissolveTicks", 0));
        if (input.getBooleanOr("TriDissolving", false)) {
            this.entityData.set(DISSOLVING, true);
            // Uses the same easing as tickDissolve, so a Tri reloaded mid-fade comes back with the
            // same alpha.
            float raw = Mth.clamp((dissolveTicks - 4) / (float) (DISSOLVE_DURATION - 4), 0.0F, 1.0F);
            this.entityData.set(DISSOLVE_PROGRESS, raw * raw * (3.0F - 2.0F * raw));
        }
    }
}
