/*
 * Defines a tamable flying creature whose server tick does most of the work. While it sits, the
 * tick pins the synced animation to SIT and drops any beam and target. Otherwise it scatters ash
 * particles through a sphere, gives Jump Boost to nearby players, shows a rising effect under
 * airborne ones, then picks a synced animation for clients. Combat runs through a goal that takes
 * a target in range and sight, charges while slowing and freezing it, fires a block-checked shot,
 * then plays a short visual before a cooldown. A second goal flies it to its owner and teleports
 * near them when far. Beam state and cooldown are plain fields shared by the entity and its goal.
 */
package com.garleria.entities;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class MedohEntity extends TamableFlyingEntity {

    // ===== Following =====
    private static final double FOLLOW_RANGE = 48.0;

    // ===== Laser Beam =====
    private static final double BEAM_RANGE = 8.0;
    /**
     * Number of goal ticks spent in CHARGING; tickBeamCharge lowers beamTicks from this value, and
     * the shot fires on the goal tick that brings it to zero.
     */
    private static final int BEAM_CHARGE_TICKS = 40;     // 2.0s
    /**
     * The FIRING phase is visual only; any damage is dealt once, when the phase begins.
     */
    private static final int BEAM_FIRE_TICKS   = 10;     // 0.5s fire timeline

    /**
     * Set after a shot that reaches its target; MedohBeamGoal.canUse refuses while beamCooldown is
     * positive, and tick lowers it by one each server tick.
     */
    private static final int BEAM_COOLDOWN_TICKS = 90;   // ~4.5s reload

    /**
     * Passed straight to hurtServer as a mob attack, and only when the block ray from Medoh's eye
     * to the target's eye hits nothing.
     */
    private static final float BEAM_DAMAGE = 42.0F;

    private static final int BEAM_SLOWNESS_AMPLIFIER = 9;   // Slowness X (very strong)
    /**
     * Much longer than the gap between reapplications in tickBeamCharge, so the slowness does not
     * lapse between refreshes during a charge.
     */
    private static final int BEAM_SLOWNESS_DURATION  = 70;  // 3.5s refresh while charging

    /**
     * Counts down once per server tick in tick(), even while sitting; set to 20 after a blocked
     * shot and to BEAM_COOLDOWN_TICKS after a hit.
     */
    private int beamCooldown = 0;

    /**
     * NONE is idle, CHARGING counts down to the shot, FIRING counts down the post-shot visual;
     * beamTicks holds what remains of the current state.
     */
    private enum BeamState { NONE, CHARGING, FIRING }
    private BeamState beamState = BeamState.NONE;
    /**
     * isBeaming needs both a non-NONE state and a positive count, so a state whose count has run
     * out reads as not beaming until the goal moves it on.
     */
    private int beamTicks = 0;

    /** Updraft aura (MASSIVE) : buff de saut pour tous les joueurs */
    private static final double UPDRAFT_RADIUS = 18.0; // radius aura
    /**
     * applyUpdraftEffect runs on each tick whose tickCount is a multiple of this value.
     */
    private static final int UPDRAFT_REFRESH = 10;     // intervalle de refresh
    /**
     * Eight ticks longer than UPDRAFT_REFRESH, so a player who stays in range keeps the effect
     * without gaps, and it ends within 18 ticks of leaving.
     */
    private static final int UPDRAFT_DURATION = 18;    // effet long (au-delà du refresh)
    private static final int UPDRAFT_AMPLIFIER = 1;    // saut renforcé (Jump Boost II)

    public MedohEntity(EntityType<? extends TamableAnimal> type, Level world) {
        super(type, world);
    }

    /**
     * Attribute set built on the animal defaults; FOLLOW_RANGE sets the follow range attribute,
     * which limits how far target goals search.
     */
    public static AttributeSupplier.Builder setAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.FLYING_SPEED, 0.2)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6);
    }

    // =========================
    // FLYING ENTITY TUNING
    // =========================

    /** Medoh is faster. */
    @Override
    protected double getRandomFlyingSpeed() {
        return 0.85D;
    }

    @Override
    public boolean canBreatheUnderwater() {
        return true;
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    protected void checkFallDamage(double heightDifference, boolean onGround, BlockState state, BlockPos landedPosition) {
        // No fall damage for a flyer
    }

    // =========================
    // ANIMATION STATE (SYNCED)
    // =========================

    private static final EntityDataAccessor<Integer> ANIM_STATE =
            SynchedEntityData.defineId(MedohEntity.class, EntityDataSerializers.INT);

    /**
     * Two synced values let clients play the same animation: ANIM_STATE holds an Anim id and
     * ANIM_TIME the ticks left on a timed idle. Only the server writes them; clients read them
     * through the public getters.
     */
    private static final EntityDataAccessor<Integer> ANIM_TIME =
            SynchedEntityData.defineId(MedohEntity.class, EntityDataSerializers.INT);

    /**
     * The ids are the values stored in ANIM_STATE; fromId maps any unknown id to NONE, so a bad
     * value plays nothing instead of throwing.
     */
    public enum Anim {
        NONE(0),
        MOVE(1),
        SIT(2),
        ATTACK(3),
        IDLE1(4),
        IDLE2(5),
        IDLE3(6);

        public final int id;
        Anim(int id) { this.id = id; }

        public static Anim fromId(int id) {
            for (Anim a : values()) if (a.id == id) return a;
            return NONE;
        }
    }

    /**
     * Both keys are defined with defaults after the parent's, so they exist before any get or set.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ANIM_STATE, Anim.NONE.id);
        builder.define(ANIM_TIME, 0);
    }

    public Anim getAnimState() {
        return Anim.fromId(this.entityData.get(ANIM_STATE));
    }

    public int getAnimTime() {
        return this.entityData.get(ANIM_TIME);
    }

    private void setAnimState(Anim a) {
        this.entityData.set(ANIM_STATE, a.id);
    }

    private void setAnimTime(int ticks) {
        this.entityData.set(ANIM_TIME, ticks);
    }

    /**
     * Runs once per server tick and stops at zero, so ANIM_TIME never goes negative. An idle
     * started at 40 reaches 0 after 40 ticks, and then updateAnimStateServer may choose again.
     */
    private void tickAnimTimers() {
        int t = getAnimTime();
        if (t > 0) setAnimTime(t - 1);
    }

    /**
     * Counts as moving when not ordered to sit and either the squared velocity exceeds 1.0E-4 (a
     * speed above 0.01 blocks per tick) or navigation still has a path.
     */
    private boolean isReallyMoving() {
        return !this.isOrderedToSit()
                && (this.getDeltaMovement().lengthSqr() > 1.0E-4D || !this.getNavigation().isDone());
    }

    /**
     * Each of the three idles has a one in three chance.
     */
    private Anim pickRandomIdle() {
        return switch (this.getRandom().nextInt(3)) {
            case 0 -> Anim.IDLE1;
            case 1 -> Anim.IDLE2;
            default -> Anim.IDLE3;
        };
    }

    /**
     * The tick at which updateAnimStateServer may next roll for an idle; starting at 0 lets the
     * first roll happen on the first eligible tick.
     */
    private int nextIdleTick = 0;

    // =========================
    // TAMING / BREEDING
    // =========================

    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel world, AgeableMob entity) {
        return null;
    }

    /**
     * Checks run in order and the first match wins. An owner shift-clicking with an empty hand
     * captures; a breeze rod heals when tame and tries to tame when not; a barrier starts love
     * mode for the owner; anything else goes to the parent. World changes happen only on the
     * server, while each side returns its own result.
     */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Ignoring the off hand keeps one click from being handled twice, once per hand.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

        ItemStack stack = player.getItemInHand(hand);
        boolean client = this.level().isClientSide();

        boolean isBreezeRod = stack.is(Items.BREEZE_ROD);
        boolean isBarrier = stack.is(Items.BARRIER);

        // Shift + main hand to capture (ONLY if tame and owned, and hand empty)
        if (this.isTame() && this.isOwnedBy(player) && player.isShiftKeyDown() && stack.isEmpty()) {
            if (!client) {
                // Looks up the capsule item by registry id. The entity is stored as a small tag
                // holding its type id, current health and the owner's name.
                Item medohItem = BuiltInRegistries.ITEM.getValue(
                        Identifier.fromNamespaceAndPath("chroma", "medoh")
                );

                ItemStack capsule = new ItemStack(medohItem);

                // A custom name is copied onto the capsule so the item shows it.
                if (this.hasCustomName()) {
                    capsule.set(DataComponents.CUSTOM_NAME, this.getCustomName());
                }

                CompoundTag entityData = new CompoundTag();
                entityData.putString("id", "chroma:medoh");
                entityData.putFloat("Health", this.getHealth());
                entityData.putString("Owner", player.getName().getString());

                capsule.set(DataComponents.ENTITY_DATA, TypedEntityData.of(this.getType(), entityData));

                // When the inventory has no room, the capsule is dropped at the player instead.
                if (!player.getInventory().add(capsule)) {
                    player.drop(capsule, false);
                }

                // The event is broadcast before discard, while clients still know the entity.
                this.level().broadcastEntityEvent(this, (byte)60);
                this.discard();
            }

            return InteractionResult.SUCCESS;
        }

        // Heal with Breeze Rod
        if (this.isTame() && stack.is(Items.BREEZE_ROD)) {
            // At full health the rod is kept and FAIL is returned.
            if (this.getHealth() < this.getMaxHealth()) {
                if (!client) {
                    // Heals 5 health; players in creative keep the rod.
                    this.heal(5.0F);
                    if (!player.getAbilities().instabuild) stack.shrink(1);
                    this.level().broadcastEntityEvent(this, (byte)18); // heal particles
                }
                // The client answers CONSUME and the server SUCCESS.
                return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
            }
            return InteractionResult.FAIL;
        }

        // Tame with Breeze Rod (Copper Heart)
        if (!this.isTame() && isBreezeRod) {
            if (!client) {
                if (!player.getAbilities().instabuild) stack.shrink(1);

                // One chance in three per rod, and the rod is used up either way outside creative.
                // On success, navigation, target and beam are cleared so an attack in progress
                // stops at the moment of taming.
                if (this.getRandom().nextInt(3) == 0) {
                    this.tame(player);
                    this.getNavigation().stop();
                    this.setTarget(null);
                    stopBeamHard();
                    this.level().broadcastEntityEvent(this, (byte)18); // success
                } else {
                    this.level().broadcastEntityEvent(this, (byte)6); // fail
                }
            }
            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        // Breed with Barrier
        if (this.isTame() && isBarrier) {
            if (!client) {
                // Only the owner may start breeding, and only at age 0 and not already in love;
                // these failures return before the barrier is spent.
                if (!this.isOwnedBy(player)) return InteractionResult.FAIL;
                if (this.getAge() != 0 || this.isInLove()) return InteractionResult.FAIL;

                if (!player.getAbilities().instabuild) stack.shrink(1);
                this.setInLove(player);
            }
            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        // Other items and clicks fall through to the parent's handling.
        return super.mobInteract(player, hand);
    }

    // =========================
    // GOALS / TARGETING
    // =========================

    @Override
    protected void registerGoals() {
        // Parent goals are registered first. The beam at priority 1 outranks following at 2, and
        // both claim MOVE and LOOK, so following pauses while the beam runs. The target goal added
        // here picks the nearest other MedohEntity.
        super.registerGoals();

        this.goalSelector.addGoal(1, new MedohBeamGoal(this));
        this.goalSelector.addGoal(2, new FollowOwnerAirGoal(this, 1.05D, 7.0F, 5.0F));

        // Target nearest other Medoh
        this.targetSelector.addGoal(0, new NearestAttackableTargetGoal<>(this, MedohEntity.class, true));
    }

    /**
     * Two MedohEntity instances never collide with each other; all other pairs use the parent's
     * rule.
     */
    @Override
    public boolean canCollideWith(Entity other) {
        if (other instanceof MedohEntity) return false;
        return super.canCollideWith(other);
    }

    // =========================
    // SERVER TICK MAIN
    // =========================

    @Override
    public void tick() {
        // The parent tick runs on both sides. Everything below runs only on the server and reaches
        // clients through synced data and sent particles.
        super.tick();
        if (this.level().isClientSide()) return;

        ServerLevel sw = (ServerLevel) this.level();

        // Timers advance before the sit check, so the beam cooldown keeps counting while sitting.
        tickAnimTimers();

        if (beamCooldown > 0) beamCooldown--;

        // If tamed and sitting via natural sit command:
        if (this.isOrderedToSit() || this.isInSittingPose()) {
            // Sitting overrides everything on each tick: the animation is fixed to SIT, the beam
            // is cancelled and the target cleared, and the auras below are skipped.
            setAnimState(Anim.SIT);
            setAnimTime(0);
            stopBeamHard();
            this.setTarget(null);
            return;
        }

        // ===== Support aura particles =====
        if (this.tickCount % 2 == 0) {
            // Particles on every other tick.
            spawnSupportAura(sw);
        }

        // ===== Updraft aura effect (massive) =====
        if (this.tickCount % UPDRAFT_REFRESH == 0) {
            applyUpdraftEffect(sw);
        }

        // visual updraft effect LIMITED like Breeze (only if moving up)
        if (this.tickCount % 2 == 0) {
            spawnUpdraftVisual(sw);
        }

        // Protect players in creative/spectator
        LivingEntity t = this.getTarget();
        // Targets that are creative or spectator players are dropped and any beam stops; with
        // beamState back to NONE, the beam goal's canContinueToUse fails and its stop runs.
        if (t instanceof Player p && (p.isCreative() || p.isSpectator())) {
            this.setTarget(null);
            stopBeamHard();
        }

        // Update animation state (beam attack / walk / idle)
        updateAnimStateServer();
    }

    /**
     * Priority goes beam, then movement, then a running timed idle, then a new idle roll, and
     * otherwise NONE. Rolls happen every 60 to 140 ticks; with chance 0.35 an idle plays for 14,
     * 40 or 75 ticks, and while ANIM_TIME counts down the method returns early so the idle is not
     * replaced.
     */
    private void updateAnimStateServer() {
        if (isBeaming()) {
            setAnimState(Anim.ATTACK);
            setAnimTime(0);
            return;
        }

        if (isReallyMoving()) {
            setAnimState(Anim.MOVE);
            setAnimTime(0);
            return;
        }

        // Idle randomized
        if (getAnimTime() > 0) return;

        if (tickCount >= nextIdleTick) {
            // The next roll is 60 plus 0 to 80 ticks away, whether or not this roll starts an
            // idle.
            nextIdleTick = tickCount + (3 * 20) + this.getRandom().nextInt(4 * 20 + 1);

            if (this.getRandom().nextFloat() < 0.35f) {
                Anim idle = pickRandomIdle();
                setAnimState(idle);

                int duration = switch (idle) {
                    case IDLE1 -> 14;
                    case IDLE2 -> 40;
                    case IDLE3 -> 75;
                    default -> 0;
                };
                setAnimTime(duration);
                return;
            }
        }

        // Reached when no idle starts on this tick: either a failed roll or a tick before
        // nextIdleTick.
        setAnimState(Anim.NONE);
    }

    // =========================
    // AURA LOGIC
    // =========================

    /** MASSIVE Updraft: Jump Boost to all nearby players. */
    private void applyUpdraftEffect(ServerLevel sw) {
        // inflate adds 18 blocks past each face of the bounding box, so the area is a box rather
        // than a sphere and its corners reach further.
        AABB box = this.getBoundingBox().inflate(UPDRAFT_RADIUS);

        List<ServerPlayer> players = sw.getEntitiesOfClass(
                ServerPlayer.class,
                box,
                p -> p.isAlive() && !p.isSpectator()
        );

        for (ServerPlayer p : players) {
            // Re-adding on every refresh keeps the effect topped up; the last three arguments mark
            // it ambient and turn off its particles and icon.
            p.addEffect(new MobEffectInstance(
                    MobEffects.JUMP_BOOST,
                    UPDRAFT_DURATION,
                    UPDRAFT_AMPLIFIER,
                    true,   // ambient
                    false,
                    false
            ));
        }
    }

    /** Support aura particles: white ash scattered through the aura sphere around Medoh. */
    private void spawnSupportAura(ServerLevel sw) {
        // Seven particles per call, on every other tick.
        final int count = 7;

        for (int i = 0; i < count; i++) {
            // Uniform sphere sampling: theta is uniform around the vertical axis, cosPhi uniform
            // in [-1, 1] gives an even direction, and the cube root of a uniform number spreads
            // the radius evenly through the volume. For example, u=0.25 and v=0.5 give theta=pi/2
            // and cosPhi=0, a point on the horizontal plane along +z.
            double u = random.nextDouble();
            double v = random.nextDouble();

            double theta = 2.0 * Math.PI * u;
            double cosPhi = (2.0 * v) - 1.0;
            // The max guards against rounding making 1 - cosPhi² slightly negative, which would
            // make sqrt return NaN.
            double sinPhi = Math.sqrt(Math.max(0.0, 1.0 - cosPhi * cosPhi));

            // uniform in volume
            double r = Math.cbrt(random.nextDouble()) * UPDRAFT_RADIUS;

            double ox = (Math.cos(theta) * sinPhi) * r;
            double oy = (cosPhi) * r;
            double oz = (Math.sin(theta) * sinPhi) * r;

            double x = this.getX() + ox;
            // The sphere is centred 0.65 above the entity's feet.
            double y = this.getY() + 0.65 + oy;
            double z = this.getZ() + oz;

            sw.sendParticles(ParticleTypes.WHITE_ASH, x, y, z, 1, 0.04, 0.06, 0.04, 0.0);
        }
    }

    /** VISUAL updraft effect: only when players are rising (like a huge Breeze). */
    private void spawnUpdraftVisual(ServerLevel sw) {
        // Same box and filter as applyUpdraftEffect, so any player who can get the jump boost can
        // also show the rising effect.
        AABB box = this.getBoundingBox().inflate(UPDRAFT_RADIUS);

        List<ServerPlayer> players = sw.getEntitiesOfClass(
                ServerPlayer.class,
                box,
                p -> p.isAlive() && !p.isSpectator()
        );

        for (ServerPlayer p : players) {
            // Only airborne players moving up faster than 0.18 blocks per tick get particles;
            // players standing or falling get none.
            Vec3 v = p.getDeltaMovement();

            // only when rising (jump / updraft)
            if (p.onGround() || v.y <= 0.18) continue;

            double x = p.getX();
            double y = p.getY() + 0.05;
            double z = p.getZ();

            // cloud at the feet, ash slightly above
            sw.sendParticles(ParticleTypes.CLOUD, x, y, z, 2, 0.25, 0.02, 0.25, 0.01);
            // Ash appears 0.35 above the cloud at the feet.
            sw.sendParticles(ParticleTypes.WHITE_ASH, x, y + 0.35, z, 2, 0.18, 0.12, 0.18, 0.01);
        }
    }

    // =========================
    // LASER BEAM
    // =========================

    private boolean isBeaming() {
        return beamState != BeamState.NONE && beamTicks > 0;
    }

    /**
     * Resets without touching beamCooldown, so a cancelled charge can restart as soon as the
     * goal's conditions hold again.
     */
    private void stopBeamHard() {
        beamState = BeamState.NONE;
        beamTicks = 0;
    }

    /**
     * Called from the goal's start. It stops Medoh's navigation, slows the target and stops its
     * horizontal motion, and plays the charge sound for everyone nearby, since the player argument
     * is null.
     */
    private void beginBeamCharge(LivingEntity target) {
        beamState = BeamState.CHARGING;
        beamTicks = BEAM_CHARGE_TICKS;

        this.getNavigation().stop();

        // lock-on slowness
        target.addEffect(new MobEffectInstance(
                MobEffects.SLOWNESS,
                BEAM_SLOWNESS_DURATION,
                BEAM_SLOWNESS_AMPLIFIER,
                true,
                false,
                false
        ));

        // stop horizontal movement
        Vec3 tv = target.getDeltaMovement();
        // Vertical motion is kept, so a target that is jumping or falling is not held in the air.
        target.setDeltaMovement(0.0, tv.y, 0.0);

        this.level().playSound(null, this.blockPosition(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.HOSTILE, 0.8f, 1.6f);
    }

    private void tickBeamCharge(ServerLevel sw, LivingEntity target) {
        // The count is lowered first, so the shot comes on the goal tick that brings it to zero.
        if (beamTicks > 0) beamTicks--;

        // keep applying effect periodically
        if (this.tickCount % 5 == 0) {
            target.addEffect(new MobEffectInstance(
                    MobEffects.SLOWNESS,
                    BEAM_SLOWNESS_DURATION,
                    BEAM_SLOWNESS_AMPLIFIER,
                    true,
                    false,
                    false
            ));
        }

        Vec3 tv = target.getDeltaMovement();
        // Horizontal motion is zeroed again on every charge tick, because the target can start
        // moving between ticks.
        if (tv.x != 0.0 || tv.z != 0.0) {
            target.setDeltaMovement(0.0, tv.y, 0.0);
        }

        // Both ends are recomputed on every tick so the effect follows moving entities; the target
        // end sits at 80 percent of its eye height.
        Vec3 from = this.position().add(0.0, this.getEyeHeight(), 0.0);
        Vec3 to = target.position().add(0.0, target.getEyeHeight() * 0.8, 0.0);

        spawnSwirl(sw, from, 0.55, 10, ParticleTypes.END_ROD, 0.01);
        spawnSwirl(sw, to, 0.45, 8, ParticleTypes.GLOW, 0.01);

        // light "warm-up" line hint
        spawnBeamLine(sw, from, to, 0.65, ParticleTypes.END_ROD, ParticleTypes.GLOW, 0.04, 0.0);

        if (this.tickCount % 6 == 0) {
            sw.sendParticles(ParticleTypes.ELECTRIC_SPARK, from.x, from.y, from.z, 2, 0.12, 0.1, 0.12, 0.01);
        }
    }

    /**
     * Switches to FIRING before the hit check, so the visual phase plays whether the shot lands or
     * is blocked. A block collider between the two eyes stops the damage and sets a 20 tick retry
     * cooldown; a clear path deals BEAM_DAMAGE, pushes the target away and sets the full cooldown.
     */
    private void fireBeamShot(ServerLevel sw, LivingEntity target) {
        beamState = BeamState.FIRING;
        beamTicks = BEAM_FIRE_TICKS;

        this.level().playSound(null, this.blockPosition(), SoundEvents.GUARDIAN_ATTACK,
                SoundSource.HOSTILE, 1.0f, 0.9f);

        Vec3 from = this.position().add(0.0, this.getEyeHeight(), 0.0);
        Vec3 toEye = target.getEyePosition();

        ClipContext ctx = new ClipContext(from, toEye,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this);
        HitResult hit = sw.clip(ctx);

        // A miss means the ray reached the target's eye without hitting a block, so the impact
        // effects go there; otherwise they go at the block hit point.
        Vec3 hitPos = (hit.getType() == HitResult.Type.MISS) ? toEye : hit.getLocation();

        sw.sendParticles(ParticleTypes.SMOKE, hitPos.x, hitPos.y, hitPos.z, 10, 0.18, 0.18, 0.18, 0.01);

        // boss-like impact burst
        sw.sendParticles(ParticleTypes.ELECTRIC_SPARK, hitPos.x, hitPos.y, hitPos.z, 22, 0.4, 0.28, 0.4, 0.02);
        sw.sendParticles(ParticleTypes.CRIT, hitPos.x, hitPos.y, hitPos.z, 10, 0.35, 0.25, 0.35, 0.03);

        // blocking obstacle => no damage, short cooldown before retrying
        if (hit.getType() != HitResult.Type.MISS) {
            beamCooldown = 20; // small retry window
            return;
        }

        // apply damage
        target.hurtServer(sw, sw.damageSources().mobAttack(this), BEAM_DAMAGE);

        // The horizontal direction from Medoh to the target is scaled to 0.65 and given a fixed
        // 0.12 upward push. For a target 3 blocks east and 4 north at the same height, (3, 0, -4)
        // normalizes to (0.6, 0, -0.8), giving push(0.39, 0.12, -0.52).
        Vec3 kb = target.position().subtract(this.position()).normalize().scale(0.65);
        target.push(kb.x, 0.12, kb.z);

        beamCooldown = BEAM_COOLDOWN_TICKS; // ~4.5s
    }

    private void tickBeamFireVisual(ServerLevel sw, LivingEntity target) {
        // The count only decides when the goal ends the visual; no damage happens here.
        if (beamTicks > 0) beamTicks--;

        Vec3 from = this.position().add(0.0, this.getEyeHeight(), 0.0);
        Vec3 to = target.position().add(0.0, target.getEyeHeight() * 0.8, 0.0);

        spawnBeamLine(sw, from, to, 0.55, ParticleTypes.ELECTRIC_SPARK, ParticleTypes.END_ROD, 0.06, 0.01);

        if (this.tickCount % 2 == 0) {
            sw.sendParticles(ParticleTypes.SMALL_FLAME, from.x, from.y, from.z, 1, 0.08, 0.08, 0.08, 0.0);
            sw.sendParticles(ParticleTypes.SMOKE, from.x, from.y, from.z, 1, 0.06, 0.06, 0.06, 0.0);
        }
    }

    /**
     * Steps from 'from' toward 'to' one stepSize at a time, one particle per step, each offset by
     * up to half of jitter on every axis; every third point, starting with the first, uses the
     * accent particle. For 8 blocks at step 0.55, (int) 14.54 gives 14 points. Lines shorter than
     * 0.01 are skipped before the direction is normalized.
     */
    private void spawnBeamLine(ServerLevel sw, Vec3 from, Vec3 to,
                               double stepSize,
                               ParticleOptions mainParticle,
                               ParticleOptions accentParticle,
                               double jitter,
                               double speed) {
        Vec3 dir = to.subtract(from);
        double len = dir.length();
        if (len < 0.01) return;

        Vec3 step = dir.normalize().scale(stepSize);
        // The cap of 42 limits particles per call; at step 0.55 it only applies beyond about 23
        // blocks.
        int steps = (int) Math.min(42, (len / stepSize));
        Vec3 cur = from;

        for (int i = 0; i < steps; i++) {
            double jx = (random.nextDouble() - 0.5) * jitter;
            double jy = (random.nextDouble() - 0.5) * jitter;
            double jz = (random.nextDouble() - 0.5) * jitter;

            ParticleOptions type = (i % 3 == 0) ? accentParticle : mainParticle;
            sw.sendParticles(type, cur.x + jx, cur.y + jy, cur.z + jz, 1, 0.0, 0.0, 0.0, speed);

            cur = cur.add(step);
        }
    }

    /**
     * Places count particles evenly around a horizontal ring that turns 0.14 radians per
     * tickCount, so the ring spins, with a vertical wobble of ±0.18 at twice the angle.
     */
    private void spawnSwirl(ServerLevel sw, Vec3 center, double radius, int count, ParticleOptions type, double speed) {
        for (int i = 0; i < count; i++) {
            double ang = (i / (double)count) * Math.PI * 2.0 + (this.tickCount * 0.14);
            double x = center.x + Math.cos(ang) * radius;
            double z = center.z + Math.sin(ang) * radius;
            double y = center.y + Math.sin(ang * 2.0 + this.tickCount * 0.1) * 0.18;
            sw.sendParticles(type, x, y, z, 1, 0.02, 0.02, 0.02, speed);
        }
    }

    // =========================
    // GOAL: LASER BEAM
    // =========================

    private static class MedohBeamGoal extends Goal {
        /**
         * Runs the beam through the entity's fields: start begins the charge, tick moves CHARGING
         * to FIRING to NONE, and once the state is NONE canContinueToUse fails and stop resets
         * everything. It holds MOVE and LOOK, so lower-priority goals that need either one pause.
         */
        private final MedohEntity mob;
        /**
         * Captured in canUse and used for the whole beam, even if the mob's target changes in the
         * meantime.
         */
        private LivingEntity target;

        MedohBeamGoal(MedohEntity mob) {
            this.mob = mob;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (mob.level().isClientSide()) return false;
            if (mob.beamCooldown > 0) return false;

            LivingEntity t = mob.getTarget();
            // The target must pass PetCombatClasses.isSameCombatClassEnemy before the distance and
            // sight tests.
            if (!PetCombatClasses.isSameCombatClassEnemy(mob, t)) return false;

            double d2 = mob.distanceToSqr(t);
            // Squared distances avoid a square root: within 8 blocks means d2 of at most 64.
            if (d2 > BEAM_RANGE * BEAM_RANGE) return false;

            if (!mob.getSensing().hasLineOfSight(t)) return false;

            target = t;
            return true;
        }

        @Override
        public boolean canContinueToUse() {
            if (target == null || !target.isAlive()) return false;
            // The state returning to NONE, after the firing visual or through any stopBeamHard,
            // ends the goal.
            if (mob.beamState == BeamState.NONE) return false;
            double d2 = mob.distanceToSqr(target);
            if (d2 > BEAM_RANGE * BEAM_RANGE) return false;
            return mob.getSensing().hasLineOfSight(target);
        }

        @Override
        public void start() {
            if (target == null) return;
            mob.beginBeamCharge(target);
        }

        @Override
        public void stop() {
            // Resetting here also cancels a charge cut short by range, sight or death; the
            // cooldown is unchanged, so an interrupted charge can retry without waiting.
            target = null;
            mob.stopBeamHard();
        }

        @Override
        public void tick() {
            if (target == null) return;
            if (!(mob.level() instanceof ServerLevel sw)) return;

            mob.getLookControl().setLookAt(target, 30.0F, 30.0F);

            // while beaming, keep still
            if (mob.isBeaming()) {
                // Velocity decays by 10 percent per goal tick and navigation is stopped, keeping
                // Medoh nearly still.
                Vec3 v = mob.getDeltaMovement();
                mob.setDeltaMovement(v.x * 0.9, v.y * 0.9, v.z * 0.9);
                mob.getNavigation().stop();
            }

            // CHARGING returns after its step, so the FIRING visual begins on the goal tick after
            // the shot.
            if (mob.beamState == BeamState.CHARGING) {
                mob.tickBeamCharge(sw, target);
                if (mob.beamTicks <= 0) {
                    mob.fireBeamShot(sw, target);
                }
                return;
            }

            if (mob.beamState == BeamState.FIRING) {
                mob.tickBeamFireVisual(sw, target);
                if (mob.beamTicks <= 0) {
                    mob.stopBeamHard();
                }
            }
        }
    }

    // =========================
    // GOAL: FOLLOW OWNER IN AIR
    // =========================

    private static class FollowOwnerAirGoal extends Goal {
        /**
         * Starts when the tame owner is a player more than startDist away and runs until Medoh is
         * within stopDist; the gap between 7 and 5 avoids flipping on and off at one distance.
         * Each recalculation either teleports near the owner when more than 18 blocks away or
         * paths to a point 1.8 above the owner.
         */
        private final MedohEntity mob;
        private Player owner;

        private final double speed;
        private final float startDist;
        private final float stopDist;

        private int recalcCooldown;

        FollowOwnerAirGoal(MedohEntity mob, double speed, float startDist, float stopDist) {
            this.mob = mob;
            this.speed = speed;
            this.startDist = startDist;
            this.stopDist = stopDist;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (!mob.isTame() || mob.unableToMoveToOwner()) return false;

            LivingEntity o = mob.getOwner();
            if (!(o instanceof Player p)) return false;
            owner = p;

            return mob.distanceToSqr(owner) > (double) (startDist * startDist);
        }

        @Override
        public boolean canContinueToUse() {
            if (owner == null) return false;
            if (mob.unableToMoveToOwner()) return false;

            double d2 = mob.distanceToSqr(owner);
            return d2 > (double) (stopDist * stopDist);
        }

        @Override
        public void start() {
            recalcCooldown = 0;
        }

        @Override
        public void stop() {
            owner = null;
            mob.getNavigation().stop();
        }

        @Override
        public void tick() {
            if (owner == null) return;
            // While beaming, this goal does nothing, not even turning to look.
            if (mob.isBeaming()) return;

            mob.getLookControl().setLookAt(owner, 10.0F, 10.0F);

            // Pre-decrement: start sets recalcCooldown to 0, so the first tick recalculates at
            // once, then every adjustedTickDelay(10) ticks.
            if (--recalcCooldown <= 0) {
                recalcCooldown = this.adjustedTickDelay(10);

                double d2 = mob.distanceToSqr(owner);
                // 18 squared is 324; if no teleport spot is found, the path below is used instead.
                if (d2 > 18.0 * 18.0) {
                    if (tryTeleportNearOwnerInAir()) return;
                }

                // slight "above owner" bias
                mob.getNavigation().moveTo(owner.getX(), owner.getY() + 1.8, owner.getZ(), speed);
            }
        }

        /**
         * Tries 14 random spots with offsets from -4 to 4 on x and z around the owner. The height
         * is picked 1.8 to 3.2 above the owner's Y, floored, clamped between minY+2 and
         * minY+height-4, then raised by 0.15. Medoh moves to the first spot whose box is free and
         * returns true, or returns false if none is.
         */
        private boolean tryTeleportNearOwnerInAir() {
            Level level = mob.level();
            BlockPos ownerPos = owner.blockPosition();

            int bottom = level.getMinY() + 2;
            int top = level.getMinY() + level.getHeight() - 4;

            for (int i = 0; i < 14; i++) {
                int dx = mob.random.nextInt(9) - 4;
                int dz = mob.random.nextInt(9) - 4;
                double baseY = owner.getY() + 1.8 + mob.random.nextDouble() * 1.4;
                int y = Mth.clamp(Mth.floor(baseY), bottom, top);

                double x = ownerPos.getX() + dx + 0.5;
                double z = ownerPos.getZ() + dz + 0.5;

                // The bounding box is shifted by the offset from the current position to the
                // candidate, testing the exact space Medoh would occupy there.
                if (level.noCollision(mob, mob.getBoundingBox().move(x - mob.getX(), (y + 0.15) - mob.getY(), z - mob.getZ()))) {
                    mob.snapTo(x, y + 0.15, z, mob.getYRot(), mob.getXRot());
                    mob.getNavigation().stop();

                    Vec3 v = mob.getDeltaMovement();
                    // Horizontal speed is cut to 20 percent and vertical speed set to at least 0.1
                    // upward, so Medoh does not drop right after arriving.
                    mob.setDeltaMovement(v.x * 0.2, Math.max(v.y, 0.1), v.z * 0.2);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Scores path positions: fluid gets 0, air 8 and other blocks 4, so open air is preferred.
     */
    @Override
    public float getWalkTargetValue(BlockPos pos, LevelReader world) {
        if (!world.getFluidState(pos).isEmpty()) return 0.0F;
        return world.getBlockState(pos).isAir() ? 8.0F : 4.0F;
    }
}
