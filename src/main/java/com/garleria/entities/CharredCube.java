/*
 * Runs a tamable hopping creature whose server tick picks a target, launches timed attack leaps
 * that end in an area blast, and otherwise hops toward its target, its owner or at random. A leap
 * starts in startAttackLeap by setting leapTicks; while that counter is positive, each tick is
 * handed to updateAttackLeap, which steers the creature and calls doImpact on contact, on landing
 * or on timeout. The fields leapTicks, leapCooldown and hopCooldown are shared across these
 * methods. An animation state and countdown are synced to clients. Player interaction covers
 * capturing the creature into an item, healing, sitting, taming and breeding.
 */
package com.garleria.entities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class CharredCube extends TamableAnimal {
    /**
     * Holds the id of an Anim value, synced to clients; getAnimState maps it back through
     * Anim.fromId.
     */
    private static final EntityDataAccessor<Integer> ANIM_STATE = SynchedEntityData.defineId(CharredCube.class, EntityDataSerializers.INT);
    /**
     * Animation countdown in ticks; tickAnimTimers lowers it by one each server tick until it
     * reaches 0.
     */
    private static final EntityDataAccessor<Integer> ANIM_TIME = SynchedEntityData.defineId(CharredCube.class, EntityDataSerializers.INT);

    /**
     * 15 blocks; the 225.0 squared-distance checks elsewhere are this value squared.
     */
    private static final int SEARCH_RADIUS = 15;
    private static final int LEAP_COOLDOWN_TICKS = 36;
    /**
     * Base hop delay; tick adds 0 to 4 random ticks, so hops are 14 to 18 ticks apart.
     */
    private static final int MOVE_HOP_COOLDOWN_TICKS = 14;
    /**
     * Attack animation length; doImpact replaces it with the 24-tick move animation once the leap
     * lands.
     */
    private static final int ATTACK_ANIM_TICKS = 16;

    private static final float IMPACT_DAMAGE = 9.0F;
    /**
     * Horizontal reach of the blast box and the distance at which damage falloff would reach zero
     * before its 0.35 floor.
     */
    private static final float IMPACT_RADIUS = 2.35F;

    /**
     * Counts down once per server tick; it is saved and restored with the entity, while
     * hopCooldown is not.
     */
    private int leapCooldown = 0;
    private int hopCooldown = 0;

    /**
     * While positive, a leap is in progress: tick hands control to updateAttackLeap, and the
     * creature cannot be pushed.
     */
    private int leapTicks = 0;
    /**
     * Entity id of the leap target, looked up again on each leap tick, so a target that is removed
     * resolves to null.
     */
    private int leapTargetId = -1;
    /**
     * Stops doImpact from firing twice in one leap; startAttackLeap sets it back to false.
     */
    private boolean impactDone = false;
    /**
     * Counts consecutive leap ticks spent blocked against a wall below the target; it triggers
     * hopAroundLedge at 3.
     */
    private int stuckTicks = 0;

    public enum Anim {
        NONE(0),
        IDLE(1),
        MOVE(2),
        ATTACK(3),
        SIT(4);

        public final int id;

        Anim(int id) {
            this.id = id;
        }

        /**
         * Linear scan over the values; an unknown synced id yields NONE.
         */
        public static Anim fromId(int id) {
            for (Anim anim : values()) {
                if (anim.id == id) {
                    return anim;
                }
            }

            return NONE;
        }
    }

    public CharredCube(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder setAttributes() {
        // ATTACK_DAMAGE mirrors IMPACT_DAMAGE, but doImpact applies the constant directly rather
        // than reading the attribute.
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 34.0)
                .add(Attributes.ATTACK_DAMAGE, IMPACT_DAMAGE)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.85)
                .add(Attributes.ATTACK_KNOCKBACK, 1.4)
                .add(Attributes.FOLLOW_RANGE, 15.0);
    }

    public static boolean checkCharredCubeSpawnRules(
            EntityType<? extends Mob> type,
            ServerLevelAccessor level,
            EntitySpawnReason spawnReason,
            BlockPos pos,
            RandomSource random
    ) {
        // Natural spawns need a position below y 0 and a non-peaceful difficulty, as well as the
        // standard mob checks.
        return pos.getY() < 0
                && level.getDifficulty() != Difficulty.PEACEFUL
                && Mob.checkMobSpawnRules(type, level, spawnReason, pos, random);
    }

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
     * Sets both synced values; tick leaves any nonzero countdown untouched, so hops and idle
     * resets wait until it expires.
     */
    private void triggerAttackAnim() {
        setAnimState(Anim.ATTACK);
        setAnimTime(ATTACK_ANIM_TICKS);
    }

    private void triggerMoveAnim() {
        setAnimState(Anim.MOVE);
        // Move animation lasts 24 ticks, which also keeps tick from starting another hop during
        // that time.
        setAnimTime(24);
    }

    private void tickAnimTimers() {
        int t = getAnimTime();

        if (t > 0) {
            setAnimTime(t - 1);
        }
    }

    @Override
    protected void registerGoals() {
        // Navigation is stopped on every server tick, so the creature moves only through the
        // velocity hops in tick and not through goal pathing.
        this.goalSelector.addGoal(0, new SitWhenOrderedToGoal(this));
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(3, new BreedGoal(this, 0.55));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(0, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(1, new OwnerHurtTargetGoal(this));
        this.targetSelector.addGoal(2, PetCombatClasses.sameClassTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Monster.class, true));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // No item counts as food; breeding is started through the barrier branch in mobInteract
        // instead.
        return false;
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return null;
    }

    @Override
    public boolean canMate(Animal other) {
        // Mating needs both creatures tame, owned by the same non-null owner and in love.
        if (!(other instanceof CharredCube cube)) {
            return false;
        }

        LivingEntity owner = getOwner();

        return this.isTame()
                && cube.isTame()
                && owner != null
                && owner.equals(cube.getOwner())
                && this.isInLove()
                && cube.isInLove();
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Off-hand clicks are ignored. The branches below are checked in order and the first match
        // wins, so their order decides which action an item triggers.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        ItemStack stack = player.getItemInHand(hand);
        boolean client = this.level().isClientSide();

        // The owner sneaking with an empty hand turns the creature into an item. The capture is
        // built only on the server, and the entity is then removed.
        if (this.isTame() && this.isOwnedBy(player) && player.isShiftKeyDown() && stack.isEmpty()) {
            if (!client) {
                var item = net.minecraft.core.registries.BuiltInRegistries.ITEM.getValue(
                        net.minecraft.resources.Identifier.fromNamespaceAndPath("chroma", "charred_cube")
                );
                ItemStack capsule = new ItemStack(item);

                if (this.hasCustomName()) {
                    capsule.set(net.minecraft.core.component.DataComponents.CUSTOM_NAME, this.getCustomName());
                }

                // Saved fields are health, the owner's name as text and the leap cooldown, under
                // the entity type id.
                net.minecraft.nbt.CompoundTag entityData = new net.minecraft.nbt.CompoundTag();
                entityData.putString("id", "chroma:charred_cube");
                entityData.putFloat("Health", this.getHealth());
                entityData.putString("Owner", player.getName().getString());
                entityData.putInt("LeapCooldown", this.leapCooldown);

                capsule.set(
                        DataComponents.ENTITY_DATA,
                        net.minecraft.world.item.component.TypedEntityData.of(this.getType(), entityData)
                );

                // With a full inventory the item is dropped at the player instead.
                if (!player.getInventory().add(capsule)) {
                    player.drop(capsule, false);
                }

                this.level().broadcastEntityEvent(this, (byte) 60);
                this.discard();
            }

            return InteractionResult.SUCCESS;
        }

        // Healing is checked before the sit toggle and has no owner check, so anyone can heal a
        // tame, hurt creature. At full health, an owner holding magma cream falls through to the
        // sit toggle.
        if (this.isTame() && stack.is(Items.MAGMA_CREAM) && this.getHealth() < this.getMaxHealth()) {
            if (!client) {
                this.heal(8.0F);

                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }

                this.level().broadcastEntityEvent(this, (byte) 18);
            }

            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        // Barrier is excluded here so that the owner holding a barrier reaches the breeding branch
        // below.
        if (this.isTame() && this.isOwnedBy(player) && !stack.is(Items.BARRIER)) {
            if (!client) {
                // Toggles sitting and clears the path, target and horizontal velocity, so the
                // creature stops where it is.
                boolean sit = !this.isOrderedToSit();
                this.setOrderedToSit(sit);
                this.setInSittingPose(sit);
                this.getNavigation().stop();
                this.setTarget(null);
                this.setDeltaMovement(0.0, this.getDeltaMovement().y, 0.0);
            }

            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        if (!this.isTame() && stack.is(Items.MAGMA_CREAM)) {
            if (!client) {
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }

                // Each magma cream has a 1-in-4 chance to tame; the item is used up whether or not
                // taming succeeds, unless the player is in creative mode.
                if (this.random.nextInt(4) == 0) {
                    this.tame(player);
                    this.setOrderedToSit(false);
                    this.setInSittingPose(false);
                    this.level().broadcastEntityEvent(this, (byte) 18);
                } else {
                    this.level().broadcastEntityEvent(this, (byte) 6);
                }
            }

            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        if (this.isTame() && this.isOwnedBy(player) && stack.is(Items.BARRIER)) {
            // Breeding starts only for an adult (age 0) that is not already in love, so repeated
            // clicks do not use up more barriers.
            if (!client && this.getAge() == 0 && !this.isInLove()) {
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }

                this.setInLove(player);
            }

            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        return super.mobInteract(player, hand);
    }

    @Override
    public void tick() {
        super.tick();

        // Everything after this point runs on the server only; clients just read the synced
        // animation values.
        if (this.level().isClientSide()) {
            return;
        }

        ServerLevel serverLevel = (ServerLevel) this.level();
        this.getNavigation().stop();

        // Timers count down before the sit check, so cooldowns keep running while the creature
        // sits.
        tickAnimTimers();

        if (leapCooldown > 0) {
            leapCooldown--;
        }

        if (hopCooldown > 0) {
            hopCooldown--;
        }

        // The sit check comes before leap handling, so a leap in progress pauses while the
        // creature sits.
        if (this.isOrderedToSit() || this.isInSittingPose()) {
            setAnimState(Anim.SIT);
            setAnimTime(0);
            return;
        }

        // An active leap takes the whole tick; no retargeting or hopping happens until doImpact
        // ends it.
        if (leapTicks > 0) {
            updateAttackLeap(serverLevel);
            return;
        }

        LivingEntity target = getNearestTarget(serverLevel);

        if (target != null) {
            this.setTarget(target);

            // Leaps start only when the cooldown has expired and the target is within 15 blocks
            // (225 = 15 squared).
            if (leapCooldown <= 0 && this.distanceToSqr(target) <= 225.0) {
                startAttackLeap(serverLevel, target);
                return;
            }
        }

        // Attack leaps and move hops own their own animation timing. Do not stomp them here.
        if (getAnimTime() > 0) {
            return;
        }

        // Only one hop source applies per hop: the target, then the owner once more than 5.5
        // blocks away (30.25 squared), then a 25% random wander.
        if (this.onGround() && hopCooldown <= 0) {
            LivingEntity owner = getOwner();

            if (target != null) {
                // The jump is 0.78 instead of 0.46 when the target stands more than one block
                // higher.
                hopToward(target.position(), 0.42, target.getY() > this.getY() + 1.0 ? 0.78 : 0.46);
            } else if (owner != null && this.distanceToSqr(owner) > 5.5 * 5.5) {
                hopToward(owner.position(), 0.35, 0.42);
            } else if (this.random.nextFloat() < 0.25F) {
                float angle = this.random.nextFloat() * Mth.TWO_PI;
                this.setDeltaMovement(Math.cos(angle) * 0.18, 0.32, Math.sin(angle) * 0.18);
                faceMovement(this.getDeltaMovement());
                this.hurtMarked = true;
                triggerMoveAnim();
            }

            // The cooldown resets even when no hop happened, for example after a failed wander
            // roll.
            hopCooldown = MOVE_HOP_COOLDOWN_TICKS + this.random.nextInt(5);
        }

        // Falls back to IDLE once no countdown is running.
        if (getAnimTime() <= 0) {
            setAnimState(Anim.IDLE);
        }
    }

    private void startAttackLeap(ServerLevel level, LivingEntity target) {
        // Aims at 35% of the target's height. The 0.001 floor on distance prevents a division by
        // zero when the target stands directly above.
        Vec3 to = target.position().add(0.0, target.getBbHeight() * 0.35, 0.0).subtract(this.position());
        Vec3 horizontal = new Vec3(to.x, 0.0, to.z);
        double distance = Math.max(0.001, horizontal.length());
        Vec3 direction = horizontal.scale(1.0 / distance);

        // Speed is 0.29 per block, clamped to 1.15 to 2.15: at 5 blocks it is 1.45, and at 10
        // blocks 2.9 is clamped to 2.15.
        double speed = Mth.clamp(distance * 0.29, 1.15, 2.15);
        // For a target more than one block higher, the lift is 0.58 plus 0.12 per block of height
        // difference, capped at 1.05; a height difference of 3 gives 0.94. Otherwise it is 0.28
        // plus 0.02 per block, capped at 0.5; 5 blocks gives 0.38.
        double verticalBoost = target.getY() > this.getY() + 1.0
                ? Mth.clamp(0.58 + (target.getY() - this.getY()) * 0.12, 0.58, 1.05)
                : 0.28 + Math.min(0.22, distance * 0.02);

        this.setDeltaMovement(direction.x * speed, verticalBoost, direction.z * speed);
        faceMovement(direction);
        this.hurtMarked = true;

        // A leap lasts at most 12 update ticks unless hopAroundLedge extends it.
        this.leapTicks = 12;
        this.leapTargetId = target.getId();
        this.impactDone = false;
        this.leapCooldown = LEAP_COOLDOWN_TICKS;

        triggerAttackAnim();

        level.playSound(null, this.blockPosition(), SoundEvents.MAGMA_CUBE_JUMP, SoundSource.NEUTRAL, 0.95F, 0.78F);

        Vec3 p = this.position().add(0.0, 0.2, 0.0);
        level.sendParticles(ParticleTypes.LAVA, p.x, p.y, p.z, 8, 0.25, 0.08, 0.25, 0.0);
        level.sendParticles(ParticleTypes.FLAME, p.x, p.y + 0.1, p.z, 18, 0.26, 0.12, 0.26, 0.02);
    }

    private void updateAttackLeap(ServerLevel level) {
        // The counter drops before any check, so the leapTicks <= 8 landing test below needs at
        // least four update ticks.
        leapTicks--;

        LivingEntity target = getLivingById(level, this.leapTargetId);
        Vec3 center = this.position().add(0.0, this.getBbHeight() * 0.45, 0.0);

        if (target != null && target.isAlive()) {
            Vec3 targetCenter = target.position().add(0.0, target.getBbHeight() * 0.35, 0.0);
            Vec3 toTarget = targetCenter.subtract(center);
            Vec3 horizontal = new Vec3(toTarget.x, 0.0, toTarget.z);

            // The creature counts as stuck when it hits a wall, the target is more than 0.65
            // above, and its horizontal speed squared is under 0.08. After three such ticks it
            // hops sideways and skips the impact checks for that tick.
            if (this.horizontalCollision && toTarget.y > 0.65 && this.getDeltaMovement().horizontalDistanceSqr() < 0.08) {
                stuckTicks++;

                if (stuckTicks >= 3) {
                    hopAroundLedge(toTarget);
                    return;
                }
            } else {
                stuckTicks = 0;
            }

            // Steering blends 32% of the way toward the desired horizontal velocity and 18% toward
            // the desired vertical one each tick, so the course curves rather than snapping.
            if (horizontal.lengthSqr() > 0.01) {
                Vec3 direction = horizontal.normalize();
                Vec3 current = this.getDeltaMovement();

                // At 4 blocks, 4 × 0.24 = 0.96, which lies inside the clamp of 0.65 to 1.75.
                double desiredSpeed = Mth.clamp(horizontal.length() * 0.24, 0.65, 1.75);
                double desiredY = toTarget.y > 0.65
                        ? Mth.clamp(0.28 + toTarget.y * 0.16, 0.28, 0.75)
                        : Mth.clamp(toTarget.y * 0.18, -0.12, 0.18);

                this.setDeltaMovement(
                        Mth.lerp(0.32, current.x, direction.x * desiredSpeed),
                        Mth.lerp(0.18, current.y, desiredY),
                        Mth.lerp(0.32, current.z, direction.z * desiredSpeed)
                );

                faceMovement(direction);
                this.hurtMarked = true;
            }
        }

        level.sendParticles(ParticleTypes.FLAME, center.x, center.y, center.z, 3, 0.11, 0.08, 0.11, 0.01);
        level.sendParticles(ParticleTypes.SMOKE, center.x, center.y, center.z, 1, 0.09, 0.05, 0.09, 0.01);

        // Contact takes priority; velocity is damped first, and the blast is centred at 25% of the
        // target's height.
        if (!impactDone && target != null && target.isAlive() && intersectsTarget(target)) {
            this.setDeltaMovement(this.getDeltaMovement().multiply(0.12, 0.25, 0.12));
            this.hurtMarked = true;
            doImpact(level, target.position().add(0.0, target.getBbHeight() * 0.25, 0.0));
            return;
        }

        // Without contact, the blast fires at the creature's own position once it is grounded
        // after at least four ticks, or when the timer runs out. This also happens when the target
        // has died or vanished.
        if (!impactDone && ((this.onGround() && leapTicks <= 8) || leapTicks <= 0)) {
            doImpact(level, this.position());
        }
    }

    private void hopAroundLedge(Vec3 toTarget) {
        Vec3 horizontal = new Vec3(toTarget.x, 0.0, toTarget.z);
        // When the target is almost straight above, the creature's look direction supplies the
        // heading.
        Vec3 direction = horizontal.lengthSqr() > 0.01 ? horizontal.normalize() : this.getLookAngle();
        // A horizontal perpendicular to the heading, flipped at random so the creature tries
        // either side.
        Vec3 side = new Vec3(-direction.z, 0.0, direction.x);

        if (this.random.nextBoolean()) {
            side = side.scale(-1.0);
        }

        // Mostly sideways with some forward motion and a strong 0.82 lift to clear the ledge.
        Vec3 escape = direction.scale(0.34).add(side.scale(0.38));
        this.setDeltaMovement(escape.x, 0.82, escape.z);
        faceMovement(direction);
        this.hurtMarked = true;

        stuckTicks = 0;
        // Keeps the leap alive for at least 7 more ticks so steering and the impact checks resume
        // after the hop.
        leapTicks = Math.max(leapTicks, 7);
        triggerMoveAnim();
    }

    private boolean intersectsTarget(LivingEntity target) {
        // Both boxes are inflated, so contact counts across gaps of up to 0.8 horizontally and 1.1
        // vertically.
        AABB forgivingBox = this.getBoundingBox().inflate(0.45, 0.65, 0.45);
        AABB targetBox = target.getBoundingBox().inflate(0.35, 0.45, 0.35);
        return forgivingBox.intersects(targetBox);
    }

    private void doImpact(ServerLevel level, Vec3 impact) {
        // Zeroing leapTicks ends the leap, and the next tick returns to normal targeting.
        impactDone = true;
        leapTicks = 0;
        // Vertical velocity is dropped entirely, and horizontal velocity keeps 20%.
        this.setDeltaMovement(this.getDeltaMovement().multiply(0.2, 0.0, 0.2));

        level.playSound(null, impact.x, impact.y, impact.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.NEUTRAL, 0.85F, 1.55F);
        level.playSound(null, impact.x, impact.y, impact.z, SoundEvents.MAGMA_CUBE_SQUISH, SoundSource.NEUTRAL, 1.0F, 0.65F);

        level.sendParticles(ParticleTypes.EXPLOSION, impact.x, impact.y + 0.25, impact.z, 1, 0.0, 0.0, 0.0, 0.0);
        level.sendParticles(ParticleTypes.LAVA, impact.x, impact.y + 0.2, impact.z, 18, 0.72, 0.18, 0.72, 0.0);
        level.sendParticles(ParticleTypes.FLAME, impact.x, impact.y + 0.25, impact.z, 44, 0.95, 0.18, 0.95, 0.05);
        level.sendParticles(ParticleTypes.SMOKE, impact.x, impact.y + 0.3, impact.z, 28, 0.85, 0.14, 0.85, 0.03);

        // The box reaches 2.35 horizontally and 1.2 vertically from the impact point. Entities in
        // its corners lie beyond the radius but still take the 0.35 floor.
        AABB hitBox = new AABB(impact, impact).inflate(IMPACT_RADIUS, 1.2, IMPACT_RADIUS);
        List<LivingEntity> candidates = level.getEntitiesOfClass(
                LivingEntity.class,
                hitBox,
                LivingEntity::isAlive
        );

        for (LivingEntity entity : candidates) {
            // The creature itself, its owner and anything it may not attack are spared.
            if (entity == this || entity == getOwner() || !this.canAttack(entity)) {
                continue;
            }

            double dist = Math.sqrt(entity.distanceToSqr(impact));
            // At distance 1.0, falloff is 1 − 1/2.35 ≈ 0.574, giving about 5.17 damage. From about
            // 1.53 blocks outward it stays at 0.35, giving 3.15.
            float falloff = (float) Mth.clamp(1.0 - (dist / IMPACT_RADIUS), 0.35, 1.0);
            entity.hurtServer(level, level.damageSources().mobAttack(this), IMPACT_DAMAGE * falloff);

            // At full falloff the push is 0.55 outward and 0.46 upward; at the floor it is about
            // 0.19 outward and 0.28 upward.
            Vec3 knock = entity.position().subtract(impact).normalize().scale(0.55 * falloff);
            entity.push(knock.x, 0.18 + 0.28 * falloff, knock.z);
        }

        // The 24-tick move animation blocks hops in tick until it runs out.
        triggerMoveAnim();
    }

    private void hopToward(Vec3 destination, double speed, double yBoost) {
        Vec3 delta = destination.subtract(this.position());
        Vec3 horizontal = new Vec3(delta.x, 0.0, delta.z);

        // Under 0.1 blocks away, nothing happens: no velocity, no animation.
        if (horizontal.lengthSqr() < 0.01) {
            return;
        }

        Vec3 direction = horizontal.normalize();
        this.setDeltaMovement(direction.x * speed, yBoost, direction.z * speed);
        faceMovement(direction);
        this.hurtMarked = true;

        triggerMoveAnim();
    }

    private void faceMovement(Vec3 direction) {
        Vec3 horizontal = new Vec3(direction.x, 0.0, direction.z);

        if (horizontal.lengthSqr() < 1.0E-5) {
            return;
        }

        // atan2 is converted to degrees and shifted by 90 to match entity yaw, so heading +z gives
        // yaw 0. Previous-tick rotations are set too, so the turn snaps without interpolation.
        float yaw = (float) (Mth.atan2(horizontal.z, horizontal.x) * 57.2957763671875) - 90.0F;
        this.setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
        this.yRotO = yaw;
        this.yBodyRotO = yaw;
        this.yHeadRotO = yaw;
    }

    @Override
    public boolean isPushable() {
        // The creature cannot be pushed while leaping, so the collision code does not knock it off
        // course.
        return leapTicks <= 0 && super.isPushable();
    }

    @Override
    public void push(Entity entity) {
        // While leaping, or against its own target, the creature does not push, so it is not
        // shoved away before the contact check.
        if (leapTicks > 0) {
            return;
        }

        if (entity == this.getTarget()) {
            return;
        }

        super.push(entity);
    }

    @Nullable
    private LivingEntity getNearestTarget(Level level) {
        // Candidates are tried in priority order: the current target, the mob the owner last hurt,
        // the owner's last attacker, the creature's own attacker, and finally the nearest monster.
        if (isOrderedToSit()) {
            return null;
        }

        LivingEntity currentTarget = this.getTarget();

        if (isValidDirectedTarget(currentTarget)) {
            return currentTarget;
        }

        LivingEntity owner = getOwner();

        LivingEntity ownersTarget = owner != null ? owner.getLastHurtMob() : null;

        if (isValidDirectedTarget(ownersTarget)) {
            return ownersTarget;
        }

        LivingEntity ownersAttacker = owner != null ? owner.getLastHurtByMob() : null;

        if (isValidDirectedTarget(ownersAttacker)) {
            return ownersAttacker;
        }

        LivingEntity attacker = this.getLastHurtByMob();

        if (isValidDirectedTarget(attacker)) {
            return attacker;
        }

        // The box is a 15-block cube; isValidAmbientTarget then trims it to a 15-block sphere
        // through the 225 check.
        AABB box = this.getBoundingBox().inflate(SEARCH_RADIUS);

        LivingEntity best = null;
        double bestD2 = Double.MAX_VALUE;

        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box, LivingEntity::isAlive)) {
            if (!isValidAmbientTarget(entity)) {
                continue;
            }

            double d2 = this.distanceToSqr(entity);

            // The strict comparison keeps the first entity found when two are equally near.
            if (d2 < bestD2) {
                bestD2 = d2;
                best = entity;
            }
        }

        return best;
    }

    private boolean isValidDirectedTarget(@Nullable LivingEntity entity) {
        // Rules out null, self, owner, dead and unattackable entities, and anything more than 15
        // blocks away.
        return entity != null
                && entity != this
                && entity != getOwner()
                && entity.isAlive()
                && this.canAttack(entity)
                && this.distanceToSqr(entity) <= 225.0;
    }

    private boolean isValidAmbientTarget(@Nullable LivingEntity entity) {
        // Ambient targets must also be monsters, so passive mobs are chosen only when directed by
        // combat.
        return isValidDirectedTarget(entity)
                && entity instanceof Monster;
    }

    @Nullable
    private static LivingEntity getLivingById(ServerLevel level, int id) {
        // An id that no longer resolves, or that resolves to a non-living entity, gives null.
        Entity entity = level.getEntity(id);
        return entity instanceof LivingEntity living ? living : null;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the leap cooldown persists; leap progress, hop cooldown and stuck counts start
        // fresh after loading.
        output.putInt("LeapCooldown", this.leapCooldown);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Defaults to 0 when absent, so the creature can leap immediately.
        this.leapCooldown = input.getIntOr("LeapCooldown", 0);
    }
}
