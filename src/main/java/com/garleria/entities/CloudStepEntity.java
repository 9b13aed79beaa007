/*
 * A stationary, gravity-free platform that living entities can stand on, lasting a fixed number of
 * ticks and fading in and out over FADE_TICKS at each end. Each server tick, supportWalkers
 * gathers nearby living entities, and those judged by isOverWalkableSurface to be above its
 * rotated rectangular top are snapped onto topY, marked grounded and have fall distance cleared.
 * Collision applies only with living entities, and the platform ignores pushes and damage.
 * refreshLife rewinds its age to keep it alive, and fade turns that age into an opacity factor. It
 * has no synced or saved fields of its own.
 */
package com.garleria.entities;

import java.util.List;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class CloudStepEntity extends Entity {
    /**
     * WIDTH is measured along the platform's right axis, DEPTH along its facing axis, and HEIGHT
     * from its origin up to the standing surface.
     */
    public static final float WIDTH = 2.35F;
    public static final float HEIGHT = 0.52F;
    public static final float DEPTH = 1.62F;

    public static final int LIFETIME_TICKS = 260;
    public static final int FADE_TICKS = 18;

    public CloudStepEntity(EntityType<? extends CloudStepEntity> type, Level level) {
        super(type, level);
        this.noPhysics = false;
        this.setNoGravity(true);
    }

    @Override
    public void tick() {
        super.tick();
        this.noPhysics = false;
        this.setNoGravity(true);
        // Velocity is cleared every tick so the platform never drifts.
        this.setDeltaMovement(Vec3.ZERO);

        if (!this.level().isClientSide()) {
            supportWalkers();
        }

        if (this.tickCount >= LIFETIME_TICKS) {
            this.discard();
        }
    }

    /**
     * Clamps age to at most 18, so an older platform jumps back to full opacity with 242 ticks
     * left, while a younger one keeps its fade-in. For example, age 200 becomes 18.
     */
    public void refreshLife() {
        this.tickCount = Math.min(this.tickCount, FADE_TICKS);
    }

    /**
     * Takes the lower of a fade-in ramp and a fade-out ramp, with tickDelta for smooth frames. Age
     * 9 gives 0.5, ages 18 to 242 give 1, and age 251 gives (260-251)/18 = 0.5.
     */
    public float fade(float tickDelta) {
        float age = this.tickCount + tickDelta;
        float in = Mth.clamp(age / FADE_TICKS, 0.0F, 1.0F);
        float out = Mth.clamp((LIFETIME_TICKS - age) / FADE_TICKS, 0.0F, 1.0F);
        return Math.min(in, out);
    }

    public double topY() {
        return this.getY() + HEIGHT;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean canCollideWith(Entity entity) {
        return entity != this && entity instanceof LivingEntity;
    }

    @Override
    public boolean canBeCollidedWith(Entity entity) {
        return entity != this && entity instanceof LivingEntity;
    }

    private void supportWalkers() {
        // A coarse search box reaching 0.36 sideways and 2.25 above and below;
        // isOverWalkableSurface does the exact check.
        AABB supportArea = this.getBoundingBox().inflate(0.36D, 2.25D, 0.36D);
        List<LivingEntity> walkers = this.level().getEntitiesOfClass(LivingEntity.class, supportArea,
                entity -> entity.isAlive() && !entity.isSpectator());

        for (LivingEntity walker : walkers) {
            // Sneaking players are skipped so they can drop through.
            if (walker instanceof Player player && player.isShiftKeyDown()) continue;
            if (!isOverWalkableSurface(walker)) continue;

            Vec3 velocity = walker.getDeltaMovement();
            // Entities rising faster than 0.12 per tick are left alone so jumps off the platform
            // aren't cancelled.
            if (velocity.y > 0.12D) continue;

            double targetY = topY() + 0.001D;
            walker.setPos(walker.getX(), targetY, walker.getZ());
            // Upward speed is kept, but downward speed is capped at -0.02 so no fall speed builds
            // up while standing.
            walker.setDeltaMovement(velocity.x, Math.max(velocity.y, -0.02D), velocity.z);
            walker.setOnGround(true);
            walker.resetFallDistance();
        }
    }

    /**
     * Passes only if one of three height windows matches: the feet crossed the top this tick, they
     * already sit within -0.18..+0.30 of it, or a descending entity that was above is now up to
     * 1.85 below. Then the offset is projected onto the yaw-rotated axes. At yaw 0, forward is +Z
     * and right is +X.
     */
    private boolean isOverWalkableSurface(LivingEntity walker) {
        double feetY = walker.getY();
        double top = topY();
        boolean crossedTopThisTick = walker.yOld >= top - 0.05D && feetY <= top + 0.08D;
        boolean alreadyOnTop = feetY >= top - 0.18D && feetY <= top + 0.30D;
        boolean catchFallingThrough = walker.getDeltaMovement().y <= 0.0D && walker.yOld >= top - 0.05D
                && feetY >= top - 1.85D && feetY <= top + 0.12D;
        if (!crossedTopThisTick && !alreadyOnTop && !catchFallingThrough) return false;

        Vec3 relative = walker.position().subtract(this.position());
        double yaw = Math.toRadians(this.getYRot());
        double forwardX = Math.sin(yaw);
        double forwardZ = Math.cos(yaw);
        double rightX = forwardZ;
        double rightZ = -forwardX;
        double localForward = relative.x * forwardX + relative.z * forwardZ;
        double localRight = relative.x * rightX + relative.z * rightZ;

        // Half extents grow slightly with the walker's width. For a walker 0.6 wide, halfDepth is
        // 0.8748 + 0.18 = 1.0548 and halfWidth is 1.222 + 0.22 = 1.442.
        double halfDepth = DEPTH * 0.54D + Math.min(0.18D, walker.getBbWidth() * 0.35D);
        double halfWidth = WIDTH * 0.52D + Math.min(0.22D, walker.getBbWidth() * 0.45D);
        return Math.abs(localForward) <= halfDepth && Math.abs(localRight) <= halfWidth;
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    @Override protected void readAdditionalSaveData(ValueInput input) {}
    @Override protected void addAdditionalSaveData(ValueOutput output) {}

    /**
     * Every kind of damage is refused.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource damageSource, float amount) {
        return false;
    }
}
