/*
 * A pack-hunting wolf mob whose behaviour runs from the server tick in aiStep and from one combat
 * goal that shares the wolf's private fields. When a player kills one of these wolves, nearby pack
 * mates are frightened and flee from that killer in formation. When the fear runs out, they turn
 * raging and hunt the same player, circling it in a rotating ring and lunging one at a time. The
 * server writes animation state to synced entity data, and the client keeps its own copy with a
 * locally counted timer. Feeding mutton clears all hostility and starts a calm period that blocks
 * hunting.
 */
package com.garleria.entities;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class MaraudoWolf extends Animal {
    /**
     * Current animation as an Anim ordinal; it is changed only through setAnim, so PREVIOUS_ANIM
     * and ANIM_TIME stay consistent with it.
     */
    private static final EntityDataAccessor<Integer> ANIM = SynchedEntityData.defineId(MaraudoWolf.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> PREVIOUS_ANIM = SynchedEntityData.defineId(MaraudoWolf.class, EntityDataSerializers.INT);
    /**
     * Ticks since ANIM last changed, counted up by the server in aiStep and reset to zero by
     * setAnim.
     */
    private static final EntityDataAccessor<Integer> ANIM_TIME = SynchedEntityData.defineId(MaraudoWolf.class, EntityDataSerializers.INT);
    /**
     * Remaining fear ticks; while this is above zero the wolf flees, and when it runs out from 1
     * the wolf becomes raging.
     */
    private static final EntityDataAccessor<Integer> FEAR_TIME = SynchedEntityData.defineId(MaraudoWolf.class, EntityDataSerializers.INT);
    /**
     * Raging shortens the attack slot and preparation time, speeds up the sprint, strengthens the
     * leap and replaces normal attack damage with a flat 9.
     */
    private static final EntityDataAccessor<Boolean> RAGING = SynchedEntityData.defineId(MaraudoWolf.class, EntityDataSerializers.BOOLEAN);

    /**
     * Durations in ticks at 20 per second: 18 s of fear, 120 s during which distance never ends a
     * hunt, and 30 s of calm after mutton.
     */
    private static final int FEAR_DURATION = 20 * 18;
    private static final int RETALIATION_MEMORY = 20 * 120;
    private static final int CALM_DURATION = 20 * 30;

    /**
     * The player this wolf flees from or hunts; aiStep, die, mobInteract and PackCombatGoal all
     * read or clear it, and only on the server.
     */
    @Nullable
    private Player huntedPlayer;
    /**
     * While this is above zero, the goal keeps chasing however far the target gets; once it
     * reaches zero, a target beyond 34 blocks is dropped.
     */
    private int retaliationMemory;
    /**
     * While this is above zero, the wolf cannot pick a target, be frightened or run the combat
     * goal, and it does not count as pack support for others.
     */
    private int calmTime;
    /**
     * Client-only copies of the animation state; visualAnimTime is counted locally each client
     * tick rather than read from ANIM_TIME.
     */
    private Anim visualAnim = Anim.IDLE;
    private Anim visualPreviousAnim = Anim.IDLE;
    private int visualAnimTime;

    public enum Anim {
        IDLE, WALK, STALK, RUN, SPRINT, ATTACK, RECOVER;

        /**
         * Out-of-range ids are clamped instead of throwing, so -1 reads as IDLE and 9 as RECOVER.
         */
        static Anim byId(int id) {
            return values()[Mth.clamp(id, 0, values().length - 1)];
        }
    }

    public MaraudoWolf(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ANIM, Anim.IDLE.ordinal());
        builder.define(PREVIOUS_ANIM, Anim.IDLE.ordinal());
        builder.define(ANIM_TIME, 0);
        builder.define(FEAR_TIME, 0);
        builder.define(RAGING, false);
    }

    public static AttributeSupplier.Builder setAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    /**
     * Same rules as other animals, plus the spawn block must hold no fluid.
     */
    public static boolean checkSpawnRules(
            net.minecraft.world.entity.EntityType<? extends Animal> type,
            net.minecraft.world.level.ServerLevelAccessor level,
            net.minecraft.world.entity.EntitySpawnReason reason,
            net.minecraft.core.BlockPos pos,
            net.minecraft.util.RandomSource random
    ) {
        return Animal.checkAnimalSpawnRules(type, level, reason, pos, random) && level.getFluidState(pos).isEmpty();
    }

    /**
     * Lower numbers win, so the combat goal outranks breeding, strolling and looking around
     * whenever its canUse holds.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PackCombatGoal(this));
        goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        goalSelector.addGoal(6, new RandomStrollGoal(this, 1.0, 70));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // On the client only the visual animation is tracked: a changed synced ANIM restarts the
        // local timer, otherwise the timer counts up, and nothing below runs.
        if (level().isClientSide()) {
            Anim syncedAnim = getAnim();
            if (syncedAnim != visualAnim) {
                visualPreviousAnim = visualAnim;
                visualAnim = syncedAnim;
                visualAnimTime = 0;
            } else {
                visualAnimTime++;
            }
            return;
        }

        entityData.set(ANIM_TIME, getAnimTime() + 1);
        // fear keeps this tick's starting value, so the target check below still uses it while
        // later getFearTime calls see the reduced count.
        int fear = getFearTime();
        if (fear > 0) {
            entityData.set(FEAR_TIME, fear - 1);
            // Fear that expires naturally turns into rage; mutton sets fear straight to zero, so
            // it never passes through 1 and never triggers this.
            if (fear == 1) setRaging(true);
        }
        if (retaliationMemory > 0) retaliationMemory--;
        if (calmTime > 0) calmTime--;

        // Two particles every 12 ticks for as long as the wolf rages.
        if (isRaging() && level() instanceof ServerLevel server && tickCount % 12 == 0) {
            server.sendParticles(
                    ParticleTypes.ANGRY_VILLAGER,
                    getX(),
                    getY() + 1.0,
                    getZ(),
                    2,
                    0.32,
                    0.22,
                    0.32,
                    0.01
            );
        }

        // A wolf picks the nearest player within 18 blocks only when it has no calm time, no fear
        // and no current target, and at least one other eligible wolf is nearby.
        if (calmTime <= 0 && fear <= 0 && huntedPlayer == null && hasPackSupport()) {
            Player player = level().getNearestPlayer(this, 18.0);
            if (validTarget(player)) huntedPlayer = player;
        }

        // The combat goal owns the animation while the wolf flees or hunts; otherwise the
        // animation is IDLE once navigation has finished and WALK while a path is active.
        if (getFearTime() <= 0 && huntedPlayer == null && getNavigation().isDone()) {
            setAnim(Anim.IDLE);
        } else if (getFearTime() <= 0 && huntedPlayer == null) {
            setAnim(Anim.WALK);
        }
    }

    /**
     * Creative and spectator players are never hunted or fled from, and a dead player drops the
     * wolf's interest.
     */
    private static boolean validTarget(@Nullable Player player) {
        return player != null && player.isAlive() && !player.isCreative() && !player.isSpectator();
    }

    /**
     * True when at least one other living wolf without calm time is within 16 blocks horizontally
     * and 7 vertically of this wolf's box.
     */
    private boolean hasPackSupport() {
        AABB area = getBoundingBox().inflate(16.0, 7.0, 16.0);
        return !level().getEntitiesOfClass(MaraudoWolf.class, area, wolf -> wolf != this && wolf.isAlive() && wolf.calmTime <= 0).isEmpty();
    }

    /**
     * Writes only on an actual change, so repeated calls with the same Anim leave ANIM_TIME
     * running; the old value becomes PREVIOUS_ANIM.
     */
    private void setAnim(Anim anim) {
        int current = entityData.get(ANIM);
        if (current == anim.ordinal()) return;
        entityData.set(PREVIOUS_ANIM, current);
        entityData.set(ANIM, anim.ordinal());
        entityData.set(ANIM_TIME, 0);
    }

    public Anim getAnim() {
        return Anim.byId(entityData.get(ANIM));
    }

    public Anim getPreviousAnim() {
        return Anim.byId(entityData.get(PREVIOUS_ANIM));
    }

    public int getAnimTime() {
        return entityData.get(ANIM_TIME);
    }

    /**
     * These return the locally tracked state on the client and the synced values on the server.
     */
    public Anim getVisualAnim() {
        return level().isClientSide() ? visualAnim : getAnim();
    }

    public Anim getVisualPreviousAnim() {
        return level().isClientSide() ? visualPreviousAnim : getPreviousAnim();
    }

    public int getVisualAnimTime() {
        return level().isClientSide() ? visualAnimTime : getAnimTime();
    }

    /**
     * Resets the visual timer as soon as a new ANIM value arrives, so aiStep's own comparison
     * usually finds the values equal and just counts up.
     */
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        if (level().isClientSide() && ANIM.equals(accessor)) {
            Anim next = getAnim();
            if (next != visualAnim) {
                visualPreviousAnim = visualAnim;
                visualAnim = next;
                visualAnimTime = 0;
            }
        }
    }

    public int getFearTime() {
        return entityData.get(FEAR_TIME);
    }

    public boolean isRaging() {
        return entityData.get(RAGING);
    }

    /**
     * The burst of eight particles plays only on the transition into rage.
     */
    private void setRaging(boolean raging) {
        if (entityData.get(RAGING) == raging) return;
        entityData.set(RAGING, raging);
        if (raging && level() instanceof ServerLevel server) {
            server.sendParticles(
                    ParticleTypes.ANGRY_VILLAGER,
                    getX(),
                    getY() + 1.0,
                    getZ(),
                    8,
                    0.38,
                    0.3,
                    0.38,
                    0.03
            );
        }
    }

    /**
     * Called on the pack mates of a killed wolf. A calm or already raging wolf ignores it;
     * otherwise the wolf remembers the killer for 2400 ticks, drops its path and starts fleeing.
     */
    private void frighten(Player killer, int duration) {
        if (calmTime > 0 || isRaging()) return;
        huntedPlayer = killer;
        retaliationMemory = RETALIATION_MEMORY;
        entityData.set(FEAR_TIME, duration);
        setAnim(Anim.RUN);
        getNavigation().stop();
    }

    @Override
    public void die(DamageSource source) {
        Entity attacker = source.getEntity();
        // Fear spreads only when a player is the attacking entity, and only on the server.
        if (!level().isClientSide() && attacker instanceof Player player) {
            AABB packArea = getBoundingBox().inflate(28.0, 10.0, 28.0);
            // One random duration of 360 to 439 ticks is drawn per death and given to every mate,
            // so they stop fleeing and turn raging on the same tick.
            int fearDuration = FEAR_DURATION + random.nextInt(80);
            // The search reaches 28 blocks horizontally and 10 vertically; the dying wolf is
            // skipped by identity.
            for (MaraudoWolf wolf : level().getEntitiesOfClass(MaraudoWolf.class, packArea)) {
                if (wolf != this && wolf.isAlive()) {
                    wolf.frighten(player, fearDuration);
                }
            }
        }
        super.die(source);
    }

    /**
     * Mutton is both the breeding food and the item that calms the wolf in mobInteract.
     */
    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(Items.MUTTON);
    }

    @Override
    @Nullable
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return ModEntities.MARAUDO_WOLF.create(level, net.minecraft.world.entity.EntitySpawnReason.BREEDING);
    }

    @Override
    public net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server resets state, and the stack is still passed on to the superclass
        // interaction afterwards.
        if (stack.is(Items.MUTTON) && !level().isClientSide()) {
            huntedPlayer = null;
            retaliationMemory = 0;
            entityData.set(FEAR_TIME, 0);
            setRaging(false);
            // Calm lasts 600 ticks, during which the wolf cannot be frightened or acquire a
            // target, and the combat goal will not run.
            calmTime = CALM_DURATION;
            getNavigation().stop();
        }
        return super.mobInteract(player, hand);
    }

    /**
     * Runs both the fear phase and the hunt, switching on the synced Anim: STALK, SPRINT, ATTACK
     * and RECOVER form a loop, and any other value restarts the loop at STALK.
     */
    private static final class PackCombatGoal extends Goal {
        private final MaraudoWolf wolf;
        /**
         * Ticks spent in the current phase; each phase resets this to zero when it hands over.
         */
        private int phaseTicks;
        /**
         * Consecutive fleeing ticks with almost no horizontal movement.
         */
        private int fearStillTicks;
        /**
         * Limits each ATTACK phase to one damage check.
         */
        private boolean dealtDamage;

        private PackCombatGoal(MaraudoWolf wolf) {
            this.wolf = wolf;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * Runs when the wolf has no calm time and is either afraid or holds a valid target with
         * pack support; since canContinueToUse repeats this test, losing the last nearby mate ends
         * a hunt.
         */
        @Override
        public boolean canUse() {
            return wolf.calmTime <= 0
                    && (wolf.getFearTime() > 0
                    || validTarget(wolf.huntedPlayer) && wolf.hasPackSupport());
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public void start() {
            phaseTicks = 0;
            fearStillTicks = 0;
            dealtDamage = false;
            wolf.setAnim(wolf.getFearTime() > 0 ? Anim.RUN : Anim.STALK);
        }

        @Override
        public void tick() {
            // phaseTicks grows before any handler reads it, so the first tick after a reset sees
            // 1.
            phaseTicks++;
            if (wolf.getFearTime() > 0) {
                tickFear();
                return;
            }

            Player target = wolf.huntedPlayer;
            if (!validTarget(target)) {
                wolf.huntedPlayer = null;
                wolf.retaliationMemory = 0;
                wolf.setRaging(false);
                wolf.getNavigation().stop();
                wolf.setAnim(Anim.IDLE);
                return;
            }

            // The comparison uses squared distance, so 34 squared is 1156.
            if (wolf.retaliationMemory <= 0 && wolf.distanceToSqr(target) > 34.0 * 34.0) {
                wolf.huntedPlayer = null;
                wolf.setRaging(false);
                wolf.getNavigation().stop();
                wolf.setAnim(Anim.IDLE);
                return;
            }

            switch (wolf.getAnim()) {
                case STALK -> tickStalk(target);
                case SPRINT -> tickSprint(target);
                case ATTACK -> tickAttack(target);
                case RECOVER -> tickRecover(target);
                // IDLE, WALK or RUN left over from fleeing or idling restarts the loop at STALK,
                // for example when fear expires while the goal keeps running.
                default -> beginStalk();
            }
        }

        /**
         * Pack mates, this wolf included, sorted by entity id so every wolf in range derives the
         * same order and slot numbers.
         */
        private List<MaraudoWolf> pack() {
            List<MaraudoWolf> pack = wolf.level().getEntitiesOfClass(
                    MaraudoWolf.class,
                    wolf.getBoundingBox().inflate(20.0, 8.0, 20.0),
                    LivingEntity::isAlive
            );
            pack.sort(Comparator.comparingInt(Entity::getId));
            return pack;
        }

        private void tickStalk(Player target) {
            List<MaraudoWolf> pack = pack();
            // A wolf missing from the list is treated as index 0.
            int index = Math.max(0, pack.indexOf(wolf));
            int count = Math.max(1, pack.size());
            // Each wolf sits at an even share of a full turn around the target, and the whole ring
            // rotates 0.035 rad per tick, about 180 ticks per lap. With three wolves the offsets
            // are 0, about 2.09 and about 4.19 rad.
            double angle = wolf.level().getGameTime() * 0.035 + index * 6.2831855F / count;
            // Odd indices circle at 6.0 blocks and even ones at 5.2, which staggers neighbours.
            double radius = 5.2 + (index & 1) * 0.8;
            double x = target.getX() + Math.cos(angle) * radius;
            double z = target.getZ() + Math.sin(angle) * radius;
            wolf.getNavigation().moveTo(x, target.getY(), z, 0.88);
            wolf.getLookControl().setLookAt(target, 35.0F, 25.0F);

            // Pack members take turns: only the wolf whose slot is current may lunge.
            long slotLength = wolf.isRaging() ? 18L : 28L;
            // With three wolves and 28-tick slots, game time 100 gives 100 / 28 = 3 and 3 % 3 = 0,
            // so index 0 may lunge.
            long attackSlot = (wolf.level().getGameTime() / slotLength) % count;
            int preparationTime = wolf.isRaging() ? 30 : 55;
            // A lunge also needs the preparation time spent in STALK and the target within 11
            // blocks.
            if (phaseTicks > preparationTime && attackSlot == index && wolf.distanceToSqr(target) < 11.0 * 11.0) {
                phaseTicks = 0;
                wolf.setAnim(Anim.SPRINT);
            }
        }

        private void tickSprint(Player target) {
            wolf.getNavigation().moveTo(target, wolf.isRaging() ? 2.2 : 1.85);
            wolf.getLookControl().setLookAt(target, 45.0F, 30.0F);
            // The leap impulse is applied once, on the second sprint tick: 0.18 upward and 0.18 or
            // 0.28 horizontally toward the target.
            if (phaseTicks == 2) {
                Vec3 direction = target.position().subtract(wolf.position()).normalize();
                double force = wolf.isRaging() ? 0.28 : 0.18;
                wolf.setDeltaMovement(wolf.getDeltaMovement().add(direction.x * force, 0.18, direction.z * force));
            }
            // The sprint ends once the wolf is within 2.4 blocks, or after 9 ticks in any case, so
            // a lunge never chases indefinitely.
            if (wolf.distanceToSqr(target) < 2.4 * 2.4 || phaseTicks >= 9) {
                phaseTicks = 0;
                dealtDamage = false;
                wolf.setAnim(Anim.ATTACK);
                wolf.getNavigation().stop();
            }
        }

        private void tickAttack(Player target) {
            wolf.getLookControl().setLookAt(target, 55.0F, 35.0F);
            // Damage lands on the fifth attack tick and only if the target is within 3 blocks at
            // that moment; a miss is not retried.
            if (!dealtDamage && phaseTicks >= 5) {
                dealtDamage = true;
                if (wolf.distanceToSqr(target) <= 9.0 && wolf.level() instanceof ServerLevel server) {
                    // A raging bite deals a fixed 9 through the mob attack damage source;
                    // otherwise the normal attack applies, based on the 5.0 attack damage
                    // attribute.
                    if (wolf.isRaging()) target.hurtServer(server, server.damageSources().mobAttack(wolf), 9.0F);
                    else wolf.doHurtTarget(server, target);
                }
            }
            // ATTACK lasts 14 ticks whether or not it hit.
            if (phaseTicks >= 14) {
                phaseTicks = 0;
                wolf.setAnim(Anim.RECOVER);
            }
        }

        private void tickRecover(Player target) {
            Vec3 away = wolf.position().subtract(target.position());
            // For the first nine recover ticks the wolf backs off about 4 blocks straight away
            // from the target; when it stands exactly on the target there is no direction, so it
            // stays put.
            if (away.lengthSqr() > 1.0e-4 && phaseTicks < 10) {
                away = away.normalize();
                wolf.getNavigation().moveTo(wolf.getX() + away.x * 4.0, wolf.getY(), wolf.getZ() + away.z * 4.0, 1.1);
            }
            // At 17 ticks the wolf returns to STALK, which restarts the preparation time.
            if (phaseTicks >= 17) beginStalk();
        }

        private void beginStalk() {
            phaseTicks = 0;
            wolf.setAnim(Anim.STALK);
        }

        /**
         * Fleeing wolves with the same hunter form a group led by the lowest entity id: the leader
         * runs straight away and the rest hold formation behind it.
         */
        private void tickFear() {
            Player hunter = wolf.huntedPlayer;
            // An invalid hunter stops the flight, but aiStep still counts the fear timer down.
            if (!validTarget(hunter)) {
                wolf.huntedPlayer = null;
                wolf.setAnim(Anim.IDLE);
                return;
            }

            // This wolf matches its own filter, so the list normally contains it; the search spans
            // 40 blocks horizontally and 12 vertically.
            List<MaraudoWolf> frightenedPack = wolf.level().getEntitiesOfClass(
                    MaraudoWolf.class,
                    wolf.getBoundingBox().inflate(40.0, 12.0, 40.0),
                    member -> member.isAlive()
                            && member.getFearTime() > 0
                            && member.huntedPlayer == hunter
            );
            frightenedPack.sort(Comparator.comparingInt(Entity::getId));
            MaraudoWolf leader = frightenedPack.isEmpty() ? wolf : frightenedPack.getFirst();
            Vec3 away = leader.position().subtract(hunter.position());
            away = new Vec3(away.x, 0.0, away.z);
            // Standing on the hunter's position gives no direction, so +x is used instead of
            // normalising a zero vector.
            if (away.lengthSqr() < 1.0e-4) away = new Vec3(1.0, 0.0, 0.0);
            away = away.normalize();

            if (wolf == leader) {
                // The leader re-paths every 10 ticks, or whenever its path ends, to a point 13
                // blocks farther from the hunter.
                if (phaseTicks % 10 == 1 || wolf.getNavigation().isDone()) {
                    Vec3 destination = wolf.position().add(away.scale(13.0));
                    wolf.getNavigation().moveTo(destination.x, destination.y, destination.z, 1.45);
                }
                updateFearAnimation();
                return;
            }

            // Followers fall in behind the leader, alternating left and right.
            int index = Math.max(1, frightenedPack.indexOf(wolf));
            // Odd indices take the negative side and even ones the positive, each pair one step
            // wider and farther back: index 1 gets side -1.4 and rear 1.2, index 2 gets +2.2 and
            // 2.3, and index 3 gets -2.2 and 2.3.
            double sideOffset = (index % 2 == 0 ? 1.0 : -1.0) * (1.4 + (index / 2) * 0.8);
            double rearOffset = 1.2 + (index / 2) * 1.1;
            // Horizontal perpendicular to the flight direction.
            Vec3 side = new Vec3(-away.z, 0.0, away.x);
            Vec3 formationPoint = leader.position().subtract(away.scale(rearOffset)).add(side.scale(sideOffset));
            double distanceToLeader = wolf.distanceToSqr(leader);
            // A follower re-paths every 5 ticks or when its path ends, and on every tick while it
            // is more than 7 blocks from the leader, using the faster speed to catch up.
            if (phaseTicks % 5 == 1 || wolf.getNavigation().isDone() || distanceToLeader > 49.0) {
                double speed = distanceToLeader > 49.0 ? 1.7 : 1.48;
                wolf.getNavigation().moveTo(formationPoint.x, formationPoint.y, formationPoint.z, speed);
            }
            updateFearAnimation();
        }

        private void updateFearAnimation() {
            Vec3 movement = wolf.getDeltaMovement();
            // 0.0004 is squared horizontal speed, under 0.02 blocks per tick; three such ticks in
            // a row switch RUN to IDLE.
            if (movement.x * movement.x + movement.z * movement.z < 0.0004) fearStillTicks++;
            else fearStillTicks = 0;
            wolf.setAnim(fearStillTicks >= 3 ? Anim.IDLE : Anim.RUN);
        }

        @Override
        public void stop() {
            wolf.getNavigation().stop();
            // A wolf that is still afraid keeps its hunter, so the flight can resume if the goal
            // restarts; otherwise the hunt and the rage end here.
            if (wolf.getFearTime() <= 0) {
                wolf.huntedPlayer = null;
                wolf.setRaging(false);
            }
            wolf.setAnim(Anim.IDLE);
        }
    }
}
