/*
 * Defines a tamable creature that, on the server, picks nearby Monsters or instances of three
 * named classes, fires a multi-hop chain attack drawn with particles, and publishes an animation
 * state for clients to read. Player clicks go through mobInteract, which handles picking the
 * creature up into an item, healing and taming with diamonds, toggling sit, and barrier-based love
 * mode. Each server tick, tick does one of three things. It cancels everything while sitting,
 * advances the active ChainShot through updateChainShot, tickHopFlight and doHopImpact, or starts
 * a new chain when getNearestTarget finds something within 4 blocks and the cooldown is zero.
 * Chain state lives in the single activeChain field, and the animation state and its countdown
 * live in two synced data entries written from server-side code.
 */
package com.garleria.entities;

import java.util.HashSet;
import java.util.Set;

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
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class Dylago extends TamableAnimal {

    /**
     * Base attribute set for this entity type, built on the standard animal attributes. The attack
     * damage of 9 applies to melee hits through doHurtTarget, while the chain shot uses its own
     * SHOT_BASE_DAMAGE.
     */
    public static AttributeSupplier.Builder setAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 35)
                .add(Attributes.ATTACK_DAMAGE, 9)
                .add(Attributes.MOVEMENT_SPEED, 0.65)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.45)
                .add(Attributes.ATTACK_KNOCKBACK, 0.8);
    }

    public Dylago(EntityType<? extends TamableAnimal> entityType, Level world) {
        super(entityType, world);
    }

    // Animation state system
    private static final EntityDataAccessor<Integer> ANIM_STATE =
            SynchedEntityData.defineId(Dylago.class, EntityDataSerializers.INT);
    /**
     * Remaining ticks of a one-shot animation. tickAnimTimers lowers it by one per server tick and
     * stops at zero, and tick treats any value above zero as an animation that must not be
     * replaced.
     */
    private static final EntityDataAccessor<Integer> ANIM_TIME =
            SynchedEntityData.defineId(Dylago.class, EntityDataSerializers.INT);

    /**
     * Animation ids stored in ANIM_STATE. fromId maps an unknown id back to NONE, so a stray
     * synced value never throws. Example: fromId(4) gives SHOT, fromId(9) gives NONE.
     */
    public enum Anim {
        NONE(0), MOVE(1), SIT(2), ATTACK(3), SHOT(4), IDLE1(5);
        public final int id;
        Anim(int id) { this.id = id; }
        public static Anim fromId(int id) {
            for (Anim a : values()) if (a.id == id) return a;
            return NONE;
        }
    }

    /**
     * Registers both animation entries with their defaults after the parent's entries, so a
     * freshly spawned entity starts in NONE with no running timer.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ANIM_STATE, Anim.NONE.id);
        builder.define(ANIM_TIME, 0);
    }

    public Anim getAnimState() { return Anim.fromId(this.entityData.get(ANIM_STATE)); }
    public int getAnimTime() { return this.entityData.get(ANIM_TIME); }

    private void setAnimState(Anim a) { this.entityData.set(ANIM_STATE, a.id); }
    private void setAnimTime(int ticks) { this.entityData.set(ANIM_TIME, ticks); }

    /**
     * Called once per server tick before any state change. Because it only lowers positive values,
     * a timer set to 10 reaches zero after ten ticks and then stays there.
     */
    private void tickAnimTimers() {
        int t = getAnimTime();
        if (t > 0) setAnimTime(t - 1);
    }

    /**
     * Counts as moving only when the squared horizontal speed exceeds 1e-4, i.e. faster than 0.01
     * blocks per tick. Vertical motion is ignored, so an entity that is only falling does not get
     * the MOVE state.
     */
    private boolean isReallyMoving() {
        return getDeltaMovement().horizontalDistanceSqr() > 1e-4;
    }

    /**
     * Ten ticks of ATTACK, set after a successful melee hit. While the timer runs, tick leaves the
     * state alone unless the entity sits or a chain is running.
     */
    private void triggerAttackAnim() {
        setAnimState(Anim.ATTACK);
        setAnimTime(10); // ticks
    }

    /**
     * Fifteen ticks of SHOT. This is set when a chain starts and again on each hop impact, so the
     * timer restarts with every hit.
     */
    private void triggerShotAnim() {
        setAnimState(Anim.SHOT);
        setAnimTime(15); // ticks
    }

    // Idle animation timer
    private int nextIdleTick = 0;

    /**
     * Picks the tick at which tick may next roll for an idle animation: now plus 60 plus a random
     * value from 0 to 80. The next roll therefore lands 60 to 140 ticks later.
     */
    private void scheduleNextIdle() {
        nextIdleTick = this.tickCount + 60 + this.getRandom().nextInt(81);
    }

    /**
     * Returns false for every stack, so no item counts as food here; diamonds and barriers are
     * handled by mobInteract instead.
     */
    @Override
    public boolean isFood(ItemStack stack) {
        return false;
    }

    /**
     * Always returns null, so no offspring object is produced here for a mating pair.
     */
    @Nullable
    @Override
    public net.minecraft.world.entity.AgeableMob getBreedOffspring(net.minecraft.server.level.ServerLevel world,
                                                                   net.minecraft.world.entity.AgeableMob entity) {
        return null;
    }

    /**
     * A pair qualifies only when the partner is a different Dylago and both are in love mode, have
     * age 0 and are tame. Both owners must also resolve to equal, non-null entities, so an untamed
     * pair or unresolvable owners always fail.
     */
    @Override
    public boolean canMate(Animal other) {
        if (other == this) return false;
        if (!(other instanceof Dylago d)) return false;
        if (!this.isInLove() || !d.isInLove()) return false;
        if (this.getAge() != 0 || d.getAge() != 0) return false;

        LivingEntity o1 = this.getOwner();
        LivingEntity o2 = d.getOwner();
        return this.isTame()
                && d.isTame()
                && o1 != null
                && o1.equals(o2);
    }

    // Interaction
    private final static float HEAL_AMOUNT = 10.0f;
    /**
     * Taming succeeds when nextInt(5) returns 0, a one-in-five chance per diamond. HEAL_AMOUNT
     * above is the health restored per diamond on a tame entity.
     */
    private static final int TAMING_CHANCE = 5;

    /**
     * Checks run in a fixed order and the first matching branch wins: pick-up, diamond heal, sit
     * toggle, diamond taming, barrier love mode, then the parent behaviour. Off-hand clicks pass
     * at once, so each click is handled once. Most branches change state only on the server and
     * answer CONSUME on the client and SUCCESS on the server.
     */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

        ItemStack stack = player.getItemInHand(hand);
        boolean client = this.level().isClientSide();

        boolean isHeal = stack.is(Items.DIAMOND);
        boolean isBreed = stack.is(Items.BARRIER);

        // Shift + empty hand to pick up
        if (this.isTame() && this.isOwnedBy(player) && player.isShiftKeyDown() && stack.isEmpty()) {
            // The entity is stored into a fresh item looked up by its registry identifier. Custom
            // name, health, owner name and shot cooldown go into the item's entity data. The item
            // goes into the inventory, or is dropped when the inventory is full, and the entity is
            // then removed from the world.
            if (!client) {
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("chroma", "dylago"));
                ItemStack capsuleStack = new ItemStack(item);

                if (this.hasCustomName()) capsuleStack.set(DataComponents.CUSTOM_NAME, this.getCustomName());

                CompoundTag entityData = new CompoundTag();
                entityData.putString("id", "chroma:dylago");
                entityData.putFloat("Health", this.getHealth());
                entityData.putString("Owner", player.getName().getString());
                entityData.putInt("ShotCooldown", this.shotCooldown);

                capsuleStack.set(DataComponents.ENTITY_DATA,
                        TypedEntityData.of(this.getType(), entityData));

                if (!player.getInventory().add(capsuleStack)) player.drop(capsuleStack, false);

                this.level().broadcastEntityEvent(this, (byte) 60);
                this.discard();
            }
            return InteractionResult.SUCCESS;
        }

        // Heal with diamond (tame only)
        if (this.isTame() && isHeal) {
            // Healing needs missing health; at full health the click returns FAIL and the diamond
            // is kept. Any player can heal a tame entity, not only its owner, and creative players
            // keep the diamond.
            if (this.getHealth() < this.getMaxHealth()) {
                if (!client) {
                    this.heal(HEAL_AMOUNT);
                    if (!player.getAbilities().instabuild) stack.shrink(1);
                    this.level().broadcastEntityEvent(this, (byte) 18);
                }
                return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
            }
            return InteractionResult.FAIL;
        }

        // Sit toggle (tame + owner)
        if (this.isTame() && this.isOwnedBy(player) && !isBreed) {
            // Flips the sit order and pose together and halts navigation, target and horizontal
            // velocity so the entity stops in place. Vertical velocity is kept, so it still falls.
            // Sitting also drops any running chain shot at once. A diamond never reaches here for
            // a tame entity, because the heal branch returns first.
            if (!client) {
                boolean newSit = !this.isOrderedToSit();
                this.setOrderedToSit(newSit);
                this.setInSittingPose(newSit);

                this.getNavigation().stop();
                this.setTarget(null);
                this.setDeltaMovement(0, this.getDeltaMovement().y, 0);
                this.needsSync = true;

                if (newSit) {
                    activeChain = null; // cancel chain-shot
                }

                scheduleNextIdle();
            }
            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        // Tame attempt (not tame)
        if (!this.isTame() && isHeal) {
            // Outside creative, the diamond is used up whether or not taming succeeds. On success
            // the entity is tamed to this player, stands, and drops its current path and target.
            if (!client) {
                if (!player.getAbilities().instabuild) stack.shrink(1);

                if (this.getRandom().nextInt(TAMING_CHANCE) == 0) {
                    this.tame(player);
                    this.setOrderedToSit(false);
                    this.setInSittingPose(false);
                    this.getNavigation().stop();
                    this.setTarget(null);
                    this.level().broadcastEntityEvent(this, (byte) 18);
                    scheduleNextIdle();
                } else {
                    this.level().broadcastEntityEvent(this, (byte) 6);
                }
            }
            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        // BARRIER breeding
        if (this.isTame() && isBreed) {
            // Only the owner of a tame adult that is not already in love mode can use a barrier.
            // Each failed check returns FAIL on the server before the item is consumed, while the
            // client still answers CONSUME.
            if (!client) {
                if (!this.isOwnedBy(player)) return InteractionResult.FAIL;
                if (this.getAge() != 0) return InteractionResult.FAIL;
                if (this.isInLove()) return InteractionResult.FAIL;

                if (!player.getAbilities().instabuild) stack.shrink(1);
                this.setInLove(player);
            }
            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        return super.mobInteract(player, hand);
    }

    // Goals
    @Override
    protected void registerGoals() {
        // When goals conflict, lower numbers win, so a sit order outranks swimming, melee and
        // following. The chain shot is not a goal; tick drives it. Every movement goal here uses a
        // speed modifier of 0.55. Target goals put owner defence first, then the named classes and
        // any Monster at equal priority 2, then retaliation.
        this.goalSelector.addGoal(0, new SitWhenOrderedToGoal(this));
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new net.minecraft.world.entity.ai.goal.MeleeAttackGoal(this, 0.55, false));
        this.goalSelector.addGoal(3, new FollowOwnerGoal(this, 0.55, 8.0F, 2.0F));
        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 0.55, 1.0F));
        this.goalSelector.addGoal(5, new BreedGoal(this, 0.55));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(0, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(1, new OwnerHurtTargetGoal(this));
        this.targetSelector.addGoal(2, PetCombatClasses.sameClassTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Zappie.class, true));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Sparky.class, true));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Dylago.class, true));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Huggy.class, true));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Monster.class, true));

        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
    }

    /**
     * The ATTACK animation plays only when the parent reports that the hit landed.
     */
    @Override
    public boolean doHurtTarget(net.minecraft.server.level.ServerLevel world, Entity target) {
        boolean ok = super.doHurtTarget(world, target);
        if (ok) triggerAttackAnim();
        return ok;
    }

    // Targeting
    @Nullable
    private LivingEntity getNearestTarget(Level world) {
        // Chooses the target for starting a chain shot, and a sitting entity never picks one.
        // Remembered targets come first, in this order: what the owner last hurt, what last hurt
        // the owner, then what last hurt this entity. Each must be alive, attackable and within 15
        // blocks. Otherwise it returns the nearest living entity in a box 15 blocks around that
        // passes isValidAlwaysTarget or isValidHostile, or null.
        if (this.isOrderedToSit()) return null;

        LivingEntity owner = this.getOwner();

        LivingEntity ownersTarget = owner != null ? owner.getLastHurtMob() : null;
        if (isValidSocialTarget(ownersTarget)) return ownersTarget;

        LivingEntity ownersAttacker = owner != null ? owner.getLastHurtByMob() : null;
        if (isValidSocialTarget(ownersAttacker)) return ownersAttacker;

        LivingEntity myAttacker = this.getLastHurtByMob();
        if (isValidSocialTarget(myAttacker)) return myAttacker;

        AABB box = this.getBoundingBox().inflate(SEARCH_RADIUS);

        LivingEntity best = null;
        double bestD2 = Double.MAX_VALUE;

        for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, box, LivingEntity::isAlive)) {
            if (!(isValidAlwaysTarget(e) || isValidHostile(e))) continue;

            double d2 = this.distanceToSqr(e);
            if (d2 < bestD2) {
                bestD2 = d2;
                best = e;
            }
        }

        return best;
    }

    /**
     * Filter for remembered targets. It rejects null, dead, self, owner and anything canAttack
     * refuses, then requires a squared distance of at most 225, which is 15 blocks.
     */
    private boolean isValidSocialTarget(@Nullable LivingEntity e) {
        if (e == null || !e.isAlive()) return false;
        if (e == this) return false;
        if (e == this.getOwner()) return false;
        if (!this.canAttack(e)) return false;
        return this.distanceToSqr(e) <= 225.0D; // 15^2
    }

    /**
     * Accepts only living, attackable instances of the three named classes. It rejects any tamable
     * owned by this entity's owner, so pets of the same owner never become targets through this
     * check. Unlike the other filters it applies no distance limit of its own.
     */
    private boolean isValidAlwaysTarget(@Nullable LivingEntity e) {
        if (e == null || e == this) return false;
        if (!e.isAlive()) return false;

        if (!this.canAttack(e)) return false;
        LivingEntity owner = this.getOwner();
        if (owner != null && e instanceof TamableAnimal t && t.isOwnedBy(owner)) return false;

        if (e instanceof Zappie) return true;
        if (e instanceof Sparky) return true;
        if (e instanceof Dylago) return true;

        return false;
    }

    /**
     * Accepts any living Monster other than self or owner that canAttack allows and that is within
     * 15 blocks (squared distance 225).
     */
    private boolean isValidHostile(@Nullable LivingEntity e) {
        if (!(e instanceof Monster)) return false;
        if (!e.isAlive()) return false;
        if (e == this || e == this.getOwner()) return false;
        if (!this.canAttack(e)) return false;
        return this.distanceToSqr(e) <= 225.0D;
    }

    // ------------------------------------
    //  HOP CHAIN-SHOT + FLIGHT PARTICLES
    // ------------------------------------
    private static final int SEARCH_RADIUS = 15;

    /**
     * Ticks left before a new chain may start; it is set to 40 when a chain starts and saved with
     * the entity. tick returns early while a chain is active, so the countdown only runs after the
     * chain ends. The real gap between starts is therefore the chain's length plus 40 ticks.
     */
    private int shotCooldown = 0;
    private static final int SHOT_INTERVAL_TICKS = 40;
    private static final float SHOT_START_RANGE = 4.0f;

    // Chain mechanics
    private static final float CHAIN_RANGE = 10.0f;
    /**
     * Damage per hop starts at 12 and is multiplied by 0.85 for each following hop, so six hits
     * deal about 12, 10.2, 8.67, 7.37, 6.26 and 5.32. CHAIN_RANGE above is the half-width of the
     * box searched for the next hop.
     */
    private static final int MAX_CHAIN_TARGETS = 6;
    private static final float SHOT_BASE_DAMAGE = 12.0f;
    private static final float SHOT_DECAY = 0.85f;

    // Hop pacing
    private static final int HOP_FLIGHT_TICKS = 7;  // longer hop => lower speed
    /**
     * The first hop flies for 7 ticks. Each later hop dwells 2 ticks at the previous impact and
     * then flies 7, so it takes 9 ticks. Each flight tick draws 5 trail points.
     */
    private static final int HOP_DWELL_TICKS = 2;
    private static final int PARTICLE_STEPS_PER_TICK = 5;

    /**
     * The running chain, or null when none; each entity holds at most one. It is cleared by
     * endChain, by tick while sitting, and by the sit toggle in mobInteract.
     */
    @Nullable
    private ChainShot activeChain = null;

    /**
     * Mutable state of one chain. fromPos is where the current flight starts, lastPos is the
     * latest drawn head position and the origin for retargeting, and nextDamage is what the coming
     * hit deals.
     */
    private static final class ChainShot {
        Vec3 fromPos;
        Vec3 lastPos;
        int targetId;
        float nextDamage;

        /**
         * A positive dwellLeft means the chain is pausing at the last impact. Flight, counted by
         * flightLeft, resumes only when it reaches zero.
         */
        int flightLeft;
        int dwellLeft;

        int hitsDone;

        /**
         * Ids of entities already hit. Every retarget and next-hop search excludes them, and
         * doHopImpact refuses to damage them, so each entity is damaged at most once per chain.
         */
        final Set<Integer> hitIds = new HashSet<>();

        ChainShot(Vec3 fromPos, int targetId, float firstDamage) {
            this.fromPos = fromPos;
            this.lastPos = fromPos;
            this.targetId = targetId;
            this.nextDamage = firstDamage;
            this.flightLeft = HOP_FLIGHT_TICKS;
            this.dwellLeft = 0;
            this.hitsDone = 0;
        }
    }

    /**
     * Server-only behaviour; the client returns right after the parent tick and only reads the
     * synced animation entries. Each branch below returns, so their order sets precedence:
     * sitting, an active chain, a running one-shot animation, movement, an idle roll, then NONE.
     * The chain start check comes before the animation check, so a chain can begin even while
     * ATTACK is playing.
     */
    @Override
    public void tick() {
        super.tick();

        Level world = this.level();
        if (world.isClientSide()) return;
        net.minecraft.server.level.ServerLevel sw = (net.minecraft.server.level.ServerLevel) world;

        tickAnimTimers();

        // Sitting cancels everything
        if (this.isOrderedToSit() || this.isInSittingPose()) {
            // Clears the chain and holds SIT with no timer. The idle roll is rescheduled every
            // tick, so an idle animation can come only 60 or more ticks after the entity stands
            // up.
            activeChain = null;
            setAnimState(Anim.SIT);
            setAnimTime(0);
            scheduleNextIdle();
            return;
        }

        // Active chain overrides other anims
        if (activeChain != null) {
            // While a chain runs, the cooldown does not count down and movement and idle states
            // are skipped. If another one-shot animation such as ATTACK has run out, the state
            // returns to SHOT.
            updateChainShot(sw);
            if (getAnimTime() <= 0 && getAnimState() != Anim.SHOT) setAnimState(Anim.SHOT);
            return;
        }

        // Start chain-shot when target within 4 blocks
        if (shotCooldown > 0) {
            shotCooldown--;
        } else {
            // A target is searched only when the cooldown is zero, and the chain starts only
            // within 4 blocks. When nothing qualifies, the cooldown stays at zero and the search
            // repeats next tick.
            LivingEntity target = getNearestTarget(world);
            if (target != null && this.distanceTo(target) <= SHOT_START_RANGE) {
                startChainShot(sw, target);
                shotCooldown = SHOT_INTERVAL_TICKS;
            }
        }

        // A running one-shot animation takes precedence
        if (getAnimTime() > 0) return;

        // Movement wins over the idle roll, and the idle schedule is left untouched, so a roll
        // that came due while moving happens on the first still tick.
        if (isReallyMoving()) {
            setAnimState(Anim.MOVE);
            return;
        }

        // When the scheduled tick arrives, a new one is always scheduled. IDLE1 plays for 20 ticks
        // with a 30 percent chance; otherwise the state falls through to NONE until the next roll
        // 60 to 140 ticks later.
        if (this.tickCount >= nextIdleTick) {
            scheduleNextIdle();
            if (this.getRandom().nextFloat() < 0.30f) {
                setAnimState(Anim.IDLE1);
                setAnimTime(20);
                return;
            }
        }

        setAnimState(Anim.NONE);
    }

    /**
     * Launches from eye height toward the first target's id, with 12 damage for the first hop. The
     * SHOT animation, a chime and two particle bursts mark the start, and the caller sets the
     * cooldown.
     */
    private void startChainShot(net.minecraft.server.level.ServerLevel sw, LivingEntity first) {
        Vec3 start = this.position().add(0, this.getEyeHeight(), 0);
        activeChain = new ChainShot(start, first.getId(), SHOT_BASE_DAMAGE);
        triggerShotAnim();

        sw.playSound(
                null,
                this.blockPosition(),
                SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.HOSTILE,
                0.25f,
                1.35f
        );

        sw.sendParticles(ParticleTypes.TRIAL_SPAWNER_DETECTED_PLAYER_OMINOUS,
                start.x, start.y, start.z,
                8, 0.10, 0.10, 0.10, 0.01);

        sw.sendParticles(ParticleTypes.ENCHANT,
                start.x, start.y, start.z,
                10, 0.15, 0.15, 0.15, 0.00);
    }

    /**
     * Runs once per server tick while a chain exists, looking the target up again by id each tick.
     * If the target is gone, dead or invalid, the nearest valid entity near the last drawn
     * position takes over, and the flight restarts its 7 ticks from fromPos with no dwell. With no
     * candidate, the chain ends.
     */
    private void updateChainShot(net.minecraft.server.level.ServerLevel sw) {
        if (activeChain == null) return;
        ChainShot s = activeChain;

        LivingEntity target = getLivingById(sw, s.targetId);
        if (!isValidChainTarget(target, s.hitIds)) {
            LivingEntity alt = findNextChainTargetFromPos(sw, s.lastPos, s.hitIds);
            if (alt == null) {
                endChain(sw, s.lastPos);
                return;
            }
            s.targetId = alt.getId();
            target = alt;
            s.flightLeft = HOP_FLIGHT_TICKS;
            s.dwellLeft = 0;
        }

        // The aim point is 60 percent of the target's eye height above its feet. It is recomputed
        // each tick, so the flight follows a moving target.
        Vec3 toPos = target.position().add(0, target.getEyeHeight() * 0.6, 0);

        // DWELL phase (impact glyph + ring)
        if (s.dwellLeft > 0) {
            // During the dwell, the glyph spins at the impact point and a ring marks the next
            // target. The tick that brings dwellLeft to zero sets up the flight from the impact
            // point, which starts drawing on the following tick.
            s.dwellLeft--;
            spawnImpactGlyph(sw, s.lastPos, s.dwellLeft);
            spawnTelegraphRing(sw, toPos, 0.55);

            if (s.dwellLeft <= 0) {
                // begin next flight from the last hit point
                s.flightLeft = HOP_FLIGHT_TICKS;
                s.fromPos = s.lastPos;
            }
            return;
        }

        // FLIGHT phase (segmented particles)
        tickHopFlight(sw, s, toPos, target);
    }

    /**
     * Advances the head by one seventh of the path per tick. flightLeft is treated as at least 1
     * and both fractions are clamped to 0..1. Example: with flightLeft 7 the segment runs from
     * progress 0 to 1/7; with flightLeft 1 it runs from 6/7 to 1, ending exactly at the aim point.
     * Both ends are measured against the current toPos, so a moving target bends the path.
     */
    private void tickHopFlight(net.minecraft.server.level.ServerLevel sw, ChainShot s, Vec3 toPos, LivingEntity target) {
        int total = HOP_FLIGHT_TICKS;
        int left = Math.max(1, s.flightLeft);

        // Continuous progress by tick
        double t0 = 1.0 - (double) left / (double) total;              // before consuming this tick
        double t1 = 1.0 - (double) (left - 1) / (double) total;        // after consuming this tick

        t0 = clamp01(t0);
        t1 = clamp01(t1);

        Vec3 oldPos = s.fromPos.lerp(toPos, t0);
        Vec3 newPos = s.fromPos.lerp(toPos, t1);

        // Ring around the target point
        spawnTelegraphRing(sw, toPos, 0.45);

        // Trail from oldPos -> newPos (this tick)
        spawnFlightSegmentParticles(sw, oldPos, newPos);

        // Light head
        sw.sendParticles(ParticleTypes.TRIAL_SPAWNER_DETECTED_PLAYER_OMINOUS,
                newPos.x, newPos.y, newPos.z,
                2, 0.02, 0.02, 0.02, 0.0);
        sw.sendParticles(ParticleTypes.ENCHANT,
                newPos.x, newPos.y, newPos.z,
                1, 0.0, 0.0, 0.0, 0.0);

        // Move state forward
        s.lastPos = newPos;
        // After the decrement, zero means this tick drew the final segment, so the hit lands on
        // the same tick the head reaches the aim point.
        s.flightLeft--;

        if (s.flightLeft > 0) return;

        // ARRIVAL
        doHopImpact(sw, s, target, toPos);
    }

    /**
     * Resolves an arrival. If the target is already in hitIds, nothing is damaged: the chain picks
     * the next target near it, decays the damage, starts a dwell and leaves hitsDone unchanged.
     * Otherwise the target takes nextDamage as a mob attack from this entity, the SHOT timer
     * restarts and effects play at the impact point.
     */
    private void doHopImpact(net.minecraft.server.level.ServerLevel sw, ChainShot s, LivingEntity target, Vec3 impactPos) {
        // Avoid double-hit
        if (!s.hitIds.add(target.getId())) {
            LivingEntity next = findNextChainTargetFromEntity(sw, target, s.hitIds);
            if (next == null) {
                endChain(sw, impactPos);
                return;
            }
            s.targetId = next.getId();
            s.fromPos = impactPos;
            s.lastPos = impactPos;
            s.flightLeft = HOP_FLIGHT_TICKS;
            s.dwellLeft = HOP_DWELL_TICKS;
            s.nextDamage *= SHOT_DECAY;
            return;
        }

        // Deal damage
        target.hurtServer(sw, sw.damageSources().mobAttack(this), s.nextDamage);
        triggerShotAnim();

        // Impact fx
        sw.sendParticles(ParticleTypes.SONIC_BOOM, impactPos.x, impactPos.y, impactPos.z, 1, 0.0, 0.0, 0.0, 0.0);
        sw.sendParticles(ParticleTypes.TRIAL_SPAWNER_DETECTED_PLAYER_OMINOUS,
                impactPos.x, impactPos.y, impactPos.z,
                18, 0.20, 0.20, 0.20, 0.02);
        sw.sendParticles(ParticleTypes.ENCHANT,
                impactPos.x, impactPos.y, impactPos.z,
                22, 0.35, 0.35, 0.35, 0.0);

        sw.playSound(
                null,
                impactPos.x, impactPos.y, impactPos.z,
                SoundEvents.SCULK_CATALYST_BLOOM,
                SoundSource.HOSTILE,
                0.35f,
                1.20f + (this.random.nextFloat() * 0.2f)
        );

        // A chain ends after six successful hits, or when no unhit valid target lies in the
        // 10-block box around the entity just hit.
        s.hitsDone++;

        if (s.hitsDone >= MAX_CHAIN_TARGETS) {
            endChain(sw, impactPos);
            return;
        }

        // Find next target
        LivingEntity next = findNextChainTargetFromEntity(sw, target, s.hitIds);
        if (next == null) {
            endChain(sw, impactPos);
            return;
        }

        // Setup next hop
        s.targetId = next.getId();
        s.fromPos = impactPos;
        s.lastPos = impactPos;
        s.nextDamage *= SHOT_DECAY;

        // Start with a dwell
        s.dwellLeft = HOP_DWELL_TICKS;
        s.flightLeft = HOP_FLIGHT_TICKS;
    }

    /**
     * Plays the final burst at the given position and clears activeChain. The cooldown set at the
     * start then begins counting on the next tick.
     */
    private void endChain(net.minecraft.server.level.ServerLevel sw, Vec3 pos) {
        sw.sendParticles(ParticleTypes.SONIC_BOOM, pos.x, pos.y, pos.z, 1, 0.0, 0.0, 0.0, 0.0);
        sw.sendParticles(ParticleTypes.TRIAL_SPAWNER_DETECTED_PLAYER_OMINOUS,
                pos.x, pos.y, pos.z, 12, 0.25, 0.25, 0.25, 0.02);
        activeChain = null;
    }

    /**
     * Draws 10 points spaced 36 degrees apart on a horizontal circle. Even-indexed points get a
     * second particle, giving 15 particles per call.
     */
    private void spawnTelegraphRing(net.minecraft.server.level.ServerLevel sw, Vec3 center, double radius) {
        int pts = 10;
        for (int i = 0; i < pts; i++) {
            double a = (Math.PI * 2.0) * (i / (double) pts);
            double x = center.x + Math.cos(a) * radius;
            double z = center.z + Math.sin(a) * radius;

            sw.sendParticles(ParticleTypes.TRIAL_SPAWNER_DETECTED_PLAYER_OMINOUS,
                    x, center.y, z,
                    1, 0, 0, 0, 0.0);

            if ((i & 1) == 0) {
                sw.sendParticles(ParticleTypes.ENCHANT,
                        x, center.y + 0.05, z,
                        1, 0, 0, 0, 0.0);
            }
        }
    }

    /**
     * Fills the segment with 5 evenly spaced points at fractions 0.2, 0.4, 0.6, 0.8 and 1.0,
     * leaving out the start point. Points at 0.2, 0.6 and 1.0 get a second particle.
     */
    private void spawnFlightSegmentParticles(net.minecraft.server.level.ServerLevel sw, Vec3 from, Vec3 to) {
        for (int k = 0; k < PARTICLE_STEPS_PER_TICK; k++) {
            double u = (k + 1) / (double) PARTICLE_STEPS_PER_TICK;
            Vec3 p = from.lerp(to, u);

            sw.sendParticles(ParticleTypes.ENCHANT, p.x, p.y, p.z, 1, 0.01, 0.01, 0.01, 0.0);
            if ((k & 1) == 0) {
                sw.sendParticles(ParticleTypes.TRIAL_SPAWNER_DETECTED_PLAYER_OMINOUS, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0.0);
            }
        }
    }

    /**
     * Draws 12 points on a circle whose radius shrinks as the dwell runs out: 0.33 with dwellLeft
     * 1 and 0.25 with dwellLeft 0. The starting angle advances 0.35 radians per entity tick, so
     * the ring appears to turn.
     */
    private void spawnImpactGlyph(net.minecraft.server.level.ServerLevel sw, Vec3 center, int dwellLeft) {
        double base = 0.25 + dwellLeft * 0.08;
        int pts = 12;
        double spin = this.tickCount * 0.35;

        for (int i = 0; i < pts; i++) {
            double a = spin + (Math.PI * 2.0) * (i / (double) pts);
            double x = center.x + Math.cos(a) * base;
            double z = center.z + Math.sin(a) * base;

            sw.sendParticles(ParticleTypes.ENCHANT,
                    x, center.y + 0.05, z,
                    1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Shared filter for chain targets. A target must be alive, not self or owner, allowed by
     * canAttack and not yet hit. It must also be a named-class target or a Monster within 15
     * blocks of this entity, measured from the entity rather than from the chain's current
     * position.
     */
    private boolean isValidChainTarget(@Nullable LivingEntity e, Set<Integer> hitIds) {
        if (e == null || !e.isAlive()) return false;
        if (e == this) return false;
        if (e == this.getOwner()) return false;
        if (!this.canAttack(e)) return false;
        if (hitIds.contains(e.getId())) return false;

        return isValidAlwaysTarget(e) || isValidHostile(e);
    }

    /**
     * Searches from the aim point of the entity just hit, at the same height toPos uses.
     */
    @Nullable
    private LivingEntity findNextChainTargetFromEntity(net.minecraft.server.level.ServerLevel sw, LivingEntity from, Set<Integer> hitIds) {
        Vec3 c = from.position().add(0, from.getEyeHeight() * 0.6, 0);
        return findNextChainTargetFromPos(sw, c, hitIds);
    }

    /**
     * Scans a cube extending 10 blocks each way from the point and keeps the valid candidate whose
     * feet are closest by squared distance. Ties keep the first one found, and an empty scan
     * returns null.
     */
    @Nullable
    private LivingEntity findNextChainTargetFromPos(net.minecraft.server.level.ServerLevel sw, Vec3 fromPos, Set<Integer> hitIds) {
        AABB box = new AABB(fromPos, fromPos).inflate(CHAIN_RANGE);

        LivingEntity best = null;
        double bestD2 = Double.MAX_VALUE;

        for (LivingEntity e : sw.getEntitiesOfClass(LivingEntity.class, box, LivingEntity::isAlive)) {
            if (!isValidChainTarget(e, hitIds)) continue;
            double d2 = e.position().distanceToSqr(fromPos);
            if (d2 < bestD2) {
                bestD2 = d2;
                best = e;
            }
        }
        return best;
    }

    /**
     * Resolves an id stored in the chain back to an entity. A removed or non-living entity gives
     * null, which the caller treats as an invalid target.
     */
    @Nullable
    private LivingEntity getLivingById(net.minecraft.server.level.ServerLevel sw, int id) {
        net.minecraft.world.entity.Entity ent = sw.getEntity(id);
        return (ent instanceof LivingEntity le) ? le : null;
    }

    /**
     * Limits a progress fraction to 0..1 so lerp never overshoots either endpoint.
     */
    private static double clamp01(double v) {
        if (v < 0.0) return 0.0;
        if (v > 1.0) return 1.0;
        return v;
    }

    // Save/Load
    @Override
    protected void addAdditionalSaveData(ValueOutput view) {
        // This method writes only shotCooldown; activeChain is a plain field and is not written
        // here.
        super.addAdditionalSaveData(view);
        view.putInt("ShotCooldown", shotCooldown);
    }

    /**
     * A missing key reads as 0, so such an entity may shoot at once. The idle roll is rescheduled
     * because nextIdleTick is not stored.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput view) {
        super.readAdditionalSaveData(view);
        shotCooldown = view.getIntOr("ShotCooldown", 0);
        scheduleNextIdle();
    }
}
