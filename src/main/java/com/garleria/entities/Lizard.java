/*
 * Defines a small animal that can cling to the side of a log and climb it, with extra state kept
 * in synced entity data that public getters expose. On the server, aiStep runs a timed idle
 * animation state and drops hot-footed toad targets that reach water. The nested climb goal picks
 * a log with free air beside it, walks there, then pins the lizard to that face while it climbs,
 * waits and descends. Only the climbing flags, the side and the home trunk are saved, so a lizard
 * loaded mid-climb is moved off the trunk on its first server tick.
 */
package com.garleria.entities;

import com.garleria.item.ModPets;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class Lizard extends Animal {
    /**
     * Holds 0 when no idle special is playing, or 1 or 2 for the variant picked in aiStep;
     * IDLE_SPECIAL_TIME counts up from 1 while one plays and is 0 otherwise.
     */
    private static final EntityDataAccessor<Integer> IDLE_SPECIAL = SynchedEntityData.defineId(Lizard.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> IDLE_SPECIAL_TIME = SynchedEntityData.defineId(Lizard.class, EntityDataSerializers.INT);
    /**
     * While true the hitbox switches to the narrow climbing size; CLIMB_SIDE stores the trunk face
     * as 0 north, 1 south, 2 west, 3 east.
     */
    private static final EntityDataAccessor<Boolean> CLIMBING = SynchedEntityData.defineId(Lizard.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> CLIMB_SIDE = SynchedEntityData.defineId(Lizard.class, EntityDataSerializers.INT);
    /**
     * When set, faceWall turns the lizard 180 degrees from the trunk-facing yaw.
     */
    private static final EntityDataAccessor<Boolean> CLIMB_DESCENDING = SynchedEntityData.defineId(Lizard.class, EntityDataSerializers.BOOLEAN);
    /**
     * Set by readAdditionalSaveData when a save says the lizard was climbing, and cleared by the
     * first server aiStep that acts on it.
     */
    private boolean recoverClimbAfterLoad;

    /**
     * The last trunk mounted; findTree tries it first, it is dropped once the block is no longer a
     * log, and it is written to the save.
     */
    @Nullable
    private BlockPos homeTrunk;

    public Lizard(EntityType<? extends Animal> entityType, Level level) {
        super(entityType, level);
        // High water costs make paths avoid water and the blocks beside it.
        this.setPathfindingMalus(PathType.WATER, 32.0F);
        this.setPathfindingMalus(PathType.WATER_BORDER, 12.0F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(IDLE_SPECIAL, 0);
        builder.define(IDLE_SPECIAL_TIME, 0);
        builder.define(CLIMBING, false);
        builder.define(CLIMB_SIDE, 0);
        builder.define(CLIMB_DESCENDING, false);
    }

    public static AttributeSupplier.Builder setAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 6.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.24D)
                .add(Attributes.ATTACK_DAMAGE, 2.0D)
                .add(Attributes.FOLLOW_RANGE, 16.0D)
                .add(Attributes.STEP_HEIGHT, 0.6D);
    }

    public static boolean checkSpawnRules(EntityType<? extends Animal> entityType, ServerLevelAccessor level, EntitySpawnReason spawnType, BlockPos pos, RandomSource random) {
        // Adds to the normal animal rules that the spawn block must hold no fluid.
        return Animal.checkAnimalSpawnRules(entityType, level, spawnType, pos, random) && level.getFluidState(pos).isEmpty();
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Flees players within 3.5 blocks unless either hand holds a toad, the same item that
        // tempts and breeds it.
        this.goalSelector.addGoal(1, new AvoidEntityGoal<>(this, Player.class, 3.5F, 1.05D, 1.3D, player -> !this.isFood(player.getMainHandItem()) && !this.isFood(player.getOffhandItem())));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.25D, false));
        // Ranks below melee, and its canUse also requires no target, so combat takes over from
        // climbing.
        this.goalSelector.addGoal(3, new LizardClimbGoal(this));
        this.goalSelector.addGoal(4, new BreedGoal(this, 1.0D));
        this.goalSelector.addGoal(5, new TemptGoal(this, 1.1D, this::isFood, false));
        this.goalSelector.addGoal(6, new RandomStrollGoal(this, 1.0D, 70));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Targets toads only while they are out of water and their block holds no fluid; the 10 is
        // the random check interval.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, HotFootedToad.class, 10, true, false, (toad, level) -> !toad.isInWater() && level.getFluidState(toad.blockPosition()).isEmpty()));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The rest runs on the server only; synced data carries the results to clients.
        if (this.level().isClientSide()) return;
        if (recoverClimbAfterLoad) {
            recoverClimbAfterLoad = false;
            detachFromSavedClimb();
        }

        // Re-checks the water test every tick, so a chase that is already under way ends once the
        // toad gets into water.
        if (this.getTarget() instanceof HotFootedToad toad
                && (toad.isInWater() || !this.level().getFluidState(toad.blockPosition()).isEmpty())) {
            this.setTarget(null);
            this.getNavigation().stop();
        }

        // Timer trace: it starts at 1 and goes up each tick; for variant 1, when the read value
        // reaches 36 both fields go back to 0, so it lasts 36 ticks, and variant 2 lasts 44.
        int time = this.entityData.get(IDLE_SPECIAL_TIME);
        if (time > 0) {
            this.entityData.set(IDLE_SPECIAL_TIME, time + 1);
            int duration = this.entityData.get(IDLE_SPECIAL) == 1 ? 36 : 44;
            if (time >= duration) {
                this.entityData.set(IDLE_SPECIAL, 0);
                this.entityData.set(IDLE_SPECIAL_TIME, 0);
            }
        } else if (this.getNavigation().isDone() && !isClimbing() && this.random.nextInt(260) == 0) {
            this.entityData.set(IDLE_SPECIAL, this.random.nextBoolean() ? 1 : 2);
            this.entityData.set(IDLE_SPECIAL_TIME, 1);
        }
    }

    public int getIdleSpecial() {
        return this.entityData.get(IDLE_SPECIAL);
    }

    public int getIdleSpecialTime() {
        return this.entityData.get(IDLE_SPECIAL_TIME);
    }

    public boolean isClimbing() {
        return this.entityData.get(CLIMBING);
    }

    /**
     * Refreshes dimensions only on a real change; clients do their own refresh through
     * onSyncedDataUpdated.
     */
    private void setClimbing(boolean climbing) {
        if (this.entityData.get(CLIMBING) != climbing) {
            this.entityData.set(CLIMBING, climbing);
            this.refreshDimensions();
        }
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        // Narrow, upright hitbox while clinging flat against the trunk.
        if (isClimbing()) {
            // Scaled by age scale, so a baby's climbing box shrinks along with its normal one.
            return EntityDimensions.scalable(0.22F, 0.85F).withEyeHeight(0.68F).scale(this.getAgeScale());
        }

        return super.getDefaultDimensions(pose);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> data) {
        super.onSyncedDataUpdated(data);
        // Clients get CLIMBING through sync rather than setClimbing, so the hitbox must be rebuilt
        // here to match the server.
        if (CLIMBING.equals(data)) {
            this.refreshDimensions();
        }
    }

    public int getClimbSide() {
        return this.entityData.get(CLIMB_SIDE);
    }

    private void setClimbSide(Direction side) {
        // NORTH and any vertical direction map to 0; climbSideDirection reverses this mapping.
        this.entityData.set(CLIMB_SIDE, switch (side) {
            case SOUTH -> 1;
            case WEST -> 2;
            case EAST -> 3;
            default -> 0;
        });
    }

    public boolean isClimbDescending() {
        return this.entityData.get(CLIMB_DESCENDING);
    }

    private void setClimbDescending(boolean descending) {
        this.entityData.set(CLIMB_DESCENDING, descending);
    }

    private Direction climbSideDirection() {
        return switch (this.getClimbSide()) {
            case 1 -> Direction.SOUTH;
            case 2 -> Direction.WEST;
            case 3 -> Direction.EAST;
            default -> Direction.NORTH;
        };
    }

    /**
     * Rebuilds the trunk from the feet position and the saved side, because the goal's trunk field
     * is not saved; if the block beside the feet is not a log, the one below it is used.
     */
    private void detachFromSavedClimb() {
        Direction side = climbSideDirection();
        BlockPos feet = this.blockPosition();
        BlockPos trunk = feet.relative(side.getOpposite());
        if (!this.level().getBlockState(trunk).is(BlockTags.LOGS)) {
            BlockPos below = trunk.below();
            if (this.level().getBlockState(below).is(BlockTags.LOGS)) trunk = below;
        }

        // The same 0.265 step-out that detachForGroundHitbox uses; for example, on the north side
        // of a trunk at z 10 the lizard lands at z 9.735, and the final else covers EAST.
        double offset = 0.265D;
        double x = trunk.getX() + 0.5D;
        double z = trunk.getZ() + 0.5D;
        if (side == Direction.NORTH) z = trunk.getZ() - offset;
        else if (side == Direction.SOUTH) z = trunk.getZ() + 1.0D + offset;
        else if (side == Direction.WEST) x = trunk.getX() - offset;
        else x = trunk.getX() + 1.0D + offset;

        this.setPos(x, this.getY(), z);
        this.setClimbing(false);
        this.setClimbDescending(false);
        this.setNoGravity(false);
        // Clears horizontal motion and keeps only downward vertical speed, so gravity takes over
        // without an upward drift.
        this.setDeltaMovement(0.0D, Math.min(0.0D, this.getDeltaMovement().y), 0.0D);
        // Marks the motion as changed so the new velocity reaches clients.
        this.hurtMarked = true;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Climbing", this.isClimbing());
        output.putInt("ClimbSide", this.getClimbSide());
        output.putBoolean("ClimbDescending", this.isClimbDescending());
        // The home coordinates are written only when one exists, and HasClimbHome tells the reader
        // whether they are there.
        if (homeTrunk != null) {
            output.putBoolean("HasClimbHome", true);
            output.putInt("ClimbHomeX", homeTrunk.getX());
            output.putInt("ClimbHomeY", homeTrunk.getY());
            output.putInt("ClimbHomeZ", homeTrunk.getZ());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Clamping keeps bad saved values within the 0 to 3 side encoding.
        int side = Mth.clamp(input.getIntOr("ClimbSide", 0), 0, 3);
        this.entityData.set(CLIMB_SIDE, side);
        this.entityData.set(CLIMB_DESCENDING, input.getBooleanOr("ClimbDescending", false));
        boolean climbing = input.getBooleanOr("Climbing", false);
        // Restores the narrow hitbox until aiStep detaches the lizard.
        this.setClimbing(climbing);
        if (climbing) {
            // Detach from the trunk on the first server tick after loading.
            this.setNoGravity(true);
            this.recoverClimbAfterLoad = true;
        }
        if (input.getBooleanOr("HasClimbHome", false)) {
            // Any missing coordinate falls back to the lizard's own position.
            homeTrunk = new BlockPos(
                    input.getIntOr("ClimbHomeX", this.blockPosition().getX()),
                    input.getIntOr("ClimbHomeY", this.blockPosition().getY()),
                    input.getIntOr("ClimbHomeZ", this.blockPosition().getZ())
            );
        }
    }

    public boolean isFood(ItemStack stack) {
        // The shared food test for breeding, tempting and the player-avoid exception.
        return stack.is(ModPets.HOT_FOOTED_TOAD);
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        // The child comes from the lizard entity type and takes nothing from either parent.
        return ModEntities.LIZARD.create(level, EntitySpawnReason.BREEDING);
    }

    /**
     * Runs a phase machine: 0 walks to the approach block, 1 climbs, 2 waits, 3 descends, and 4
     * makes canContinueToUse fail so stop runs.
     */
    private static final class LizardClimbGoal extends Goal {
        private final Lizard lizard;
        @Nullable
        private BlockPos trunk;
        @Nullable
        private BlockPos approach;
        /**
         * The trunk face the lizard clings to, chosen by tryTrunk and read by snapToWall, faceWall
         * and the detach code.
         */
        private Direction wallSide = Direction.NORTH;
        private int phase;
        private int phaseTicks;
        private int dwellTicks;
        /**
         * The Y where the lizard mounted, used to cap the climb height and to end the descent.
         */
        private double climbStartY;

        private LizardClimbGoal(Lizard lizard) {
            this.lizard = lizard;
            // Claims MOVE and LOOK, so goals that need the same controls cannot run at the same
            // time as climbing.
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // The cheap 1 in 45 roll comes before findTree, which scans blocks and also fills
            // trunk, approach and wallSide as a side effect.
            return lizard.getTarget() == null && !lizard.isInLove() && lizard.random.nextInt(45) == 0 && findTree();
        }

        /**
         * Checks the home trunk first, then up to 36 random columns within 7 blocks, testing logs
         * from two blocks below to one block above the feet, so at most 144 blocks.
         */
        private boolean findTree() {
            if (lizard.homeTrunk != null) {
                if (tryTrunk(lizard.homeTrunk)) return true;
                // A home that is still a log but has every side blocked is kept for later tries.
                if (!lizard.level().getBlockState(lizard.homeTrunk).is(BlockTags.LOGS)) lizard.homeTrunk = null;
            }

            BlockPos origin = lizard.blockPosition();
            for (int attempt = 0; attempt < 36; attempt++) {
                int dx = lizard.random.nextInt(15) - 7;
                int dz = lizard.random.nextInt(15) - 7;
                BlockPos base = origin.offset(dx, -1, dz);
                for (int dy = -1; dy <= 2; dy++) {
                    BlockPos log = base.above(dy);
                    if (tryTrunk(log)) return true;
                }
            }
            return false;
        }

        private boolean tryTrunk(BlockPos log) {
            if (!lizard.level().getBlockState(log).is(BlockTags.LOGS)) return false;
            Direction[] sides = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
            // Starts at a random side and wraps around, so every side is checked but none is
            // always preferred.
            int firstSide = lizard.random.nextInt(sides.length);
            for (int sideIndex = 0; sideIndex < sides.length; sideIndex++) {
                Direction side = sides[(firstSide + sideIndex) % sides.length];
                BlockPos feet = log.relative(side);
                // The block beside the log and the block above it must both be air, and no other
                // climbing lizard may hold that side.
                if (lizard.level().getBlockState(feet).isAir()
                        && lizard.level().getBlockState(feet.above()).isAir()
                        && !isSideOccupied(feet)) {
                    this.trunk = log.immutable();
                    this.approach = feet.immutable();
                    this.wallSide = side;
                    return true;
                }
            }
            return false;
        }

        private boolean isSideOccupied(BlockPos feet) {
            // The unit box grows by 0.2 horizontally and 3.5 vertically, giving a column 1.4 wide
            // from 3.5 below to 4.5 above the feet block, which covers a lizard anywhere along
            // that climb.
            AABB sideSpace = new AABB(feet).inflate(0.2D, 3.5D, 0.2D);
            return !lizard.level().getEntitiesOfClass(Lizard.class, sideSpace, other -> other != lizard && other.isAlive() && other.isClimbing()).isEmpty();
        }

        @Override
        public boolean canContinueToUse() {
            if (trunk == null || !lizard.level().getBlockState(trunk).is(BlockTags.LOGS)) {
                // Forgets the home when its log has gone.
                if (trunk != null && trunk.equals(lizard.homeTrunk)) lizard.homeTrunk = null;
                return false;
            }
            // Occupancy is not checked here during phase 0, because tick checks it just before
            // mounting; once mounted, another lizard climbing the same side ends the goal.
            return approach != null && phase < 4 && lizard.getTarget() == null && (phase == 0 || !isSideOccupied(approach));
        }

        @Override
        public void start() {
            this.phase = 0;
            this.phaseTicks = 0;
            lizard.getNavigation().moveTo(approach.getX() + 0.5D, approach.getY(), approach.getZ() + 0.5D, 1.0D);
        }

        @Override
        public void tick() {
            this.phaseTicks++;
            if (phase == 0) {
                lizard.getLookControl().setLookAt(trunk.getX() + 0.5D, trunk.getY() + 1.0D, trunk.getZ() + 0.5D);
                // A squared distance under 1.5 means within about 1.22 blocks of the approach
                // centre; mounting stops navigation, sets the synced side and flags, turns off
                // gravity and records the home.
                if (lizard.distanceToSqr(Vec3.atCenterOf(approach)) < 1.5D && !isSideOccupied(approach)) {
                    this.phase = 1;
                    this.phaseTicks = 0;
                    this.climbStartY = lizard.getY();
                    lizard.getNavigation().stop();
                    lizard.setClimbSide(wallSide);
                    lizard.setClimbDescending(false);
                    lizard.setClimbing(true);
                    lizard.setNoGravity(true);
                    lizard.homeTrunk = trunk.immutable();
                    snapToWall(0.0D);
                } else if (phaseTicks > 80) {
                    phase = 4;
                }
            } else if (phase == 1) {
                lizard.setClimbDescending(false);
                faceWall();
                // At 0.11 blocks per tick, 3 blocks takes about 28 ticks, so the 60-tick limit
                // matters only if the climb is slowed or blocked.
                snapToWall(0.11D);
                if (lizard.getY() - climbStartY >= 3.0D || phaseTicks >= 60) {
                    phase = 2;
                    phaseTicks = 0;
                    // Waits a random 180 to 360 ticks.
                    dwellTicks = 180 + lizard.random.nextInt(181);
                }
            } else if (phase == 2) {
                lizard.setClimbDescending(false);
                faceWall();
                snapToWall(0.0D);
                if (phaseTicks >= dwellTicks) {
                    phase = 3;
                    phaseTicks = 0;
                }
            } else {
                lizard.setClimbDescending(true);
                faceWall();
                // Slides down at 0.09 per tick and stops on landing, within 0.15 of the start
                // height, or after 70 ticks.
                snapToWall(-0.09D);
                if (lizard.onGround() || lizard.getY() <= climbStartY + 0.15D || phaseTicks > 70) {
                    phase = 4;
                }
            }
        }

        private void snapToWall(double verticalSpeed) {
            // Keeps the box just clear of the face: with the adult climbing width 0.22 the offset
            // is 0.125, so on the north side of a trunk at z 10 the lizard sits at z 9.875.
            double offset = lizard.getBbWidth() * 0.5D + 0.015D;
            double x = trunk.getX() + 0.5D;
            double z = trunk.getZ() + 0.5D;
            if (wallSide == Direction.NORTH) z = trunk.getZ() - offset;
            else if (wallSide == Direction.SOUTH) z = trunk.getZ() + 1.0D + offset;
            else if (wallSide == Direction.WEST) x = trunk.getX() - offset;
            else if (wallSide == Direction.EAST) x = trunk.getX() + 1.0D + offset;

            lizard.setPos(x, lizard.getY(), z);
            // Horizontal speed is zeroed every tick and only the vertical speed moves the lizard,
            // which keeps it on the face.
            lizard.setDeltaMovement(0.0D, verticalSpeed, 0.0D);
            lizard.hurtMarked = true;
        }

        private void faceWall() {
            // Picks the yaw that faces the trunk from its side, for example 0 (toward +z) when the
            // lizard is on the north face.
            float baseYaw = switch (wallSide) {
                case NORTH -> 0.0F;
                case SOUTH -> 180.0F;
                case WEST -> -90.0F;
                default -> 90.0F;
            };
            float yaw = baseYaw;
            if (lizard.isClimbDescending()) yaw = Mth.wrapDegrees(yaw + 180.0F);
            lizard.setYRot(yaw);
            // Body and head are set along with the entity yaw so they do not lag behind it.
            lizard.yBodyRot = yaw;
            lizard.yHeadRot = yaw;
        }

        @Override
        public void stop() {
            // Only a lizard that actually mounted is stepped out; a failed approach leaves its
            // position alone.
            if (lizard.isClimbing() && trunk != null) detachForGroundHitbox();
            lizard.setClimbing(false);
            lizard.setClimbDescending(false);
            lizard.setNoGravity(false);
            trunk = null;
            approach = null;
        }

        private void detachForGroundHitbox() {
            // Step out from the trunk far enough for the wider ground hitbox.
            double offset = 0.265D;
            // For example, on the east side of a trunk at x 4 the lizard lands at x 5.265.
            double x = trunk.getX() + 0.5D;
            double z = trunk.getZ() + 0.5D;
            if (wallSide == Direction.NORTH) z = trunk.getZ() - offset;
            else if (wallSide == Direction.SOUTH) z = trunk.getZ() + 1.0D + offset;
            else if (wallSide == Direction.WEST) x = trunk.getX() - offset;
            else if (wallSide == Direction.EAST) x = trunk.getX() + 1.0D + offset;

            lizard.setPos(x, lizard.getY(), z);
            lizard.setDeltaMovement(0.0D, Math.min(0.0D, lizard.getDeltaMovement().y), 0.0D);
            lizard.hurtMarked = true;
        }
    }
}
