/*
 * A tamed flying pet that, when idle, looks for the strongest visible mob it can take over, flies
 * into it, then rides inside it invisibly and steers it to fight for its owner. tick is the
 * server-side driver: it counts down cooldowns, resolves the vessel from the stored UUID, and
 * routes each tick to the entry phase, the possessed phase, or the idle scan followed by the
 * animation update. Possession state is split between the synced POSSESSING flag and server-only
 * fields such as possessedId and the entry counters, and releasePossession resets them together.
 * Both the entry phase and the possessed phase end through releasePossession, as do death and
 * being stored as an item. Two goals add a close-range nail attack and owner following, and both
 * stand down while any possession is in progress.
 */
package com.garleria.entities;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.UUID;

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
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Hollow pet. It sits or hovers around the owner, scans nearby uncontrolled
 * mobs, possesses the strongest candidate, and guides the original mob so it
 * keeps helping its owner.
 */
public final class Hollow extends TamableFlyingEntity {

    /**
     * Synced by ordinal, so the order of these constants is shared by client and server; getAnim
     * clamps an out-of-range ordinal to the nearest valid one.
     */
    public enum Anim { IDLE_FLOAT, SIT, FLY, ASCEND, DESCEND, POSSESS_ENTER, POSSESSED_CONTROL, POSSESS_EXIT, ATTACK_NAIL, HURT }

    public static final double MAX_HEALTH = 5.6 * 2.0;
    /**
     * Half-width of the box around the pet searched for candidates, so mobs near the box corners
     * can be farther away than this.
     */
    public static final double POSSESSION_SCAN_RANGE = 18.0;
    /**
     * Used as the box inflation around the owner for the monster search and, squared, as the
     * distance limit for remembered attackers.
     */
    public static final double CONTROL_RANGE = 25.0;
    /**
     * Vessel-to-owner distance beyond which the separation counter grows each tick.
     */
    public static final double CONTROL_BREAK_DISTANCE = 18.0;
    /**
     * Counted down only on ticks where the vessel resolves and is alive, so 600 ticks is about 30
     * seconds of actual control.
     */
    public static final int POSSESSION_DURATION = 600;
    /**
     * Applied on every release; onOwnerStruckVessel then replaces it with a shorter value.
     */
    public static final int POSSESSION_COOLDOWN = 120;
    public static final float NAIL_DAMAGE = 5.5F;
    public static final float HEAL_AMOUNT = 5.0F;

