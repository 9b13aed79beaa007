/*
 * Builds a cactus projectile in two forms that share this class, the big projectile and its small
 * shards. A big projectile flies without gravity and, when it hits something, exceeds its lifetime
 * or travels the split distance, bursts into a ring of shards aimed around its direction of
 * travel. Shards fly on until they hit something or reach their own lifetime. Both forms damage
 * living targets other than the owner, and all particles, sounds and spawning happen only on the
 * server. The public static fields are tuning values shared by every instance.
 */
package com.garleria.entities;

import com.garleria.ModSounds;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class CactusProjectile extends Snowball {
    /**
     * Compared in squared form against distance from the start point, so 8 blocks means a squared
     * distance of 64.
     */
    public static double BIG_SPLIT_DISTANCE_BLOCKS = 8.0D;
    public static int BIG_MAX_LIFETIME_TICKS = 22;
    public static int SHARD_MAX_LIFETIME_TICKS = 34;
    public static float BIG_DAMAGE = 7.0F;
    public static float SHARD_DAMAGE = 3.0F;
    public static double SHARD_SPEED = 1.65D;
    public static int SHARD_COUNT = 6;
    public static double SHARD_FORWARD_WEIGHT = 0.72D;
    public static double SHARD_SIDE_SPREAD = 0.68D;
    public static double SHARD_VERTICAL_SPREAD = 0.38D;
    public static int BIG_TRAIL_PARTICLE_COUNT = 2;
    public static int SHARD_TRAIL_PARTICLE_COUNT = 1;
    public static double BIG_TRAIL_SPREAD = 0.08D;
    public static double SHARD_TRAIL_SPREAD = 0.03D;

    public static int SPLIT_CACTUS_PARTICLE_COUNT = 28;
    public static double SPLIT_CACTUS_PARTICLE_XZ_SPREAD = 0.28D;
    public static double SPLIT_CACTUS_PARTICLE_Y_SPREAD = 0.22D;
    public static double SPLIT_CACTUS_PARTICLE_SPEED = 0.16D;
    public static int SPLIT_CRIT_PARTICLE_COUNT = 12;
    public static double SPLIT_CRIT_PARTICLE_XZ_SPREAD = 0.20D;
    public static double SPLIT_CRIT_PARTICLE_Y_SPREAD = 0.16D;
    public static double SPLIT_CRIT_PARTICLE_SPEED = 0.08D;
    public static int SHARD_IMPACT_PARTICLE_COUNT = 8;
    public static double SHARD_IMPACT_PARTICLE_XZ_SPREAD = 0.12D;
    public static double SHARD_IMPACT_PARTICLE_Y_SPREAD = 0.10D;
    public static double SHARD_IMPACT_PARTICLE_SPEED = 0.05D;

    public static float SPLIT_BREAK_SOUND_VOLUME = 1.0F;
    public static float SPLIT_BREAK_SOUND_PITCH = 1.35F;
    public static float SPLIT_RUSTLE_SOUND_VOLUME = 0.8F;
    public static float SPLIT_RUSTLE_SOUND_PITCH = 1.8F;

    /**
     * False for the big projectile, true for the shards it spawns. This flag picks every behaviour
     * difference.
     */
    private boolean smallShard;
    private double startX;
    private double startY;
    private double startZ;

    public CactusProjectile(EntityType<? extends Snowball> type, Level world) {
        super(type, world);
        // The snowball's gravity is turned off, so the projectile flies straight at whatever
        // velocity it was given.
        this.setNoGravity(true);
        // Records the spawn position, usually before the entity is placed. configureBig and split
        // record the start again after positioning.
        rememberStart();
    }

    /**
     * Call after the projectile has been positioned, because the split distance is measured from
     * the position recorded here.
     */
    public void configureBig(LivingEntity owner) {
        this.smallShard = false;
        this.setOwner(owner);
        this.setNoGravity(true);
        rememberStart();
    }

    private void configureShard(LivingEntity owner, Vec3 velocity) {
        this.smallShard = true;
        this.setOwner(owner);
        this.setNoGravity(true);
        this.setDeltaMovement(velocity);
        rememberStart();
    }

    /**
     * Travel for the split-distance check is measured from this point in all three axes.
     */
    private void rememberStart() {
        this.startX = this.getX();
        this.startY = this.getY();
        this.startZ = this.getZ();
    }

    @Override
    public void tick() {
        super.tick();

        // A hit during the parent tick has already split and discarded the projectile.
        if (this.isRemoved() || !(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        spawnTrail(serverLevel);

        // The big projectile splits once, on whichever comes first: tick 22 or 8 blocks of travel.
        if (!this.smallShard && (this.tickCount >= BIG_MAX_LIFETIME_TICKS || this.distanceFromStartSqr() >= splitDistanceSqr())) {
            split(serverLevel);
            this.discard();
            return;
        }
        if (this.smallShard && this.tickCount >= SHARD_MAX_LIFETIME_TICKS) {
            this.discard();
        }
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Excludes the owner, so shards spawned on a projectile near the shooter cannot hit them.
        if (entity == this.getOwner()) {
            return false;
        }

        return super.canHitEntity(entity);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        // A client-side hit only removes the local copy; damage and splitting happen on the
        // server.
        if (!(this.level() instanceof ServerLevel)) {
            this.discard();
            return;
        }

        ServerLevel serverLevel = (ServerLevel) this.level();
        Entity target = hit.getEntity();
        Entity owner = this.getOwner();

        if (target instanceof LivingEntity living && target != owner) {
            // A shard deals 3 and the big projectile 7, using a thrown damage source that credits
            // the owner.
            float damage = this.smallShard ? SHARD_DAMAGE : BIG_DAMAGE;
            living.hurtServer(serverLevel, serverLevel.damageSources().thrown(this, owner), damage);
        }

        // A big projectile splits at the hit point even when the target was not living.
        if (!this.smallShard) {
            split(serverLevel);
        } else {
            spawnShardImpact(serverLevel);
        }
        this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        if (this.level() instanceof ServerLevel serverLevel) {
            // On a block hit the projectile also splits or bursts, then is removed on both sides.
            if (!this.smallShard) {
                split(serverLevel);
            } else {
                spawnShardImpact(serverLevel);
            }
        }
        this.discard();
    }

    @Override
    protected Item getDefaultItem() {
        // Item used by the snowball base class for its look, here cactus.
        return Items.CACTUS;
    }

    private double distanceFromStartSqr() {
        double dx = this.getX() - this.startX;
        double dy = this.getY() - this.startY;
        double dz = this.getZ() - this.startZ;
        return dx * dx + dy * dy + dz * dz;
    }

    private static double splitDistanceSqr() {
        return BIG_SPLIT_DISTANCE_BLOCKS * BIG_SPLIT_DISTANCE_BLOCKS;
    }

    private void split(ServerLevel serverLevel) {
        spawnSplitImpact(serverLevel);

        Vec3 forward = this.getDeltaMovement();
        // A stationary projectile has no direction, so shards fall back to firing around +Z.
        if (forward.lengthSqr() < 1.0E-5D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        forward = forward.normalize();

        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        // forward × up lies horizontal and at right angles to travel. When travel is straight up
        // or down the cross product vanishes, so +X is used.
        Vec3 right = forward.cross(up);
        if (right.lengthSqr() < 1.0E-5D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        }
        right = right.normalize();

        Entity owner = this.getOwner();
        LivingEntity livingOwner = owner instanceof LivingEntity living ? living : null;
        // Guards against a zero or negative SHARD_COUNT, which would divide by zero in the angle
        // step.
        int shardCount = Math.max(1, SHARD_COUNT);

        for (int i = 0; i < shardCount; i++) {
            // Shards are spaced evenly around a ring, every 60 degrees for six shards.
            double angle = (Math.PI * 2.0D / shardCount) * i;
            double side = Mth.cos((float) angle) * SHARD_SIDE_SPREAD;
            double lift = Mth.sin((float) angle) * SHARD_VERTICAL_SPREAD;

            // Each direction tilts forward travel by a point on an ellipse. For i = 0 it is
            // normalize(0.72·forward + 0.68·right), about 43 degrees to the side. For i = 1 it
            // adds 0.34·right and about 0.33·up.
            Vec3 direction = forward.scale(SHARD_FORWARD_WEIGHT)
                .add(right.scale(side))
                .add(up.scale(lift))
                .normalize();

            CactusProjectile shard = new CactusProjectile(ModEntities.CACTUS_PROJECTILE, this.level());
            // Owners that are not living entities give shards a null owner.
            shard.configureShard(livingOwner, direction.scale(SHARD_SPEED));
            shard.setPos(this.getX(), this.getY(), this.getZ());
            // Re-records the start after setPos, because configureShard captured the position from
            // before the shard was placed.
            shard.rememberStart();
            serverLevel.addFreshEntity(shard);
        }

        serverLevel.playSound(
            null,
            this.getX(),
            this.getY(),
            this.getZ(),
            ModSounds.ITEM_SPIKY_STAFF_SPLIT,
            SoundSource.PLAYERS,
            SPLIT_BREAK_SOUND_VOLUME,
            SPLIT_BREAK_SOUND_PITCH
        );
    }

    private void spawnTrail(ServerLevel serverLevel) {
        // Emitted every server tick with no speed, so particles only scatter within the spread box
        // around the projectile.
        serverLevel.sendParticles(
            new BlockParticleOption(ParticleTypes.BLOCK, Blocks.CACTUS.defaultBlockState()),
            this.getX(),
            this.getY(),
            this.getZ(),
            this.smallShard ? SHARD_TRAIL_PARTICLE_COUNT : BIG_TRAIL_PARTICLE_COUNT,
            this.smallShard ? SHARD_TRAIL_SPREAD : BIG_TRAIL_SPREAD,
            this.smallShard ? SHARD_TRAIL_SPREAD : BIG_TRAIL_SPREAD,
            this.smallShard ? SHARD_TRAIL_SPREAD : BIG_TRAIL_SPREAD,
            0.0D
        );
    }

    private void spawnSplitImpact(ServerLevel serverLevel) {
        // Two bursts mark a split: cactus block fragments and crit sparks, both centred on the
        // projectile.
        serverLevel.sendParticles(
            new BlockParticleOption(ParticleTypes.BLOCK, Blocks.CACTUS.defaultBlockState()),
            this.getX(), this.getY(), this.getZ(),
            SPLIT_CACTUS_PARTICLE_COUNT,
            SPLIT_CACTUS_PARTICLE_XZ_SPREAD,
            SPLIT_CACTUS_PARTICLE_Y_SPREAD,
            SPLIT_CACTUS_PARTICLE_XZ_SPREAD,
            SPLIT_CACTUS_PARTICLE_SPEED
        );
        serverLevel.sendParticles(
            ParticleTypes.CRIT,
            this.getX(), this.getY(), this.getZ(),
            SPLIT_CRIT_PARTICLE_COUNT,
            SPLIT_CRIT_PARTICLE_XZ_SPREAD,
            SPLIT_CRIT_PARTICLE_Y_SPREAD,
            SPLIT_CRIT_PARTICLE_XZ_SPREAD,
            SPLIT_CRIT_PARTICLE_SPEED
        );
    }

    /**
     * The smaller burst used when a shard hits something.
     */
    private void spawnShardImpact(ServerLevel serverLevel) {
        serverLevel.sendParticles(
            new BlockParticleOption(ParticleTypes.BLOCK, Blocks.CACTUS.defaultBlockState()),
            this.getX(), this.getY(), this.getZ(),
            SHARD_IMPACT_PARTICLE_COUNT,
            SHARD_IMPACT_PARTICLE_XZ_SPREAD,
            SHARD_IMPACT_PARTICLE_Y_SPREAD,
            SHARD_IMPACT_PARTICLE_XZ_SPREAD,
            SHARD_IMPACT_PARTICLE_SPEED
        );
    }
}
