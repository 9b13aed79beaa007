/*
 * Runs a short-lived charging minion on the server. bindToCharge links it by UUID to a Bubbles
 * parent and a living target, and every tick re-resolves both. It then spends six ticks emerging
 * with one sideways dash and hops toward the target. Once within 2.35 blocks with line of sight it
 * lunges until impact() deals damage and effects and removes it. A lost link, a resting parent,
 * more than 75 active ticks or over ten ticks without sight switches it to a dissolve state that
 * discards it 15 ticks later. Variant, animation and dissolve flags live in synched data so
 * clients can render them.
 */
package com.garleria.entities;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class Bubblini extends TamableAnimal {
    /**
     * Synched so clients can read the variant, the current animation and its start tick, and the
     * dissolve flag. The animation is stored as the ordinal of Anim.
     */
    private static final EntityDataAccessor<Integer> VARIANT =
        SynchedEntityData.defineId(Bubblini.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ANIM =
        SynchedEntityData.defineId(Bubblini.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ANIM_START =
        SynchedEntityData.defineId(Bubblini.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DISSOLVING =
        SynchedEntityData.defineId(Bubblini.class, EntityDataSerializers.BOOLEAN);

    public enum Anim { IDLE, HOP, ATTACK, HURT, DISSOLVE }

    @Nullable private UUID parentId;
    @Nullable private UUID targetId;
    private int lifeTicks;
    private int blockedTicks;
    private int hopCooldown;
    /**
     * -1 means not lunging. From 0 it counts lunge ticks until impact.
     */
    private int impactTicks = -1;
    private int dissolveTicks;

    public Bubblini(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        // No experience is dropped when it dies.
        this.xpReward = 0;
    }

    /**
     * Movement speed is zero, so all motion comes from the setDeltaMovement calls in tick.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
            .add(Attributes.MAX_HEALTH, 8.0D)
            .add(Attributes.ARMOR, 2.0D)
            .add(Attributes.MOVEMENT_SPEED, 0.0D)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.45D);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        // Starts in HOP at start tick 0, matching the state bindToCharge sets.
        b.define(VARIANT, 0); b.define(ANIM, Anim.HOP.ordinal()); b.define(ANIM_START, 0); b.define(DISSOLVING, false);
    }

    /**
     * Must be called right after spawning, because tick dissolves the entity on its first server
     * tick while either id is unset. The owner is copied only from a tame parent that has an owner
     * reference.
     */
    public void bindToCharge(Bubbles parent, int variant, LivingEntity target) {
        this.parentId = parent.getUUID(); this.targetId = target.getUUID();
        this.entityData.set(VARIANT, variant); this.entityData.set(ANIM, Anim.HOP.ordinal()); this.entityData.set(ANIM_START, this.tickCount);
        if (parent.isTame() && parent.getOwnerReference() != null) this.setOwnerReference(parent.getOwnerReference());
    }

    public int getVariant() { return this.entityData.get(VARIANT); }
    /**
     * Clamps the synched ordinal into range, so an out-of-range value maps to IDLE or DISSOLVE
     * instead of throwing.
     */
    public Anim getAnim() { return Anim.values()[Mth.clamp(this.entityData.get(ANIM), 0, Anim.values().length - 1)]; }
    /**
     * Ticks since the animation started, never negative, for example 0 at tickCount 3 with
     * ANIM_START 5.
     */
    public int getAnimTime() { return Math.max(0, this.tickCount - this.entityData.get(ANIM_START)); }
    public boolean isDissolving() { return this.entityData.get(DISSOLVING); }
    /**
     * Rises linearly to 1 over the first five ticks. For example, tickCount 2 with partialTick 0.5
     * gives 0.5.
     */
    public float getFormationProgress(float partialTick) { return Math.min(1.0F, (this.tickCount + partialTick) / 5.0F); }

    private void playAnim(Anim anim) {
        // Re-requesting the current animation keeps its original start tick.
        if (this.getAnim() == anim) return;
        this.entityData.set(ANIM, anim.ordinal()); this.entityData.set(ANIM_START, this.tickCount);
    }

    @Override public void tick() {
        super.tick();
        // All logic below runs only on the server; clients just read the synched data.
        if (!(this.level() instanceof ServerLevel level)) return;
        if (this.isDissolving()) { tickDissolve(level); return; }

        Bubbles parent = resolveParent(level); LivingEntity target = resolveTarget(level);
        // Parent and target are looked up by UUID every tick, so a despawned or unloaded partner
        // ends the charge.
        if (parent == null || !parent.isAlive() || parent.isCombatResting(level) || target == null || !target.isAlive()) { beginDissolve(); return; }
        // lifeTicks counts from 1, so the 76th active tick dissolves it.
        if (++this.lifeTicks > 75) { beginDissolve(); return; }
        if (this.hopCooldown > 0) this.hopCooldown--;

        this.getLookControl().setLookAt(target, 90.0F, 60.0F);
        Vec3 delta = target.getBoundingBox().getCenter().subtract(this.position());
        Vec3 horizontal = new Vec3(delta.x, 0.0D, delta.z);
        if (horizontal.lengthSqr() > 1.0E-3D) {
            Vec3 dir = horizontal.normalize();
            // Converts the horizontal direction into a yaw in degrees. For example, a direction of
            // (1, 0, 0) gives atan2(-1, 0), which is -90.
            float yaw = (float) (Math.atan2(-dir.x, dir.z) * (180.0D / Math.PI));
            this.setYRot(yaw); this.setYBodyRot(yaw); this.setYHeadRot(yaw);
        }

        // Emergence phase: a single sideways burst on the first tick, no chasing yet.
        if (this.lifeTicks <= 6) {
            if (this.lifeTicks == 1 && horizontal.lengthSqr() > 1.0E-3D) {
                // The side vector is forward rotated a quarter turn in the horizontal plane;
                // variant 0 dashes one way, every other variant the opposite way. For forward (0,
                // 0, 1) and variant 0, side is (-0.32, 0, 0).
                Vec3 forward = horizontal.normalize(); Vec3 side = new Vec3(-forward.z, 0.0D, forward.x).scale(this.getVariant() == 0 ? 0.32D : -0.32D);
                Vec3 initialDash = forward.scale(0.16D).add(side); this.setDeltaMovement(initialDash.x, 0.20D, initialDash.z); this.playAnim(Anim.HOP);
            }
            return;
        }
        // Once a lunge has started, chasing and hop logic no longer run; it homes on the target's
        // centre each tick.
        if (this.impactTicks >= 0) {
            this.impactTicks++; Vec3 dir = delta.normalize(); this.setDeltaMovement(dir.x * 0.58D, Math.max(0.18D, dir.y * 0.42D + 0.18D), dir.z * 0.58D);
            // Impact fires on touching the slightly inflated box, coming within about 1.07 blocks,
            // or on the tenth lunge tick even if it never reached.
            if (this.getBoundingBox().inflate(0.18D).intersects(target.getBoundingBox()) || this.distanceToSqr(target) < 1.15D || this.impactTicks > 9) this.impact(level, target);
            return;
        }
        double distance = this.distanceTo(target);
        // Starting a lunge keeps 35 percent of the horizontal speed and adds 0.28 upward.
        if (distance < 2.35D && this.hasLineOfSight(target)) { this.impactTicks = 0; this.playAnim(Anim.ATTACK); this.setDeltaMovement(this.getDeltaMovement().multiply(0.35D, 1.0D, 0.35D).add(0, 0.28D, 0)); return; }
        // Consecutive ticks without sight are counted, and the eleventh such tick dissolves it.
        // Any tick with sight resets the count.
        if (!this.hasLineOfSight(target)) { if (++this.blockedTicks > 10) { this.beginDissolve(); return; } } else this.blockedTicks = 0;

        // The cooldown is decremented before this check, so hops are at least 8 ticks apart and
        // only start from the ground.
        if (this.onGround() && this.hopCooldown == 0 && horizontal.lengthSqr() > 1.0E-3D) {
            // Targets more than 6 blocks away get the longer hop.
            Vec3 dir = horizontal.normalize(); double jump = distance > 6.0D ? 0.43D : 0.35D;
            this.setDeltaMovement(dir.x * jump, 0.27D, dir.z * jump); this.hopCooldown = 8;
            // Sets the data directly instead of using playAnim, so each hop restarts the HOP
            // animation even when HOP is already playing.
            this.entityData.set(ANIM, Anim.HOP.ordinal()); this.entityData.set(ANIM_START, this.tickCount);
        }
    }

    private void impact(ServerLevel level, LivingEntity target) {
        // Deals 8 damage, then adds Slowness IV for 100 ticks and Weakness II for 120 ticks. The
        // entity is discarded straight after, so impact happens at most once.
        target.hurtServer(level, level.damageSources().mobAttack(this), 8.0F);
        target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 3), this);
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 120, 1), this);
        level.sendParticles(ParticleTypes.ITEM_SLIME, target.getX(), target.getY() + target.getBbHeight() * 0.5D, target.getZ(), 18, 0.38D, 0.34D, 0.38D, 0.045D);
        this.playSound(SoundEvents.SLIME_SQUISH_SMALL, 0.9F, 1.2F); this.discard();
    }

    @Nullable private Bubbles resolveParent(ServerLevel level) { return parentId != null && level.getEntity(parentId) instanceof Bubbles b ? b : null; }
    @Nullable private LivingEntity resolveTarget(ServerLevel level) { return targetId != null && level.getEntity(targetId) instanceof LivingEntity e ? e : null; }

    /**
     * Idempotent: later calls neither restart the animation nor reset the counter.
     */
    public void beginDissolve() {
        if (this.isDissolving()) return;
        this.entityData.set(DISSOLVING, true); this.playAnim(Anim.DISSOLVE); this.setDeltaMovement(Vec3.ZERO);
    }

    private void tickDissolve(ServerLevel level) {
        // The & 2 test passes when bit 1 of the counter is clear, so particles appear on counts 0,
        // 1, 4, 5, 8, 9, 12 and 13.
        if ((this.dissolveTicks++ & 2) == 0) level.sendParticles(ParticleTypes.ITEM_SLIME, this.getX(), this.getY() + 0.18D, this.getZ(), 2, 0.14D, 0.08D, 0.14D, 0.01D);
        // The counter is post-incremented, so the fifteenth call discards the entity.
        if (this.dissolveTicks > 14) this.discard();
    }

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Ignores all damage while dissolving.
        if (this.isDissolving()) return false;
        // Lethal damage never kills it through the normal path; it dissolves instead and reports
        // the hit as taken.
        if (amount >= this.getHealth()) { this.beginDissolve(); return true; }
        boolean hurt = super.hurtServer(level, source, amount); if (hurt) this.playAnim(Anim.HURT); return hurt;
    }

    @Override protected void addAdditionalSaveData(ValueOutput out) {
        // Only variant, life count and the two ids persist. Lunge, hop, blocked and dissolve
        // counters start fresh after loading.
        super.addAdditionalSaveData(out); out.putInt("Variant", this.getVariant()); out.putInt("Life", this.lifeTicks);
        if (this.parentId != null) out.putString("Parent", this.parentId.toString());
        if (this.targetId != null) out.putString("ChargeTarget", this.targetId.toString());
    }
    @Override protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in); this.entityData.set(VARIANT, in.getIntOr("Variant", 0)); this.lifeTicks = in.getIntOr("Life", 0);
        this.parentId = parse(in.getStringOr("Parent", "")); this.targetId = parse(in.getStringOr("ChargeTarget", ""));
    }
    /**
     * Empty or malformed strings become null, which makes tick dissolve the entity.
     */
    @Nullable private static UUID parse(String value) { if (value.isEmpty()) return null; try { return UUID.fromString(value); } catch (IllegalArgumentException ignored) { return null; } }

    /**
     * These three overrides turn off feeding and breeding for this tamable animal.
     */
    @Override public boolean isFood(ItemStack stack) { return false; }
    @Nullable @Override public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob parent) { return null; }
    @Override public boolean canMate(Animal other) { return false; }
}
