/*
 * Defines a tameable mob that, on the server, picks a target each tick, fires an instant-hit shot
 * on a cooldown, draws that shot as a moving particle beam over a few ticks, and chooses an
 * animation state that it syncs to clients through entity data. tick drives all of this: it
 * advances the beam and timers, stops early while sitting, asks getNearestTarget for a victim,
 * calls fireShot, then resolves the animation by priority. mobInteract handles players: storing
 * the mob into an item, healing, sitting, taming and triggering love mode. The shot cooldown is
 * the one piece of custom state that is persisted, both in save data and in the stored item.
 */
package com.garleria.entities;

import com.garleria.ModSounds;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class Sparky extends TamableAnimal {
    /**
     * Builds the base animal attributes with 20 health; the 0.1 attack damage only applies to
     * melee hits, since the ranged shot deals SHOT_DAMAGE directly.
     */
    public static AttributeSupplier.Builder setAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.ATTACK_DAMAGE, 0.1)
                .add(Attributes.MOVEMENT_SPEED, 0.45)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.ATTACK_KNOCKBACK, 2.0);
    }

    public Sparky(EntityType<? extends TamableAnimal> type, Level world) {
        super(type, world);
    }

    // =================== ANIMATION =====================
    private static final EntityDataAccessor<Integer> ANIM_STATE =
            SynchedEntityData.defineId(Sparky.class, EntityDataSerializers.INT);

    /**
     * Both values are synced entity data, so the server writes them and clients read the same
     * state and remaining ticks; while ANIM_TIME is above zero, a timed state such as SHOT or an
     * idle is not replaced by a lower-priority one.
     */
    private static final EntityDataAccessor<Integer> ANIM_TIME =
            SynchedEntityData.defineId(Sparky.class, EntityDataSerializers.INT);

    public enum Anim {
        NONE(0), MOVE(1), SIT(2), ATTACK(3), SHOT(4), IDLE1(5), IDLE2(6), IDLE3(7);
        public final int id;
        Anim(int id) { this.id = id; }
        /**
         * Finds the entry by a linear scan; any id not in the table falls back to NONE.
         */
        public static Anim fromId(int id) {
            for (Anim a : values()) if (a.id == id) return a;
            return NONE;
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Both keys must be defined here before any get or set; they start at NONE with no
        // remaining time.
        builder.define(ANIM_STATE, Anim.NONE.id);
        builder.define(ANIM_TIME, 0);
    }

    public Anim getAnimState() {
        return Anim.fromId(entityData.get(ANIM_STATE));
    }

    public int getAnimTime() {
        return entityData.get(ANIM_TIME);
    }

    /**
     * The setters are private, so only this class's server-side logic changes the synced
     * animation.
     */
    private void setAnimState(Anim anim) {
        entityData.set(ANIM_STATE, anim.id);
    }

    private void setAnimTime(int ticks) {
        entityData.set(ANIM_TIME, ticks);
    }

    /**
     * Decrements toward zero and stops there, so a timer set to 15 reaches 0 after 15 server ticks
     * and stays at 0.
     */
    private void tickAnimTimers() {
        int t = getAnimTime();
        if (t > 0) setAnimTime(t - 1);
    }

    private boolean isReallyMoving() {
        // Compares squared horizontal speed with 1.0E-4, so the mob counts as moving above 0.01
        // blocks per tick; vertical motion such as falling is ignored.
        return this.getDeltaMovement().horizontalDistanceSqr() > 1.0E-4;
    }

    // Idle scheduling
    private int nextIdleTick = 0;
    /**
     * nextIdleTick is an absolute tickCount; once it is reached, an idle roll happens at most once
     * per 100-tick interval. The duration constants are how many ticks each shot or idle animation
     * holds its state.
     */
    private static final int IDLE_INTERVAL_TICKS = 100;

    // Shot anim time
    private static final int SHOT_ANIM_TICKS = 15;

    // Idle durations (ticks)
    private static final int IDLE1_TICKS = 15;
    private static final int IDLE2_TICKS = 10;
    private static final int IDLE3_TICKS = 16;

    private Anim pickRandomIdle() {
        // Each of the three idle variants has an equal one-in-three chance.
        int pick = this.getRandom().nextInt(3);
        return switch (pick) {
            case 0 -> Anim.IDLE1;
            case 1 -> Anim.IDLE2;
            default -> Anim.IDLE3;
        };
    }

    // =================== MAIN SETTINGS =====================
    private static final int SEARCH_RADIUS = 15;
    /**
     * The Y offsets are added to the shooter's eye height and to the target's foot position, so
     * with both at zero the beam runs from the eyes to the target's feet.
     */
    private static final int FROM_Y_OFFSET = 0;
    private static final int TO_Y_OFFSET   = 0;
    /**
     * 80 ticks between shots, four seconds at 20 ticks per second; the beam lives SHOT_LIFETIME
     * ticks, and the target must be within SHOT_RANGE blocks by distanceTo for a shot to fire.
     */
    private static final int ATTACK_INTERVAL = 80;
    private static final float SHOT_DAMAGE = 13f;

    private static final float SHOT_RANGE = 9.0f;
    private static final int SHOT_LIFETIME = 4;
    private static final double TRAIL_FRACTION = 0.35; // tail shows 35% of the segment

    /**
     * SHOT_RADIUS bounds the sideways scatter of beam particles, and TRAIL_STEPS is how many
     * particle clouds are placed along the trail on each tick.
     */
    private static final double SHOT_RADIUS = 0.35;
    private static final int TRAIL_STEPS = 3;

    // ---------- Breeding overrides ----------
    @Override
    public boolean isFood(ItemStack stack) {
        // No item counts as food; the only route into love mode is the barrier interaction in
        // mobInteract.
        return false;
    }
    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel world, AgeableMob entity) {return null;}
    // ---------------------------------

    @Override
    public boolean canMate(Animal other) {
        // Both partners must be distinct Sparky instances that are in love, adult (age 0) and
        // tamed, and their owners must compare equal; a null owner on this side rejects the pair.
        if (other == this) return false;
        if (!(other instanceof Sparky s)) return false;

        if (!this.isInLove() || !s.isInLove()) return false;
        if (this.getAge() != 0 || s.getAge() != 0) return false;

        LivingEntity o1 = this.getOwner();
        LivingEntity o2 = s.getOwner();
        return this.isTame() && s.isTame() && o1 != null && o1.equals(o2);
    }

    // ================= AI =====================
    @Override
    protected void registerGoals() {
        // Lower numbers take priority, so an order to sit outranks swimming, melee, following and
        // wandering; all movement goals use speed 0.45.
        this.goalSelector.addGoal(0, new SitWhenOrderedToGoal(this));
        this.goalSelector.addGoal(1, new FloatGoal(this));

        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 0.45D, false));

        this.goalSelector.addGoal(3, new FollowOwnerGoal(this, 0.45D, 8.0F, 2.0F));
        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 0.45D, 1.0F));

        this.goalSelector.addGoal(5, new BreedGoal(this, 0.45));

        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));

        // Defending the owner comes first; three target goals then share priority 2, ahead of
        // retaliating against whatever hurt this mob.
        this.targetSelector.addGoal(0, new OwnerHurtByTargetGoal(this));
        this.targetSelector.addGoal(1, new OwnerHurtTargetGoal(this));
        this.targetSelector.addGoal(
               2,
               PetCombatClasses.sameClassTargetGoal(this)
        );
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this, Zappie.class, true
        ));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(
                this, Monster.class, true
        ));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
    }

    // =============== TAMING LOGIC ===================
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Interaction is delivered once per hand, so ignoring the off hand keeps one click from
        // being handled twice.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

        ItemStack stack = player.getItemInHand(hand);
        boolean client = this.level().isClientSide();
        boolean isGold = stack.is(Items.GOLD_INGOT);
        boolean isBarrier = stack.is(Items.BARRIER);

        // ------STORE----
        if (this.isTame() && this.isOwnedBy(player)
                && player.isShiftKeyDown()
                && stack.isEmpty()) {

            // Reached only by the owner sneaking with an empty main hand; only the server builds
            // the item and removes the entity, while both sides return SUCCESS.
            if (!client) {

                // Looks up the capsule item by its registry id; the custom name is copied only
                // when one is set.
                Item sparkyItem = BuiltInRegistries.ITEM.getValue(
                        Identifier.fromNamespaceAndPath("chroma", "sparky")
                );

                ItemStack capsule = new ItemStack(sparkyItem);

                if (this.hasCustomName()) {
                    capsule.set(DataComponents.CUSTOM_NAME,
                            this.getCustomName());
                }

                // The tag records the entity id, current health, the player's name as a string and
                // the remaining shot cooldown, under the same key that addAdditionalSaveData uses.
                CompoundTag entityData = new CompoundTag();
                entityData.putString("id", "chroma:sparky");
                entityData.putFloat("Health", this.getHealth());
                entityData.putString("Owner", player.getName().getString());
                entityData.putInt("ShotCooldown", this.cooldown);

                capsule.set(DataComponents.ENTITY_DATA,
                        TypedEntityData.of(this.getType(), entityData));

                // When the inventory has no room, the capsule is dropped at the player instead;
                // the entity is discarded only after the item has been placed.
                if (!player.getInventory().add(capsule)) {
                    player.drop(capsule, false);
                }

                this.level().broadcastEntityEvent(this, (byte) 60);
                this.discard();
            }

            return InteractionResult.SUCCESS;
        }
        // ---- HEAL WITH GOLD NUGGET ---- (5 HP per nugget)
        if (this.isTame() && stack.is(Items.GOLD_NUGGET)) {
            // Full health returns FAIL before anything is consumed; otherwise each nugget restores
            // 5 health. Any player can heal a tamed mob here, not only its owner.
            if (this.getHealth() >= this.getMaxHealth()) return InteractionResult.FAIL; // already full

            if (!client) {
                this.heal(5.0F);
                // Players with instabuild, as in creative mode, keep the item.
                if (!player.getAbilities().instabuild) stack.shrink(1);
                // Heart effect via entity event 18
                this.level().broadcastEntityEvent(this, (byte) 18);
            }
            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }
        // ---- SIT / FOLLOW TOGGLE ----
        if (this.isTame() && this.isOwnedBy(player) && !isBarrier) {
            if (!client) {
                // Reached by the owner holding any item except a barrier, including a gold ingot;
                // nuggets and sneaking with an empty hand are caught above. Sit order and pose
                // flip together because tick treats either flag as sitting. Stopping navigation
                // and clearing the target drop any chase in progress, and idles are pushed 60 to
                // 140 ticks ahead.
                boolean newSit = !this.isOrderedToSit();
                this.setOrderedToSit(newSit);
                this.setInSittingPose(newSit);

                // Dur runda ordin persistent
                this.getNavigation().stop();
                this.setTarget(null);

                // Resetează idle-ul ca să nu “sară” instant peste sit
                this.nextIdleTick = this.tickCount + 60 + this.getRandom().nextInt(81);
            }
            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }
        else if (!this.isTame() && isGold) {
            // An untamed mob and a gold ingot: the ingot is used up on every attempt, whether
            // taming succeeds or fails.
            if (!client) {
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }

                // nextInt(3) yields 0, 1 or 2, and only 0 tames.
                if (this.getRandom().nextInt(3) == 0) { // SUCCESS: 1 / 3 chance
                    this.tame(player);

                    // “force follow” imediat după tame
                    this.setOrderedToSit(false);
                    // Right after taming, the sit order and pose are cleared and any path or
                    // target is dropped, so the mob starts out following rather than sitting.
                    this.setInSittingPose(false);
                    this.getNavigation().stop();
                    this.setTarget(null);

                    // HEART EFFECT: particules "hearts" (entity event 18)
                    this.level().broadcastEntityEvent(this, (byte) 18);
                } else {
                    // FAIL: particules "smoke"
                    this.level().broadcastEntityEvent(this, (byte) 6);
                }
            }
            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }
        else if (this.isTame() && isBarrier) {
            // Only a barrier reaches here on a tamed mob, because the owner's other items went to
            // the sit branch. A non-owner, a baby or a mob already in love gets FAIL on the
            // server, while the client still reports CONSUME.
            if (!client) {
                if (!this.isOwnedBy(player)) return InteractionResult.FAIL;
                if (this.getAge() != 0) return InteractionResult.FAIL;
                if (this.isInLove()) return InteractionResult.FAIL;

                // The barrier is consumed only after every check has passed.
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }

                // Setează “in love”
                this.setInLove(player);
            }
            return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
        }

        // Everything else, such as a non-owner holding an ordinary item, goes to the TamableAnimal
        // handling.
        return super.mobInteract(player, hand);
    }

    // cooldown între lovituri
    private int cooldown = 0;

    // ---- SHOT ANIM ----
    private int shotTicks = 0;
    /**
     * The beam endpoints and its frame (direction, right, up) are set together in fireShot and
     * stay null until the first shot; shotTicks counts the beam frames still to draw.
     */
    private Vec3 shotFrom = null;
    private Vec3 shotTo   = null;
    private Vec3 shotDir  = null;
    private Vec3 shotRight = null;
    private Vec3 shotUp    = null;

    @Override
    public void tick() {
        // Base ticking runs on both sides; everything below runs only on the server and reaches
        // clients through the synced animation data and sent particles.
        super.tick();

        Level world = this.level();
        if (world.isClientSide()) return;
        ServerLevel sw = (ServerLevel) world;

        // The beam is drawn before the counter drops, so frames are drawn at shotTicks 4, 3, 2 and
        // 1; a shot fired later in this same tick starts drawing on the next tick.
        if (shotTicks > 0) {
            tickShotParticles(sw);
            shotTicks--;
        }

        tickAnimTimers();

        // The cooldown keeps counting while sitting, so a mob that stands up may fire at once.
        if (cooldown > 0) cooldown--;

        // Dacă e pe ordin (sit), totul pauzează: fără attack, fără target-follow, fără idle-step
        if (this.isOrderedToSit() || this.isInSittingPose()) {
            // Sitting wins over every other state: it forces SIT, clears the timer and returns
            // before targeting, so no shot fires, though a beam already in flight finishes above.
            // The next idle lands 60 to 140 ticks ahead.
            this.setAnimState(Anim.SIT);
            this.setAnimTime(0);

            // programează următoarele idle-uri ca să nu se declanșeze instant după sit
            this.nextIdleTick = this.tickCount + 60 + this.getRandom().nextInt(81); // 3..7 sec @20tps
            return;
        }


        // A target may be found up to 15 blocks away, but a shot fires only within 9 blocks, and
        // the cooldown restarts only when a shot actually fires, so a target out of range is
        // checked again every tick.
        if (cooldown <= 0) {
            LivingEntity target = getNearestTarget(world);
            if (target != null && this.distanceTo(target) <= SHOT_RANGE) {
                fireShot(sw, target);
                cooldown = ATTACK_INTERVAL;
            }
        }

        // After sitting, the order is: an unfinished SHOT, then ATTACK while aggressive, then
        // MOVE, then a running idle timer, then a fresh idle roll, and otherwise NONE.
        if (this.getAnimState() == Anim.SHOT && this.getAnimTime() > 0) {
            return; // lasă shot-ul să termine
        }

        // ATTACK and MOVE use a zero timer, so they are re-evaluated every tick and drop away as
        // soon as their condition ends.
        if (this.isAggressive()) {
            setAnimState(Anim.ATTACK);
            setAnimTime(0);
            return;
        }

        if (isReallyMoving()) {
            setAnimState(Anim.MOVE);
            setAnimTime(0);
            return;
        }

        // A nonzero timer here can only belong to an idle animation, which is left to run out.
        if (this.getAnimTime() > 0) return;

        // A failed roll still pushes the next one 100 ticks ahead, so an idle plays in about 35%
        // of rolls. For example, IDLE2 holds for 10 ticks, after which NONE is set until the next
        // roll.
        if (this.tickCount >= nextIdleTick) {
            nextIdleTick = this.tickCount + IDLE_INTERVAL_TICKS;

            if (this.getRandom().nextFloat() < 0.35f) {
                Anim idle = pickRandomIdle();
                setAnimState(idle);

                int duration = switch (idle) {
                    case IDLE1 -> IDLE1_TICKS;
                    case IDLE2 -> IDLE2_TICKS;
                    case IDLE3 -> IDLE3_TICKS;
                    default -> 0;
                };
                setAnimTime(duration);
                return;
            }
        }

        setAnimState(Anim.NONE);
    }

    // ---------------- Find target ----------------
    @Nullable
    private LivingEntity getNearestTarget(Level world) {
        if (isOrderedToSit()) return null;

        // 1) owner's last combat target (owner hit something)
        LivingEntity owner = this.getOwner();
        // Candidates are tried in a fixed order: what the owner last hit, then what last hit the
        // owner, then what last hit this mob. The first to pass isValidSocialTarget wins before
        // any area scan.
        LivingEntity ownersTarget = owner != null ? owner.getLastHurtMob() : null;
        if (isValidSocialTarget(ownersTarget)) return ownersTarget;

        // 2) owner's last attacker (owner got hit)
        LivingEntity ownersAttacker = owner != null ? owner.getLastHurtByMob() : null;
        if (isValidSocialTarget(ownersAttacker)) return ownersAttacker;

        // 3) my last attacker (I got hit)
        LivingEntity myAttacker = this.getLastHurtByMob();
        if (isValidSocialTarget(myAttacker)) return myAttacker;

        // 4) definitive hostiles nearby
        AABB box = this.getBoundingBox().inflate(SEARCH_RADIUS);
        // The fallback scans living entities in the bounding box grown by 15 on each side and
        // keeps the nearest by squared distance; on a tie, the first one seen is kept.
        LivingEntity best = null;
        double bestD2 = Double.MAX_VALUE;

        // Same-species and Zappie targets from isValidAlwaysTarget count anywhere in the box,
        // while monsters must also lie within 15 blocks through isValidHostile.
        for (LivingEntity e : world.getEntitiesOfClass(
                LivingEntity.class, box, LivingEntity::isAlive)) {

            // always-hostile cases
            if (!isValidAlwaysTarget(e) &&
                    !isValidHostile(e)) continue;

            double d2 = this.distanceToSqr(e);


            if (d2 < bestD2) {
                bestD2 = d2;
                best = e;
            }
        }

        return best;
    }

    /**
     * Rejects null, dead entities, itself, its owner and anything canAttack refuses, then requires
     * a squared distance of at most 225 (15 squared).
     */
    private boolean isValidSocialTarget(@Nullable LivingEntity e) {
        if (e == null || !e.isAlive()) return false;
        if (e == this) return false;
        if (e == this.getOwner()) return false;
        if (!this.canAttack(e)) return false;

        return this.distanceToSqr(e) <= SEARCH_RADIUS * SEARCH_RADIUS;
    }

    /**
     * Excludes any tamable animal owned by this mob's owner; when there is no owner that check is
     * skipped, so an untamed mob treats any other living, attackable Sparky as a target.
     */
    private boolean isValidAlwaysTarget(@Nullable LivingEntity e) {
        if (e == null || e == this) return false;
        if (!e.isAlive()) return false;
        if (!canAttack(e)) return false;
        LivingEntity owner = this.getOwner();
        if (owner != null && e instanceof TamableAnimal t && t.isOwnedBy(owner)) return false;

        // same species
        if (e.getType() == this.getType() &&
                e instanceof Sparky) {
            return true;
        }

        if (e instanceof Zappie) {
            return true;
        }

        return false;
    }

    private boolean isValidHostile(@Nullable LivingEntity e) {
        // instanceof is false for null, so null is rejected before isAlive is called.
        if (!(e instanceof Monster)) return false;
        if (!e.isAlive()) return false;
        if (e == this || e == this.getOwner()) return false;
        if (!this.canAttack(e)) return false;

        return this.distanceToSqr(e) <= SEARCH_RADIUS * SEARCH_RADIUS;
    }

    // ---------------- Shot with trail particles ----------------
    private void fireShot(ServerLevel sw, LivingEntity target) {
        // Aims from eye height to the target's foot position; the beam is only visual, because
        // damage is applied directly below with no collision or line-of-sight test.
        shotFrom = this.position().add(0.0, this.getEyeHeight() + FROM_Y_OFFSET, 0.0);
        shotTo   = target.position().add(0.0, TO_Y_OFFSET, 0.0);

        Vec3 v = shotTo.subtract(shotFrom);
        // Clamping the length at 1.0e-6 avoids dividing by zero when both points coincide.
        double len = Math.max(1.0e-6, v.length());
        shotDir = v.scale(1.0 / len);

        sw.playSound(null, this.blockPosition(),
                ModSounds.ENTITY_SPARKY_SHOOT,
                SoundSource.HOSTILE, 0.5f, 1f);

        // basis for jitter (perp vectors)
        Vec3 a = Math.abs(shotDir.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        // The helper axis is world up unless the beam is nearly vertical (absolute y of 0.9 or
        // more), where the X axis is used so the cross product does not collapse. For example, a
        // beam along +X gives right (0,0,1) and up (0,-1,0).
        shotRight = shotDir.cross(a).normalize();
        shotUp = shotDir.cross(shotRight).normalize();

        spawnHeadBurst(sw, shotFrom);

        // Deals the fixed 13 damage directly, attributed to this mob as a mob attack.
        target.hurtServer(sw, sw.damageSources().mobAttack(this), SHOT_DAMAGE);

        // Starting the beam and the 15-tick SHOT timer together lets tick hold SHOT until the
        // timer expires; idles are then pushed 40 to 80 ticks out.
        shotTicks = SHOT_LIFETIME;

        // start shoot animation timer
        setAnimState(Anim.SHOT);
        setAnimTime(SHOT_ANIM_TICKS);

        nextIdleTick = this.tickCount + 40 + this.getRandom().nextInt(41); // 2..4s @20tps
    }

    private void tickShotParticles(ServerLevel sw) {
        // Nothing is drawn until a shot has set the endpoints. Head progress t runs 0, 0.25, 0.5
        // and 0.75 as shotTicks goes from 4 to 1, and the tail trails 0.35 behind, clamped at 0,
        // so at shotTicks 1 the tail sits at 0.4.
        if (shotFrom == null || shotTo == null || shotDir == null) return;

        // head progress 0..1
        double t = 1.0 - (shotTicks / (double) SHOT_LIFETIME);

        // tail progress (shows fraction of the segment)
        double t0 = Math.max(0.0, t - TRAIL_FRACTION);

        // Head point
        Vec3 head = shotFrom.lerp(shotTo, t);

        // Head sphere: dense, volumetric
        int headCount = 6;
        // Six END_ROD particles, each jittered around the head point, give the head thickness
        // across the beam.
        for (int i = 0; i < headCount; i++) {
            Vec3 p = jitterAround(head);
            sw.sendParticles(ParticleTypes.END_ROD,
                    p.x, p.y, p.z,
                    1,
                    0, 0, 0, 0.02);
        }

        // A bit of plasma inside head
        sw.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                head.x, head.y, head.z,
                2,
                0, 0, 0, 0.03);

        // Body: several larger clouds in trail
        for (int k = 0; k < TRAIL_STEPS; k++) {
            // position along trail (more towards head)
            double u = t0 + (t - t0) * (k / (double) Math.max(1, TRAIL_STEPS - 1));
            // u spreads the clouds evenly from tail to head; with t at 0.75 and t0 at 0.4, the
            // three clouds sit at 0.4, 0.575 and 0.75 of the way to the target. The max(1, ...)
            // keeps the divisor nonzero when TRAIL_STEPS is 1.
            Vec3 base = shotFrom.lerp(shotTo, u);

            // spawn 1–2 particles per cloud for richer shape
            Vec3 cloud1 = jitterAround(base);
            sw.sendParticles(ParticleTypes.END_ROD,
                    cloud1.x, cloud1.y, cloud1.z,
                    1,
                    0, 0, 0, 0.01);

            // Sparks go only on even cloud indexes, so with three steps, clouds 0 and 2 each get
            // one.
            if (k % 2 == 0) {
                Vec3 cloud2 = jitterAround(base);
                sw.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                        cloud2.x, cloud2.y, cloud2.z,
                        1,
                        0, 0, 0, 0.02);
            }
        }
    }

    // jitter in planul perpendicular (dă “volum” laser-ului)
    private Vec3 jitterAround(Vec3 center) {
        // 2 random numbers in [-1..1]
        double rx = (random.nextDouble() * 2.0 - 1.0);
        double ry = (random.nextDouble() * 2.0 - 1.0);

        // jitter radius, kept inside the shot radius
        double r = SHOT_RADIUS * 0.7;

        // Each offset is uniform in [-0.245, 0.245] (0.35 times 0.7) along the right and up axes,
        // so points fall in a square across the beam and never along it. This uses shotRight and
        // shotUp, which are set only in fireShot.
        Vec3 off = shotRight.scale(rx * r).add(shotUp.scale(ry * r));
        return center.add(off);
    }

    /**
     * Emits one spark effect at the muzzle point when a shot fires.
     */
    private void spawnHeadBurst(ServerLevel sw, Vec3 from) {
        // mic impact puff la start
        sw.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                from.x, from.y, from.z,
                0,
                0.02, 0.02, 0.02, 0.05);
    }

    // ---------------- NBT ----------------
    @Override
    protected void addAdditionalSaveData(ValueOutput view) {
        super.addAdditionalSaveData(view);
        // Beyond the base data, only the shot cooldown is saved; the animation state and the beam
        // are not.
        view.putInt("ShotCooldown", cooldown);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput view) {
        super.readAdditionalSaveData(view);
        // A save without the key reads as 0, so the mob can fire right away.
        cooldown = view.getIntOr("ShotCooldown", 0);
    }
}
