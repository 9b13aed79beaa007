/*
 * A homing flame projectile fired by HotCandle. Each tick it turns toward its target at constant
 * speed, leaves a particle trail and expires after a fixed lifetime. Hitting a living entity deals
 * the damage set by configure and sets it on fire; hitting a block or entity removes it.
 */
package com.garleria.entities;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class HotCandleFlame extends Snowball {
    /**
     * Null or dead targets stop the homing, and the flame keeps its last velocity.
     */
    private LivingEntity target;
    /**
     * Stays 1 unless configure sets it.
     */
    private float damage = 1.0F;
    private boolean soulFlame;

    /**
     * Gravity is off, so without a target the flame flies in a straight line.
     */
    public HotCandleFlame(EntityType<? extends Snowball> type, Level level) { super(type, level); setNoGravity(true); }

    public void configure(HotCandle owner, LivingEntity target, float damage, boolean soulFlame) {
        setOwner(owner); this.target = target; this.damage = damage; this.soulFlame = soulFlame;
    }

    @Override public void tick() {
        // Keeps 72% of the current velocity, adds a 0.22 pull toward the target's eyes, and
        // rescales to PROJECTILE_SPEED, so it turns gradually without speeding up.
        if (target != null && target.isAlive()) {
            Vec3 direction = target.getEyePosition().subtract(position()).normalize();
            setDeltaMovement(getDeltaMovement().scale(0.72)
                    .add(direction.scale(HotCandle.PROJECTILE_HOMING_STRENGTH))
                    .normalize().scale(HotCandle.PROJECTILE_SPEED));
        }
        super.tick();
        if (level() instanceof ServerLevel level) {
            // Trail particles are placed at 0, 1/4, 1/2 and 3/4 of this tick's movement back
            // toward the previous position, with an opposing sideways wave.
            double dx = getX() - xOld, dy = getY() - yOld, dz = getZ() - zOld;
            for (int i = 0; i < 4; i++) {
                double t = i / 4.0, wave = Math.sin((tickCount + i) * 1.7) * 0.035;
                level.sendParticles(soulFlame
                                ? ParticleTypes.SOUL_FIRE_FLAME
                                : i == 0 ? ParticleTypes.FLAME : ParticleTypes.SMALL_FLAME,
                        getX() - dx * t + wave,
                        getY() - dy * t,
                        getZ() - dz * t - wave,
                        1, 0.025, 0.025, 0.025, 0.006);
            }
            if (tickCount % 3 == 0) level.sendParticles(ParticleTypes.SMOKE, getX(), getY(), getZ(), 1, 0.02, 0.02, 0.02, 0.004);
            // Removed once past 70 ticks even if nothing was hit.
            if (tickCount > HotCandle.PROJECTILE_LIFETIME_TICKS) discard();
        }
    }

    /**
     * Flames never hit the candle that fired them.
     */
    @Override protected boolean canHitEntity(Entity entity) { return entity != getOwner() && super.canHitEntity(entity); }
    @Override protected void onHitEntity(EntityHitResult hit) {
        if (level() instanceof ServerLevel level && hit.getEntity() instanceof LivingEntity living) {
            // Damage is credited to the candle as owner, so its own hurtServer refuses it.
            living.hurtServer(level, level.damageSources().thrown(this, getOwner()), damage);
            living.igniteForSeconds(HotCandle.TARGET_BURN_SECONDS);
            level.sendParticles(soulFlame ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.FLAME, getX(), getY(), getZ(), 8, 0.16, 0.16, 0.16, 0.025);
        } discard();
    }
    @Override protected void onHitBlock(BlockHitResult hit) { discard(); }
    /**
     * The projectile is shown as a fire charge.
     */
    @Override protected Item getDefaultItem() { return Items.FIRE_CHARGE; }
}
