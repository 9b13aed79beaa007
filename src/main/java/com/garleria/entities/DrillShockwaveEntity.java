/*
 * Spawns a stationary, short-lived shockwave that damages nearby living entities once and then
 * draws a patch of block-crack overlays and dust that open and fade. One of the configure methods
 * places it, either snapped to ground found by a downward block scan or at the exact given point.
 * On the server, tick collects the crack cells and deals damage on the first tick, then updates
 * overlays and particles every tick. At DURATION_TICKS + CRACK_FADE_TICKS it clears all overlays
 * and discards itself. Crack shape, strength and timing come from the deterministic pseudo noise,
 * so the same cells always give the same pattern.
 */
package com.garleria.entities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class DrillShockwaveEntity extends Entity {
    /**
     * These tunables are static and not final, so changing one affects every shockwave, including
     * ones already ticking.
     */
    public static int DURATION_TICKS = 16;
    public static int CRACK_FADE_TICKS = 100;
    public static double RADIUS = 5.85D;
    public static double HEIGHT_DOWN = 0.55D;
    public static double HEIGHT_UP = 1.75D;
    public static float DAMAGE = 6.0F;
    public static float DEBRIS_LAUNCHER_DAMAGE = 12.0F;
    public static float CHARRED_GHOST_DAMAGE = 15.0F;
    public static double KNOCKBACK = 0.58D;
    public static int GROUND_SCAN_UP = 0;
    public static int GROUND_SCAN_DOWN = 7;
    public static double MAX_SURFACE_STEP = 1.15D;

    /**
     * Ids of entities this wave has already hit; canDamage checks it so a target is never hit
     * twice by the same wave.
     */
    private final Set<Integer> hitEntities = new HashSet<>();
    /**
     * Filled once on tick 1 by collectCrackBlocks and read on every later tick by the update,
     * particle and clear methods.
     */
    private final List<CrackBlock> activeCracks = new ArrayList<>();

    private LivingEntity owner;
    private boolean visualsCleared;
    /**
     * Set only by configureAtExactImpact; it selects DEBRIS_LAUNCHER_DAMAGE unless the owner is a
     * CharredGhost.
     */
    private boolean debrisLauncherImpact;

    public DrillShockwaveEntity(EntityType<? extends DrillShockwaveEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * On the server, the centre snaps to the top of the first solid surface found below the
     * owner's feet; on a client, it stays at the owner's position.
     */
    public void configure(LivingEntity owner) {
        this.owner = owner;

        Vec3 center = owner.level() instanceof ServerLevel serverLevel
            ? findGroundCenter(serverLevel, owner)
            : owner.position();

        this.setPos(center.x, center.y + 0.03D, center.z);
        this.setDeltaMovement(Vec3.ZERO);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * Same as configure, except the ground scan starts 4 blocks above the impact point, so an
     * impact slightly inside or under a ledge still finds the surface above it.
     */
    public void configureAtImpact(LivingEntity owner, Vec3 impactPos) {
        this.owner = owner;

        Vec3 center = owner.level() instanceof ServerLevel serverLevel
            ? findGroundCenter(serverLevel, impactPos)
            : impactPos;

        this.setPos(center.x, center.y + 0.03D, center.z);
        this.setDeltaMovement(Vec3.ZERO);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * Skips the ground scan and the 0.03 lift, so the wave centres exactly on the given point.
     */
    public void configureAtExactImpact(LivingEntity owner, Vec3 impactPos) {
        this.owner = owner;
        this.debrisLauncherImpact = true;
        this.setPos(impactPos.x, impactPos.y, impactPos.z);
        this.setDeltaMovement(Vec3.ZERO);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    public void tick() {
        super.tick();

        // These are reapplied every tick so that nothing can move the entity during its lifetime.
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setDeltaMovement(Vec3.ZERO);

        if (level() instanceof ServerLevel serverLevel) {
            // Cracks are collected before damage on this single tick, so crack timing later counts
            // from the same tickCount the hit happened on.
            if (tickCount == 1) {
                collectCrackBlocks(serverLevel);
                damageAround(serverLevel);
            }

            updateCrackBlocks(serverLevel);
        }

        // With the defaults this is tick 116. clearCrackBlocks resends -1 for every crack,
        // whatever lastProgress holds, before the entity is removed.
        if (tickCount >= DURATION_TICKS + CRACK_FADE_TICKS) {
            if (level() instanceof ServerLevel serverLevel) {
                clearCrackBlocks(serverLevel);
            }

            discard();
        }
    }

    private void damageAround(ServerLevel serverLevel) {
        AABB area = new AABB(
            getX() - RADIUS,
            getY() - HEIGHT_DOWN,
            getZ() - RADIUS,
            getX() + RADIUS,
            getY() + HEIGHT_UP,
            getZ() + RADIUS
        );

        // Damage is credited to the owner as a player or mob attack; with no owner it falls back
        // to a magic source.
        DamageSource source;
        if (owner instanceof Player player) {
            source = serverLevel.damageSources().playerAttack(player);
        } else if (owner != null) {
            source = serverLevel.damageSources().mobAttack(owner);
        } else {
            source = serverLevel.damageSources().magic();
        }

        for (LivingEntity target : serverLevel.getEntitiesOfClass(LivingEntity.class, area, this::canDamage)) {
            double dx = target.getX() - getX();
            double dz = target.getZ() - getZ();

            // This drops box corners: a target at dx=5, dz=5 has 50 > 34.22 (5.85 squared), so it
            // is skipped.
            if (dx * dx + dz * dz > RADIUS * RADIUS) continue;

            target.hurtServer(serverLevel, source, getDamage());
            // The vector runs from the target toward the centre, the same convention vanilla melee
            // uses, so targets are pushed outward.
            target.knockback(KNOCKBACK, getX() - target.getX(), getZ() - target.getZ(), source, 0.0F);
            hitEntities.add(target.getId());
        }
    }

    private boolean canDamage(LivingEntity target) {
        return target.isAlive() && target != owner && !hitEntities.contains(target.getId());
    }

    /**
     * A CharredGhost owner takes priority over the debris launcher flag.
     */
    private float getDamage() {
        if (owner instanceof CharredGhost) return CHARRED_GHOST_DAMAGE;
        if (debrisLauncherImpact) return DEBRIS_LAUNCHER_DAMAGE;
        return DAMAGE;
    }

    private static Vec3 findGroundCenter(ServerLevel level, LivingEntity owner) {
        // Starting 0.05 below the feet begins the scan in the block being stood on; the downward
        // reach is max(7, 24) = 24 blocks.
        BlockPos feetPos = BlockPos.containing(owner.getX(), owner.getY() - 0.05D, owner.getZ());
        BlockPos ground = findGroundBlock(level, feetPos, GROUND_SCAN_UP, Math.max(GROUND_SCAN_DOWN, 24));

        if (ground == null) {
            return owner.position();
        }

        return new Vec3(owner.getX(), ground.getY() + 1.0D, owner.getZ());
    }

    private static Vec3 findGroundCenter(ServerLevel level, Vec3 impactPos) {
        BlockPos feetPos = BlockPos.containing(impactPos.x, impactPos.y - 0.05D, impactPos.z);
        BlockPos ground = findGroundBlock(level, feetPos, 4, Math.max(GROUND_SCAN_DOWN, 24));

        if (ground == null) {
            return impactPos;
        }

        return new Vec3(impactPos.x, ground.getY() + 1.0D, impactPos.z);
    }

    /**
     * Scans from feetPos+scanUp down to feetPos-scanDown and returns the first surface found,
     * skipping rows below the world's minimum Y; it returns null if none is found.
     */
    private static BlockPos findGroundBlock(ServerLevel level, BlockPos feetPos, int scanUp, int scanDown) {
        BlockPos.MutableBlockPos checkPos = new BlockPos.MutableBlockPos();

        for (int dy = scanUp; dy >= -scanDown; dy--) {
            checkPos.set(feetPos.getX(), feetPos.getY() + dy, feetPos.getZ());
            if (checkPos.getY() < level.getMinY()) {
                continue;
            }

            BlockState state = level.getBlockState(checkPos);

            if (isGroundSurface(level, checkPos, state)) {
                return checkPos.immutable();
            }
        }

        return null;
    }

    /**
     * A surface is a block with a full collision cube whose block above lacks one, so scanning
     * from the top finds the highest such top face in range.
     */
    private static boolean isGroundSurface(ServerLevel level, BlockPos groundPos, BlockState state) {
        if (state.isAir() || !state.isCollisionShapeFullBlock(level, groundPos)) {
            return false;
        }

        BlockPos abovePos = groundPos.above();
        BlockState above = level.getBlockState(abovePos);

        return !above.isCollisionShapeFullBlock(level, abovePos);
    }

    private void collectCrackBlocks(ServerLevel level) {
        activeCracks.clear();

        // ceil(5.85) = 6, so the grid spans offsets -6..6 on both axes.
        int maxRadius = (int) Math.ceil(RADIUS);
        BlockPos center = BlockPos.containing(getX(), getY(), getZ());
        int crackIndex = 0;

        for (int x = -maxRadius; x <= maxRadius; x++) {
            for (int z = -maxRadius; z <= maxRadius; z++) {
                double distSq = x * x + z * z;

                if (distSq > RADIUS * RADIUS) continue;

                double distance = Math.sqrt(distSq);
                // irregularEdge lies between -0.38 and 0.57, so only cells beyond 5.47 can be
                // dropped. For example, x=4, z=4 (distance 5.66) is dropped when irregularEdge <
                // -0.19, giving a ragged rim.
                double irregularEdge = pseudo(x * 31 + z * 17, 2.4D) * 0.95D - 0.38D;

                if (distance > RADIUS - 1.25D && distance > RADIUS + irregularEdge) continue;
                // Outside the central 1.15 blocks, cells whose second noise value falls below 0.11
                // are skipped, leaving holes in the pattern.
                if (distance > 1.15D && pseudo(x * 13 + z * 29, 7.1D) < 0.11D) continue;

                BlockPos checkPos = new BlockPos(center.getX() + x, center.getY(), center.getZ() + z);
                BlockPos groundPos = findGroundBlock(level, checkPos, GROUND_SCAN_UP, GROUND_SCAN_DOWN);

                if (groundPos == null) continue;
                // Keeps cracks only on surfaces whose top is within 1.15 of the wave's Y, so walls
                // and pits around the centre stay unmarked.
                if (Math.abs(groundPos.getY() + 1.0D - getY()) > MAX_SURFACE_STEP) continue;

                // At most 13×13 cells exist, so the index stays below 1000, and ids are distinct
                // within one wave.
                int crackId = getId() * 1000 + crackIndex;
                int progressCap = getMaxCrackProgress(groundPos, distance);
                int appearDelay = getAppearDelay(crackIndex, distance);
                activeCracks.add(new CrackBlock(groundPos, crackId, distance, progressCap, appearDelay));
                crackIndex++;
            }
        }
    }

    /**
     * Progress uses breaking stages 0–9. Example: distance 5 gives penalty floor(2.75) = 2; with
     * noise 3 the result is 9-2-3 = 4; results are clamped to 3..9.
     */
    private static int getMaxCrackProgress(BlockPos pos, double distance) {
        int noise = (int) Math.floor(pseudo(pos.getX() * 31 + pos.getY() * 17 + pos.getZ() * 13, 5.3D) * 4.0D);
        int outerPenalty = (int) Math.floor(distance * 0.55D);
        return Mth.clamp(9 - outerPenalty - noise, 3, 9);
    }

    /**
     * Example: distance 4 gives floor(5.8) = 5 ticks of wave delay, plus 0–4 ticks of jitter.
     */
    private static int getAppearDelay(int crackIndex, double distance) {
        int waveDelay = (int) Math.floor(distance * 1.45D);
        int jitter = (int) Math.floor(pseudo(crackIndex * 23, 9.2D) * 5.0D);
        return waveDelay + jitter;
    }

    /**
     * A destroy-progress update is sent only when a crack's stage changes; -1 removes its overlay.
     */
    private void updateCrackBlocks(ServerLevel level) {
        if (activeCracks.isEmpty()) return;

        for (CrackBlock crack : activeCracks) {
            int progress = getCrackProgress(crack);

            if (progress < 0) {
                if (crack.lastProgress != -1) {
                    level.destroyBlockProgress(crack.id, crack.pos, -1);
                    crack.lastProgress = -1;
                }
                continue;
            }

            if (progress != crack.lastProgress) {
                level.destroyBlockProgress(crack.id, crack.pos, progress);
                crack.lastProgress = progress;
            }

            spawnBlockParticles(level, crack);
        }
    }

    private void spawnBlockParticles(ServerLevel level, CrackBlock crack) {
        // Particles only run while localTick is 0..24 with the defaults, and they stop once the
        // block at the position becomes air.
        int localTick = tickCount - crack.appearDelay;
        if (localTick < 0 || localTick > DURATION_TICKS + 8) return;

        boolean burst = localTick <= 4;
        // Adding crack.id staggers the every-third-tick and every-seventh-tick puffs, so cracks
        // don't all emit dust on the same tick.
        boolean slowDust = localTick <= DURATION_TICKS && Math.floorMod(tickCount + crack.id, 3) == 0;
        boolean fadeDust = localTick > DURATION_TICKS && Math.floorMod(tickCount + crack.id, 7) == 0;

        if (!burst && !slowDust && !fadeDust) return;

        BlockState state = level.getBlockState(crack.pos);
        if (state.isAir()) return;

        double x = crack.pos.getX() + 0.5D;
        double y = crack.pos.getY() + 1.03D;
        double z = crack.pos.getZ() + 0.5D;
        int count = burst ? 8 : 3;

        level.sendParticles(
            new BlockParticleOption(ParticleTypes.BLOCK, state),
            x,
            y,
            z,
            count,
            0.32D,
            0.035D,
            0.32D,
            0.035D
        );
    }

    /**
     * Opening lasts until the global tick reaches DURATION_TICKS. Example: maxProgress 9 at
     * localTick 3 gives round(9×3/7) = 4. Late cracks (delay above about 9) never fully open
     * before fading starts.
     */
    private int getCrackProgress(CrackBlock crack) {
        int localTick = tickCount - crack.appearDelay;

        if (localTick < 0) {
            return -1;
        }

        if (tickCount <= DURATION_TICKS) {
            double openAmount = Math.min(1.0D, localTick / 7.0D);
            return Mth.clamp((int) Math.round(crack.maxProgress * openAmount), 0, crack.maxProgress);
        }

        int fadeTick = tickCount - DURATION_TICKS;
        if (fadeTick >= CRACK_FADE_TICKS) {
            return -1;
        }

        // The stage fades linearly. Example: maxProgress 8 at fadeTick 50 gives floor(4.0) = 4; at
        // fadeTick 88 it gives floor(0.96) = 0, which becomes -1.
        double fadeAmount = 1.0D - (fadeTick / (double) CRACK_FADE_TICKS);
        int progress = (int) Math.floor(crack.maxProgress * fadeAmount);

        if (progress <= 0) {
            return -1;
        }

        return Mth.clamp(progress, 0, crack.maxProgress);
    }

    private void clearCrackBlocks(ServerLevel level) {
        // This guard makes clearing idempotent, so a repeat call sends nothing.
        if (visualsCleared) return;

        visualsCleared = true;

        for (CrackBlock crack : activeCracks) {
            level.destroyBlockProgress(crack.id, crack.pos, -1);
            crack.lastProgress = -1;
        }
    }

    /**
     * No data is synced or saved, so owner, flags and crack list exist only on the side that
     * configured the entity.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    /**
     * Returning false makes the shockwave ignore all damage.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    private static final class CrackBlock {
        private final BlockPos pos;
        private final int id;
        private final double distance;
        private final int maxProgress;
        private final int appearDelay;
        /**
         * -2 differs from both -1 (cleared) and stages 0–9, so the first update always sends the
         * crack's current state.
         */
        private int lastProgress = -2;

        private CrackBlock(BlockPos pos, int id, double distance, int maxProgress, int appearDelay) {
            this.pos = pos;
            this.id = id;
            this.distance = distance;
            this.maxProgress = maxProgress;
            this.appearDelay = appearDelay;
        }
    }

    // Deterministic hash noise in [0, 1) derived from a seed and salt.
    private static double pseudo(int seed, double salt) {
        double value = Math.sin(seed * 12.9898D + salt * 78.233D) * 43758.5453D;
        // Subtracting the floor keeps the result in [0, 1) even when the sine term is negative.
        return value - Math.floor(value);
    }
}
