/*
 * Defines a tameable mob that fights alongside its owner and, a few ticks after landing a melee
 * hit, may "scream" at the struck mob, replacing it with several CRITTER entities. Only the server
 * runs the behaviour in tick(); it writes an animation state and countdown into synced entity
 * data, which is how clients learn which animation to play. A successful hit in doHurtTarget
 * records a marked target, and tick() counts the mark's window, its delay and the scream cooldown
 * down each tick before deciding whether to scream. mobInteract routes player clicks to capture,
 * heal, sit, tame or love actions depending on the held item and ownership.
 */
package com.garleria.entities;

import com.garleria.ModSounds;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PostSpawnProcessor;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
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

public class Huggy extends TamableAnimal {
  /**
   * Starts from the standard animal attributes and overrides health, damage, speed and knockback
   * values; the returned builder is not yet built.
   */
  public static AttributeSupplier.Builder setAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 30.0D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.55D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.35D)
                .add(Attributes.ATTACK_KNOCKBACK, 0.5D);
    }

    public Huggy(EntityType<? extends TamableAnimal> entityType, Level world) {
        super(entityType, world);
    }

    /**
     * Animation states shared with clients through ANIM_STATE; the numeric id is what travels over
     * the network, so ids must stay unique.
     */
    public enum Anim {
        NONE(0), MOVE(1), SIT(2), HIT(3), SCREAM(4), IDLE(5);
        public final int id;
        Anim(int id){ this.id = id; }
        /**
         * Linear search over the six constants; an unknown id, such as one from mismatched data,
         * falls back to NONE instead of throwing.
         */
        public static Anim fromId(int id){
            for (Anim a : values()) if (a.id == id) return a;
            return NONE;
        }
    }

    /**
     * Both accessors are registered in defineSynchedData, which gives clients the current
     * animation and its remaining ticks without running any of the server logic in tick().
     */
    private static final EntityDataAccessor<Integer> ANIM_STATE =
            SynchedEntityData.defineId(Huggy.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> ANIM_TIME =
            SynchedEntityData.defineId(Huggy.class, EntityDataSerializers.INT);

    /**
     * Durations in ticks that are written into ANIM_TIME when a hit or scream animation starts; at
     * 20 ticks per second a scream lasts 1.4 seconds.
     */
    public static final int HIT_ANIM_TICKS = 8;
    public static final int SCREAM_ANIM_TICKS = 28;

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

    private void setAnimState(Anim anim) {
        this.entityData.set(ANIM_STATE, anim.id);
    }

    private void setAnimTime(int ticks) {
        this.entityData.set(ANIM_TIME, ticks);
    }

    /**
     * Counts ANIM_TIME down by one per server tick and stops at zero, so a value of 8 reaches zero
     * after 8 ticks and then stays there.
     */
    private void tickAnimTimers() {
        int t = getAnimTime();
        if (t > 0) setAnimTime(t - 1);
    }

    /**
     * Moving means either horizontal speed above 0.01 blocks per tick (squared speed above 1.0E-4)
     * or a navigation path still in progress, so a mob that is pathing but momentarily stalled
     * still counts as moving.
     */
    private boolean isReallyMoving() {
        return this.getDeltaMovement().horizontalDistanceSqr() > 1.0E-4D || !this.getNavigation().isDone();
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel world, AgeableMob entity) {
        return null;
    }

    /**
     * Mating requires two distinct Huggy instances that are both in love, both adults (age 0),
     * both tame and both owned by the same entity; a null owner on this side always refuses.
     */
    @Override
    public boolean canMate(Animal other) {
        if (other == this) return false;
        if (!(other instanceof Huggy h)) return false;
        if (!this.isInLove() || !h.isInLove()) return false;
        if (this.getAge() != 0 || h.getAge() != 0) return false;

        LivingEntity o1 = this.getOwner();
        LivingEntity o2 = h.getOwner();
        return this.isTame() && h.isTame() && o1 != null && o1.equals(o2);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new SitWhenOrderedToGoal(this));
        this.goalSelector.addGoal(1, new FloatGoal(this));

        // The melee attack has a lower priority number than following the owner, so an active
        // fight takes precedence over returning to the owner.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 0.55D, false));

        this.goalSelector.addGoal(3, new FollowOwnerGoal(this, 0.55D, 8.0F, 2.0F));

        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 0.55D, 1.0F));

        this.goalSelector.addGoal(5, new BreedGoal(this, 0.55D));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(0, new OwnerHurtByTargetGoal(this));

        this.targetSelector.addGoal(1, new OwnerHurtTargetGoal(this));

        this.targetSelector.addGoal(2, PetCombatClasses.sameClassTargetGoal(this));

        // Several target goals share priority 2, including one for this same class; same-type mobs
        // are still excluded as scream targets by isValidScreamTarget.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal(this, Monster.class, true));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));

        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal(this, Zappie.class, true));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal(this, Sparky.class, true));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal(this, Huggy.class, true));
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Off-hand clicks are passed on so that each click is handled once, with the main hand.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        ItemStack stack = player.getItemInHand(hand);
        boolean client = this.level().isClientSide();

        // Taming and healing check the same item, so the isTame() state decides between them: an
        // untamed mob is tamed by it and a tamed one is healed.
        boolean isTamingItem = stack.is(Items.WOOL.blue());
        boolean isHeal = stack.is(Items.WOOL.blue());
        boolean isBarrier = stack.is(Items.BARRIER);

        // An owner shift-clicking with an empty hand packs the mob into an item and removes it
        // from the world; this branch comes first so that an empty hand never reaches the sit
        // toggle.
        if (this.isTame() && this.isOwnedBy(player) && player.isShiftKeyDown() && stack.isEmpty()) {
            if (!client) {
                Item huggyItem = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("chroma", "huggy"));
                ItemStack capsule = new ItemStack(huggyItem);
                if (this.hasCustomName()) {
                    capsule.set(DataComponents.CUSTOM_NAME, this.getCustomName());
                }

                // The stored tag carries only id, health, owner name and scream cooldown; sitting
                // state, marks and animation are not kept in the item.
                CompoundTag entityData = new CompoundTag();
                entityData.putString("id", "chroma:huggy");
                entityData.putFloat("Health", this.getHealth());
                entityData.putString("Owner", player.getName().getString());
                entityData.putInt("ScreamCooldown", this.screamCooldown);
                capsule.set(DataComponents.ENTITY_DATA,
                    TypedEntityData.of(this.getType(), entityData));

                // If the inventory has no room the item is dropped at the player instead of being
                // lost.
                if (!player.getInventory().add(capsule)) {
                    player.drop(capsule, false);
                }
                this.level().broadcastEntityEvent(this, (byte) 60); 
                this.discard();
            }
            return InteractionResult.SUCCESS;
        }

        // Any player, not only the owner, can heal a tamed mob; at full health the click returns
        // FAIL and the item is kept, which also means the wool click never reaches the sit toggle.
        if (this.isTame() && isHeal) {
            if (this.getHealth() < this.getMaxHealth()) {
                if (!client) {
                    this.heal(5.0F);
                    if (!player.getAbilities().instabuild) stack.shrink(1);
                    this.level().broadcastEntityEvent(this, (byte)18);
                }
                // The client answers CONSUME while the server performs the change and answers
                // SUCCESS.
                return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
            }
            return InteractionResult.FAIL;
        }

        // Barrier items are excluded here so that an owner holding one falls through to the love
        // branch further down instead of toggling sit.
        if (this.isTame() && this.isOwnedBy(player) && !isBarrier) {
            if (!client) {
                boolean newSit = !this.isOrderedToSit();
                this.setOrderedToSit(newSit);
                this.setInSittingPose(newSit);

                // Navigation, target and horizontal motion are all cleared so the mob stops in
                // place the moment it sits, keeping its vertical velocity so it still falls.
                this.getNavigation().stop();
                this.setTarget(null);
                this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
                this.needsSync = true;

                // Postpones the next idle roll by 60 to 140 ticks, since nextInt(81) yields 0 to
                // 80; for example, at tickCount 1000 the next roll comes between 1060 and 1140.
                this.nextIdleTick = this.tickCount + 60 + this.getRandom().nextInt(81);
            }
            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        if (!this.isTame() && isTamingItem) {
            if (!client) {
                if (!player.getAbilities().instabuild) stack.shrink(1);

                // Each taming attempt uses up one item outside creative mode and succeeds with
                // probability one in three, because nextInt(3) returns 0, 1 or 2.
                if (this.getRandom().nextInt(3) == 0) {
                    this.tame(player);
                    this.setOrderedToSit(false);
                    this.setInSittingPose(false);
                    this.getNavigation().stop();
                    this.setTarget(null);
                    this.level().broadcastEntityEvent(this, (byte)18);
                    this.nextIdleTick = this.tickCount + 60 + this.getRandom().nextInt(81);
                } else {
                    this.level().broadcastEntityEvent(this, (byte)6);
                }
            }
            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        if (this.isTame() && isBarrier) {
            if (!client) {
                // These FAIL returns only happen on the server; the client still reports CONSUME
                // for the same click.
                if (!this.isOwnedBy(player)) return InteractionResult.FAIL;
                // Only an adult that is not already in love can be put in love, so repeated clicks
                // do not use up more items.
                if (this.getAge() != 0 || this.isInLove()) return InteractionResult.FAIL;

                if (!player.getAbilities().instabuild) stack.shrink(1);
                this.setInLove(player);
            }
            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        return super.mobInteract(player, hand);
    }

    /**
     * The radius is compared against squared distance in tick(), so the limit is 64 in squared
     * blocks, which is 8 blocks.
     */
    private static final int SCREAM_RADIUS = 8;
    private static final int SCREAM_COOLDOWN_TICKS = 160;

    private static final EntityType<?> TRANSFORM_TO = ModEntities.CRITTER;
    private static final int SCREAM_PARTICLE_BURST = 40;
    
    private static final int CRITTER_SPAWN_MIN = 2;
    private static final int CRITTER_SPAWN_MAX = 4;

    /**
     * After each idle roll the next one is 100 ticks away, whether or not the roll started the
     * idle animation.
     */
    private static final int IDLE_INTERVAL_TICKS = 100; 
    private int nextIdleTick = 0;

    private int screamCooldown = 0;

    // Target marked on a successful hit; it is screamed at once the delay has run out, while the window lasts.
    @Nullable private UUID markedTargetUuid = null;
    private int markedTargetWindow = 0;
    private int markedTargetDelay = 0;

    private static final int MARK_WINDOW_TICKS = 60;
    private static final int MARK_DELAY_TICKS = 6;

    /**
     * Only a hit that landed starts the hit animation and marks the target; a missed attack leaves
     * the state untouched.
     */
    @Override
    public boolean doHurtTarget(ServerLevel world, Entity target) {
        boolean hit = super.doHurtTarget(world, target);
        if (hit) {
            setAnimState(Anim.HIT);
            setAnimTime(HIT_ANIM_TICKS);
            this.nextIdleTick = this.tickCount + 60 + this.getRandom().nextInt(81);

            if (target instanceof LivingEntity le) {
                LivingEntity owner = this.getOwner();
                // A new valid hit replaces any earlier mark and resets the 60-tick window and
                // 6-tick delay, so the scream always targets the most recently hit mob.
                if (isValidScreamTarget(le, owner)) {
                    this.markedTargetUuid = le.getUUID();
                    this.markedTargetWindow = MARK_WINDOW_TICKS;
                    this.markedTargetDelay = MARK_DELAY_TICKS;
                }
            }
        }
        return hit;
    }


    @Override
    public void tick() {
        super.tick();

        Level lvl = this.level();
        // Nothing below runs on clients; they only read the synced animation fields.
        if (lvl.isClientSide()) return;

        ServerLevel world = (ServerLevel) lvl;
        
        tickAnimTimers();

        if (this.screamCooldown > 0) this.screamCooldown--;

        // Timers run before the sitting check, so marks expire and the cooldown drains even while
        // the mob sits.
        if (markedTargetWindow > 0) markedTargetWindow--;
        if (markedTargetDelay > 0) markedTargetDelay--;
        // A window that has run out drops the mark. For example, after a hit with the cooldown
        // still at 160, the mark is gone 60 ticks later and no scream follows.
        if (markedTargetWindow <= 0) {
            markedTargetUuid = null;
            markedTargetDelay = 0;
        }

        // Sitting overrides every other animation and keeps pushing the next idle roll 60 to 140
        // ticks ahead.
        if (this.isOrderedToSit() || this.isInSittingPose()) {
            setAnimState(Anim.SIT);
            setAnimTime(0);
            this.nextIdleTick = this.tickCount + 60 + this.getRandom().nextInt(81);
            return;
        }

        // A running scream animation is never interrupted by hit, move or idle states.
        if (getAnimState() == Anim.SCREAM && getAnimTime() > 0) return;

        // With a hit at tick T and no cooldown, the delay reaches 0 on tick T+6, so the scream can
        // fire then if the target is still within range.
        if (screamCooldown <= 0 && markedTargetUuid != null && markedTargetDelay <= 0) {
            LivingEntity marked = getMarkedTarget(world);
            // This compares squared distances, so within SCREAM_RADIUS (8) blocks. A marked
            // target that has moved out of range or died keeps its mark until the window expires.
            if (marked != null && marked.isAlive() && this.distanceToSqr(marked) <= SCREAM_RADIUS * SCREAM_RADIUS) {
                doScreamTransform(world, marked);

                this.screamCooldown = SCREAM_COOLDOWN_TICKS;
                setAnimState(Anim.SCREAM);
                setAnimTime(SCREAM_ANIM_TICKS);

                markedTargetUuid = null;
                markedTargetWindow = 0;
                markedTargetDelay = 0;
                this.nextIdleTick = this.tickCount + 60 + this.getRandom().nextInt(81);
                return;
            }
        }

        // A hit animation in progress blocks movement and idle states, but a scream placed above
        // this check can still replace it.
        if (getAnimState() == Anim.HIT && getAnimTime() > 0) return;

        if (isReallyMoving()) {
            setAnimState(Anim.MOVE);
            setAnimTime(0);
            return;
        }

        if (getAnimState() == Anim.IDLE && getAnimTime() > 0) return;

        // Idle rolls happen only while standing still; each roll has a 35 percent chance to play
        // the 10-tick idle animation, and otherwise the state falls to NONE.
        if (this.tickCount >= this.nextIdleTick) {
            this.nextIdleTick = this.tickCount + IDLE_INTERVAL_TICKS;
            if (this.getRandom().nextFloat() < 0.35f) {
                setAnimState(Anim.IDLE);
                setAnimTime(IDLE_ANIM_TICKS);
                return;
            }
        }

        setAnimState(Anim.NONE);
    }


    public static final int IDLE_ANIM_TICKS = 10;
        
    @Nullable
    private LivingEntity getMarkedTarget(ServerLevel world) {
        if (markedTargetUuid == null) return null;
        Entity e = world.getEntity(markedTargetUuid);
        return e instanceof LivingEntity le ? le : null;
    }

    /**
     * Players, the owner, this entity, other mobs of this type and CRITTER mobs are never valid
     * targets, so a transformed crowd cannot be transformed again; canAttack gets the final say.
     */
    private boolean isValidScreamTarget(@Nullable LivingEntity e, @Nullable LivingEntity owner) {
        if (e == null) return false;
        if (!e.isAlive()) return false;
        if (e == this) return false;
        if (e instanceof Player) return false;
        if (owner != null && e == owner) return false;
        if (e.getType() == this.getType()) return false;
        if (e.getType() == TRANSFORM_TO) return false;

        if (!this.canAttack(e)) return false;

        return true;
    }

    /**
     * Sound and particles are sent before the transformation because it removes the target, whose
     * position is read for the effects.
     */
    private void doScreamTransform(ServerLevel world, LivingEntity target) {
        world.playSound(null, this.blockPosition(),
                ModSounds.ENTITY_HUGGY_SCREAM,
                SoundSource.HOSTILE, 1.0f, 1.0f);

        // Source particles appear at three quarters of this mob's eye height and the burst at the
        // target's vertical midpoint.
        Vec3 from = this.position().add(0, this.getEyeHeight() * 0.75, 0);
        world.sendParticles(ParticleTypes.SCULK_SOUL, from.x, from.y, from.z, 14, 0.25, 0.25, 0.25, 0.02);
        world.sendParticles(ParticleTypes.END_ROD, from.x, from.y, from.z, 10, 0.2, 0.2, 0.2, 0.02);

        Vec3 tpos = target.position().add(0, target.getBbHeight() * 0.5, 0);
        world.sendParticles(ParticleTypes.POOF, tpos.x, tpos.y, tpos.z,
                SCREAM_PARTICLE_BURST, 0.35, 0.35, 0.35, 0.02);
        world.sendParticles(ParticleTypes.ENCHANT, tpos.x, tpos.y, tpos.z,
                22, 0.35, 0.35, 0.35, 0.05);

        transformEntity(world, target);
    }

    /**
     * Returns without spawning anything if the target has already died, so a dead mob is never
     * replaced.
     */
    private void transformEntity(ServerLevel world, LivingEntity target) {
        if (!target.isAlive()) return;

        // Position, rotation and name are captured before discard so the spawned mobs can take
        // them over.
        Vec3 pos = target.position();
        BlockPos blockPos = target.blockPosition();
        float yaw = target.getYRot();
        float pitch = target.getXRot();

        Component customName = target.hasCustomName() ? target.getCustomName() : null;

        target.discard();

        int min = CRITTER_SPAWN_MIN;
        int max = CRITTER_SPAWN_MAX;
        // Keeps the range valid if the limits are set inverted; with 2 and 4 the count is 2 +
        // nextInt(3), giving 2, 3 or 4 spawns.
        if (max < min) max = min;
        int count = min + this.getRandom().nextInt((max - min) + 1);

        for (int i = 0; i < count; i++) {
            // Each spawn is placed at the target's block position first; a null result is skipped,
            // so fewer mobs than count may appear.
            Entity spawned = TRANSFORM_TO.spawn(
                    world,
                    (PostSpawnProcessor) null,
                    blockPos,
                    EntitySpawnReason.CONVERSION,
                    true,
                    false
            );


            if (spawned != null) {
                // Offsets each spawn by up to 0.4 blocks on x and z from the exact target
                // position, so they do not stack at a single point.
                double ox = (this.getRandom().nextDouble() - 0.5D) * 0.8D;
                double oz = (this.getRandom().nextDouble() - 0.5D) * 0.8D;
                spawned.snapTo(pos.x + ox, pos.y, pos.z + oz, yaw, pitch);

                // A named target passes its name to every spawned mob and makes it visible.
                if (customName != null) {
                    spawned.setCustomName(customName);
                    spawned.setCustomNameVisible(true);
                }
            }
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput view) {
        super.addAdditionalSaveData(view);
        view.putInt("ScreamCooldown", this.screamCooldown);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput view) {
        super.readAdditionalSaveData(view);
        // Data saved without the key loads with no cooldown, so the mob can scream right away.
        this.screamCooldown = view.getIntOr("ScreamCooldown", 0);
    }
}
