/*
 * A stationary tamable candle that shoots homing flames at nearby hostiles, loses one burn stage
 * for each stretch of combat, and regains stages while idle by using up honeycomb from its
 * one-slot wax container. The server tick decides between combat and regeneration. Combat scans
 * for targets, fires volleys and counts active ticks toward melting. Each stage change goes
 * through beginStateTransition, which fills the synced data that the client tick reads to move and
 * shrink its particle flame. Shift-clicking with an empty main hand packs the candle into an item;
 * any other main-hand click opens the wax menu.
 */
package com.garleria.entities;

import com.garleria.item.ModPets;
import com.garleria.menu.HotCandleMenu;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class HotCandle extends TamableAnimal {
    /**
     * The four burn states are consecutive, so melting adds 1 and regeneration subtracts 1, and
     * setBurnState clamps values to FULL..INACTIVE.
     */
    public static final int FULL = 1;
    public static final int MEDIUM = 2;
    public static final int LOW = 3;
    public static final int INACTIVE = 4;

    public static final double MAX_HEALTH = 30.0;
    public static final float ENTITY_WIDTH = 1.75F;
    public static final float ENTITY_HEIGHT = 1.62F;
    public static final float RENDER_SCALE = 1.1F;
    /** Projectile collision width and height. */
    public static final float PROJECTILE_HITBOX_SIZE = 0.22F;
    /**
     * Used both to inflate the search box and as the spherical distance check in isValidTarget, so
     * box corners beyond 25 blocks are excluded.
     */
    public static final double ATTACK_RANGE = 25.0;
    public static final int MAX_TARGETS = 5;
    /**
     * Targets are rescanned at most once every 6 ticks unless a volley is due sooner.
     */
    public static final int TARGET_SCAN_INTERVAL_TICKS = 6;

    public static final int FULL_SHOTS = 5;
    public static final int MEDIUM_SHOTS = 3;
    public static final int LOW_SHOTS = 2;
    public static final float FULL_DAMAGE = 8.0F;
    public static final float MEDIUM_DAMAGE = 6.0F;
    public static final float LOW_DAMAGE = 4.0F;
    /**
     * Each additional shot on the same target deals 0.65 times the previous one, and all of them
     * merge into a single flame.
     */
    public static final double REPEATED_HIT_MULTIPLIER = 0.65;
    public static final int FULL_FIRE_INTERVAL_TICKS = 24;
    public static final int MEDIUM_FIRE_INTERVAL_TICKS = 30;
    public static final int LOW_FIRE_INTERVAL_TICKS = 36;
    public static final double PROJECTILE_SPEED = 0.72;
    public static final double PROJECTILE_HOMING_STRENGTH = 0.22;
    public static final int PROJECTILE_LIFETIME_TICKS = 70;
    public static final float TARGET_BURN_SECONDS = 3.0F;

    public static final int FULL_STAGE_SECONDS = 8;
    public static final int MEDIUM_STAGE_SECONDS = 10;
    public static final int LOW_STAGE_SECONDS = 20;
    public static final int STAGE_REGEN_SECONDS = 90;
    public static final int INACTIVE_REGEN_SECONDS = 180;
    /**
     * Length of the synced melt/regen animation, during which the client blends flame height from
     * the old state to the new one.
     */
    public static final int TRANSITION_TICKS = 13;

    /**
     * Flame heights are where projectiles spawn and where the client draws the flame, so a weaker
     * candle fires from lower down.
     */
    public static final double FULL_FLAME_HEIGHT = 1.46;
    public static final double MEDIUM_FLAME_HEIGHT = 1.18;
    public static final double LOW_FLAME_HEIGHT = 0.91;
    public static final double INACTIVE_WICK_HEIGHT = 0.62;

    /**
     * 90 s gives 1800 ticks per stage; from INACTIVE it takes 3600 ticks and restores straight to
     * FULL.
     */
    private static final int REGEN_TICKS_PER_STAGE = STAGE_REGEN_SECONDS * 20;
    private static final int INACTIVE_REGEN_TICKS = INACTIVE_REGEN_SECONDS * 20;
    /**
     * Synced so the client can pick flame size and particle type.
     */
    private static final EntityDataAccessor<Integer> BURN_STATE =
            SynchedEntityData.defineId(HotCandle.class, EntityDataSerializers.INT);
    /**
     * Counts down from TRANSITION_TICKS to 0 on the server; the client treats any value above 0 as
     * a transition in progress.
     */
    private static final EntityDataAccessor<Integer> MELT_TIME =
            SynchedEntityData.defineId(HotCandle.class, EntityDataSerializers.INT);
    /**
     * The state before the latest transition, which the client uses as the start of the height
     * blend and as the visible flame while fading to INACTIVE.
     */
    private static final EntityDataAccessor<Integer> TRANSITION_FROM =
            SynchedEntityData.defineId(HotCandle.class, EntityDataSerializers.INT);
    /**
     * Set only by the server, and only drives the wax particles on the client.
     */
    private static final EntityDataAccessor<Boolean> REGENERATING =
            SynchedEntityData.defineId(HotCandle.class, EntityDataSerializers.BOOLEAN);

    /**
     * Slot 0 holds the honeycomb that regeneration consumes one at a time; it is shared with the
     * menu and saved as a count only.
     */
    private final SimpleContainer wax = new SimpleContainer(1);
    /**
     * Ticks until the next volley, set from the burn state after each volley.
     */
    private int fireCooldown;
    /**
     * Combat ticks spent in the current stage; reaching burnDurationForState melts one stage, and
     * any stage change resets it.
     */
    private int activeTicks;
    /**
     * Progress toward the next regeneration step, reset whenever combat runs or there is no
     * honeycomb.
     */
    private int regenTicks;
    private int scanCooldown;
    /**
     * Result of the most recent scan, kept between scans so combat continues on ticks without one.
     */
    private boolean combatActive;

    public HotCandle(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        // Marks the mob as persistent so it does not despawn naturally.
        setPersistenceRequired();
    }

    /**
     * Follow range matches ATTACK_RANGE so the mob's tracking distance covers the firing radius.
     */
    public static AttributeSupplier.Builder setAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE, 100.0)
                .add(Attributes.FOLLOW_RANGE, ATTACK_RANGE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(BURN_STATE, FULL);
        builder.define(MELT_TIME, 0);
        builder.define(TRANSITION_FROM, FULL);
        builder.define(REGENERATING, false);
    }

    @Override
    public void tick() {
        super.tick();
        // Rotation is fixed at 0 and horizontal motion is cleared every tick, so the candle never
        // turns or slides; vertical motion is kept so it can still fall.
        setYRot(0.0F);
        yBodyRot = 0.0F;
        yHeadRot = 0.0F;
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(0.0, motion.y, 0.0);
        // The client only animates particles; all combat and regeneration logic below runs on the
        // server.
        if (level().isClientSide()) { tickClientFlame(); return; }
        if (!(level() instanceof ServerLevel level)) return;
        if (getMeltTime() > 0) entityData.set(MELT_TIME, getMeltTime() - 1);
        if (fireCooldown > 0) fireCooldown--;
        List<LivingEntity> targets = null;
        // A scan happens only when the cooldown runs out; while INACTIVE no scan happens, and
        // combat is blocked by the state check below.
        if (getBurnState() != INACTIVE && --scanCooldown <= 0) {
            scanCooldown = TARGET_SCAN_INTERVAL_TICKS;
            targets = findTargets();
            combatActive = !targets.isEmpty();
        }
        if (combatActive && getBurnState() != INACTIVE) {
            // Combat cancels any regeneration in progress, so honeycomb only restores stages
            // during uninterrupted peace.
            entityData.set(REGENERATING, false);
            regenTicks = 0;
            if (fireCooldown <= 0) {
                // If this tick had no scan, the list is refreshed before firing so that a volley
                // is never aimed at an empty or stale list.
                if (targets == null) targets = findTargets();
                combatActive = !targets.isEmpty();
                // fireVolley divides by the number of targets, so it must only be called with a
                // non-empty list and a lit state.
                if (combatActive) fireVolley(level, targets);
            }
            // Melting counts only combat ticks, e.g. FULL lasts 160 ticks of fighting before
            // dropping to MEDIUM.
            if (++activeTicks >= burnDurationForState()) meltOneStage(level);
        } else tickRegeneration(level);
    }

    /**
     * Spreads the state's shot count round-robin over the nearest targets and launches one flame
     * per target carrying the combined damage. Example at FULL with 2 targets: assigned becomes
     * [3, 2], so the first flame deals 8 × (1 + 0.65 + 0.4225) = 16.58 and the second 8 × 1.65 =
     * 13.2.
     */
    private void fireVolley(ServerLevel level, List<LivingEntity> targets) {
        int shots = switch (getBurnState()) { case FULL -> FULL_SHOTS; case MEDIUM -> MEDIUM_SHOTS; case LOW -> LOW_SHOTS; default -> 0; };
        float baseDamage = switch (getBurnState()) { case FULL -> FULL_DAMAGE; case MEDIUM -> MEDIUM_DAMAGE; case LOW -> LOW_DAMAGE; default -> 0.0F; };
        // Never more distinct targets than shots, so with 5 targets at LOW only the 2 nearest are
        // hit.
        int distinctTargets = Math.min(shots, targets.size());
        int[] assigned = new int[distinctTargets];
        Vec3 origin = position().add(0.0, flameHeightForState(getBurnState()), 0.0);
        for (int shotIndex = 0; shotIndex < shots; shotIndex++) assigned[shotIndex % distinctTargets]++;
        for (int index = 0; index < distinctTargets; index++) {
            LivingEntity target = targets.get(index);
            float damage = 0.0F;
            for (int stack = 0; stack < assigned[index]; stack++) damage += baseDamage * (float) Math.pow(REPEATED_HIT_MULTIPLIER, stack);
            HotCandleFlame flame = new HotCandleFlame(ModEntities.HOT_CANDLE_FLAME, level);
            flame.configure(this, target, damage, getBurnState() == LOW);
            flame.setPos(origin.x, origin.y, origin.z);
            // Initial heading points at the target's eyes; HotCandleFlame then steers toward the
            // target on each tick.
            Vec3 direction = target.getEyePosition().subtract(origin).normalize();
            flame.setDeltaMovement(direction.scale(PROJECTILE_SPEED));
            level.addFreshEntity(flame);
        }
        level.playSound(null, blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.NEUTRAL, 0.9F, 1.2F);
        // Any state other than FULL or MEDIUM uses the LOW interval; INACTIVE never reaches here.
        fireCooldown = getBurnState() == FULL ? FULL_FIRE_INTERVAL_TICKS : getBurnState() == MEDIUM ? MEDIUM_FIRE_INTERVAL_TICKS : LOW_FIRE_INTERVAL_TICKS;
    }

    private int burnDurationForState() {
        return switch (getBurnState()) {
            case FULL -> FULL_STAGE_SECONDS * 20;
            case MEDIUM -> MEDIUM_STAGE_SECONDS * 20;
            case LOW -> LOW_STAGE_SECONDS * 20;
            // INACTIVE never melts further, so activeTicks cannot trigger another stage drop.
            default -> Integer.MAX_VALUE;
        };
    }

    private double flameHeightForState(int state) {
        return state == FULL ? FULL_FLAME_HEIGHT : state == MEDIUM ? MEDIUM_FLAME_HEIGHT : state == LOW ? LOW_FLAME_HEIGHT : INACTIVE_WICK_HEIGHT;
    }

    private void tickClientFlame() {
        final int state = getBurnState();
        final int from = getTransitionFrom();
        // Fraction of the transition completed, e.g. with meltTime 13 it is 0 and with meltTime 4
        // it is 9/13 ≈ 0.69; outside a transition it is 1.
        final double transition = getMeltTime() > 0 ? Mth.clamp((TRANSITION_TICKS - getMeltTime()) / (double) TRANSITION_TICKS, 0.0, 1.0) : 1.0;
        final double height = getMeltTime() > 0 ? Mth.lerp(transition, flameHeightForState(from), flameHeightForState(state)) : flameHeightForState(state);
        final double y = getY() + height;
        // Wax particles appear on about one tick in six, placed on a ring of radius 0.35–0.63 and
        // drifting inward toward the candle.
        if (isRegenerating() && random.nextInt(6) == 0) {
            double angle = random.nextDouble() * (float) (Math.PI * 2.0);
            double radius = 0.35 + random.nextDouble() * 0.28;
            level().addParticle(ParticleTypes.WAX_ON, getX() + Math.cos(angle) * radius, getY() + 0.28 + random.nextDouble() * Math.max(0.35, height - 0.25), getZ() + Math.sin(angle) * radius, -Math.cos(angle) * 0.012, 0.012, -Math.sin(angle) * 0.012);
        }
        // True while a lit candle is going out, which is the only case that still draws the old
        // flame while in INACTIVE.
        boolean fadingOut = state == INACTIVE && getMeltTime() > 0 && from != INACTIVE;
        // When fully out, or randomly with growing probability as the fade advances, only an
        // occasional smoke puff is drawn in place of the flame.
        if (state == INACTIVE && (!fadingOut || random.nextDouble() < transition)) {
            if (random.nextInt(5) == 0) {
                double driftX = (random.nextDouble() - 0.5) * 0.035;
                double driftZ = (random.nextDouble() - 0.5) * 0.035;
                level().addParticle(ParticleTypes.SMOKE, getX(), y, getZ(), driftX, 0.035 + random.nextDouble() * 0.025, driftZ);
            }
            return;
        }
        // While fading out, the flame keeps the look of the state it came from.
        int visibleState = state == INACTIVE ? from : state;
        int tongues = visibleState == FULL ? 4 : visibleState == MEDIUM ? 3 : 2;
        // The flame thins as the fade progresses, e.g. FULL at transition 0.5 gives ceil(4 × 0.5)
        // = 2 tongues, but never fewer than 1.
        if (fadingOut) tongues = Math.max(1, (int) Math.ceil(tongues * (1.0 - transition)));
        double radius = visibleState == FULL ? 0.105 : visibleState == MEDIUM ? 0.082 : 0.062;
        for (int i = 0; i < tongues; i++) {
            double angle = tickCount * (0.41 + i * 0.035) + i * 2.31;
            double r = radius * (0.25 + random.nextDouble() * 0.75);
            double px = getX() + Math.sin(angle) * r;
            double pz = getZ() + Math.cos(angle * 1.13) * r;
            double py = y + random.nextDouble() * 0.10;
            // LOW burns with soul-fire particles, matching the soul-flame projectiles it fires.
            SimpleParticleType flameParticle = visibleState == LOW
                    ? ParticleTypes.SOUL_FIRE_FLAME
                    : i == 0 ? ParticleTypes.FLAME : ParticleTypes.SMALL_FLAME;
            level().addParticle(flameParticle, px, py, pz, Math.sin(angle) * 0.006, 0.018 + random.nextDouble() * 0.028, Math.cos(angle) * 0.006);
        }
        if (random.nextInt(12) == 0) level().addParticle(ParticleTypes.SMOKE, getX(), y + 0.08, getZ(), 0.0, 0.022, 0.0);
    }

    private List<LivingEntity> findTargets() {
        AABB area = getBoundingBox().inflate(ATTACK_RANGE);
        // Entities are filtered by validity and an unobstructed ray before sorting, so blocked
        // targets never take up one of the five slots.
        List<LivingEntity> result = new ArrayList<>(level().getEntitiesOfClass(LivingEntity.class, area, target -> isValidTarget(target) && hasLineOfSight(target)));
        // Sorted nearest first, so truncation keeps the closest targets and fireVolley favours
        // them.
        result.sort(Comparator.comparingDouble(this::distanceToSqr));
        if (result.size() > MAX_TARGETS) result.subList(MAX_TARGETS, result.size()).clear();
        return result;
    }

    private boolean isValidTarget(LivingEntity target) {
        // Excludes itself and its owner; accepts any Monster or whatever
        // PetCombatClasses.isSameCombatClassEnemy accepts.
        return target.isAlive()
                && target != this
                && target != getOwner()
                && distanceToSqr(target) <= ATTACK_RANGE * ATTACK_RANGE
                && (target instanceof Monster || PetCombatClasses.isSameCombatClassEnemy(this, target));
    }

    private boolean hasLineOfSight(LivingEntity target) {
        // The ray starts at 80% of the bounding-box height (about 1.3 for this size), but never
        // lower than 0.7.
        Vec3 start = position().add(0.0, Math.max(0.7, getBbHeight() * 0.8), 0.0);
        // Only block colliders stop the ray and fluids are ignored, so targets behind water still
        // count as visible; a MISS means nothing was in the way.
        return level().clip(new ClipContext(start, target.getEyePosition(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    private void meltOneStage(ServerLevel level) {
        activeTicks = 0;
        // Drops one stage and caps at INACTIVE, starting the melt animation from the current
        // state.
        beginStateTransition(Math.min(INACTIVE, getBurnState() + 1));
        level.playSound(null, blockPosition(), SoundEvents.CANDLE_EXTINGUISH, SoundSource.NEUTRAL, 0.8F, 0.85F);
    }

    private void tickRegeneration(ServerLevel level) {
        // Only runs when not fighting; needs a honeycomb and a state below FULL.
        boolean canRegenerate = getBurnState() != FULL && wax.getItem(0).is(Items.HONEYCOMB);
        entityData.set(REGENERATING, canRegenerate);
        // Losing the honeycomb or reaching FULL discards any partial progress.
        if (!canRegenerate) { regenTicks = 0; return; }
        int required = getBurnState() == INACTIVE ? INACTIVE_REGEN_TICKS : REGEN_TICKS_PER_STAGE;
        if (++regenTicks < required) return;
        regenTicks = 0;
        wax.removeItem(0, 1);
        // From INACTIVE the candle relights fully in one step; otherwise it gains one stage, e.g.
        // LOW to MEDIUM.
        int restoredState = getBurnState() == INACTIVE ? FULL : getBurnState() - 1;
        beginStateTransition(restoredState);
        activeTicks = 0;
        // Health is restored only on reaching FULL, not on intermediate stages.
        if (restoredState == FULL) setHealth(getMaxHealth());
        level.playSound(null, blockPosition(), SoundEvents.HONEY_BLOCK_PLACE, SoundSource.NEUTRAL, 0.8F, 1.25F);
    }

    public int getBurnState() { return entityData.get(BURN_STATE); }
    public int getMeltTime() { return entityData.get(MELT_TIME); }
    public int getTransitionFrom() { return entityData.get(TRANSITION_FROM); }
    public boolean isRegenerating() { return entityData.get(REGENERATING); }
    private void setBurnState(int state) { entityData.set(BURN_STATE, Mth.clamp(state, FULL, INACTIVE)); }

    /**
     * Order matters: the old state must be stored before setBurnState overwrites it, so the client
     * can blend from it.
     */
    private void beginStateTransition(int newState) {
        entityData.set(TRANSITION_FROM, getBurnState());
        setBurnState(newState);
        entityData.set(MELT_TIME, TRANSITION_TICKS);
    }
    public SimpleContainer getWaxInventory() { return wax; }
    /**
     * Movement input is replaced by zero, so goals or riders cannot make it walk.
     */
    @Override public void travel(Vec3 input) { super.travel(Vec3.ZERO); }
    @Override public boolean isPushable() { return false; }
    @Override protected void doPush(Entity entity) { }
    @Override public boolean isFood(ItemStack stack) { return false; }
    /**
     * Damage credited to the candle itself is refused, which covers its own flames because they
     * deal thrown damage with the candle as owner.
     */
    @Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return source.getEntity() != this && super.hurtServer(level, source, amount); }
    @Override @Nullable public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) { return null; }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the main hand acts, so one click is not handled twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        ItemStack held = player.getItemInHand(hand);
        // Shift-clicking with an empty hand picks the candle up; the item and its entity data are
        // built on the server only.
        if (player.isShiftKeyDown() && held.isEmpty()) {
            if (!level().isClientSide()) {
                ItemStack item = new ItemStack(ModPets.HOT_CANDLE);
                if (hasCustomName()) item.set(DataComponents.CUSTOM_NAME, getCustomName());
                CompoundTag data = new CompoundTag();
                // The keys match those read in readAdditionalSaveData; FireCooldown is left out,
                // so it falls back to 0.
                data.putString("id", "chroma:hot_candle");
                data.putFloat("Health", getHealth());
                data.putInt("BurnState", getBurnState());
                data.putInt("ActiveTicks", activeTicks);
                data.putInt("RegenTicks", regenTicks);
                data.putInt("WaxCount", wax.getItem(0).getCount());
                item.set(DataComponents.ENTITY_DATA, TypedEntityData.of(getType(), data));
                // If the inventory is full, the item is dropped at the player.
                if (!player.getInventory().add(item)) player.drop(item, false);
                level().broadcastEntityEvent(this, (byte) 60);
                discard();
            }
            return InteractionResult.SUCCESS;
        }
        // Any other main-hand click opens the menu bound to this candle's wax container; the
        // client just returns SUCCESS.
        if (!level().isClientSide()) player.openMenu(new SimpleMenuProvider((id, inventory, menuPlayer) -> new HotCandleMenu(id, inventory, wax), Component.translatable("container.chroma.hot_candle")));
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        // The wax slot is saved as a count only.
        out.putInt("BurnState", getBurnState()); out.putInt("ActiveTicks", activeTicks); out.putInt("RegenTicks", regenTicks); out.putInt("FireCooldown", fireCooldown); out.putInt("WaxCount", wax.getItem(0).getCount());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        // TRANSITION_FROM is set to the loaded state so no melt animation replays after loading.
        setBurnState(in.getIntOr("BurnState", FULL)); entityData.set(TRANSITION_FROM, getBurnState());
        // Negative saved counters are raised to 0.
        activeTicks = Math.max(0, in.getIntOr("ActiveTicks", 0)); regenTicks = Math.max(0, in.getIntOr("RegenTicks", 0)); fireCooldown = Math.max(0, in.getIntOr("FireCooldown", 0));
        // The count is clamped to 0–64 and always restored as honeycomb, with 0 giving an empty
        // slot.
        int waxCount = Mth.clamp(in.getIntOr("WaxCount", 0), 0, 64); wax.setItem(0, waxCount == 0 ? ItemStack.EMPTY : new ItemStack(Items.HONEYCOMB, waxCount));
    }
}
