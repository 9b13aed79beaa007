/*
 * Defines a tameable combat pet that keeps two synced integers, an animation state id and a
 * countdown in ticks, which only the server tick writes and clients read back through the public
 * getters. Each server tick picks one state by priority (sitting, attacking, moving, then a
 * randomly scheduled idle emote) and counts the emote timer down. Main-hand interactions are
 * checked in a fixed order: the owner packs the pet into an item, iron nuggets heal, the owner
 * toggles sitting, iron ingots may tame, and barriers put the pet in love. Breeding is further
 * limited by canMate to two in-love adults with the same owner.
 */
package com.garleria.entities;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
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

import org.jetbrains.annotations.Nullable;

/**
 * Must be registered with an entity type whose attributes come from setAttributes, or the
 * attribute values the AI goals read are absent.
 */
public class Zappie extends TamableAnimal {
    public static AttributeSupplier.Builder setAttributes() {
        // Starts from the base animal attributes and overrides five values; attack knockback 0
        // means hits deal damage without pushing the target.
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 25.0D)
                .add(Attributes.ATTACK_DAMAGE, 8.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.6D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4D)
                .add(Attributes.ATTACK_KNOCKBACK, 0.0D);
    }

    public Zappie(EntityType<? extends TamableAnimal> entityType, Level world) {
        super(entityType, world);
    }

    // ============================================================
    // DATA TRACKER (synced server -> client)
    // ============================================================

    private static final EntityDataAccessor<Integer> ANIM_STATE =
            SynchedEntityData.defineId(Zappie.class, EntityDataSerializers.INT);

    /**
     * Ticks left in the current idle emote; 0 means no emote is running and the tick may choose a
     * new state.
     */
    private static final EntityDataAccessor<Integer> ANIM_TIME =
            SynchedEntityData.defineId(Zappie.class, EntityDataSerializers.INT);


    // ============================================================
    // ANIMATION ENUM
    // ============================================================

    public enum Anim {
        NONE(0),
        MOVE(1),
        SIT(2),
        ATTACK(3),
        IDLE1(4),
        IDLE2(5),
        IDLE3(6),
        IDLE4(7);

        public final int id;
        Anim(int id) { this.id = id; }

        /**
         * Linear search over the eight constants; an unknown id such as 9 falls back to NONE
         * instead of throwing.
         */
        public static Anim fromId(int id) {
            for (Anim a : values()) if (a.id == id) return a;
            return NONE;
        }
    }

    // ============================================================
    // SYNC CALLBACKS
    // ============================================================

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The parent's synced fields must be defined before these two are added to the builder.
        super.defineSynchedData(builder);
        builder.define(ANIM_STATE, Anim.NONE.id);
        builder.define(ANIM_TIME, 0);
    }

    // ============================================================
    // HELPERS
    // ============================================================

    public Anim getAnimState() {
        // The stored int is turned back into the enum here, so clients see the same state the
        // server last set.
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
     * Counts down by one per server tick and stops at 0, so the value never goes negative.
     */
    private void tickAnimTimers() {
        int t = getAnimTime();
        if (t > 0) setAnimTime(t - 1);
    }

    /**
     * Compares squared horizontal speed so no square root is needed; 0.0001 equals 0.01 blocks per
     * tick, so dx = dz = 0.005 gives 0.00005 and counts as standing still, while vertical motion
     * is ignored.
     */
    private boolean isReallyMoving() {
        return this.getDeltaMovement().horizontalDistanceSqr() > 0.0001D;
    }

    /**
     * nextInt(4) yields 0 to 3, giving each of the four idle emotes an equal chance.
     */
    private Anim pickRandomIdle() {
        return switch (this.getRandom().nextInt(4)) {
            case 0 -> Anim.IDLE1;
            case 1 -> Anim.IDLE2;
            case 2 -> Anim.IDLE3;
            default -> Anim.IDLE4;
        };
    }

    // IMPORTANT: this must be an instance field (NOT static)
    private int nextIdleTick = 0;

    // ============================================================
    // INTERACTION (ORDER SYSTEM)
    // ============================================================

    @Override
    public boolean isFood(ItemStack stack) {
        return false; // disabled
    }
    /**
     * No offspring entity is produced for any partner.
     */
    @Override
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel world, AgeableMob entity) {
        return null;
    }

    @Override
    public boolean canMate(Animal other) {
        // Every condition must pass: another Zappie, both in love, both at age 0, both tamed, and
        // an owner that is non-null and equal for the two.
        if (other == this) return false;
        if (!(other instanceof Zappie z)) return false;

        if (!this.isInLove() || !z.isInLove()) return false;
        if (this.getAge() != 0 || z.getAge() != 0) return false;

        LivingEntity o1 = this.getOwner();
        LivingEntity o2 = z.getOwner();

        return this.isTame() && z.isTame() && o1 != null && o1.equals(o2);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win, so an ordered sit takes precedence over attacking, following and
        // strolling.
        this.goalSelector.addGoal(0, new SitWhenOrderedToGoal(this));
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 0.5D, false));
        this.goalSelector.addGoal(3, new FollowOwnerGoal(this, 0.5D, 8.0F, 2.0F));
        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 0.5D, 1.0F));
        this.goalSelector.addGoal(5, new BreedGoal(this, 0.5D));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));

        // Defending or assisting the owner comes before the priority-2 goals that target other
        // Zappies, Sparky, monsters and the class-based target.
        this.targetSelector.addGoal(0, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(1, new OwnerHurtTargetGoal(this));
        this.targetSelector.addGoal(2, PetCombatClasses.sameClassTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Zappie.class, true));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Sparky.class, true));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Monster.class, true));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Off-hand clicks are ignored so that one click is not handled twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

        ItemStack stack = player.getItemInHand(hand);
        boolean client = this.level().isClientSide();
        boolean isIronIngot = stack.is(Items.IRON_INGOT);
        boolean isBarrier = stack.is(Items.BARRIER);

        // Checked first, so an owner crouching with an empty hand packs the pet up instead of
        // toggling sit.
        if (this.isTame() && this.isOwnedBy(player) && player.isShiftKeyDown() && stack.isEmpty()) {
            if (!client) {
                // The capsule stores the custom name, current health, and the player's name rather
                // than a UUID, tagged with this entity type.
                Item zappieItem = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("chroma", "zappie"));
                ItemStack capsule = new ItemStack(zappieItem);

                if (this.hasCustomName()) capsule.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME, this.getCustomName());
                CompoundTag entityData = new CompoundTag();
                entityData.putString("id", "chroma:zappie");
                entityData.putFloat("Health", this.getHealth());
                entityData.putString("Owner", player.getName().getString());
                capsule.set(DataComponents.ENTITY_DATA, TypedEntityData.of(this.getType(), entityData));

                // When the inventory has no room the capsule is dropped, and the entity is then
                // removed, so the pet only ever exists as either an item or an entity.
                if (!player.getInventory().add(capsule)) player.drop(capsule, false);
                this.level().broadcastEntityEvent(this, (byte) 60);
                this.discard();
            }
            return InteractionResult.SUCCESS;
        }

        // Comes before the sit toggle, so an owner holding a nugget heals the pet instead of
        // toggling it; at full health FAIL is returned and nothing is used up.
        if (this.isTame() && stack.is(Items.IRON_NUGGET)) {
            if (this.getHealth() < this.getMaxHealth()) {
                if (!client) {
                    this.heal(5.0f);
                    // Creative players keep the item here and in the ingot and barrier branches.
                    if (!player.getAbilities().instabuild) stack.shrink(1);
                    this.level().broadcastEntityEvent(this, (byte) 18);
                }
                return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
            }
            return InteractionResult.FAIL;
        }

        // Order sit/stand (only for owner)
        if (this.isTame() && this.isOwnedBy(player) && !isBarrier) {
            if (!this.level().isClientSide()) {
                boolean newSit = !this.isOrderedToSit();
                this.setOrderedToSit(newSit);
                this.setInSittingPose(newSit);

                // Stopping navigation, clearing the target and zeroing horizontal motion keeps the
                // pet from sliding or attacking while it settles.
                this.getNavigation().stop();
                this.setTarget(null);
                this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);

                needsSync = true;

                // Reset idle timer
                nextIdleTick = this.tickCount + 60 + this.getRandom().nextInt(81);
            }

            return this.level().isClientSide() ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        // Each ingot is used up whether or not taming succeeds, and nextInt(3) == 0 gives a
        // one-in-three chance.
        if (!this.isTame() && isIronIngot) {
            if (!client) {
                if (!player.getAbilities().instabuild) stack.shrink(1);

                if (this.getRandom().nextInt(3) == 0) {
                    this.tame(player);
                    // A freshly tamed pet starts standing, with no path or target left over from
                    // before.
                    this.setOrderedToSit(false);
                    this.setInSittingPose(false);
                    this.getNavigation().stop();
                    this.setTarget(null);
                    this.level().broadcastEntityEvent(this, (byte) 18);
                } else {
                    this.level().broadcastEntityEvent(this, (byte) 6);
                }
            }
            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        // Breeding
        if (this.isTame() && isBarrier) {
            // The client cannot check ownership or love state, so it returns CONSUME even when the
            // server rejects the click with FAIL.
            if (!client) {
                if (!this.isOwnedBy(player)) return InteractionResult.FAIL;
                if (this.getAge() != 0 || this.isInLove()) return InteractionResult.FAIL;

                if (!player.getAbilities().instabuild) stack.shrink(1);
                this.setInLove(player);
            }
            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        return super.mobInteract(player, hand);
    }

    // ============================================================
    // SERVER TICK: IDLE SCHEDULER + STATE PICK
    // ============================================================

    @Override
    public void tick() {
        super.tick();

        // Only the server chooses animation state; clients receive it through the synced entity
        // data.
        if (this.level().isClientSide()) return;

        // Runs before the state choice, so an emote set to 20 reaches 0 twenty ticks later and the
        // tick after that can pick a new state.
        tickAnimTimers();

        // Priority: SIT > ATTACK > MOVE > IDLE > NONE
        if (this.isOrderedToSit() || this.isInSittingPose()) {
            setAnimState(Anim.SIT);
            setAnimTime(0);
            // Keeps pushing the idle deadline forward while the pet sits, so no emote fires the
            // moment it stands up.
            nextIdleTick = this.tickCount + 60 + this.getRandom().nextInt(81);
            return;
        }

        if (this.isAggressive()) {
            setAnimState(Anim.ATTACK);
            // Setting the timer to 0 cancels any running emote so that attack and move take over
            // at once.
            setAnimTime(0);
            return;
        }

        if (isReallyMoving()) {
            setAnimState(Anim.MOVE);
            setAnimTime(0);
            return;
        }

        // If an emote is in progress, don't preempt it
        if (getAnimTime() > 0) return;

        // Idle schedule every 3-7 seconds
        if (this.tickCount >= nextIdleTick) {
            // Sets the next check 60 to 140 ticks ahead (for example tickCount 1000 plus roll 40
            // gives 1100), which is always longer than the longest emote, so emotes never overlap.
            nextIdleTick = this.tickCount + 60 + this.getRandom().nextInt(81);

            // Chance to trigger an emote; otherwise stay NONE
            if (this.getRandom().nextFloat() < 0.35F) {
                Anim idle = pickRandomIdle();
                setAnimState(idle);

                // Emote durations in ticks
                int duration = switch (idle) {
                    case IDLE1, IDLE3, IDLE4 -> 20; // ~1s
                    case IDLE2 -> 40;               // ~2s
                    default -> 0;
                };
                setAnimTime(duration);
                return;
            }
        }

        // Reached when no emote is due or the roll failed, and also after an emote's timer has run
        // out.
        setAnimState(Anim.NONE);

    }
}
