/*
 * Defines a tameable, immobile entity that alternates between charging and casting potion spells,
 * with all of its logic run on the server from tick. tickSpell counts chargeTicks up to
 * CHARGE_TICKS while showing particles and playing sounds, then sets the synced CHARGED flag and
 * waits POST_BREW_DELAY_TICKS. After that it looks for a target each tick: the nearest
 * stationary-class pet in range, or else the nearest living non-spectator player. throwSpellAt
 * launches a splash potion built by createSpellPotion and starts the synced throw animation; for a
 * player target in SUPPORT mode it also applies the effects directly to every player in range.
 * Charge state and spell mode are kept in save data and in the capsule item built on shift-click.
 */
package com.garleria.entities;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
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
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class SpellTower extends TamableAnimal {

    /**
     * Synced to clients so rendering can read the current animation, its remaining ticks, whether
     * a spell is charged and the spell mode; the charge counters below stay server-only fields.
     */
    private static final EntityDataAccessor<Integer> ANIM_STATE = SynchedEntityData.defineId(SpellTower.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ANIM_TIME = SynchedEntityData.defineId(SpellTower.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> CHARGED = SynchedEntityData.defineId(SpellTower.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> SPELL_MODE = SynchedEntityData.defineId(SpellTower.class, EntityDataSerializers.INT);

    /**
     * Charging takes 320 ticks (16 seconds at 20 ticks per second), the pause after charging takes
     * 60 ticks, and timed spell effects last 400 ticks.
     */
    private static final int CHARGE_TICKS = 20 * 16;
    private static final int POST_BREW_DELAY_TICKS = 20 * 3;
    private static final int SPELL_DURATION_TICKS = 20 * 20;
    /**
     * Vertical offset above the entity's feet from which potions are launched.
     */
    private static final double SPELL_HEIGHT = 0.15D;

    /**
     * chargeTicks sets how strong the charging particles and sounds are, and postBrewDelayTicks
     * counts down the pause between finishing a charge and throwing.
     */
    private int chargeTicks = 0;
    private int postBrewDelayTicks = 0;

    /**
     * Length of the THROW animation in ticks, written to ANIM_TIME by startThrowAnimation.
     */
    public static final int THROW_TICKS = 9;

    public enum Anim {
        NONE(0),
        THROW(1);

        public final int id;

        Anim(int id) {
            this.id = id;
        }

        /**
         * Falls back to NONE for any id without a matching constant.
         */
        public static Anim fromId(int id) {
            for (Anim a : values()) if (a.id == id) return a;
            return NONE;
        }
    }

    /**
     * Each mode carries the potion colour, the targeting radius in blocks, and whether the effects
     * are also applied directly to nearby players when a player is the target.
     */
    public enum SpellMode {
        SUPPORT(0, 0x5FD7FF, 20, true),
        OFFENSE(1, 0xB547D1, 7, false);

        public final int id;
        public final int color;
        public final int range;
        public final boolean appliesAreaEffect;

        SpellMode(int id, int color, int range, boolean appliesAreaEffect) {
            this.id = id;
            this.color = color;
            this.range = range;
            this.appliesAreaEffect = appliesAreaEffect;
        }

        /**
         * Any id without a matching constant falls back to SUPPORT.
         */
        public static SpellMode fromId(int id) {
            for (SpellMode mode : values()) if (mode.id == id) return mode;
            return SUPPORT;
        }
    }

    public SpellTower(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * A knockback resistance of 100, together with travel zeroing horizontal movement, keeps the
     * tower in place when hit.
     */
    public static AttributeSupplier.Builder setAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 100.0);
    }

    /**
     * New entities start with no animation, uncharged and in SUPPORT mode.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ANIM_STATE, Anim.NONE.id);
        builder.define(ANIM_TIME, 0);
        builder.define(CHARGED, false);
        builder.define(SPELL_MODE, SpellMode.SUPPORT.id);
    }

    public Anim getAnimState() {
        return Anim.fromId(entityData.get(ANIM_STATE));
    }

    public int getAnimTime() {
        return entityData.get(ANIM_TIME);
    }

    private void setAnimState(Anim state) {
        entityData.set(ANIM_STATE, state.id);
    }

    private void setAnimTime(int ticks) {
        entityData.set(ANIM_TIME, ticks);
    }

    public boolean isCharged() {
        return entityData.get(CHARGED);
    }

    private void setCharged(boolean charged) {
        entityData.set(CHARGED, charged);
    }

    public SpellMode getSpellMode() {
        return SpellMode.fromId(entityData.get(SPELL_MODE));
    }

    public void setSpellMode(SpellMode mode) {
        entityData.set(SPELL_MODE, mode.id);
    }

    /**
     * Runs once per server tick. It decrements the remaining time and resets the state to NONE
     * once the value it read is 1 or less. After startThrowAnimation sets 9, the state stays THROW
     * while the time counts down to 1, and it becomes NONE on the tick that brings the time to 0.
     */
    private void tickAnimTimers() {
        int t = getAnimTime();
        if (t > 0) setAnimTime(t - 1);
        if (t <= 1) setAnimState(Anim.NONE);
    }

    public void startThrowAnimation() {
        setAnimState(Anim.THROW);
        setAnimTime(THROW_TICKS);
    }

    /**
     * Rejects every item as food, so the tower cannot be bred; this matches the null offspring
     * below.
     */
    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob parent) {
        return null;
    }

    /**
     * Ignores damage caused by the tower itself or by a splash potion it threw, so its own
     * offensive potions landing nearby cannot hurt it.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (source.getEntity() == this) return false;
        if (source.getDirectEntity() instanceof ThrownSplashPotion potion
                && potion.getOwner() == this) return false;
        return super.hurtServer(level, source, amount);
    }

    /**
     * Only look goals are registered. With no movement goals, and with travel cancelling
     * horizontal motion, the tower just turns toward living entities within 32 blocks or looks
     * around.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new LookAtPlayerGoal(this, LivingEntity.class, 32.0F));
        this.goalSelector.addGoal(1, new RandomLookAroundGoal(this));
    }

    @Override
    public void tick() {
        super.tick();

        // Animation and spell logic run only on the server; clients see the results through the
        // synced data.
        if (level() instanceof ServerLevel sl) {
            tickAnimTimers();
            tickSpell(sl);
        }
    }

    /**
     * Has two phases. While uncharged, it counts up, gives feedback and returns early on every
     * tick. Once charged, it uses up the delay and then throws at a target if one exists. With no
     * target the tower stays charged and tries again the next tick, without resetting anything.
     */
    private void tickSpell(ServerLevel level) {
        if (!isCharged()) {
            chargeTicks++;
            spawnChargingParticles(level);
            playChargingSound(level);
            if (chargeTicks >= CHARGE_TICKS) {
                // Clamping keeps progress in the feedback methods at 1 or below, and this step
                // also starts the pause before the first throw.
                chargeTicks = CHARGE_TICKS;
                postBrewDelayTicks = POST_BREW_DELAY_TICKS;
                setCharged(true);
                level.playSound(null, blockPosition(), SoundEvents.BREWING_STAND_BREW, SoundSource.NEUTRAL, 1.0F, 1.35F);
                level.playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 1.0F, 1.8F);
            }
            return;
        }

        if (postBrewDelayTicks > 0) {
            postBrewDelayTicks--;
            return;
        }

        LivingEntity target = findSpellTarget();
        if (target != null) {
            throwSpellAt(level, target);
            // Resetting after the throw starts a full 320-tick charge again.
            chargeTicks = 0;
            postBrewDelayTicks = 0;
            setCharged(false);
        }
    }

    /**
     * Runs every other tick. The particle count grows with progress: 2 at the start, 4 at half
     * charge (160/320 gives 2 + (int) 2.0), and 6 at full charge. Particles are spaced evenly
     * around a circle that rotates with tickCount, with random jitter in angle, radius and height.
     */
    private void spawnChargingParticles(ServerLevel level) {
        if ((tickCount % 2) != 0) return;

        float progress = chargeTicks / (float) CHARGE_TICKS;
        int particleCount = 2 + (int) (progress * 4);

        for (int i = 0; i < particleCount; i++) {
            double angle = tickCount * 0.35D + i * Math.PI * 2.0D / particleCount + random.nextDouble() * 0.35D;
            double radius = 0.55D + random.nextDouble() * 0.45D;
            double x = this.getX() + Math.cos(angle) * radius;
            double y = this.getY() + 0.25D + random.nextDouble() * 1.15D;
            double z = this.getZ() + Math.sin(angle) * radius;
            level.sendParticles(ParticleTypes.GLOW, x, y, z, 1, 0.04D, 0.04D, 0.04D, 0.015D);
        }

        // This line is only reached on even ticks, so the burst fires every sixth tick.
        if ((tickCount % 6) == 0) {
            level.sendParticles(ParticleTypes.ENCHANT, this.getX(), this.getY() + 0.85D, this.getZ(), 3, 0.45D, 0.35D, 0.45D, 0.0D);
        }
    }

    /**
     * Plays a low brew sound on the first charging tick, then a chime every 20 ticks whose pitch
     * and volume rise with progress. For example, at 160 ticks progress is 0.5, which gives pitch
     * 1.2 and volume 0.375.
     */
    private void playChargingSound(ServerLevel level) {
        if (chargeTicks == 1) {
            level.playSound(null, blockPosition(), SoundEvents.BREWING_STAND_BREW, SoundSource.NEUTRAL, 0.35F, 0.65F);
            return;
        }

        if ((chargeTicks % 20) == 0) {
            float progress = chargeTicks / (float) CHARGE_TICKS;
            float pitch = 0.65F + progress * 1.1F;
            float volume = 0.25F + progress * 0.25F;
            level.playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, volume, pitch);
        }
    }

    /**
     * Stationary pets take priority over players whatever their distance. Within each group the
     * nearest by squared distance wins, and null means nothing is in range.
     */
    @Nullable
    private LivingEntity findSpellTarget() {
        LivingEntity enemy = getSpellTargetsInRadius().stream()
                .filter(SpellTower::isStationaryPetEnemy)
                .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(this)))
                .orElse(null);
        if (enemy != null) return enemy;

        return getPlayersInSpellRadius().stream()
                .min(Comparator.comparingDouble(player -> player.distanceToSqr(this)))
                .orElse(null);
    }

    /**
     * The inflated box is a coarse first filter; the squared-distance check then trims it to a
     * sphere of the current mode's radius, which is 20 blocks for SUPPORT or 7 for OFFENSE.
     */
    private List<LivingEntity> getSpellTargetsInRadius() {
        int range = getSpellMode().range;
        AABB area = getBoundingBox().inflate(range);
        return level().getEntitiesOfClass(LivingEntity.class, area, target -> isValidSpellTarget(target)
                && target.distanceToSqr(this) <= range * range);
    }

    /**
     * Accepts living non-spectator players and living entities classed as stationary pets, and
     * excludes the tower itself.
     */
    private boolean isValidSpellTarget(LivingEntity target) {
        if (target == null || target == this || !target.isAlive()) return false;
        if (target instanceof Player player) return !player.isSpectator();
        return isStationaryPetEnemy(target);
    }

    private List<Player> getPlayersInSpellRadius() {
        int range = getSpellMode().range;
        AABB area = getBoundingBox().inflate(range);
        return level().getEntitiesOfClass(Player.class, area, player -> player.isAlive()
                && !player.isSpectator()
                && player.distanceToSqr(this) <= range * range);
    }

    private void throwSpellAt(ServerLevel level, LivingEntity target) {
        // A stationary-pet target gets the OFFENSE potion whatever the current mode; a player gets
        // the potion for the current mode.
        SpellMode spellMode = isStationaryPetEnemy(target) ? SpellMode.OFFENSE : getSpellMode();
        ItemStack potionStack = createSpellPotion(spellMode);
        Vec3 origin = this.position().add(0.0D, SPELL_HEIGHT, 0.0D);
        // Aims slightly below eye level.
        Vec3 targetPos = target.getEyePosition().subtract(0.0D, 0.2D, 0.0D);
        Vec3 delta = targetPos.subtract(origin);
        // The horizontal distance adds lift to the vertical aim so the potion does not fall short
        // over longer throws. For example, a target 10 blocks away at equal height gets 2 extra
        // units of upward direction.
        double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);

        ThrownSplashPotion potion = new ThrownSplashPotion(level, origin.x, origin.y, origin.z, potionStack);
        // The owner must be set so that hurtServer can recognise this potion's splash on the tower
        // and ignore it.
        potion.setOwner(this);
        potion.shoot(delta.x, delta.y + horizontal * 0.2D, delta.z, 0.75F, 3.5F);
        level.addFreshEntity(potion);

        this.getLookControl().setLookAt(target, 30.0F, 30.0F);
        this.startThrowAnimation();
        level.playSound(null, blockPosition(), SoundEvents.WITCH_THROW, SoundSource.NEUTRAL, 0.8F, 1.15F);

        // Only SUPPORT has appliesAreaEffect, so this buff reaches every player within the mode's
        // radius, not just those the splash hits.
        if (target instanceof Player && spellMode.appliesAreaEffect) {
            applySpellInRadius(level, spellMode);
        }
    }

    /**
     * Overload that produces the SUPPORT potion.
     */
    public static ItemStack createSpellPotion() {
        return createSpellPotion(SpellMode.SUPPORT);
    }

    /**
     * Builds a splash potion with no base potion, the mode's colour, its custom effect list and a
     * custom name that depends on the mode.
     */
    public static ItemStack createSpellPotion(SpellMode mode) {
        ItemStack stack = new ItemStack(Items.SPLASH_POTION);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(
                Optional.empty(),
                Optional.of(mode.color),
                createSpellEffects(mode),
                Optional.of(mode == SpellMode.SUPPORT ? "spell_tower_support" : "spell_tower_offense")
        ));
        return stack;
    }

    /**
     * Each player gets fresh copies of the effect instances, with the tower credited as their
     * source, plus a particle burst. One larger burst and a resonate sound mark the tower itself.
     */
    private void applySpellInRadius(ServerLevel level, SpellMode spellMode) {
        for (Player player : getPlayersInSpellRadius()) {
            for (MobEffectInstance effect : createSpellEffects(spellMode)) {
                player.addEffect(new MobEffectInstance(effect), this);
            }
            level.sendParticles(ParticleTypes.GLOW, player.getX(), player.getY() + 1.0D, player.getZ(), 10, 0.35D, 0.45D, 0.35D, 0.04D);
        }

        level.sendParticles(ParticleTypes.GLOW, this.getX(), this.getY() + 0.9D, this.getZ(), 28, 1.1D, 0.55D, 1.1D, 0.03D);
        level.playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.NEUTRAL, 0.9F, 1.45F);
    }

    /**
     * The class comes from PetCombatClasses, and only the STATIONARY class counts as an enemy
     * here.
     */
    private static boolean isStationaryPetEnemy(LivingEntity target) {
        return PetCombatClasses.getPetClass(target) == PetCombatClasses.PetClass.STATIONARY;
    }

    /**
     * An amplifier of 1 means level II. OFFENSE gives Poison II, Nausea, Slowness II and a
     * one-tick Instant Damage II; SUPPORT gives Speed, Strength, Resistance and Haste, all at
     * level II. Each timed effect lasts SPELL_DURATION_TICKS.
     */
    private static List<MobEffectInstance> createSpellEffects(SpellMode mode) {
        if (mode == SpellMode.OFFENSE) {
            return List.of(
                    new MobEffectInstance(MobEffects.POISON, SPELL_DURATION_TICKS, 1, false, true, true),
                    new MobEffectInstance(MobEffects.NAUSEA, SPELL_DURATION_TICKS, 0, false, true, true),
                    new MobEffectInstance(MobEffects.SLOWNESS, SPELL_DURATION_TICKS, 1, false, true, true),
                    new MobEffectInstance(MobEffects.INSTANT_DAMAGE, 1, 1, false, true, true)
            );
        }

        return List.of(
                new MobEffectInstance(MobEffects.SPEED, SPELL_DURATION_TICKS, 1, false, true, true),
                new MobEffectInstance(MobEffects.STRENGTH, SPELL_DURATION_TICKS, 1, false, true, true),
                new MobEffectInstance(MobEffects.RESISTANCE, SPELL_DURATION_TICKS, 1, false, true, true),
                new MobEffectInstance(MobEffects.HASTE, SPELL_DURATION_TICKS, 1, false, true, true)
        );
    }

    @Override
    public void travel(Vec3 travelVector) {
        // Passes a zero input and keeps only vertical motion, so the tower can fall but never
        // slides sideways.
        super.travel(Vec3.ZERO);
        Vec3 movement = this.getDeltaMovement();
        this.setDeltaMovement(0.0D, movement.y, 0.0D);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Ignoring the off hand stops one click from being handled twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        ItemStack stack = player.getItemInHand(hand);
        boolean client = level().isClientSide();

        // A shift-click with an empty main hand packs the tower into its capsule item, which
        // carries its health, charge state and spell mode. The capsule goes into the player's
        // inventory, or is dropped if the inventory is full, and then the entity is removed. The
        // client only reports success.
        if (player.isShiftKeyDown() && stack.isEmpty()) {
            if (!client) {
                Item capsuleItem = BuiltInRegistries.ITEM.getValue(
                        Identifier.fromNamespaceAndPath("chroma", "spell_tower"));
                ItemStack capsule = new ItemStack(capsuleItem);

                if (this.hasCustomName()) {
                    capsule.set(DataComponents.CUSTOM_NAME, this.getCustomName());
                }

                // Uses the same keys as addAdditionalSaveData for the charge counters, the charged
                // flag and the spell mode.
                CompoundTag entityData = new CompoundTag();
                entityData.putString("id", "chroma:spell_tower");
                entityData.putFloat("Health", this.getHealth());
                entityData.putInt("ChargeTicks", chargeTicks);
                entityData.putInt("PostBrewDelayTicks", postBrewDelayTicks);
                entityData.putBoolean("Charged", isCharged());
                entityData.putInt("SpellMode", getSpellMode().id);
                capsule.set(DataComponents.ENTITY_DATA, TypedEntityData.of(this.getType(), entityData));

                if (!player.getInventory().add(capsule)) {
                    player.drop(capsule, false);
                }

                level().broadcastEntityEvent(this, (byte) 60);
                this.discard();
            }
            return InteractionResult.SUCCESS;
        }

        // Nether wart heals 5 health and is used up unless the player has instabuild. At full
        // health the interaction fails and the item is kept.
        if (stack.is(Items.NETHER_WART)) {
            if (this.getHealth() < this.getMaxHealth()) {
                if (!client) {
                    this.heal(5.0F);
                    if (!player.getAbilities().instabuild) stack.shrink(1);
                    level().broadcastEntityEvent(this, (byte) 18);
                }
                return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
            }
            return InteractionResult.FAIL;
        }

        return super.mobInteract(player, hand);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putInt("ChargeTicks", chargeTicks);
        output.putInt("PostBrewDelayTicks", postBrewDelayTicks);
        output.putBoolean("Charged", isCharged());
        output.putInt("SpellMode", getSpellMode().id);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        chargeTicks = input.getIntOr("ChargeTicks", 0);
        postBrewDelayTicks = input.getIntOr("PostBrewDelayTicks", 0);
        // When the Charged key is absent, the flag is worked out from the stored count, so a saved
        // count of 320 or more loads as charged.
        setCharged(input.getBooleanOr("Charged", chargeTicks >= CHARGE_TICKS));
        setSpellMode(SpellMode.fromId(input.getIntOr("SpellMode", SpellMode.SUPPORT.id)));
    }
}
