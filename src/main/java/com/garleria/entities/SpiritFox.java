/*
 * A tamable spirit fox that fights at range with bolts, fades in and out of sight while wild, and
 * can cloak its owner in a timed invisibility veil. Each server tick, aiStep counts down the veil
 * cooldown, eases the fox's opacity, runs the veil, drops targets too far from the owner and picks
 * an animation state. These values live in synched entity data so clients can read them. Clients
 * keep their own copy of the animation, reset whenever the synced animation id changes. Owner
 * interactions tame the fox with an echo shard, toggle sitting, or pack it into a capsule item.
 */
package com.garleria.entities;

import com.garleria.item.ModPets;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class SpiritFox extends TamableAnimal {
    /**
     * Length of the veil in ticks, 15 seconds at 20 ticks per second; it is the starting value of
     * VEIL_TICKS and the length of the first invisibility grant.
     */
    public static final int VEIL_DURATION = 300;
    /**
     * Set when the veil starts and counted down during it, so after a 300-tick veil another 900
     * ticks pass before the owner can trigger it again.
     */
    public static final int VEIL_COOLDOWN = 1200;
    /**
     * The amplifier marks invisibility as coming from the veil; endVeil and isSpiritVeiled compare
     * against it to tell veil invisibility apart from other sources.
     */
    public static final int VEIL_EFFECT_AMPLIFIER = 7;

    /**
     * Half-width of the cube checked at spawn; no untamed fox may already be within 96 blocks on
     * any axis.
     */
    private static final double WILD_SPAWN_SPACING = 96.0;

    /**
     * Holds an Anim ordinal; PREVIOUS_ANIM and ANIM_TIME travel with it so a renderer can blend
     * from the old state.
     */
    private static final EntityDataAccessor<Integer> ANIM =
            SynchedEntityData.defineId(SpiritFox.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> PREVIOUS_ANIM =
            SynchedEntityData.defineId(SpiritFox.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ANIM_TIME =
            SynchedEntityData.defineId(SpiritFox.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> VEIL_TICKS =
            SynchedEntityData.defineId(SpiritFox.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> VEIL_COOLDOWN_TICKS =
            SynchedEntityData.defineId(SpiritFox.class, EntityDataSerializers.INT);
    /**
     * Opacity from 0.18 to 1.0, eased toward a target value by tickWildVisibility on the server
     * each tick.
     */
    private static final EntityDataAccessor<Float> SPIRIT_ALPHA =
            SynchedEntityData.defineId(SpiritFox.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> WILD_VISIBLE =
            SynchedEntityData.defineId(SpiritFox.class, EntityDataSerializers.BOOLEAN);

    /**
     * Server-side countdown until an untamed fox flips WILD_VISIBLE; it is saved with the entity.
     */
    private int wildVisibilityTicks;
    /**
     * Set to 12 by each bolt; while it is above zero aiStep shows ATTACK.
     */
    private int attackAnimTicks;
    /**
     * The owner's sneak state from the previous tick, so the veil fires on the press itself and
     * not on every tick the key is held.
     */
    private boolean ownerWasSneaking;

    public enum Anim {
        IDLE, WALK, RUN, ATTACK, SIT;

        static Anim byId(int id) {
            // Out-of-range ids clamp to the nearest end, so -1 reads as IDLE and 9 as SIT.
            return Anim.values()[Mth.clamp(id, 0, Anim.values().length - 1)];
        }
    }

    /**
     * Client-only copies of the animation state, advanced locally by syncVisualAnimation.
     */
    private Anim visualAnim = Anim.IDLE;
    private Anim visualPreviousAnim = Anim.IDLE;
    private int visualAnimTime;

    public SpiritFox(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        // First wild visibility toggle comes after 30 to 60 ticks, since nextInt(31) yields 0 to
        // 30.
        this.wildVisibilityTicks = 30 + this.random.nextInt(31);
    }

    public static AttributeSupplier.Builder setAttributes() {
        return TamableAnimal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 28.0)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    public static boolean checkSpawnRules(
            EntityType<? extends TamableAnimal> type,
            ServerLevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random
    ) {
        // All four must hold: a block below that animals may spawn on, no fluid at the spot, a sky
        // darken level of at least 8, and no untamed fox nearby; tamed foxes do not block
        // spawning.
        return level.getBlockState(pos.below()).is(BlockTags.ANIMALS_SPAWNABLE_ON)
                && level.getFluidState(pos).isEmpty()
                && level.getSkyDarken() >= 8
                && level.getEntitiesOfClass(
                        SpiritFox.class,
                        new AABB(pos).inflate(WILD_SPAWN_SPACING),
                        fox -> !fox.isTame()
                ).isEmpty();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ANIM, Anim.IDLE.ordinal());
        builder.define(PREVIOUS_ANIM, Anim.IDLE.ordinal());
        builder.define(ANIM_TIME, 0);
        builder.define(VEIL_TICKS, 0);
        builder.define(VEIL_COOLDOWN_TICKS, 0);
        builder.define(SPIRIT_ALPHA, 1.0F);
        builder.define(WILD_VISIBLE, true);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence, so an ordered sit at 1 overrides following and attacking.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new SitWhenOrderedToGoal(this));
        this.goalSelector.addGoal(2, new FollowOwnerGoal(this, 1.05, 7.0F, 2.5F));
        this.goalSelector.addGoal(3, new SpiritBoltAttackGoal(this));
        this.goalSelector.addGoal(6, new RandomStrollGoal(this, 1.0, 55));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(0, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(1, new OwnerHurtTargetGoal(this));
        this.targetSelector.addGoal(2, PetCombatClasses.sameClassTargetGoal(this));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Monster.class, true));
        this.targetSelector.addGoal(4, new HurtByTargetGoal(this));
    }

    @Override
    public void aiStep() {
        // Runs first so vanilla movement and AI have already updated the velocity the animation
        // choice reads below.
        super.aiStep();

        // Clients only advance their visual copy; every synced value is written on the server side
        // below.
        if (level().isClientSide()) {
            syncVisualAnimation();
            return;
        }

        // Counts up every tick; setAnim resets it to 0 whenever the state changes.
        this.entityData.set(ANIM_TIME, getAnimTime() + 1);

        if (getVeilCooldownTicks() > 0) {
            this.entityData.set(VEIL_COOLDOWN_TICKS, getVeilCooldownTicks() - 1);
        }

        // Visibility reads the veil counter before tickVeil decrements it, and the tether runs
        // last so it sees any target set earlier in the tick.
        tickWildVisibility();
        tickVeil((ServerLevel) level());
        enforceOwnerCombatTether();

        // Precedence is sit, then attack, then run, then idle. A squared horizontal speed of 0.002
        // is about 0.045 blocks per tick.
        if (isOrderedToSit() || isInSittingPose()) {
            getNavigation().stop();
            // Clearing the target makes the bolt goal's canUse fail, so a sitting fox stops
            // shooting.
            setTarget(null);
            setAnim(Anim.SIT);
        } else if (this.attackAnimTicks > 0) {
            this.attackAnimTicks--;
            setAnim(Anim.ATTACK);
        } else if (getDeltaMovement().horizontalDistanceSqr() > 0.002) {
            setAnim(Anim.RUN);
        } else {
            setAnim(Anim.IDLE);
        }
    }

    // A tamed fox drops any target more than 12 blocks away from its owner.
    private void enforceOwnerCombatTether() {
        LivingEntity owner = getOwner();
        LivingEntity target = getTarget();
        // 144 is 12 squared, so the test compares the target's distance to the owner without a
        // square root.
        if (isTame() && owner != null && target != null && target.distanceToSqr(owner) > 144.0) {
            setTarget(null);
            getNavigation().stop();
        }
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        LivingEntity owner = getOwner();
        if (target != null && isTame() && owner != null && target.distanceToSqr(owner) > 144.0) {
            target = null;
        }
        super.setTarget(target);
    }

    /**
     * Target opacity is chosen by priority: 0.18 while veiled, 1.0 once tamed, otherwise 1.0 or
     * 0.24 depending on the wild phase.
     */
    private void tickWildVisibility() {
        float targetAlpha;
        if (getVeilTicks() > 0) {
            targetAlpha = 0.18F;
        } else if (isTame()) {
            targetAlpha = 1.0F;
        } else {
            this.wildVisibilityTicks--;
            if (this.wildVisibilityTicks <= 0) {
                // Flips the phase. A newly visible fox stays visible 24 to 56 ticks, and a hidden
                // one stays hidden 90 to 210 ticks.
                boolean visible = !this.entityData.get(WILD_VISIBLE);
                this.entityData.set(WILD_VISIBLE, visible);
                this.wildVisibilityTicks = visible
                        ? 24 + this.random.nextInt(33)
                        : 90 + this.random.nextInt(121);
            }
            targetAlpha = this.entityData.get(WILD_VISIBLE) ? 1.0F : 0.24F;
        }

        // Moves at most 0.045 per tick, so fading from 1.0 to 0.24 takes about 17 ticks.
        float alpha = Mth.approach(this.entityData.get(SPIRIT_ALPHA), targetAlpha, 0.045F);
        this.entityData.set(SPIRIT_ALPHA, alpha);
    }

    private void tickVeil(ServerLevel level) {
        LivingEntity owner = getOwner();
        boolean sneaking = owner != null && owner.isShiftKeyDown();
        // Triggers only for a tamed fox whose present owner has just started sneaking, with no
        // veil running and the cooldown finished.
        if (isTame() && owner != null && sneaking && !this.ownerWasSneaking
                && getVeilTicks() <= 0 && getVeilCooldownTicks() <= 0) {
            activateVeil(level, owner);
        }
        // Stored every tick, so releasing and pressing sneak again is needed for the next trigger.
        this.ownerWasSneaking = sneaking;

        // Read after a possible activation, so the veil counts down from 300 to 299 on the same
        // tick it starts.
        int ticks = getVeilTicks();
        if (ticks <= 0) return;

        this.entityData.set(VEIL_TICKS, ticks - 1);
        if (owner != null) {
            // Refreshes the invisibility each tick with two spare ticks, so it cannot lapse
            // between ticks. The three false flags mean it is not ambient, shows no particles and
            // shows no icon.
            owner.addEffect(new MobEffectInstance(
                    MobEffects.INVISIBILITY,
                    ticks + 2,
                    VEIL_EFFECT_AMPLIFIER,
                    false,
                    false,
                    false
            ));
        }

        // A value of 1 means this was the last veil tick, so the effect is removed now instead of
        // running out its spare ticks.
        if (ticks == 1) {
            endVeil(owner);
        }
    }

    private void activateVeil(ServerLevel level, LivingEntity owner) {
        this.entityData.set(VEIL_TICKS, VEIL_DURATION);
        this.entityData.set(VEIL_COOLDOWN_TICKS, VEIL_COOLDOWN);
        owner.addEffect(new MobEffectInstance(
                MobEffects.INVISIBILITY,
                VEIL_DURATION + 2,
                VEIL_EFFECT_AMPLIFIER,
                false,
                false,
                false
        ));

        // minmax gives a box that encloses both the owner and the fox, then widens it by 64 blocks
        // on every side.
        AABB area = owner.getBoundingBox().minmax(getBoundingBox()).inflate(64.0);
        // Any mob in range that is aiming at the owner or the fox loses its target; mobs targeting
        // anything else are left alone.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, area)) {
            if (mob.getTarget() == owner || mob.getTarget() == this) {
                mob.setTarget(null);
            }
        }

        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                owner.getX(), owner.getY() + 1.0, owner.getZ(),
                35, 0.7, 0.9, 0.7, 0.04);
        level.sendParticles(ParticleTypes.SOUL,
                getX(), getY() + 0.7, getZ(), 25, 0.6, 0.6, 0.6, 0.03);
    }

    private void endVeil(@Nullable LivingEntity owner) {
        // Only invisibility carrying the veil amplifier is removed, so invisibility with any other
        // amplifier stays.
        if (owner != null && owner.hasEffect(MobEffects.INVISIBILITY)
                && owner.getEffect(MobEffects.INVISIBILITY).getAmplifier() == VEIL_EFFECT_AMPLIFIER) {
            owner.removeEffect(MobEffects.INVISIBILITY);
        }
    }

    /**
     * A fox counts as veiled while its veil counter runs. Any other living entity counts if its
     * invisibility carries amplifier 7, and everything else is false.
     */
    public static boolean isSpiritVeiled(@Nullable Entity entity) {
        if (entity instanceof SpiritFox fox) {
            return fox.getVeilTicks() > 0;
        }
        if (entity instanceof LivingEntity living) {
            MobEffectInstance invisibility = living.getEffect(MobEffects.INVISIBILITY);
            return invisibility != null && invisibility.getAmplifier() == VEIL_EFFECT_AMPLIFIER;
        }
        return false;
    }

    private void fireSpiritBolt(ServerLevel level, LivingEntity target) {
        SpiritBolt bolt = new SpiritBolt(ModEntities.SPIRIT_BOLT, level);
        bolt.setOwner(this);
        // Spawns the bolt just below eye height and aims at 55% of the target's height, so a
        // 2-block-tall target is aimed at 1.1 blocks above its feet.
        bolt.setPos(getX(), getEyeY() - 0.12, getZ());
        Vec3 aim = target.position().add(0.0, target.getBbHeight() * 0.55, 0.0)
                .subtract(bolt.position());
        // Launch speed is 1.15 with 0.6 inaccuracy.
        bolt.shoot(aim.x, aim.y, aim.z, 1.15F, 0.6F);
        level.addFreshEntity(bolt);
        this.attackAnimTicks = 12;
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Off-hand calls pass, so each click is handled once.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        ItemStack stack = player.getItemInHand(hand);
        boolean client = level().isClientSide();

        // Branch order matters: capsule pickup needs an empty hand plus sneaking and is checked
        // before the plain sit toggle, which would otherwise catch the same owner.
        if (isTame() && isOwnedBy(player) && player.isShiftKeyDown() && stack.isEmpty()) {
            if (!client) {
                // The fox stops ticking once discarded, so its veil invisibility on the owner is
                // removed here, as nothing else would do it.
                endVeil(player);
                ItemStack capsule = new ItemStack(ModPets.SPIRIT_FOX);
                if (hasCustomName()) {
                    capsule.set(DataComponents.CUSTOM_NAME, getCustomName());
                }

                // Records the entity id, health, owner UUID as an int array, owner name and both
                // veil timers in the capsule's entity data.
                CompoundTag data = new CompoundTag();
                data.putString("id", "chroma:spirit_fox");
                data.putFloat("Health", getHealth());
                data.putIntArray("Owner", UUIDUtil.uuidToIntArray(player.getUUID()));
                data.putString("OwnerName", player.getName().getString());
                data.putInt("VeilTicks", getVeilTicks());
                data.putInt("VeilCooldownTicks", getVeilCooldownTicks());
                capsule.set(DataComponents.ENTITY_DATA, TypedEntityData.of(getType(), data));

                // If the inventory is full, the capsule is dropped at the player instead.
                if (!player.getInventory().add(capsule)) {
                    player.drop(capsule, false);
                }
                level().broadcastEntityEvent(this, (byte) 60);
                discard();
            }
            return InteractionResult.SUCCESS;
        }

        // An echo shard tames a wild fox and is consumed unless the player is in creative mode.
        if (!isTame() && stack.is(Items.ECHO_SHARD)) {
            if (!client) {
                if (!player.getAbilities().instabuild) stack.shrink(1);
                tame(player);
                setOrderedToSit(false);
                setInSittingPose(false);
                // Forces full visibility at once rather than letting a hidden fox fade back in.
                this.entityData.set(WILD_VISIBLE, true);
                this.entityData.set(SPIRIT_ALPHA, 1.0F);
                level().broadcastEntityEvent(this, (byte) 18);
            }
            return InteractionResult.SUCCESS;
        }

        if (isTame() && isOwnedBy(player)) {
            if (!client) {
                // Flips the current order; navigation and target are cleared so the fox halts
                // where it stands.
                boolean sit = !isOrderedToSit();
                setOrderedToSit(sit);
                setInSittingPose(sit);
                getNavigation().stop();
                setTarget(null);
            }
            return InteractionResult.SUCCESS;
        }

        return super.mobInteract(player, hand);
    }

    /**
     * No food, breeding or mating. Only untamed foxes may despawn when far away, so tamed ones
     * persist.
     */
    @Override public boolean isFood(ItemStack stack) { return false; }
    @Override @Nullable public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob other) { return null; }
    @Override public boolean canMate(Animal other) { return false; }
    @Override public boolean removeWhenFarAway(double dist) { return !isTame(); }

    public Anim getAnim() { return Anim.byId(this.entityData.get(ANIM)); }
    public Anim getPreviousAnim() { return Anim.byId(this.entityData.get(PREVIOUS_ANIM)); }
    public int getAnimTime() { return this.entityData.get(ANIM_TIME); }
    public int getVeilTicks() { return this.entityData.get(VEIL_TICKS); }
    public int getVeilCooldownTicks() { return this.entityData.get(VEIL_COOLDOWN_TICKS); }
    public float getSpiritAlpha() { return this.entityData.get(SPIRIT_ALPHA); }

    /**
     * Setting the same state is a no-op, so ANIM_TIME keeps counting. A change stores the old
     * state as previous and restarts the timer.
     */
    private void setAnim(Anim anim) {
        int current = this.entityData.get(ANIM);
        if (current == anim.ordinal()) return;
        this.entityData.set(PREVIOUS_ANIM, current);
        this.entityData.set(ANIM, anim.ordinal());
        this.entityData.set(ANIM_TIME, 0);
    }

    public Anim getVisualAnim() {
        // On the client these return the locally advanced copies; on the server they fall back to
        // the synced values.
        return level().isClientSide() ? this.visualAnim : getAnim();
    }

    public Anim getVisualPreviousAnim() {
        return level().isClientSide() ? this.visualPreviousAnim : getPreviousAnim();
    }

    public int getVisualAnimTime() {
        return level().isClientSide() ? this.visualAnimTime : getAnimTime();
    }

    /**
     * Called on each client aiStep and again when ANIM arrives. A change resets the local time to
     * 0, and each later call with the same state adds one tick.
     */
    private void syncVisualAnimation() {
        Anim synced = getAnim();
        if (synced != this.visualAnim) {
            this.visualPreviousAnim = this.visualAnim;
            this.visualAnim = synced;
            this.visualAnimTime = 0;
        } else {
            this.visualAnimTime++;
        }
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        // Reacts the moment a new ANIM value arrives instead of waiting for the next client tick.
        if (level().isClientSide() && ANIM.equals(accessor)) {
            syncVisualAnimation();
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // The animation state is not saved; only veil and visibility state persist.
        output.putInt("VeilTicks", getVeilTicks());
        output.putInt("VeilCooldownTicks", getVeilCooldownTicks());
        output.putFloat("SpiritAlpha", getSpiritAlpha());
        output.putBoolean("WildVisible", this.entityData.get(WILD_VISIBLE));
        output.putInt("WildVisibilityTicks", this.wildVisibilityTicks);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Negative timers load as 0, and opacity is clamped to 0.18 through 1.0.
        this.entityData.set(VEIL_TICKS, Math.max(0, input.getIntOr("VeilTicks", 0)));
        this.entityData.set(VEIL_COOLDOWN_TICKS, Math.max(0, input.getIntOr("VeilCooldownTicks", 0)));
        this.entityData.set(SPIRIT_ALPHA, Mth.clamp(input.getFloatOr("SpiritAlpha", 1.0F), 0.18F, 1.0F));
        this.entityData.set(WILD_VISIBLE, input.getBooleanOr("WildVisible", true));
        // A missing value defaults to 40, and at least 1 is kept so the next wild toggle still
        // happens through the normal countdown.
        this.wildVisibilityTicks = Math.max(1, input.getIntOr("WildVisibilityTicks", 40));
    }

    /**
     * Ranged attack goal that claims the MOVE and LOOK flags, so it cannot run alongside other
     * goals that claim movement or look, such as stroll and look-around.
     */
    private static final class SpiritBoltAttackGoal extends Goal {
        private final SpiritFox fox;
        /**
         * Starts at 0 and is not reset when the goal restarts, so the first bolt may fire at once
         * and a pending cooldown carries over.
         */
        private int attackCooldown;

        private SpiritBoltAttackGoal(SpiritFox fox) {
            this.fox = fox;
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = fox.getTarget();
            LivingEntity owner = fox.getOwner();
            // A sitting fox never attacks, and a tamed fox more than 12 blocks from its owner
            // stops. The owner is never a valid target.
            return !fox.isOrderedToSit()
                    && !fox.isInSittingPose()
                    && target != null
                    && target.isAlive()
                    && target != owner
                    && (!fox.isTame() || owner == null || fox.distanceToSqr(owner) <= 144.0);
        }

        @Override
        public boolean canContinueToUse() {
            // Rechecks the same conditions every tick, so the goal ends as soon as any of them
            // fails.
            return canUse();
        }

        @Override
        public void tick() {
            LivingEntity target = fox.getTarget();
            if (target == null) return;

            double distanceSqr = fox.distanceToSqr(target);
            fox.getLookControl().setLookAt(target, 35.0F, 30.0F);

            // Beyond 10 blocks (100 squared) the fox closes in; within that it stands still and
            // shoots.
            if (distanceSqr > 100.0) {
                fox.getNavigation().moveTo(target, 1.1);
            } else {
                fox.getNavigation().stop();
            }

            if (attackCooldown > 0) attackCooldown--;

            // Fires only within 16 blocks (256 squared), with line of sight and the cooldown
            // spent; the pattern match also supplies the server level the bolt needs.
            if (distanceSqr <= 256.0 && attackCooldown <= 0
                    && fox.getSensing().hasLineOfSight(target)
                    && fox.level() instanceof ServerLevel level) {
                fox.fireSpiritBolt(level, target);
                // The next bolt waits 40 to 60 ticks.
                attackCooldown = 40 + fox.random.nextInt(21);
            }
        }
    }
}
