package com.garleria.entities;

import com.garleria.ModSounds;

import java.util.ArrayList;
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
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Stationary tamable turret that lobs arced artillery shots. All targeting, firing and damage run
 * on the server, and only animation state reaches clients, through synced data.
 */
public class EagleArtillery extends TamableAnimal {
    private boolean activated = false;

    public EagleArtillery(EntityType<? extends TamableAnimal> entityType, Level world) {
        super(entityType, world);
        // Starts on a full volley cooldown, so a newly created turret waits 130 ticks before it
        // can fire. readAdditionalSaveData overwrites this with the saved value.
        this.cooldown = VOLLEY_COOLDOWN;
        // tick() reschedules this on the first server tick when activated is false, so this value
        // only matters until then.
        this.nextIdleTick = this.tickCount + 60 + this.getRandom().nextInt(81);
    }

    public static AttributeSupplier.Builder setAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 10.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 100.0D); // stationary
    }

    @Override public boolean isFood(ItemStack stack) { return false; }
    @Nullable @Override public AgeableMob getBreedOffspring(ServerLevel world, AgeableMob entity) { return null; }

    // =========================
    // Animation sync (server -> client)
    // =========================
    private static final EntityDataAccessor<Integer> ANIM_STATE =
            SynchedEntityData.defineId(EagleArtillery.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> ANIM_TIME =
            SynchedEntityData.defineId(EagleArtillery.class, EntityDataSerializers.INT);

    public enum Anim {
        NONE(0),
        FIRE(1),
        CHARGE(2),
        IDLE1(3),
        IDLE2(4),
        IDLE3(5),
        IDLE4(6),
        ;
        public final int id;
        Anim(int id) { this.id = id; }

        /**
         * Unknown ids fall back to NONE, so a bad synced value shows no animation instead of
         * throwing.
         */
        public static Anim fromId(int id) {
            for (Anim a : values()) if (a.id == id) return a;
            return NONE;
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ANIM_STATE, Anim.NONE.id);
        builder.define(ANIM_TIME, 0);
    }

    public Anim getAnimState() { return Anim.fromId(this.entityData.get(ANIM_STATE)); }
    public int getAnimTime() { return this.entityData.get(ANIM_TIME); }

    private void setAnimState(Anim anim) { this.entityData.set(ANIM_STATE, anim.id); }
    private void setAnimTime(int ticks) { this.entityData.set(ANIM_TIME, ticks); }

    /** Call once per tick (server) to count down the sync timers. */
    private void tickAnimTimers() {
        // Reads the value before decrementing. A timer of 1 reaches 0 and clears the state in the
        // same tick. A timer already at 0 keeps forcing NONE every tick.
        int t = getAnimTime();
        if (t > 0) setAnimTime(t - 1);
        if (t <= 1) setAnimState(Anim.NONE);
    }

    /**
     * The state and the timer must be set together. Otherwise tickAnimTimers would clear a state
     * whose time is still 0.
     */
    private void startOneShot(Anim anim, int ticks) {
        setAnimState(anim);
        setAnimTime(ticks);
    }

    // =========================
    // Idle animation logic (server-side; replicated via synced data)
    // =========================
    // Track the next tick we should try to roll an idle animation (avoids spamming).
    private int nextIdleTick = 0;

    // Animation durations in ticks.
    private static final int FIRE_TICKS = 7;
    private static final int CHARGE_TICKS = 67;
    private static final int IDLE1_TICKS = 25;
    private static final int IDLE2_TICKS = 15;
    private static final int IDLE3_TICKS = 10;
    private static final int IDLE4_TICKS = 34;

    private Anim pickRandomIdle() {
        // Weighted chance among the four idles:
        // IDLE1 = 35%, IDLE2 = 30%, IDLE3 = 25%, IDLE4 = 10%
        int r = this.random.nextInt(100);
        // The thresholds are cumulative: 0-34 gives IDLE1, 35-64 IDLE2, 65-89 IDLE3 and 90-99
        // IDLE4. The upper bound is exclusive, so nextInt(100) covers all 100 cases.
        if (r < 35) return Anim.IDLE1;
        if (r < 65) return Anim.IDLE2;
        if (r < 90) return Anim.IDLE3;
        return Anim.IDLE4;
    }

    private int durationForIdle(Anim idle) {
        return switch (idle) {
            case IDLE1 -> IDLE1_TICKS;
            case IDLE2 -> IDLE2_TICKS;
            case IDLE3 -> IDLE3_TICKS;
            case IDLE4 -> IDLE4_TICKS;
            // A non-idle anim returns 0, and tickVanillaIdle skips starting anything when the
            // duration is 0.
            default -> 0;
        };
    }

    // =========================
    // Interaction (sneak pickup, quartz heal)
    // =========================
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only handle MAIN_HAND; offhand should NOT heal from the same click
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }

        ItemStack stack = player.getItemInHand(hand);

        // No owner restriction: anyone can heal / pick up this eagle
        boolean client = this.level().isClientSide();

        // Shift + empty hand: pick up artillery as a capsule item
        if (player.isShiftKeyDown() && stack.isEmpty()) {

            // Only the server builds the item and removes the entity. The client returns SUCCESS
            // so the hand swings without doing anything twice.
            if (!client) {
                Item capsuleItem = BuiltInRegistries.ITEM.getValue(
                        Identifier.fromNamespaceAndPath("chroma", "eagle_artillery")
                );
                ItemStack capsule = new ItemStack(capsuleItem);

                ServerLevel sw = (ServerLevel) this.level();
                // play the death/despawn-style sound so it looks/sounds like a pickup
                sw.playSound(
                        null,                       // no specific player is required
                        this.blockPosition(),
                        ModSounds.ENTITY_EAGLE_ARTILLERY_DEATH,
                        SoundSource.HOSTILE,
                        2.0F,
                        1.0F
                );

                // Keep custom name
                if (this.hasCustomName()) {
                    capsule.set(DataComponents.CUSTOM_NAME, this.getCustomName());
                }

                // Serialize the eagle itself into the capsule
                CompoundTag entityData = new CompoundTag();
                // Only health, cooldown and the activated flag go into the capsule. The keys match
                // readAdditionalSaveData, except Health, which the superclass reads.
                entityData.putString("id", "chroma:eagle_artillery");
                entityData.putFloat("Health", this.getHealth());
                entityData.putInt("ShotCooldown", this.cooldown);
                entityData.putBoolean("Activated", this.activated);

                capsule.set(DataComponents.ENTITY_DATA, TypedEntityData.of(this.getType(), entityData));

                // If the inventory is full, the capsule drops at the player instead of being lost.
                if (!player.getInventory().add(capsule)) {
                    player.drop(capsule, false);
                }

                // Remove the artillery entity from the world
                this.level().broadcastEntityEvent(this, (byte) 60); // puff
                // The capsule is handed over before discard, so the entity is never removed
                // without an item to bring it back.
                this.discard();
            }

            return InteractionResult.SUCCESS;
        }

        // Quartz healing
        if (stack.is(Items.QUARTZ)) {
            // At full health the click FAILs and no quartz is used. Creative players heal without
            // losing the item.
            if (this.getHealth() < this.getMaxHealth()) {
                if (!client) {
                    this.heal(5.0F);
                    if (!player.getAbilities().instabuild) stack.shrink(1);
                    this.level().broadcastEntityEvent(this, (byte) 18); // heal particles
                }
                return client ? InteractionResult.CONSUME : InteractionResult.SUCCESS;
            } else {
                return InteractionResult.FAIL;
            }
        }

        // Fall back to TamableAnimal behavior (handles taming, etc.)
        return super.mobInteract(player, hand);
    }

    // =========================
    // Goals
    // =========================
    @Override
    protected void registerGoals() {
        // This goal and the next only turn the head, because travel() forces zero movement input.
        this.goalSelector.addGoal(0, new LookAtPlayerGoal(this, LivingEntity.class, 32.0F));
        this.goalSelector.addGoal(1, new RandomLookAroundGoal(this));
    }

    // =========================
    // Artillery behavior (server-side)
    // =========================
    private static final int SEARCH_RADIUS = 70;
    private static final int MIN_RANGE = 7;
    private static final int MAX_RANGE = 70;

    private static final int VOLLEY_SIZE = 3;
    private static final int TICKS_BETWEEN_SHOTS = 15;
    /**
     * Each shot advances 1/50 of its path per tick, so a shot always lands 50 ticks after firing
     * unless a block stops it first.
     */
    private static final int SHOT_FLIGHT_TICKS = 50; // travel time of one shot

    private static final int VOLLEY_COOLDOWN = 130;

    private static final float DIRECT_DAMAGE = 30.0F;
    private static final float SPLASH_DAMAGE = 10.0F;
    private static final double SPLASH_RADIUS = 5.0;

    // “Rocket-like” curving arc: base height plus a per-block increase.
    private static final double ARC_MIN_HEIGHT = 6.0;
    private static final double ARC_HEIGHT_PER_BLOCK = 0.25;

    // forced particle density (gets more expensive easily)
    private static final int PARTICLE_STEPS_PER_TICK = 8;

    /**
     * The value -1 means nothing is scheduled. updateShots only schedules a new charge sound while
     * this is negative, so it never stacks.
     */
    private int chargeSoundDelay = -1;      // ticks until charge sound plays (>0 when scheduled)
    private int cooldown = 0;               // volley cooldown / reset timer
    private int shotsLeftInVolley = 0;      // remaining shots in this volley (0 = idle)
    private int ticksUntilNextShot = 0;     // delta timer between shots in a volley

    @Nullable private LivingEntity volleyTarget = null; // locked target for the current volley

    /**
     * Shots are simulated in this list, not as entities. They are not saved, so shots still in
     * flight vanish when the chunk unloads.
     */
    private static class ArtilleryShot {
        final Vec3 start;
        final Vec3 end;
        final double arcHeight;

        @Nullable final LivingEntity directTarget;

        double progress = 0.0;

        ArtilleryShot(Vec3 start, Vec3 end, double arcHeight, @Nullable LivingEntity directTarget) {
            this.start = start;
            this.end = end;
            this.arcHeight = arcHeight;
            this.directTarget = directTarget;
        }

        /**
         * t runs from 0 to 1. The sine adds 0 at both ends and the full arcHeight at t = 0.5. For
         * example, with arcHeight 80 the midpoint sits 80 blocks above the start-to-end line.
         */
        Vec3 getPosition(double t) {
            Vec3 base = start.lerp(end, t);
            // Sine-shaped arc
            double h = Math.sin(Math.PI * t) * arcHeight;
            return new Vec3(base.x, base.y + h, base.z);
        }
    }

    /**
     * Every change to this list happens during the server tick.
     */
    private final List<ArtilleryShot> activeShots = new ArrayList<>();

    @Override
    public void tick() {
        super.tick();

        // Run targeting / shooting only on the server
        Level world = this.level();
        // The client only renders the synced animation, so all of the logic below is server-only.
        if (world.isClientSide()) return;
        ServerLevel sw = (ServerLevel) world;

        // ===== Sync animations: tick down ANIM_TIME / clear ANIM_STATE =====
        tickAnimTimers();

        // -------------------------
        // Activation SFX (once)
        // -------------------------
        if (!this.activated) {
            // activation sound once per artillery entity lifetime (runs server-side only)
            sw.playSound(
                    null,
                    this.blockPosition(),
                    ModSounds.ENTITY_EAGLE_ARTILLERY_ACTIVATE,
                    SoundSource.HOSTILE,
                    2.0F,
                    1.0F
            );
            // This flag is saved, so a turret that is reloaded or placed from a capsule does not
            // play the activation sound again.
            this.activated = true;

            // pick the first random idle time once activated
            nextIdleTick = this.tickCount + 80 + this.getRandom().nextInt(81);
        }

        // Handle delayed "charge" sound one-at-a-time
        if (chargeSoundDelay > 0) {
            chargeSoundDelay--;
            if (chargeSoundDelay == 0) {
                sw.playSound(
                        null,
                        this.blockPosition(),
                        ModSounds.ENTITY_EAGLE_ARTILLERY_CHARGE,
                        SoundSource.HOSTILE,
                        4.0F,
                        1.0F
                );
                chargeSoundDelay = -1;

                // ===== Sync: CHARGE animation =====
                startOneShot(Anim.CHARGE, CHARGE_TICKS);
            }
        }

        // Shots in flight advance even during the cooldown, so a volley can land while the turret
        // is waiting.
        updateShots(sw);

        // Volley cooldown / reset
        if (cooldown > 0) {
            cooldown--;
            tickVanillaIdle();
            // The cooldown blocks both starting and continuing a volley. Idle animations only roll
            // on ticks where nothing fires.
            return;
        }

        // If we're mid-volley, fire the next shot after TICKS_BETWEEN_SHOTS
        if (shotsLeftInVolley > 0) {
            if (ticksUntilNextShot > 0) {
                ticksUntilNextShot--;
                tickVanillaIdle();
                return;
            }

            LivingEntity target = getVolleyTargetOrRetarget(world);

            if (target == null) {
                // Lost it: end the volley
                shotsLeftInVolley = 0;
                volleyTarget = null;
                // A lost target gets a shorter cooldown than a completed volley, which uses 130.
                cooldown = 65;
                return;
            }

            fireArtilleryShot(sw, target);

            shotsLeftInVolley--;
            // The 15-tick spacing counts down through the check above, so it takes 16 ticks of
            // this branch before the next shot.
            ticksUntilNextShot = TICKS_BETWEEN_SHOTS;

            if (shotsLeftInVolley <= 0) {
                // When the third shot is fired, the cooldown starts right away. It overlaps with
                // those shots' 50-tick flight.
                cooldown = VOLLEY_COOLDOWN;
            }
            return;
        }

        // Idle: acquire a target to START a volley
        LivingEntity newTarget = getBestTarget(world);
        if (newTarget == null) {
            tickVanillaIdle();
            return;
        }

        double distSq = this.distanceToSqr(newTarget);
        boolean stationaryPetEnemy = isStationaryPetEnemy(newTarget);
        // pickBestCandidate already applies these range checks. They are repeated here so the
        // volley starts only for an in-range target.
        if (distSq > (double) (MAX_RANGE * MAX_RANGE)) return;
        if (!stationaryPetEnemy && distSq < (double) (MIN_RANGE * MIN_RANGE)) return;

        volleyTarget = newTarget;
        shotsLeftInVolley = VOLLEY_SIZE;
        // Zero means the first shot fires on the next tick that reaches the mid-volley branch.
        ticksUntilNextShot = 0;
    }

    // ===== Sync: Idle helper (picks a random idle when safe) =====
    private void tickVanillaIdle() {
        // Don't interrupt synced animations
        if (getAnimTime() > 0) return;

        // If it's not time yet, do nothing
        if (this.tickCount < nextIdleTick) return;

        // Reschedule the next idle attempt (randomized so they don't sync up)
        nextIdleTick = this.tickCount + 200 + this.getRandom().nextInt(301);

        // 45% chance to play an idle when we roll an attempt
        if (this.random.nextFloat() < 0.45F) {
            Anim idle = pickRandomIdle();
            int dur = durationForIdle(idle);
            if (dur > 0) startOneShot(idle, dur);
        } else {
            // A failed roll does not play an idle, and the next attempt comes 200-500 ticks later.
            setAnimState(Anim.NONE);
        }
    }

    // ---------target logic ----------
    @Override
    public void travel(Vec3 movementInput) {
        // Passing zero input keeps the physics running, so gravity still applies, but the turret
        // never walks.
        super.travel(Vec3.ZERO);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        if (target == null || target == this) return false;
        // Stationary pet enemies bypass the superclass rules, even for a tamed turret.
        if (isStationaryPetEnemy(target)) return true;
        return super.canAttack(target);
    }

    @Nullable
    private LivingEntity getBestTarget(Level world) {
        // A sitting turret finds no targets, so it never starts or retargets a volley.
        if (isOrderedToSit()) return null;

        List<LivingEntity> priority = new ArrayList<>();
        List<LivingEntity> others = new ArrayList<>();

        var box = this.getBoundingBox().inflate(SEARCH_RADIUS);
        // The box is a cube, while isValidHostile checks a sphere. Stationary pet enemies skip the
        // sphere check, but the 70-block MAX_RANGE still applies later.
        for (LivingEntity e : world.getEntitiesOfClass(LivingEntity.class, box, LivingEntity::isAlive)) {
            boolean normalTarget = isValidAlwaysTarget(e) || isValidHostile(e);
            if (!normalTarget) continue;

            // Targets last hurt by a player are preferred.
            LivingEntity attacker = e.getLastHurtByMob();
            boolean attackedByPlayer = attacker instanceof Player;

            // A player must be the last attacker. Damage from other mobs does not raise the
            // priority.
            if (attackedByPlayer) priority.add(e);
            else others.add(e);
        }

        // Prefer priority targets first
        LivingEntity best = pickBestCandidate(priority);
        if (best != null) return best;

        // then normal hostiles
        return pickBestCandidate(others);
    }

    @Nullable
    private LivingEntity pickBestCandidate(List<LivingEntity> candidates) {
        LivingEntity best = null;
        // Starting at -1 means any living candidate, even one at 0 HP, beats the initial value.
        // The highest-health target wins, and ties keep the earlier entity.
        float bestHp = -1.0F;

        for (LivingEntity e : candidates) {
            if (e == null) continue;
            boolean stationaryPetEnemy = isStationaryPetEnemy(e);

            // range gate
            double d2 = this.distanceToSqr(e);
            if (d2 > (double) (MAX_RANGE * MAX_RANGE)) continue;
            // Stationary pet enemies may be closer than MIN_RANGE, while other targets must be at
            // least 7 blocks away.
            if (!stationaryPetEnemy && d2 < (double) (MIN_RANGE * MIN_RANGE)) continue;

            // must be open to free sky (leaves ignored)
            if (!isOpenToSkyIgnoringLeaves(e)) continue;

            // straight-line clearance only through leaves
            if (!hasClearArtilleryLineOfSight(e)) continue;

            float hp = e.getHealth();
            if (hp > bestHp) {
                bestHp = hp;
                best = e;
            }
        }
        return best;
    }

    /**
     * During an active volley, keep firing at the locked target as long as it remains valid.
     * If it dies/becomes invalid, retarget immediately.
     */
    @Nullable
    private LivingEntity getVolleyTargetOrRetarget(Level world) {
        // If we already have a valid locked target, keep using it.
        if (volleyTarget != null
                && volleyTarget.isAlive()
                && this.canAttack(volleyTarget)) {

            double d2 = this.distanceToSqr(volleyTarget);
            boolean stationaryPetEnemy = isStationaryPetEnemy(volleyTarget);
            // These are the same gates as pickBestCandidate, so a locked target is dropped as soon
            // as any check would have rejected it.
            if (d2 <= (double) (MAX_RANGE * MAX_RANGE)
                    && (stationaryPetEnemy || d2 >= (double) (MIN_RANGE * MIN_RANGE))
                    && isOpenToSkyIgnoringLeaves(volleyTarget)
                    && hasClearArtilleryLineOfSight(volleyTarget)) {
                return volleyTarget;
            }
        }

        // Retarget because the old one is dead/invalid
        LivingEntity retarget = getBestTarget(world);
        if (retarget == null) {
            volleyTarget = null;
            return null;
        }

        double d2 = this.distanceToSqr(retarget);
        boolean stationaryPetEnemy = isStationaryPetEnemy(retarget);
        // getBestTarget has already applied these checks. The repeat keeps only candidates that
        // pass them.
        if (d2 > (double) (MAX_RANGE * MAX_RANGE)
                || (!stationaryPetEnemy && d2 < (double) (MIN_RANGE * MIN_RANGE))
                || !isOpenToSkyIgnoringLeaves(retarget)
                || !hasClearArtilleryLineOfSight(retarget)) {
            volleyTarget = null;
            return null;
        }

        volleyTarget = retarget;
        return retarget;
    }

    private boolean isValidAlwaysTarget(@Nullable LivingEntity e) {
        if (e == null || e == this) return false;
        if (!e.isAlive()) return false;
        if (!this.canAttack(e)) return false;

        // Stationary pet enemies are always valid targets.
        return isStationaryPetEnemy(e);
    }

    private static boolean isStationaryPetEnemy(LivingEntity entity) {
        return PetCombatClasses.getPetClass(entity) == PetCombatClasses.PetClass.STATIONARY;
    }

    private boolean isValidHostile(@Nullable LivingEntity e) {
        if (!(e instanceof Monster)) return false;
        if (!e.isAlive()) return false;
        if (e == this) return false;
        if (!this.canAttack(e)) return false;
        return this.distanceToSqr(e) <= (double) (SEARCH_RADIUS * SEARCH_RADIUS);
    }

    // -----------------helpers-----------------
    /**
     * Artillery should be blocked by hills/terrain, but NOT by leaves.
     */
    private boolean hasClearArtilleryLineOfSight(LivingEntity target) {
        Level world = this.level();

        Vec3 from = this.position().add(0.0, this.getEyeHeight(), 0.0);

        Vec3 to = target.position().add(0.0, target.getEyeHeight(), 0.0);

        // Walk the straight path to the target and allow passing through only LEAVES blocks.
        Vec3 dir = to.subtract(from);
        double totalLenSq = dir.lengthSqr();
        // A target sharing the eye position counts as not visible.
        if (totalLenSq < 1.0e-6) return false;

        dir = dir.normalize();

        Vec3 currentFrom = from;
        int safety = 0;

        // Each pass moves 0.05 blocks past a leaf hit. After 32 leaf hits the path is accepted,
        // even if more blocks follow.
        while (safety++ < 32) {
            BlockHitResult hit = world.clip(new ClipContext(currentFrom, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));

            if (hit.getType() == HitResult.Type.MISS) {
                // No blocking collider in the rest of the way to target.
                return true;
            }

            if (hit.getType() != HitResult.Type.BLOCK) {
                // Anything else: treat as blocked.
                return false;
            }

            BlockState state = world.getBlockState(hit.getBlockPos());
            if (!state.is(BlockTags.LEAVES)) {
                // Blocked by non-leaf terrain/obstacle.
                return false;
            }

            // Hit leaves: step past them (small step to avoid re-hitting same block).
            Vec3 hitPos = hit.getLocation();

            // If we've basically reached the target already, accept.
            if (hitPos.distanceToSqr(from) >= totalLenSq) return true;

            // A small nudge past the hit point, so the next clip does not report the same leaf
            // block again.
            currentFrom = hitPos.add(dir.scale(0.05));
        }

        // Too many leaf layers to walk through: treat the path as clear.
        return true;
    }

    /**
     * "Open to sky" should ignore leaves: the target can be under a canopy
     * as long as there's no solid ceiling above it.
     */
    private boolean isOpenToSkyIgnoringLeaves(LivingEntity target) {
        Level world = this.level();

        BlockPos base = target.blockPosition();
        int x = base.getX();
        int z = base.getZ();

        int startY = base.getY() + 1;
        // Scans from the block above the target up to the surface height. Any block that is
        // neither air nor leaves, including water, blocks the sky.
        int topY = world.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);

        // If our start is already above the surface, it's "open".
        if (startY > topY) return true;

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, startY, z);
        for (int y = startY; y <= topY; y++) {
            BlockState state = world.getBlockState(pos);
            if (!state.isAir() && !state.is(BlockTags.LEAVES)) {
                return false;
            }
            pos.setY(y + 1);
        }

        return true;
    }

    /** Forced spawn: always sends the packet regardless of client distance. */
    private void spawnForcedParticles(ServerLevel sw, ParticleOptions particle, Vec3 pos,
                                      int count, double offsetX, double offsetY, double offsetZ, double speed) {
        // Both boolean flags are true, so these particles are force-sent and count toward network
        // load on every spawn.
        sw.sendParticles(particle, true, true, pos.x, pos.y, pos.z, count, offsetX, offsetY, offsetZ, speed);
    }

    private void fireArtilleryShot(ServerLevel sw, LivingEntity target) {
        Vec3 start = this.position().add(0.0, this.getEyeHeight(), 0.0);
        Vec3 end = target.position();

        // Spread the 3 shots side-to-side so they don't perfectly overlap
        double dx = end.x - start.x;
        double dz = end.z - start.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Clamping avoids dividing by zero when the target is straight below. The sideways
        // direction is then arbitrary but finite.
        if (horizontal < 0.001) horizontal = 0.001;

        // This is the horizontal unit vector perpendicular to the aim direction.
        Vec3 right = new Vec3(-dz / horizontal, 0.0, dx / horizontal);

        // This runs before the decrement, so shotsLeft of 3, 2 and 1 gives indexes 0, 1 and 2.
        // That puts offsets at -0.75, 0 and +0.75 blocks.
        int volleyIndex = Math.max(0, VOLLEY_SIZE - shotsLeftInVolley); // 0,1,2 over the volley
        double centerIndex = (VOLLEY_SIZE - 1) / 2.0;                   // 1.0 for 3 shots
        double lateralStep = 0.75;                                      // keep subtle

        double offset = (volleyIndex - centerIndex) * lateralStep;
        end = end.add(right.scale(offset));

        double base = ARC_MIN_HEIGHT + horizontal * ARC_HEIGHT_PER_BLOCK;
        // The base height times 6, with a floor of 80. For example, at 20 blocks the base is 6 + 5
        // = 11, times 6 gives 66, so the arc uses 80. At 70 blocks the base is 23.5, which gives
        // 141.
        double arcHeight = Math.max(80.0, base * 6.0);

        activeShots.add(new ArtilleryShot(start, end, arcHeight, target));

        spawnForcedParticles(sw, ParticleTypes.ELECTRIC_SPARK, start, 8, 0.15, 0.15, 0.15, 0.01);
        sw.playSound(null, this.blockPosition(), ModSounds.ENTITY_EAGLE_ARTILLERY_FIRE, SoundSource.HOSTILE, 4.0F, 1.0F);
        // ===== Sync: FIRE animation (7 ticks) =====
        startOneShot(Anim.FIRE, FIRE_TICKS);
    }

    private void updateShots(ServerLevel sw) {
        if (activeShots.isEmpty()) return;

        // Iterating backwards keeps indexes valid when remove(i) drops the current shot.
        for (int i = activeShots.size() - 1; i >= 0; i--) {
            ArtilleryShot shot = activeShots.get(i);

            double oldT = shot.progress;
            shot.progress += 1.0 / SHOT_FLIGHT_TICKS;
            // Clamping makes the last segment end exactly at the end point, so the impact below
            // fires on that tick.
            if (shot.progress > 1.0) shot.progress = 1.0;

            Vec3 from = shot.getPosition(oldT);
            Vec3 to = shot.getPosition(shot.progress);

            spawnFlightSegmentParticles(sw, from, to);

            // stop on blocks ONLY (but leaves are ignored for collision)
            HitResult hit = sw.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));

            // Only the first hit on each tick's segment is checked. A leaf hit skips block impact
            // for that whole segment, even if solid blocks lie past the leaves.
            if (hit.getType() == HitResult.Type.BLOCK) {
                BlockHitResult blockHit = (BlockHitResult) hit;
                var state = sw.getBlockState(blockHit.getBlockPos());
                if (!state.is(BlockTags.LEAVES)) {
                    Vec3 pos = blockHit.getLocation();
                    spawnBreakParticles(sw, pos);
                    doImpactDamage(sw, pos, shot.directTarget);
                    spawnImpactParticles(sw, pos);

                    activeShots.remove(i);

                    // The charge sound is scheduled only when the last shot lands after the volley
                    // has ended and the cooldown is still running.
                    if (activeShots.isEmpty() && shotsLeftInVolley == 0 && cooldown > 0 && chargeSoundDelay < 0) {
                        chargeSoundDelay = 20; // 1 second after the LAST shot lands
                    }

                    continue;
                }

                // If it's leaves, ignore it and keep flying through the arc.
            }

            // If it reaches the end, impact.
            if (shot.progress >= 1.0) {
                // A shot that reaches its end with no block hit detonates in the air at its end
                // point, without break particles.
                doImpactDamage(sw, to, shot.directTarget);
                spawnImpactParticles(sw, to);
                activeShots.remove(i);
                if (activeShots.isEmpty() && shotsLeftInVolley == 0 && cooldown > 0 && chargeSoundDelay < 0) {
                    chargeSoundDelay = 20; // 1 second after the LAST shot lands
                }
            }
        }
    }

    private void spawnFlightSegmentParticles(ServerLevel sw, Vec3 from, Vec3 to) {
        // Subdivide so fast shots still leave a visible trail
        for (int step = 0; step < PARTICLE_STEPS_PER_TICK; step++) {
            // Starts at (1/8) and ends at 1, so the segment's own start point is skipped. The
            // previous segment already drew it.
            double t = (step + 1) / (double) PARTICLE_STEPS_PER_TICK;
            Vec3 p = from.lerp(to, t);
            spawnFlightParticles(sw, p);
        }
    }

    private void spawnFlightParticles(ServerLevel sw, Vec3 pos) {
        spawnForcedParticles(sw, ParticleTypes.END_ROD, pos, 1, 0.02, 0.02, 0.02, 0.0);

        // Deep spark: trail between rod and smoke
        spawnForcedParticles(sw, ParticleTypes.TRIAL_SPAWNER_DETECTED_PLAYER, pos, 1, 0.02, 0.02, 0.02, 0.0);

        // Smoke trail, force-sent to everyone
        spawnForcedParticles(sw, ParticleTypes.SMOKE, pos, 1, 0.05, 0.05, 0.05, 0.01);
    }

    private void spawnBreakParticles(ServerLevel sw, Vec3 pos) {
        // bigger count when it hits a block
        spawnForcedParticles(sw, ParticleTypes.SMOKE, pos, 10, 0.2, 0.2, 0.2, 0.02);
    }

    private void spawnImpactParticles(ServerLevel sw, Vec3 pos) {
        // Always spawn these, regardless of who’s looking.
        spawnForcedParticles(sw, ParticleTypes.EXPLOSION, pos, 1, 0.0, 0.0, 0.0, 0.0);

        spawnForcedParticles(sw, ParticleTypes.ELECTRIC_SPARK, pos, 20, 0.4, 0.4, 0.4, 0.05);
    }

    // ----------damage-----------
    private boolean canDamageAsTarget(LivingEntity e) {
        if (e == null || !e.isAlive()) return false;
        if (e == this) return false;

        return canAttack(e);
    }

    private void doImpactDamage(ServerLevel sw, Vec3 impactPos, @Nullable LivingEntity preferredTarget) {
        // A) Direct hit (ONLY one target): prefer the intended target if it is basically at impact
        LivingEntity direct = null;

        // The intended target takes the direct hit if it is within 2 blocks (distance squared 4)
        // of the impact.
        if (preferredTarget != null
                && preferredTarget.isAlive()
                && canAttack(preferredTarget)
                && preferredTarget.position().distanceToSqr(impactPos) <= 4.0) {
            direct = preferredTarget;
        } else {
            // Otherwise, pick the single closest valid target inside a small radius.
            AABB smallBox = AABB.ofSize(impactPos, 4, 4, 4);
            double bestD2 = Double.MAX_VALUE;

            for (LivingEntity e : sw.getEntitiesOfClass(LivingEntity.class, smallBox, this::canDamageAsTarget)) {
                double d2 = e.position().distanceToSqr(impactPos);
                if (d2 < bestD2) {
                    bestD2 = d2;
                    direct = e;
                }
            }
        }

        // B) Direct damage only to that ONE direct hit entity
        if (direct != null) {
            // mobAttack credits the turret as the attacker, so the usual revenge and aggro rules
            // apply.
            direct.hurtServer(sw, sw.damageSources().mobAttack(this), DIRECT_DAMAGE);
        }

        // C) Splash radius (ONLY here), excluding the direct hit entity
        AABB aoeBox = AABB.ofSize(impactPos, SPLASH_RADIUS * 2, SPLASH_RADIUS * 2, SPLASH_RADIUS * 2);
        // The box gathers candidates, and the distance check below limits them to a 5-block
        // sphere.
        for (LivingEntity e : sw.getEntitiesOfClass(LivingEntity.class, aoeBox, this::canDamageAsTarget)) {
            if (e == direct) continue;
            // Splash damage applies even to entities that get this tick's direct hit through the
            // fallback only if they differ from `direct`. The direct-hit target is never damaged
            // twice.
            if (e.position().distanceToSqr(impactPos) <= SPLASH_RADIUS * SPLASH_RADIUS) {
                e.hurtServer(sw, sw.damageSources().mobAttack(this), SPLASH_DAMAGE);
            }
        }

        sw.playSound(
                null,
                impactPos.x, impactPos.y, impactPos.z,
                ModSounds.ENTITY_EAGLE_ARTILLERY_IMPACT,
                SoundSource.HOSTILE,
                4.0F,
                1.0F + random.nextFloat() * 0.2F // slight variance is nice
        );
    }

    // -----------disk saving----------
    @Override
    protected void addAdditionalSaveData(ValueOutput view) {
        super.addAdditionalSaveData(view);
        view.putInt("ShotCooldown", this.cooldown);
        view.putBoolean("Activated", this.activated);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput view) {
        super.readAdditionalSaveData(view);
        // Missing keys default to 0 cooldown and not activated. An older save therefore fires at
        // once and replays the activation sound.
        this.cooldown = view.getIntOr("ShotCooldown", 0);
        this.activated = view.getBooleanOr("Activated", false);
    }
}