    private static final EntityDataAccessor<Integer> ANIM =
            SynchedEntityData.defineId(Hollow.class, EntityDataSerializers.INT);
    /**
     * tickCount at the moment the animation last changed; getAnimTime measures from it.
     */
    private static final EntityDataAccessor<Integer> ANIM_START =
            SynchedEntityData.defineId(Hollow.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> POSSESSING =
            SynchedEntityData.defineId(Hollow.class, EntityDataSerializers.BOOLEAN);

    /**
     * Set for the whole entry phase and the whole possessed phase, and cleared only by
     * releasePossession; the goals test it to stay out of the way.
     */
    @Nullable private UUID possessedId;
    private int possessionTicks;
    private int transitionTicks;
    private int entryPathCooldown;
    private int entryNoSightTicks;
    private int entryStallTicks;
    /**
     * Starts at MAX_VALUE so the first distance sample always counts as progress and resets the
     * stall counter.
     */
    private double entryBestDistanceSqr = Double.MAX_VALUE;
    private int possessionCooldown;
    private int scanCooldown;
    private int nailCooldown;
    private int unresolvedTicks;
    private int separationTicks;
    private int ascendingTicks;
    private int descendingTicks;
    /**
     * Set when the owner strikes the vessel. Later scans then accept only that mob or one scoring
     * at least as high, until the owner moves more than 14 blocks from forcedExitAnchor.
     */
    @Nullable private UUID preferredReentry;
    private double preferredReentryStrength;
    @Nullable private Vec3 forcedExitAnchor;

    public Hollow(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        // Keeps the pet from despawning naturally.
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, 0.10)
                .add(Attributes.FLYING_SPEED, 0.20)
                .add(Attributes.ATTACK_DAMAGE, NAIL_DAMAGE)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.25);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(ANIM, Anim.IDLE_FLOAT.ordinal());
        b.define(ANIM_START, 0);
        b.define(POSSESSING, false);
    }

    @Override protected void registerGoals() {
        super.registerGoals();
        // The lower number gives the nail goal priority over owner following when both want the
        // MOVE and LOOK flags.
        goalSelector.addGoal(1, new EmergencyNailGoal());
        goalSelector.addGoal(3, new FollowHollowOwnerGoal());
    }
    @Override protected double getRandomFlyingSpeed() { return 0.72; }
    @Override protected boolean shouldHoverInPlace() { return true; }
    @Override public boolean isFood(ItemStack stack) { return stack.is(Items.GHAST_TEAR); }
    @Nullable @Override public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) { return null; }

    public Anim getAnim() { return Anim.values()[Mth.clamp(entityData.get(ANIM), 0, Anim.values().length - 1)]; }
    /**
     * Clamped at zero, so a start tick ahead of the current tickCount reads as a fresh animation
     * rather than a negative time.
     */
    public int getAnimTime() { return Math.max(0, tickCount - entityData.get(ANIM_START)); }
    public boolean isPossessing() { return entityData.get(POSSESSING); }
    /**
     * Also counts as resting when the pet is tame but getOwner cannot resolve the owner, which
     * pauses scanning, entry and possession.
     */
    private boolean isResting() { return isOrderedToSit() || isInSittingPose() || (isTame() && getOwner() == null); }

    private void setAnim(Anim anim) {
        // Leaving ANIM_START untouched on a repeat call matters, because updateMovementAnimation
        // calls this every tick and the nail goal times its hit from getAnimTime.
        if (getAnim() == anim) return;
        entityData.set(ANIM, anim.ordinal());
        entityData.set(ANIM_START, tickCount);
    }

    @Override public void tick() {
        super.tick();
        // Clients only run the base tick; all possession logic, cooldowns and animation choice
        // happen on the server and reach clients through the synced fields.
        if (level().isClientSide()) return;
        ServerLevel level = (ServerLevel) level();
        if (possessionCooldown > 0) possessionCooldown--;
        if (scanCooldown > 0) scanCooldown--;
        if (nailCooldown > 0) nailCooldown--;

        // Re-resolved every tick from the UUID; this is null while the vessel is unloaded or gone.
        LivingEntity possessed = resolvePossessed(level);
        // The entry phase is recognised by a remaining transition budget together with a chosen
        // vessel that has not yet been bound.
        if (transitionTicks > 0 && possessedId != null && !isPossessing()) {
            tickPossessionEntry(level, possessed); return;
        }
        if (isPossessing()) { tickPossessed(level, possessed); return; }
        // Holds the exit animation for 25 ticks, during which neither scanning nor the movement
        // animation may overwrite it.
        if (getAnim() == Anim.POSSESS_EXIT && getAnimTime() < 25) return;

        if (isTame() && !isResting() && getTarget() == null && possessionCooldown <= 0 && scanCooldown <= 0) {
            // Throttles the entity search to once every 30 ticks even while nothing is found.
            scanCooldown = 30;
            LivingEntity target = findStrongestCandidate(level);
            if (target != null) beginPossession(level, target);
        }
        updateMovementAnimation();
    }

    private void beginPossession(ServerLevel level, LivingEntity target) {
        possessedId = target.getUUID();
        double distance = distanceTo(target);
        // The budget grows with distance. At 4 blocks it is 50 + 24 = 74 ticks; at 0.5 blocks 53
        // is raised to 60; at 20 blocks 170 is capped to 160.
        transitionTicks = Mth.clamp(50 + Mth.ceil(distance * 6.0), 60, 160);
        entryPathCooldown = 0;
        entryNoSightTicks = 0;
        entryStallTicks = 0;
        entryBestDistanceSqr = Double.MAX_VALUE;
        unresolvedTicks = 0;
        // Clears any follow path so the entry path issued on the next tick starts clean.
        getNavigation().stop();
        setAnim(Anim.POSSESS_ENTER);
        level.playSound(null, blockPosition(), SoundEvents.SCULK_SHRIEKER_SHRIEK, SoundSource.NEUTRAL, 0.25F, 1.75F);
    }

    private void tickPossessionEntry(ServerLevel level, @Nullable LivingEntity target) {
        // Aborts if the vessel is gone, the pet is told to sit or loses its owner, or the pet
        // picks up a target of its own.
        if (target == null || !target.isAlive() || isResting() || getTarget() != null) {
            releasePossession(level, target); return;
        }
        // Abort the entry once the vessel has stayed out of sight for a while.
        boolean canSeeTarget = getSensing().hasLineOfSight(target);
        // Counts consecutive blind ticks; the entry is abandoned on the 13th.
        entryNoSightTicks = canSeeTarget ? 0 : entryNoSightTicks + 1;
        if (entryNoSightTicks > 12) { releasePossession(level, target); return; }
        getLookControl().setLookAt(target, 40, 40);
        Vec3 destination = target.position().add(0.0, target.getBbHeight() * 0.62, 0.0);
        double currentDistance = position().distanceToSqr(destination);
        // Progress must beat the best squared distance by more than 0.04. Stall ticks accrue only
        // after navigation has finished, so a path still being followed is not counted as stalled.
        if (currentDistance + 0.04 < entryBestDistanceSqr) {
            entryBestDistanceSqr = currentDistance;
            entryStallTicks = 0;
        } else if (getNavigation().isDone()) entryStallTicks++;
        // The predecrement makes the first entry tick path at once, because beginPossession zeroed
        // the cooldown; after that it repaths every 5 ticks or whenever navigation finishes.
        if (--entryPathCooldown <= 0 || getNavigation().isDone()) {
            entryPathCooldown = 5;
            getNavigation().moveTo(destination.x, destination.y, destination.z, 1.35);
        }
        if (canSeeTarget) renderSoulThread(level, position().add(0.0, getBbHeight() * 0.5, 0.0), destination);
        transitionTicks--;
        // Binding needs line of sight and either 1.5 blocks or less to the aim point (2.25
        // squared) or the pet's position inside the vessel's box inflated by 0.45.
        if ((currentDistance < 2.25 || target.getBoundingBox().inflate(0.45).contains(position())) && canSeeTarget) {
            HollowPossession.bind(target, this);
            // Persistence keeps the vessel from despawning while it is controlled.
            if (target instanceof Mob mob) { clearFriendlyTargeting(mob); mob.setPersistenceRequired(); }
            entityData.set(POSSESSING, true);
            possessionTicks = POSSESSION_DURATION;
            // A successful bind clears any re-entry preference left by an earlier forced exit.
            preferredReentry = null;
            preferredReentryStrength = 0.0;
            forcedExitAnchor = null;
            // The pet turns invisible and ignores collisions because tickPossessed keeps snapping
            // it inside the vessel's body.
            setInvisible(true);
            noPhysics = true;
            setAnim(Anim.POSSESSED_CONTROL);
            level.playSound(null, target.blockPosition(), SoundEvents.WARDEN_HEARTBEAT, SoundSource.NEUTRAL, 0.55F, 1.55F);
        } else if (transitionTicks <= 0 || entryStallTicks > 35) {
            releasePossession(level, target);
        }
    }

    private void tickPossessed(ServerLevel level, @Nullable LivingEntity target) {
        if (target == null) {
            // Gives an unloaded vessel 60 ticks to reappear. The release then passes null, so
            // HollowPossession.release is skipped for an entity that cannot be reached.
            if (++unresolvedTicks < 60) return;
            releasePossession(level, null); return;
        }
        unresolvedTicks = 0;
        // Because of short-circuit evaluation, the possession timer is decremented only when the
        // vessel is alive.
        if (!target.isAlive() || --possessionTicks <= 0 || isResting() || getOwner() == null || !getOwner().isAlive()) {
            releasePossession(level, target); return;
        }
        // Pins the pet at the vessel's horizontal centre, 48% up its height, with the vessel's
        // rotation.
        snapTo(target.getX(), target.getY() + target.getBbHeight() * 0.48, target.getZ(), target.getYRot(), target.getXRot());
        setDeltaMovement(Vec3.ZERO);
        LivingEntity owner = getOwner();
        if (owner != null) {
            if (target instanceof Mob mob) clearFriendlyTargeting(mob);
            double distance = target.distanceTo(owner);
            // A Mob vessel more than 11 blocks away whose navigation has gone idle counts as
            // unable to follow.
            boolean cannotFollow = distance > 11.0 && target instanceof Mob mob && mob.getNavigation().isDone();
            // Each bad tick adds 1 and each good tick removes 3. So 35 bad ticks in a row release
            // the vessel, while alternating good and bad ticks never builds up.
            if (distance > CONTROL_BREAK_DISTANCE || cannotFollow) separationTicks++;
            else separationTicks = Math.max(0, separationTicks - 3);
            if (separationTicks >= 35) { releasePossession(level, target); return; }
        }
        guideOriginalMob(level, target);
        // Emits a single dust particle on every eighth tick.
        if ((tickCount & 7) == 0) level.sendParticles(new DustParticleOptions(0x6678A8, 0.55F),
                target.getX(), target.getY() + target.getBbHeight() * 0.72, target.getZ(), 1,
                target.getBbWidth() * 0.25, target.getBbHeight() * 0.18, target.getBbWidth() * 0.25, 0.002);
    }

    private void guideOriginalMob(ServerLevel level, LivingEntity target) {
        // Vessels that are not Mobs are held but never steered.
        if (!(target instanceof Mob mob)) return;
        LivingEntity owner = getOwner();
        if (owner == null) return;
        LivingEntity enemy = chooseControlledEnemy(level, owner, target);
        if (enemy != null) {
            // Wardens are given the enemy through their own attack-target call instead of
            // setTarget.
            if (mob instanceof Warden warden) warden.setAttackTarget(enemy);
            else mob.setTarget(enemy);
            return;
        }
        // This also runs when the vessel has no target, because isUsefulEnemy rejects null; for a
        // Warden that still clears anger toward the pet, itself and the owner.
        if (mob.getTarget() == owner || mob.getTarget() == this || mob.getTarget() == mob || !isUsefulEnemy(mob.getTarget(), owner, target)) {
            clearFriendlyTargeting(mob);
        }
        // Without an enemy, walk the vessel back toward the owner.
        if (target.distanceToSqr(owner) > 9.0) mob.getNavigation().moveTo(owner, 1.08);
    }

    private void clearFriendlyTargeting(Mob mob) {
        LivingEntity owner = getOwner();
        LivingEntity target = mob.getTarget();
        // Drops a target only if it is the owner, this pet or the mob itself; a hostile target is
        // kept.
        if (target == owner || target == this || target == mob) mob.setTarget(null);
        if (mob instanceof Warden warden) {
            warden.clearAnger(this); warden.clearAnger(warden);
            if (owner != null) warden.clearAnger(owner);
            target = warden.getTarget();
            if (target == owner || target == this || target == warden) warden.setAttackTarget(null);
        }
    }

    /**
     * A null result tells guideOriginalMob to clean up friendly targeting and walk the vessel back
     * to the owner.
     */
    @Nullable private LivingEntity chooseControlledEnemy(ServerLevel level, LivingEntity owner, LivingEntity vessel) {
        // Priority goes to whatever last hurt the owner, then to whatever the owner last hurt, and
        // only then to the nearest visible monster, within the control range.
        LivingEntity urgent = owner.getLastHurtByMob();
        if (isUsefulEnemy(urgent, owner, vessel) && canVesselSee(vessel, urgent) && vessel.distanceToSqr(urgent) <= CONTROL_RANGE * CONTROL_RANGE) return urgent;
        LivingEntity retaliation = owner.getLastHurtMob();
        if (isUsefulEnemy(retaliation, owner, vessel) && canVesselSee(vessel, retaliation) && vessel.distanceToSqr(retaliation) <= CONTROL_RANGE * CONTROL_RANGE) return retaliation;
        // The search box is centred on the owner, but ties and order come from distance to the
        // vessel. Only Monster subclasses are considered here, unlike the remembered attackers
        // above.
        return level.getEntitiesOfClass(Monster.class, owner.getBoundingBox().inflate(CONTROL_RANGE),
                        mob -> isUsefulEnemy(mob, owner, vessel) && canVesselSee(vessel, mob))
                .stream().min(Comparator.comparingDouble(vessel::distanceToSqr)).orElse(null);
    }

    private boolean canVesselSee(LivingEntity vessel, LivingEntity candidate) {
        // Returns false for any vessel that is not a Mob, so such a vessel never gets an enemy.
        return vessel instanceof Mob mob && mob.getSensing().hasLineOfSight(candidate);
    }

    private boolean isUsefulEnemy(@Nullable LivingEntity candidate, LivingEntity owner, LivingEntity vessel) {
        // Excludes the owner, this pet, the vessel, anything already possessed, and pets owned by
        // the same owner.
        return candidate != null && candidate.isAlive() && candidate != owner && candidate != this && candidate != vessel
                && !HollowPossession.isPossessed(candidate)
                && (!(candidate instanceof TamableAnimal pet) || !pet.isOwnedBy(owner));
    }

    @Nullable private LivingEntity findStrongestCandidate(ServerLevel level) {
        LivingEntity owner = getOwner();
        // 196 is 14 squared: once the owner has moved that far from the forced-exit spot, the
        // re-entry restriction is dropped.
        if (forcedExitAnchor != null && owner != null && owner.position().distanceToSqr(forcedExitAnchor) > 196.0) {
            preferredReentry = null;
            preferredReentryStrength = 0.0;
            forcedExitAnchor = null;
        }
        // Candidates must be alive, must not be the pet or its owner, must have no pet class, must
        // not be possessed, and must be visible; the highest strengthScore wins.
        return level.getEntitiesOfClass(Mob.class, getBoundingBox().inflate(POSSESSION_SCAN_RANGE), mob ->
                        mob.isAlive() && mob != this && mob != owner
                        && PetCombatClasses.getPetClass(mob) == null
                        && !HollowPossession.isPossessed(mob)
                        && getSensing().hasLineOfSight(mob)
                        && (preferredReentry == null || preferredReentry.equals(mob.getUUID())
                            || strengthScore(mob) >= preferredReentryStrength))
                .stream().max(Comparator.comparingDouble(this::strengthScore)).orElse(null);
    }

    private double strengthScore(LivingEntity entity) {
        // Example: max health 20, armor value 2, attack 3, armor attribute 2, and 10 blocks away
        // gives 30 + 4 + 12 + 3 - 0.5 = 48.5.
        double score = entity.getMaxHealth() * 1.5 + entity.getArmorValue() * 2.0;
        if (entity.getAttribute(Attributes.ATTACK_DAMAGE) != null) score += entity.getAttributeValue(Attributes.ATTACK_DAMAGE) * 4.0;
        if (entity.getAttribute(Attributes.ARMOR) != null) score += entity.getAttributeValue(Attributes.ARMOR) * 1.5;
        // The distance penalty is capped at 40 blocks, so it never subtracts more than 2.
        score += Math.min(40.0, distanceTo(entity)) * -0.05;
        return score;
    }

    @Nullable private LivingEntity resolvePossessed(ServerLevel level) {
        Entity entity = possessedId == null ? null : level.getEntity(possessedId);
        return entity instanceof LivingEntity living ? living : null;
    }

    private void releasePossession(ServerLevel level, @Nullable LivingEntity target) {
        // The vessel is unbound only when it can be resolved; the pet's own state is reset either
        // way.
        if (target != null) HollowPossession.release(target, getUUID());
        entityData.set(POSSESSING, false); setInvisible(false); noPhysics = false;
        possessedId = null; possessionTicks = 0; transitionTicks = 0;
        entryPathCooldown = 0; entryNoSightTicks = 0; entryStallTicks = 0;
        entryBestDistanceSqr = Double.MAX_VALUE;
        possessionCooldown = POSSESSION_COOLDOWN; unresolvedTicks = 0; separationTicks = 0;
        setAnim(Anim.POSSESS_EXIT);
        level.playSound(null, blockPosition(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.NEUTRAL, 0.55F, 1.35F);
    }

    public void onOwnerStruckVessel(ServerLevel level, LivingEntity vessel) {
        if (!isPossessing() || possessedId == null || !possessedId.equals(vessel.getUUID())) return;
        preferredReentry = vessel.getUUID();
        preferredReentryStrength = strengthScore(vessel);
        forcedExitAnchor = vessel.position();
        // Order matters here: releasePossession sets the usual cooldown, and the line after it
        // replaces that cooldown with 100.
        releasePossession(level, vessel);
        possessionCooldown = 100;
    }

    private void renderSoulThread(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        // Uses about three samples per block with a minimum of 4; a 2-block gap gives 6 steps and
        // 7 particles.
        int steps = Math.max(4, Mth.ceil(delta.length() * 3.0));
        for (int i = 0; i <= steps; i++) {
            double progress = i / (double) steps;
            // A half sine lifts the midpoint of the thread by 0.16 while both ends stay on their
            // anchors.
            Vec3 position = from.add(delta.scale(progress)).add(0.0, Mth.sin((float) (progress * Math.PI)) * 0.16, 0.0);
            // Alternates between soul particles and dust on even and odd samples.
            level.sendParticles((i & 1) == 0 ? ParticleTypes.SOUL : new DustParticleOptions(0x7384B8, 0.62F),
                    position.x, position.y, position.z, 1, 0.008, 0.008, 0.008, 0.0);
        }
    }

    private void updateMovementAnimation() {
        if (isResting()) {
            ascendingTicks = 0;
            descendingTicks = 0;
            setAnim(Anim.SIT);
            return;
        }
        // Lets the attack animation play for 16 ticks and the hurt animation for 12 before
        // movement may replace them.
        if (getAnim() == Anim.ATTACK_NAIL && getAnimTime() < 16) return;
        if (getAnim() == Anim.HURT && getAnimTime() < 12) return;
        Vec3 movement = getDeltaMovement();
        // The counters are capped at 6; ASCEND or DESCEND needs 4 consecutive ticks of vertical
        // speed beyond 0.065.
        ascendingTicks = movement.y > 0.065 ? Math.min(6, ascendingTicks + 1) : 0;
        descendingTicks = movement.y < -0.065 ? Math.min(6, descendingTicks + 1) : 0;
        if (ascendingTicks >= 4) setAnim(Anim.ASCEND);
        else if (descendingTicks >= 4) setAnim(Anim.DESCEND);
        else if (movement.lengthSqr() > 0.0015) setAnim(Anim.FLY);
        else setAnim(Anim.IDLE_FLOAT);
    }

    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        boolean hurt = super.hurtServer(level, source, amount);
        // Skipped while possessing, so the control animation stays in place.
        if (hurt && !isDeadOrDying() && !isPossessing()) setAnim(Anim.HURT);
        return hurt;
    }

    @Override public void die(DamageSource source) {
        // Releasing first unbinds the vessel before the pet is removed.
        if (level() instanceof ServerLevel level) releasePossession(level, resolvePossessed(level));
        super.die(source);
    }

    @Override public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the main hand is handled, so a single click is not processed twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        ItemStack stack = player.getItemInHand(hand);
        boolean client = level().isClientSide();
        if (isTame() && isOwnedBy(player) && player.isShiftKeyDown() && stack.isEmpty()) {
            // The vessel is released before storeAsItem discards the entity, so no binding
            // outlives the pet.
            if (!client) { ServerLevel level = (ServerLevel) level(); releasePossession(level, resolvePossessed(level)); storeAsItem(player); }
            return InteractionResult.SUCCESS;
        }
        if (isTame() && isFood(stack) && getHealth() < getMaxHealth()) {
            if (!client) {
                heal(HEAL_AMOUNT);
                if (!player.getAbilities().instabuild) stack.shrink(1);
                level().broadcastEntityEvent(this, (byte) 18);
            }
            // The client reports CONSUME and the server SUCCESS for the same feeding.
            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    private void storeAsItem(Player player) {
        // The item is looked up by its registry identifier, and the same identifier is written as
        // the entity id below.
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("chroma", "hollow"));
        ItemStack stack = new ItemStack(item);
        if (hasCustomName()) stack.set(DataComponents.CUSTOM_NAME, getCustomName());
        CompoundTag data = new CompoundTag();
        // Stores health, owner UUID and name, and the sit order; possession state is not stored
        // because it was already released.
        data.putString("id", "chroma:hollow"); data.putFloat("Health", getHealth());
        data.putString("Owner", player.getUUID().toString()); data.putString("OwnerName", player.getName().getString()); data.putBoolean("Sitting", isOrderedToSit());
        stack.set(DataComponents.ENTITY_DATA, TypedEntityData.of(getType(), data));
        // Drops the item at the player if the inventory cannot take it.
        if (!player.getInventory().add(stack)) player.drop(stack, false);
        level().broadcastEntityEvent(this, (byte) 60); discard();
    }

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // The vessel is written only when present; a missing key reads back as an empty string,
        // which becomes null.
        if (possessedId != null) output.putString("HollowVessel", possessedId.toString());
        output.putInt("HollowPossessionTicks", possessionTicks);
        output.putInt("HollowPossessionCooldown", possessionCooldown);
        output.putBoolean("HollowPossessing", isPossessing());
    }

    @Override protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        String saved = input.getStringOr("HollowVessel", "");
        // A malformed UUID string leaves the pet with no vessel instead of failing the load.
        try { possessedId = saved.isEmpty() ? null : UUID.fromString(saved); }
        catch (IllegalArgumentException ignored) { possessedId = null; }
        possessionTicks = input.getIntOr("HollowPossessionTicks", 0);
        possessionCooldown = input.getIntOr("HollowPossessionCooldown", 0);
        // The possessing flag is restored only together with a vessel id. transitionTicks is not
        // saved, so an interrupted entry phase does not resume.
        boolean possessing = input.getBooleanOr("HollowPossessing", false) && possessedId != null;
        entityData.set(POSSESSING, possessing); setInvisible(possessing); noPhysics = possessing;
    }

    /**
     * A short-range melee attack, used only when no possession is in progress and PetCombatClasses
     * reports the current target as an enemy of the same combat class.
     */
    private final class EmergencyNailGoal extends Goal {
        private LivingEntity enemy;
        EmergencyNailGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
        @Override public boolean canUse() {
            LivingEntity target = getTarget();
            if (isPossessing() || possessedId != null || isResting() || nailCooldown > 0 || !PetCombatClasses.isSameCombatClassEnemy(Hollow.this, target)) return false;
            enemy = target; return true;
        }
        /**
         * Re-checks canUse, so the nail cooldown set after a hit ends the goal.
         */
        @Override public boolean canContinueToUse() { return canUse() && enemy != null && enemy.isAlive(); }
        @Override public void tick() {
            if (enemy == null) return;
            getLookControl().setLookAt(enemy, 40, 40);
            // Closes to within about 1.58 blocks (2.5 squared) before striking.
            if (distanceToSqr(enemy) > 2.5) { getNavigation().moveTo(enemy, 1.28); return; }
            getNavigation().stop();
            if (getAnim() != Anim.ATTACK_NAIL) setAnim(Anim.ATTACK_NAIL);
            // Damage lands once, on the eighth tick of the attack animation; the early return in
            // setAnim keeps that clock from restarting.
            if (getAnimTime() == 8 && level() instanceof ServerLevel level) {
                enemy.hurtServer(level, damageSources().mobAttack(Hollow.this), NAIL_DAMAGE);
                nailCooldown = 24;
                level.playSound(null, enemy.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.NEUTRAL, 0.7F, 1.45F);
            }
        }
        @Override public void stop() { enemy = null; }
    }

    private final class FollowHollowOwnerGoal extends Goal {
        private LivingEntity owner;
        private int pathRecalculationTicks;
        FollowHollowOwnerGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
        @Override public boolean canUse() {
            LivingEntity candidate = getOwner();
            // Starts only when the owner is more than 6 blocks away (36) and continues until
            // within 3 (9), which keeps the goal from flickering on and off.
            if (candidate == null || !candidate.isAlive() || candidate.isSpectator() || isResting() || possessedId != null || getTarget() != null || distanceToSqr(candidate) < 36.0) return false;
            owner = candidate; return true;
        }
        @Override public boolean canContinueToUse() { return owner != null && owner.isAlive() && !isResting() && possessedId == null && getTarget() == null && distanceToSqr(owner) > 9.0; }
        @Override public void tick() {
            getLookControl().setLookAt(owner, 20, 20);
            // Repaths every 6 ticks, or sooner if navigation has finished.
            if (--pathRecalculationTicks > 0 && !getNavigation().isDone()) return;
            pathRecalculationTicks = 6;
            // Aims 1.65 blocks above the owner's feet, so the pet hovers at about head height.
            Vec3 position = owner.position().add(0.0, 1.65, 0.0);
            // Moves faster once the owner is more than 18 blocks away (324 squared).
            double speed = distanceToSqr(owner) > 324.0 ? 1.22 : 1.0;
            getNavigation().moveTo(position.x, position.y, position.z, speed);
        }
        @Override public void stop() { owner = null; pathRecalculationTicks = 0; getNavigation().stop(); }
    }
}
