/*
 * Defines a small amphibious animal that remembers one water block (homeWater), swims while in
 * water, climbs out after a random stay, and hops around shore blocks near that water while on
 * land. aiStep keeps the timers and the remembered water up to date on the server. The AI goals
 * read that state through isTooFarFromWater and the pick*Target helpers and move the toad by
 * writing its velocity directly. travel damps that velocity in water. getAnimState and the tick
 * getters expose the state for animation, and homeWater is saved and loaded as three integers.
 */
package com.garleria.entities;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class HotFootedToad extends Animal {
    /**
     * Returned by getAnimState, where SWIM takes precedence over HOP and HOP over IDLE.
     */
    public enum Anim {
        IDLE,
        HOP,
        SWIM
    }

    /**
     * The water search samples a box of 65 × 17 × 65 blocks around the toad, because nextInt(2r+1)
     * - r yields -r..r (here -32..32 and -8..8).
     */
    private static final int WATER_MEMORY_RADIUS = 32;
    private static final int WATER_MEMORY_VERTICAL_RADIUS = 8;
    /**
     * Squared block distance, so the comfort limit is 8 blocks; a home 9 blocks away gives 81 > 64
     * and counts as too far.
     */
    private static final int MAX_COMFORT_DISTANCE_SQR = 64;
    private static final int WATER_SEARCH_SAMPLES = 96;
    /**
     * beginHop sets hopTicks to this value and aiStep counts it down by one each tick, so HOP
     * persists about 13 ticks after the last hop.
     */
    private static final int HOP_TICKS = 13;
    private static final int BLINK_TICKS = 4;
    private static final double LAND_HOP_SPEED = 0.42;
    private static final double RETURN_HOP_SPEED = 0.54;
    /**
     * Fixed upward velocity for every jumpToward, whatever the horizontal speed.
     */
    private static final double HOP_Y_VELOCITY = 0.54;
    private static final double SWIM_PUSH = 0.075;
    /**
     * Compared squared (36) against the candidate's distance to homeWater in pickShoreHopTarget.
     */
    private static final double SHORE_WANDER_RANGE = 6.0;

    private int hopTicks;
    private int blinkTicks;
    /**
     * The inherited entity random is already set here, because the superclass constructor runs
     * before these field initializers; the first blink comes after 45..124 ticks.
     */
    private int nextBlinkTick = 45 + random.nextInt(80);
    /**
     * Counts consecutive server ticks spent in water; it resets to 0 on land and when the
     * leave-water goal stops.
     */
    private int waterTicks;
    private int nextLeaveWaterTick = 70 + random.nextInt(120);
    /**
     * An absolute tickCount value, not a countdown, so the first search runs 20..79 ticks after
     * creation.
     */
    private int nextWaterSearchTick = 20 + random.nextInt(60);

    /**
     * Null means no known water, and then every goal that needs a shore target declines to start.
     */
    @Nullable
    private BlockPos homeWater;

    public HotFootedToad(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder setAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.18)
                .add(Attributes.FOLLOW_RANGE, 12.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.05);
    }

    /**
     * A lower number means higher priority. Leaving water (0) can take MOVE from swimming (1), and
     * returning to water (2) beats ordinary land hops (3).
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new ToadLeaveWaterGoal(this));
        goalSelector.addGoal(1, new ToadSwimGoal(this));
        goalSelector.addGoal(2, new ReturnToWaterEdgeGoal(this));
        goalSelector.addGoal(3, new ToadLandHopGoal(this));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 5.0F));
        goalSelector.addGoal(5, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean isFood(ItemStack stack) {
        // No item counts as food, so the standard feeding interaction never puts the toad into
        // love mode.
        return false;
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return ModEntities.HOT_FOOTED_TOAD.create(level, EntitySpawnReason.BREEDING);
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            EntitySpawnReason spawnReason,
            @Nullable SpawnGroupData spawnGroupData
    ) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnReason, spawnGroupData);
        BlockPos pos = blockPosition();
        // A toad spawned in water remembers that block. Otherwise homeWater stays null until the
        // periodic search in aiStep finds water.
        homeWater = isWaterLike(level, pos) ? pos.immutable() : null;
        return data;
    }

    @Override
    public void aiStep() {
        // The hop countdown runs on both sides, but everything after the client check is
        // server-only.
        super.aiStep();

        if (hopTicks > 0) hopTicks--;

        if (level().isClientSide()) return;

        // While a blink lasts, blinkTicks counts down. Otherwise nextBlinkTick counts down, and
        // when it reaches 0 a 4-tick blink starts and the next one is scheduled 55..174 ticks
        // later.
        if (blinkTicks > 0) {
            blinkTicks--;
        } else if (--nextBlinkTick <= 0) {
            blinkTicks = BLINK_TICKS;
            nextBlinkTick = 55 + random.nextInt(120);
        }

        if (isInWater()) {
            waterTicks++;
            // isInWater can be true while the block at the toad's position is not water, so the
            // home is only moved to a block that is itself water-like.
            if (isWaterLike(level(), blockPosition())) {
                homeWater = blockPosition().immutable();
            }
        } else {
            waterTicks = 0;
        }

        // Periodically refresh the remembered water, or sooner if it has dried up.
        if (tickCount >= nextWaterSearchTick || homeWater != null && !isWaterLike(level(), homeWater)) {
            // May set homeWater to null when the old home has dried up and nothing is found.
            // Callers then treat the toad as too far from water and skip the shore hops.
            BlockPos found = findNearbyWater(level(), blockPosition(), random);
            // A failed search keeps a still-wet home. If the home is dry and nothing is found, it
            // becomes null; if anything is found, it replaces the home even when the old one was
            // still valid.
            if (found != null || homeWater != null && !isWaterLike(level(), homeWater)) {
                homeWater = found;
            }
            // The next search is rescheduled 120..239 ticks ahead even when this one was triggered
            // early by a dried-up home.
            nextWaterSearchTick = tickCount + 120 + random.nextInt(120);
        }
    }

    @Override
    public void travel(Vec3 travelVector) {
        // Simple damped swimming instead of the default fluid physics.
        if (isEffectiveAi() && isInWater()) {
            // Adds a 0.02 push along the input, moves, then keeps 86% of the velocity, so speed
            // set by the swim goals decays each tick. This branch adds no gravity or buoyancy of
            // its own.
            moveRelative(0.02F, travelVector);
            move(MoverType.SELF, getDeltaMovement());
            setDeltaMovement(getDeltaMovement().scale(0.86));
            return;
        }

        super.travel(travelVector);
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        // The hops launch upward at 0.54 per tick, and this override means landings never hurt.
        return false;
    }

    @Override
    public boolean canBreatheUnderwater() {
        // Lets the swim goal aim at submerged blocks without the toad drowning.
        return true;
    }

    @Override
    public float maxUpStep() {
        // A step height above one block lets it walk straight up full-block ledges along a shore.
        return 1.05F;
    }

    public Anim getAnimState() {
        if (isInWater()) return Anim.SWIM;
        // Moving faster than 0.01 blocks per tick horizontally, or still following a path, also
        // counts as hopping when the hop timer has run out.
        if (hopTicks > 0 || getDeltaMovement().horizontalDistanceSqr() > 0.0001 || !getNavigation().isDone()) {
            return Anim.HOP;
        }
        return Anim.IDLE;
    }

    public int getHopTicks() {
        return hopTicks;
    }

    public int getBlinkTicks() {
        return blinkTicks;
    }

    private void beginHop() {
        hopTicks = HOP_TICKS;
    }

    /**
     * Launches a single ballistic hop. Horizontal speed goes toward the target and vertical speed
     * is fixed. A target within 0.01 blocks horizontally is ignored, to avoid normalizing a zero
     * vector.
     */
    private void jumpToward(Vec3 target, double speed) {
        Vec3 delta = target.subtract(position());
        Vec3 horizontal = new Vec3(delta.x, 0.0, delta.z);
        if (horizontal.lengthSqr() < 0.0001) return;

        Vec3 direction = horizontal.normalize();
        // Navigation is stopped so the path follower does not overwrite the velocity set next.
        getNavigation().stop();
        setDeltaMovement(direction.x * speed, HOP_Y_VELOCITY, direction.z * speed);
        // Converts the direction to yaw where 0 faces +Z: the direction (0,0,1) gives atan2 = 90°,
        // minus 90 = 0°.
        setYRot((float) (Math.atan2(direction.z, direction.x) * 180.0 / Math.PI) - 90.0F);
        // Marks the velocity change so the server sends the new motion to clients.
        hurtMarked = true;
        beginHop();
    }

    private void faceMovement(Vec3 direction, float maxTurn) {
        Vec3 horizontal = new Vec3(direction.x, 0.0, direction.z);
        if (horizontal.lengthSqr() < 0.0001) return;

        // Turns only the fraction maxTurn of the wrapped angle difference. From 170° toward -170°,
        // wrapDegrees gives 20°, and at 0.35 the toad turns 7° to 177° instead of swinging 340°
        // the other way.
        float targetYaw = (float) (Math.atan2(horizontal.z, horizontal.x) * 180.0 / Math.PI) - 90.0F;
        float yaw = getYRot() + Mth.wrapDegrees(targetYaw - getYRot()) * maxTurn;
        setYRot(yaw);
        this.yBodyRot = yaw;
        this.yHeadRot = yaw;
    }

    private boolean isTooFarFromWater() {
        if (isInWater()) return false;
        BlockPos water = homeWater;
        // Having no home at all counts as too far, but a toad in water is never too far.
        return water == null || water.distSqr(blockPosition()) > MAX_COMFORT_DISTANCE_SQR;
    }

    /**
     * Samples 30 random blocks in a square around the home, at least ±3 wide (±4 for range 4.0)
     * and ±2 high. It keeps the accepted block nearest the toad. When homeWater is set it never
     * returns null, because it falls back to the home's centre.
     */
    @Nullable
    private Vec3 pickWaterEdgeTarget(double range) {
        BlockPos water = homeWater;
        if (water == null) return null;

        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        int radius = Math.max(3, (int) Math.ceil(range));
        for (int i = 0; i < 30; i++) {
            int x = water.getX() + random.nextInt(radius * 2 + 1) - radius;
            int z = water.getZ() + random.nextInt(radius * 2 + 1) - radius;
            int y = water.getY() + random.nextInt(5) - 2;
            mutable.set(x, y, z);

            // Accepts either water or air with solid ground below and water close by.
            if (isWaterLike(level(), mutable) || isSolidGroundNearWater(level(), mutable)) {
                double distance = mutable.distToCenterSqr(position());
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = mutable.immutable();
                }
            }
        }

        return best == null ? Vec3.atCenterOf(water) : Vec3.atBottomCenterOf(best);
    }

    /**
     * Prefers a short hop by taking the nearest of 24 standable spots within ±3 blocks of the toad
     * that also lie within 6 blocks of home.
     */
    @Nullable
    private Vec3 pickShoreHopTarget() {
        BlockPos water = homeWater;
        if (water == null) return null;

        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < 24; i++) {
            int x = blockPosition().getX() + random.nextInt(7) - 3;
            int z = blockPosition().getZ() + random.nextInt(7) - 3;
            int y = blockPosition().getY() + random.nextInt(3) - 1;
            mutable.set(x, y, z);

            if (mutable.distSqr(water) > SHORE_WANDER_RANGE * SHORE_WANDER_RANGE) continue;
            if (!isSolidGroundNearWater(level(), mutable)) continue;

            double distance = mutable.distToCenterSqr(position());
            // Squared distance from the toad's feet to a block centre. The toad's own block is
            // about 0.25 and is excluded by 0.75, while an adjacent block is about 1.25 and
            // allowed.
            if (distance > 0.75 && distance < bestDistance) {
                bestDistance = distance;
                best = mutable.immutable();
            }
        }

        // When no shore spot qualifies, this falls back to the water edge, which is non-null
        // whenever a home exists.
        return best == null ? pickWaterEdgeTarget(4.0) : Vec3.atBottomCenterOf(best);
    }

    /**
     * Looks up to ±6 blocks sideways and ±3 vertically for the nearest dry, standable block near
     * water, ignoring homeWater entirely. It returns null if none of the 40 samples fits, and then
     * the leave-water goal does not start.
     */
    @Nullable
    private Vec3 pickNearbyShoreExitTarget() {
        BlockPos base = blockPosition();
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;

        for (int i = 0; i < 40; i++) {
            int x = base.getX() + random.nextInt(13) - 6;
            int y = base.getY() + random.nextInt(7) - 3;
            int z = base.getZ() + random.nextInt(13) - 6;
            mutable.set(x, y, z);

            if (!isSolidGroundNearWater(level(), mutable)) continue;
            if (isWaterLike(level(), mutable)) continue;

            double distance = mutable.distToCenterSqr(position());
            if (distance > 1.0 && distance < bestDistance) {
                bestDistance = distance;
                best = mutable.immutable();
            }
        }

        // Raised 0.35 so the swim direction points slightly above the bank.
        return best == null ? null : Vec3.atBottomCenterOf(best).add(0.0, 0.35, 0.0);
    }

    private boolean wantsToLeaveWater() {
        // Out of water this is always false, since the threshold only applies to time spent
        // swimming.
        return isInWater() && waterTicks >= nextLeaveWaterTick;
    }

    private void resetLeaveWaterDelay() {
        waterTicks = 0;
        // Later stays last longer than the first one: 90..239 in-water ticks, against 70..189
        // initially.
        nextLeaveWaterTick = 90 + random.nextInt(150);
    }

    // Spawns only on air above shore blocks within the sky-lake height band.
    public static boolean checkHotFootedToadSpawnRules(
            EntityType<? extends Mob> type,
            ServerLevelAccessor level,
            EntitySpawnReason spawnReason,
            BlockPos pos,
            RandomSource random
    ) {
        // Cheap height and block checks run first, and the && chain stops at the first failing
        // condition before the generic mob spawn check runs.
        return pos.getY() >= 360
                && pos.getY() <= 470
                && level.getBlockState(pos).isAir()
                && isSkyLakeShoreSpawnBlock(level.getBlockState(pos.below()))
                && Mob.checkMobSpawnRules(type, level, spawnReason, pos, random);
    }

    @Nullable
    private static BlockPos findNearbyWater(BlockGetter level, BlockPos origin, RandomSource random) {
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;

        // Checks the toad's own column first, from two blocks below to two above, and returns the
        // first hit without sampling further.
        for (int y = -2; y <= 2; y++) {
            mutable.set(origin.getX(), origin.getY() + y, origin.getZ());
            if (isWaterLike(level, mutable)) return mutable.immutable();
        }

        // Falls back to 96 random samples in the remembered-water box and keeps the water block
        // nearest the origin. It returns null if every sample misses.
        for (int i = 0; i < WATER_SEARCH_SAMPLES; i++) {
            int x = origin.getX() + random.nextInt(WATER_MEMORY_RADIUS * 2 + 1) - WATER_MEMORY_RADIUS;
            int y = origin.getY() + random.nextInt(WATER_MEMORY_VERTICAL_RADIUS * 2 + 1) - WATER_MEMORY_VERTICAL_RADIUS;
            int z = origin.getZ() + random.nextInt(WATER_MEMORY_RADIUS * 2 + 1) - WATER_MEMORY_RADIUS;
            mutable.set(x, y, z);
            if (!isWaterLike(level, mutable)) continue;

            double distance = mutable.distSqr(origin);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = mutable.immutable();
            }
        }

        return best;
    }

    private static boolean isSolidGroundNearWater(BlockGetter level, BlockPos pos) {
        // A standable shore spot is air with a solid block underneath and water within 3 blocks
        // sideways and 2 vertically.
        return level.getBlockState(pos.below()).isSolid()
                && level.getBlockState(pos).isAir()
                && hasNearbyWater(level, pos, 3, 2);
    }

    /**
     * Scans the whole (2r+1) × (2v+1) × (2r+1) box and exits at the first water. With 3 and 2 that
     * is at most 7 × 5 × 7 = 245 block lookups per candidate.
     */
    private static boolean hasNearbyWater(BlockGetter level, BlockPos origin, int radius, int verticalRadius) {
        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int y = -verticalRadius; y <= verticalRadius; y++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    mutable.set(origin.getX() + x, origin.getY() + y, origin.getZ() + z);
                    if (isWaterLike(level, mutable)) return true;
                }
            }
        }
        return false;
    }

    private static boolean isWaterLike(BlockGetter level, BlockPos pos) {
        // The fluid check also catches flowing water and any block holding water fluid, not only
        // the water block itself.
        return level.getBlockState(pos).is(Blocks.WATER) || level.getFluidState(pos).is(FluidTags.WATER);
    }

    private static boolean isSkyLakeShoreSpawnBlock(BlockState state) {
        Block block = state.getBlock();
        return block == Blocks.CLAY
                || block == Blocks.GRAVEL
                || block == Blocks.ROOTED_DIRT
                || block == Blocks.COARSE_DIRT
                || block == Blocks.GRASS_BLOCK;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Nothing is written when there is no home, so a reloaded toad starts with null and relies
        // on the aiStep search.
        if (homeWater != null) {
            output.putInt("HomeWaterX", homeWater.getX());
            output.putInt("HomeWaterY", homeWater.getY());
            output.putInt("HomeWaterZ", homeWater.getZ());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // All three keys must be present; otherwise the field keeps its default null.
        if (input.getInt("HomeWaterX").isPresent()
                && input.getInt("HomeWaterY").isPresent()
                && input.getInt("HomeWaterZ").isPresent()) {
            homeWater = new BlockPos(
                    input.getIntOr("HomeWaterX", blockPosition().getX()),
                    input.getIntOr("HomeWaterY", blockPosition().getY()),
                    input.getIntOr("HomeWaterZ", blockPosition().getZ())
            );
        }
    }

    /**
     * Performs one hop toward the water edge when the toad is too far from home. It runs only
     * while that hop is airborne, so each landing re-checks canUse and may start another hop.
     */
    private static class ReturnToWaterEdgeGoal extends Goal {
        private final HotFootedToad toad;

        @Nullable
        private Vec3 target;

        ReturnToWaterEdgeGoal(HotFootedToad toad) {
            this.toad = toad;
            this.setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            if (!toad.isTooFarFromWater()) return false;
            // With no home, isTooFarFromWater is true but this target is null, so the goal never
            // runs until water has been found.
            target = toad.pickWaterEdgeTarget(4.0);
            return target != null;
        }

        @Override
        public void start() {
            if (target != null) toad.jumpToward(target, RETURN_HOP_SPEED);
        }

        @Override
        public boolean canContinueToUse() {
            return target != null && toad.isTooFarFromWater() && !toad.onGround();
        }
    }

    /**
     * Steers the toad toward a nearby bank by blending its velocity each tick. It gives one exit
     * hop when it gets close and steeper climb hops if progress stalls.
     */
    private static class ToadLeaveWaterGoal extends Goal {
        private final HotFootedToad toad;

        @Nullable
        private Vec3 target;
        private int leaveTicks;
        private int stuckTicks;
        private int climbCooldown;
        private boolean didExitHop;
        private double lastDistanceSqr;

        ToadLeaveWaterGoal(HotFootedToad toad) {
            this.toad = toad;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            if (!toad.wantsToLeaveWater()) return false;
            target = toad.pickNearbyShoreExitTarget();
            return target != null;
        }

        @Override
        public void start() {
            // A budget of 70 ticks, spent only while the toad is still in water.
            leaveTicks = 70;
            stuckTicks = 0;
            climbCooldown = 0;
            didExitHop = false;
            lastDistanceSqr = Double.MAX_VALUE;
        }

        @Override
        public boolean canContinueToUse() {
            // Keeps running while the toad swims or is mid-hop, and ends once it stands on ground
            // out of water or the budget runs out.
            return target != null && leaveTicks > 0 && (toad.isInWater() || !toad.onGround());
        }

        @Override
        public void tick() {
            if (target == null) return;
            // Once the hop carries it out of the water, ticks do nothing and the toad follows its
            // arc.
            if (!toad.isInWater()) return;
            leaveTicks--;

            Vec3 toTarget = target.subtract(toad.position());
            if (toTarget.lengthSqr() < 0.0001) return;
            double distanceSqr = toTarget.lengthSqr();
            // An improvement smaller than 0.04 in squared distance counts as stalled: going from
            // 4.0 to 3.97 gives 4.01 ≥ 4.0, so stuckTicks rises.
            if (distanceSqr + 0.04 >= lastDistanceSqr) {
                stuckTicks++;
            } else {
                stuckTicks = 0;
            }
            lastDistanceSqr = distanceSqr;
            if (climbCooldown > 0) climbCooldown--;

            Vec3 direction = toTarget.normalize();
            Vec3 movement = toad.getDeltaMovement();
            toad.faceMovement(direction, 0.45F);

            // Near the shore, hop out once; if progress stalls, retry with a steeper climb hop.
            boolean closeToShore = new Vec3(toTarget.x, 0.0, toTarget.z).lengthSqr() < 3.25;
            // Within about 1.8 blocks horizontally (squared 3.25), eight stalled ticks in a row
            // allow a climb hop, at most one every 12 ticks.
            boolean needsClimbHop = closeToShore && stuckTicks >= 8 && climbCooldown <= 0;
            if ((!didExitHop && closeToShore) || needsClimbHop) {
                // The first exit hop pushes 0.34 both up and forward. A climb hop trades forward
                // push (0.28) for lift (0.48) to clear a ledge.
                double lift = needsClimbHop ? 0.48 : 0.34;
                double push = needsClimbHop ? 0.28 : 0.34;
                toad.setDeltaMovement(direction.x * push, lift, direction.z * push);
                toad.hurtMarked = true;
                didExitHop = true;
                stuckTicks = 0;
                climbCooldown = 12;
            } else {
                // Otherwise it keeps 72% of horizontal speed and adds 0.13 toward the target. It
                // also keeps 68% of vertical speed and adds at least 0.035 upward, so the toad
                // drifts toward the surface.
                toad.setDeltaMovement(
                        movement.x * 0.72 + direction.x * 0.13,
                        movement.y * 0.68 + Math.max(0.035, direction.y * 0.1),
                        movement.z * 0.72 + direction.z * 0.13
                );
            }

            toad.getLookControl().setLookAt(target.x, target.y, target.z, 22.0F, 18.0F);
            toad.beginHop();
        }

        @Override
        public void stop() {
            // Restarting the in-water timer here applies also when the goal timed out, so a failed
            // exit waits 90..239 more water ticks before the next try.
            toad.resetLeaveWaterDelay();
            target = null;
            leaveTicks = 0;
            stuckTicks = 0;
            climbCooldown = 0;
            didExitHop = false;
            lastDistanceSqr = Double.MAX_VALUE;
        }
    }

    /**
     * Picks a random nearby water block and steers toward it for a limited number of ticks,
     * blending its velocity each tick.
     */
    private static class ToadSwimGoal extends Goal {
        private final HotFootedToad toad;

        @Nullable
        private Vec3 target;
        private int cooldown;
        private int swimTicks;

        ToadSwimGoal(HotFootedToad toad) {
            this.toad = toad;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
            this.cooldown = 10 + toad.getRandom().nextInt(30);
        }

        @Override
        public boolean canUse() {
            if (!toad.isInWater()) return false;
            // The cooldown blocks a new search only while an old target is still held. Since stop
            // and failed searches leave target null, the next call after either searches at once.
            if (--cooldown > 0 && target != null) return false;
            cooldown = 20 + toad.getRandom().nextInt(45);
            target = findWaterTarget();
            return target != null;
        }

        @Override
        public void start() {
            swimTicks = 35 + toad.getRandom().nextInt(45);
        }

        @Override
        public boolean canContinueToUse() {
            // Stops on leaving the water, on timeout (35..79 ticks), or when within about 0.67
            // blocks (squared 0.45) of the target.
            return toad.isInWater() && target != null && swimTicks > 0 && toad.distanceToSqr(target) > 0.45;
        }

        @Override
        public void tick() {
            if (target == null) return;
            swimTicks--;

            Vec3 toTarget = target.subtract(toad.position());
            if (toTarget.lengthSqr() < 0.0001) return;

            Vec3 direction = toTarget.normalize();
            Vec3 movement = toad.getDeltaMovement();
            toad.faceMovement(direction, 0.35F);
            // Each tick keeps 82% of horizontal and 78% of vertical speed. It adds 0.075 toward
            // the target horizontally and 0.075 × 0.65 = 0.04875 along the vertical component of
            // the direction.
            toad.setDeltaMovement(
                    movement.x * 0.82 + direction.x * SWIM_PUSH,
                    movement.y * 0.78 + direction.y * SWIM_PUSH * 0.65,
                    movement.z * 0.82 + direction.z * SWIM_PUSH
            );
            toad.getLookControl().setLookAt(target.x, target.y, target.z, 18.0F, 18.0F);
            toad.beginHop();
        }

        @Override
        public void stop() {
            target = null;
            swimTicks = 0;
        }

        @Nullable
        private Vec3 findWaterTarget() {
            BlockPos base = toad.blockPosition();
            BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
            for (int i = 0; i < 18; i++) {
                int x = base.getX() + toad.getRandom().nextInt(9) - 4;
                int y = base.getY() + toad.getRandom().nextInt(5) - 2;
                int z = base.getZ() + toad.getRandom().nextInt(9) - 4;
                mutable.set(x, y, z);
                if (isWaterLike(toad.level(), mutable)) {
                    return Vec3.atCenterOf(mutable);
                }
            }
            return isWaterLike(toad.level(), base) ? Vec3.atCenterOf(base) : null;
        }
    }

    /**
     * Makes one land hop at a time, usually to a nearby shore spot and sometimes back to the water
     * edge. It runs only for as long as the toad is airborne.
     */
    private static class ToadLandHopGoal extends Goal {
        private final HotFootedToad toad;

        @Nullable
        private Vec3 target;
        private int cooldown;

        ToadLandHopGoal(HotFootedToad toad) {
            this.toad = toad;
            this.setFlags(EnumSet.of(Flag.MOVE));
            this.cooldown = 8 + toad.getRandom().nextInt(24);
        }

        @Override
        public boolean canUse() {
            // The cooldown is decremented before the other checks and is not reset when they fail.
            // A toad that is swimming or airborne therefore hops as soon as it is grounded again.
            if (--cooldown > 0) return false;
            if (toad.isPassenger() || toad.isInWater() || !toad.onGround()) return false;

            cooldown = 14 + toad.getRandom().nextInt(42);
            // One call in four (nextInt(4) == 0) heads for the water edge, and the rest pick a
            // short shore hop. With a home set, both paths yield a target.
            target = toad.getRandom().nextInt(4) == 0 ? toad.pickWaterEdgeTarget(4.0) : toad.pickShoreHopTarget();
            return target != null;
        }

        @Override
        public void start() {
            if (target != null) toad.jumpToward(target, LAND_HOP_SPEED);
        }

        @Override
        public boolean canContinueToUse() {
            // Ends on landing, so the next hop has to pass canUse and its fresh 14..55-tick
            // cooldown.
            return target != null && !toad.onGround();
        }

        @Override
        public void stop() {
            target = null;
        }
    }
}
