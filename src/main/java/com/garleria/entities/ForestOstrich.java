/*
 * Runs a herd animal that watches nearby players, puts the whole herd into a shared warning state,
 * and turns it into a timed panic once a watched player keeps closing in or comes too near. A
 * player holding a Sundelion in either hand is never picked as a threat and calms any warning, and
 * the same item is the breeding food. Server-side aiStep drives the alertTicks, panicTicks and
 * peckTicks counters and the threat reference. The two nested goals read these fields: the alert
 * goal stands still and stares, and the flee goal searches for an escape path. The counters are
 * packed into a synced byte so that clients can pick an animation in getAnimState.
 */
package com.garleria.entities;

import com.garleria.ModSounds;
import com.garleria.block.ModBlocks;

import java.util.Comparator;
import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class ForestOstrich extends Animal {

    private static final double ALERT_RANGE = 14.0D;
    private static final double HERD_RANGE = 18.0D;
    /**
     * Total distance, in blocks, that the threat must close during a warning before the herd
     * panics.
     */
    private static final double APPROACH_TO_PANIC = 0.85D;
    private static final double CLOSE_PANIC_DISTANCE = 6.5D;
    /**
     * How far the threat may retreat beyond its starting distance before the warning is dropped.
     */
    private static final double CALMING_DISTANCE = 1.5D;
    private static final int PANIC_TICKS = 100;
    /**
     * Bit 1 means panicking, bit 2 means alerted and bit 4 means pecking. aiStep writes it on the
     * server and getAnimState reads it on the client.
     */
    private static final EntityDataAccessor<Byte> DATA_ANIM_FLAGS = SynchedEntityData.defineId(ForestOstrich.class, EntityDataSerializers.BYTE);

    public enum Anim {
        IDLE,
        WALK,
        RUN,
        PECK,
        ALERT
    }

    /**
     * Set to 1 when a warning starts and to 0 when it ends, so only whether it is above zero
     * matters.
     */
    private int alertTicks;
    /**
     * Counts up each tick of a warning and is handed to animations by getAnimationTicks.
     */
    private int alertAnimationTicks;
    private int panicTicks;
    private int peckTicks;
    /**
     * Distance to the threat when this ostrich joined the warning, the base for the calming check.
     */
    private double warningStartDistance;
    private double lastThreatDistance;
    /**
     * Running total of the threat's approach. Backing away lowers it, and it never goes below
     * zero.
     */
    private double approachDistance;
    @Nullable private Player threat;

    public ForestOstrich(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_ANIM_FLAGS, (byte) 0);
    }

    public static AttributeSupplier.Builder setAttributes() {
        return Animal.createAnimalAttributes()
                .add(Attributes.MAX_HEALTH, 18.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.24D)
                .add(Attributes.FOLLOW_RANGE, 24.0D)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    /**
     * Normal animal spawn rules, but only where neither the spawn block nor the block below holds
     * fluid.
     */
    public static boolean checkSpawnRules(
            EntityType<? extends Animal> type,
            ServerLevelAccessor level,
            EntitySpawnReason reason,
            BlockPos pos,
            RandomSource random
    ) {
        return Animal.checkAnimalSpawnRules(type, level, reason, pos, random)
                && level.getFluidState(pos).isEmpty()
                && level.getFluidState(pos.below()).isEmpty();
    }

    /**
     * Lower numbers take priority. Flee and alert both claim MOVE and LOOK, so either one
     * pre-empts breeding, tempting and strolling.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new OstrichFleeGoal(this));
        goalSelector.addGoal(2, new OstrichAlertGoal(this));
        goalSelector.addGoal(3, new BreedGoal(this, 1.0D));
        goalSelector.addGoal(4, new TemptGoal(this, 1.15D, this::isFood, false));
        goalSelector.addGoal(5, new RandomStrollGoal(this, 1.0D, 80));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Counters advance only on the server. Clients rely on the synced flags instead.
        if (level().isClientSide()) {
            return;
        }

        if (panicTicks > 0) {
            panicTicks--;
        }
        if (peckTicks > 0) {
            peckTicks--;
        }
        // Love mode wipes all threat state so that breeding is not interrupted. A threat that has
        // since picked up a Sundelion ends any panic and warning at once.
        if (isInLove()) {
            panicTicks = 0;
            alertTicks = 0;
            alertAnimationTicks = 0;
            approachDistance = 0.0D;
            threat = null;
        } else if (threat != null && isHoldingSundelion(threat)) {
            panicTicks = 0;
                stopWarning();
                getNavigation().stop();
        }

        // A new threat is searched for only when no warning or panic is running, so a panicking
        // herd keeps fleeing from its current threat.
        if (!isInLove()) {
            if (alertTicks > 0) {
                tickWarning();
            } else if (panicTicks <= 0) {
                Player nearest = findNearestThreat();
                if (nearest != null) {
                    beginHerdWarning(nearest);
                } else {
                    threat = null;
                }
            }
        }

        // While fully idle there is a 1-in-180 chance per tick to start a 27-tick peck.
        if (panicTicks <= 0 && alertTicks <= 0 && peckTicks <= 0 && getNavigation().isDone() && random.nextInt(180) == 0) {
            peckTicks = 27;
        }
        // For example, panicking while pecking gives 1 | 4 = 5.
        entityData.set(DATA_ANIM_FLAGS, (byte) ((panicTicks > 0 ? 1 : 0) | (alertTicks > 0 ? 2 : 0) | (peckTicks > 0 ? 4 : 0)));
    }

    @Nullable
    private Player findNearestThreat() {
        // Looks in a box grown by 14 blocks on every axis and picks the closest valid player by
        // squared distance.
        return level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(ALERT_RANGE),
                        player -> player.isAlive()
                                && !player.isSpectator()
                                && !isHoldingSundelion(player))
                .stream()
                .min(java.util.Comparator.comparingDouble(this::distanceToSqr))
                .orElse(null);
    }

    private static boolean isHoldingSundelion(Player player) {
        return player.getMainHandItem().is(ModBlocks.SUNDELION.asItem())
                || player.getOffhandItem().is(ModBlocks.SUNDELION.asItem());
    }

    private void tickWarning() {
        // Each tick the warning is checked again. The threat stops counting if it dies, becomes a
        // spectator or holds a Sundelion.
        if (threat == null || !threat.isAlive() || threat.isSpectator() || isHoldingSundelion(threat)) {
            stopWarning();
            return;
        }

        double distance = distanceTo(threat);
        // With a start distance of 10, the warning ends once the player is beyond 11.5 blocks, and
        // at 18 blocks in any case.
        if (distance > HERD_RANGE || distance > warningStartDistance + CALMING_DISTANCE) {
            stopWarning();
            return;
        }

        alertAnimationTicks++;

        // Changes of 0.025 blocks or less are ignored as jitter. Retreating subtracts 1.5 times
        // the distance moved, so backing off calms the herd faster than creeping in alarms it. A
        // player walking in at 0.1 blocks per tick reaches 0.9, which passes 0.85, after 9 ticks.
        double movementTowardOstrich = lastThreatDistance - distance;
        if (movementTowardOstrich > 0.025D) {
            approachDistance += movementTowardOstrich;
        } else if (movementTowardOstrich < -0.025D) {
            approachDistance = Math.max(0.0D, approachDistance + movementTowardOstrich * 1.5D);
        }
        lastThreatDistance = distance;

        boolean pushedWarning = approachDistance >= APPROACH_TO_PANIC;
        // Being within 6.5 blocks triggers panic whatever the accumulated approach.
        boolean rushedVeryClose = distance <= CLOSE_PANIC_DISTANCE;
        if (pushedWarning || rushedVeryClose) {
            alarmHerd(threat);
        }
    }

    private void stopWarning() {
        alertTicks = 0;
        alertAnimationTicks = 0;
        approachDistance = 0.0D;
        threat = null;
    }

    private void beginHerdWarning(Player player) {
        // The box is 18 blocks wide horizontally and 7 blocks vertically, and it includes this
        // ostrich itself. Only members that are neither alerted nor panicking are recruited, and
        // each one records its own start distance.
        AABB area = getBoundingBox().inflate(HERD_RANGE, 7.0D, HERD_RANGE);
        for (ForestOstrich ostrich : level().getEntitiesOfClass(ForestOstrich.class, area)) {
            if (ostrich.alertTicks <= 0 && ostrich.panicTicks <= 0) {
                ostrich.threat = player;
                ostrich.alertTicks = 1;
                ostrich.alertAnimationTicks = 0;
                ostrich.warningStartDistance = ostrich.distanceTo(player);
                ostrich.lastThreatDistance = ostrich.warningStartDistance;
                ostrich.approachDistance = 0.0D;
                ostrich.peckTicks = 0;
                ostrich.getNavigation().stop();
                // Random pitch between 0.92 and 1.06.
                ostrich.playSound(ModSounds.ENTITY_FOREST_OSTRICH_ALERT, 1.15F, 0.92F + ostrich.random.nextFloat() * 0.14F);
            }
        }
    }

    private void alarmHerd(Player player) {
                // Guards against the threat having picked up a Sundelion.
                if (isHoldingSundelion(player)) {
                    return;
                }

        AABB area = getBoundingBox().inflate(HERD_RANGE, 7.0D, HERD_RANGE);
        // Unlike the warning, every ostrich in range joins, including ones already alerted or
        // panicking, and each takes this player as its threat.
        for (ForestOstrich ostrich : level().getEntitiesOfClass(ForestOstrich.class, area)) {
            ostrich.threat = player;
            // Taking the max means a longer panic that is already running is never shortened.
            ostrich.panicTicks = Math.max(ostrich.panicTicks, PANIC_TICKS);
            ostrich.alertTicks = 0;
            ostrich.alertAnimationTicks = 0;
            ostrich.approachDistance = 0.0D;
            ostrich.playSound(ModSounds.ENTITY_FOREST_OSTRICH_PANIC, 1.0F, 0.94F + ostrich.random.nextFloat() * 0.12F);
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModSounds.ENTITY_FOREST_OSTRICH_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.ENTITY_FOREST_OSTRICH_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.ENTITY_FOREST_OSTRICH_DEATH;
    }

    public Anim getAnimState() {
        // Counts as moving if the horizontal speed squared is above 0.0001 or a path is still
        // being followed.
        boolean moving = getDeltaMovement().horizontalDistanceSqr() > 0.0001D || !getNavigation().isDone();
        boolean panicking = panicTicks > 0;
        boolean alerted = alertTicks > 0;
        boolean pecking = peckTicks > 0;
        // On the client the flags come from the synced byte rather than from the instance
        // counters.
        if (level().isClientSide()) {
            byte flags = entityData.get(DATA_ANIM_FLAGS);
            panicking = (flags & 1) != 0;
            alerted = (flags & 2) != 0;
            pecking = (flags & 4) != 0;
        }
        // Panic takes priority over alert, and alert over peck. A panicking ostrich that is
        // standing still shows ALERT.
        if (panicking) {
            return moving ? Anim.RUN : Anim.ALERT;
        }
        if (alerted) {
            return Anim.ALERT;
        }
        if (pecking) {
            return Anim.PECK;
        }
        return moving ? Anim.WALK : Anim.IDLE;
    }

    /**
     * Reads the instance counters directly, not the synced byte. panicTicks counts down from 100,
     * while alertAnimationTicks counts up.
     */
    public int getAnimationTicks() {
        if (panicTicks > 0) {
            return panicTicks;
        }
        if (alertTicks > 0) {
            return alertAnimationTicks;
        }
        return peckTicks;
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(ModBlocks.SUNDELION.asItem());
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob otherParent) {
        return ModEntities.FOREST_OSTRICH.create(level, EntitySpawnReason.BREEDING);
    }

    /**
     * Flees while panic lasts and the threat is alive, planning a new route every 12 ticks.
     */
    private static final class OstrichFleeGoal extends Goal {
        private final ForestOstrich ostrich;
        private int repathTicks;

        private OstrichFleeGoal(ForestOstrich ostrich) {
            this.ostrich = ostrich;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return ostrich.panicTicks > 0 && ostrich.threat != null && ostrich.threat.isAlive();
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public void start() {
            repathTicks = 0;
        }

        @Override
        public void tick() {
            // repathTicks starts at 0, so the first tick drops to -1 and plans at once.
            if (--repathTicks > 0) {
                return;
            }
            repathTicks = 12;

            Path path = findSafeEscapePath();
            if (path == null) {
                ostrich.getNavigation().stop();
                return;
            }
            ostrich.getNavigation().moveTo(path, 1.75D);
            BlockPos target = path.getTarget();
            ostrich.getLookControl().setLookAt(target.getX() + 0.5D, target.getY() + 1.0D, target.getZ() + 0.5D, 35.0F, 20.0F);
        }

        @Nullable
        private Path findSafeEscapePath() {
            // Horizontal direction away from the threat. If the threat is level with the ostrich
            // in x and z, it falls back to +x.
            Vec3 away = ostrich.position().subtract(ostrich.threat.position());
            away = new Vec3(away.x, 0.0D, away.z);
            if (away.lengthSqr() < 1.0E-4D) {
                away = new Vec3(1.0D, 0.0D, 0.0D);
            }
            away = away.normalize();

            BlockPos start = ostrich.blockPosition();
            Path bestPath = null;
            double bestScore = Double.NEGATIVE_INFINITY;
            double awayAngle = Math.atan2(away.z, away.x);

            // Attempt 0 heads straight away from the threat. Attempts 1 to 15 deviate up to 0.72π
            // either side, and 16 to 31 may go in any direction. Each target is 7 to 15 blocks
            // out, placed on the surface height.
            for (int attempt = 0; attempt < 32; attempt++) {
                double spread = attempt < 16 ? Math.PI * 0.72D : Math.PI;
                double offset = (attempt == 0) ? 0.0D : (ostrich.random.nextDouble() * 2.0D - 1.0D) * spread;
                double angle = awayAngle + offset;
                double distance = 7.0D + ostrich.random.nextDouble() * 8.0D;
                int x = Mth.floor(ostrich.getX() + Math.cos(angle) * distance);
                int z = Mth.floor(ostrich.getZ() + Math.sin(angle) * distance);
                int y = ostrich.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                BlockPos target = new BlockPos(x, y, z);

                // Cheap terrain checks run first, so that pathfinding is tried only on plausible
                // targets.
                if (Math.abs(y - start.getY()) <= 3 && hasSafeGround(target) && safeDirectTerrain(start, target)) {
                    Path path = ostrich.getNavigation().createPath(target, 0);
                    if (path != null && path.canReach() && safePathNodes(path)) {
                        double threatDistance = Math.sqrt(target.distSqr(ostrich.threat.blockPosition()));
                        double directionSafety = edgeClearance(target) * 2.5D;
                        // Example: a target 20 blocks from the threat, with 8 flat edge samples (8
                        // × 2.5 = 20) and 2 blocks of height change (−3), scores 37. The highest
                        // score wins.
                        double score = threatDistance + directionSafety - Math.abs(y - start.getY()) * 1.5D;
                        if (score > bestScore) {
                            bestScore = score;
                            bestPath = path;
                        }
                    }
                }
            }

            return bestPath;
        }

        /**
         * Samples the 8 points of a 3×3 grid around the center, at both radius 2 and radius 4, for
         * up to 16 points. A point counts if its surface is within 2 blocks of the center's
         * height.
         */
        private int edgeClearance(BlockPos center) {
            int safe = 0;
            int[] radii = {2, 4};
            for (int radius : radii) {
                for (int dx = -radius; dx <= radius; dx += radius) {
                    for (int dz = -radius; dz <= radius; dz += radius) {
                        if (dx == 0 && dz == 0) {
                            continue;
                        }
                        int y = ostrich.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, center.getX() + dx, center.getZ() + dz);
                        if (Math.abs(y - center.getY()) <= 2) {
                            safe++;
                        }
                    }
                }
            }
            return safe;
        }

        /**
         * No fluid at the feet or below, and the block below has a sturdy top face to stand on.
         */
        private boolean hasSafeGround(BlockPos feet) {
            return ostrich.level().getFluidState(feet).isEmpty()
                    && ostrich.level().getFluidState(feet.below()).isEmpty()
                    && ostrich.level().getBlockState(feet.below()).isFaceSturdy(ostrich.level(), feet.below(), Direction.UP);
        }

        /**
         * Walks 12 evenly spaced surface samples along the straight line to the target. Any step
         * down of more than 1 block, or any drift of more than 3 from the start height, rejects
         * it. Climbing is allowed.
         */
        private boolean safeDirectTerrain(BlockPos start, BlockPos target) {
            int previousY = start.getY();
            for (int i = 1; i <= 12; i++) {
                double t = i / 12.0D;
                int x = Mth.floor(Mth.lerp(t, start.getX(), target.getX()));
                int z = Mth.floor(Mth.lerp(t, start.getZ(), target.getZ()));
                int y = ostrich.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                if (y < previousY - 1 || Math.abs(y - start.getY()) > 3) {
                    return false;
                }
                previousY = y;
            }
            return true;
        }

        /**
         * Applies the same drop and height limits, plus the ground check, to every node of the
         * computed path.
         */
        private boolean safePathNodes(Path path) {
            int previousY = ostrich.blockPosition().getY();
            for (int i = 0; i < path.getNodeCount(); i++) {
                Node node = path.getNode(i);
                if (node.y < previousY - 1 || Math.abs(node.y - ostrich.blockPosition().getY()) > 3) {
                    return false;
                }
                if (!hasSafeGround(new BlockPos(node.x, node.y, node.z))) {
                    return false;
                }
                previousY = node.y;
            }
            return true;
        }
    }

    /**
     * Keeps an alerted ostrich still and facing its threat until the warning ends or panic
     * replaces it.
     */
    private static final class OstrichAlertGoal extends Goal {
        private final ForestOstrich ostrich;

        private OstrichAlertGoal(ForestOstrich ostrich) {
            this.ostrich = ostrich;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Requires that there is no panic, so that the flee goal takes over once the herd is
            // alarmed.
            return ostrich.alertTicks > 0 && ostrich.panicTicks <= 0 && ostrich.threat != null;
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public void tick() {
            // Stops navigation every tick to cancel any movement another source may have started.
            ostrich.getNavigation().stop();
            ostrich.getLookControl().setLookAt(ostrich.threat, 30.0F, 30.0F);
        }
    }
}
