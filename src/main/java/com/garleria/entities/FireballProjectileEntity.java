/*
 * A gravity-free fireball built on the snowball projectile, which explodes on impact, after
 * MAX_LIFETIME_TICKS, or 34 blocks from its start. The caller sets the owner, start point and
 * velocity through configure. Each server tick leaves a trail, traces the block path since the
 * last tick and checks the limits. Entity and block hits reach the same explode method, which
 * damages a direct target, splashes nearby living entities, plays the effects and removes the
 * projectile.
 */
package com.garleria.entities;

import com.garleria.item.ModShinyItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Snowball-backed fireball projectile without gravity. It explodes on impact,
 * at the end of its lifetime, or at max distance.
 */
public class FireballProjectileEntity extends Snowball {
	public static final int MAX_LIFETIME_TICKS = 18;
	public static final float DIRECT_DAMAGE = 15.0F;
	public static final float SPLASH_DAMAGE = 7.0F;
	public static final double SPLASH_RADIUS = 2.65D;

	/**
	 * Distance is measured from this point, which stays at the origin unless configure sets it.
	 */
	private Vec3 start = Vec3.ZERO;

	public FireballProjectileEntity(EntityType<? extends Snowball> type, Level level) {
		super(type, level);
		this.setNoGravity(true);
	}

	public void configure(LivingEntity owner, Vec3 start, Vec3 velocity) {
		this.setOwner(owner);
		this.start = start;
		this.setPos(start.x, start.y, start.z);
		this.setDeltaMovement(velocity);
		this.setNoGravity(true);
	}

	@Override
	public void tick() {
		// Captured before the base tick moves the fireball, so the trace below covers exactly this
		// tick's path.
		Vec3 previous = this.position();
		super.tick();
		// The no-gravity flag is set again on every tick, after the base update.
		this.setNoGravity(true);

		if (!(this.level() instanceof ServerLevel serverLevel)) {
			return;
		}

		serverLevel.sendParticles(ParticleTypes.FLAME, this.getX(), this.getY(), this.getZ(), 4, 0.12D, 0.12D, 0.12D, 0.01D);
		serverLevel.sendParticles(ParticleTypes.LAVA, this.getX(), this.getY(), this.getZ(), 1, 0.05D, 0.05D, 0.05D, 0.0D);

		// Only block colliders count and fluids are ignored, so the fireball flies through water.
		BlockHitResult blockHit = serverLevel.clip(new ClipContext(previous, this.position(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
		if (blockHit.getType() == HitResult.Type.BLOCK) {
			this.explode(serverLevel, blockHit.getLocation(), null);
			return;
		}

		// The fireball explodes after 18 ticks, or once its squared distance from the start
		// reaches 1156 (34 blocks).
		if (this.tickCount >= MAX_LIFETIME_TICKS || this.position().distanceToSqr(this.start) >= 34.0D * 34.0D) {
			this.explode(serverLevel, this.position(), null);
		}
	}

	@Override
	protected boolean canHitEntity(Entity entity) {
		// The owner can never be hit by their own fireball.
		return entity != this.getOwner() && super.canHitEntity(entity);
	}

	@Override
	protected void onHitEntity(EntityHitResult hit) {
		if (this.level() instanceof ServerLevel serverLevel) {
			this.explode(serverLevel, hit.getLocation(), hit.getEntity());
		} else {
			// The client only discards its copy. Damage and effects happen on the server.
			this.discard();
		}
	}

	@Override
	protected void onHitBlock(BlockHitResult hit) {
		if (this.level() instanceof ServerLevel serverLevel) {
			this.explode(serverLevel, hit.getLocation(), null);
		} else {
			this.discard();
		}
	}

	@Override
	protected Item getDefaultItem() {
		return ModShinyItems.FIREBALL;
	}

	private void explode(ServerLevel level, Vec3 position, Entity directTarget) {
		Entity owner = this.getOwner();
		// A living direct target other than the owner takes 15 damage and burns for 5 seconds.
		if (directTarget instanceof LivingEntity living && directTarget != owner) {
			living.hurtServer(level, level.damageSources().thrown(this, owner), DIRECT_DAMAGE);
			living.igniteForSeconds(5.0F);
		}

		// The box is moved to the hit point and then filtered by SPLASH_RADIUS squared; the direct
		// target and the owner are left out so neither is hit twice or
		// by their own shot.
		for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().move(position.subtract(this.position())).inflate(SPLASH_RADIUS),
				candidate -> candidate.isAlive() && candidate != owner && candidate != directTarget && candidate.distanceToSqr(position) <= SPLASH_RADIUS * SPLASH_RADIUS)) {
			// The splash uses a fire damage source with no attacker: 7 damage and 4 seconds of
			// burning. An entity 2.6 blocks away is hit, one 2.7 away is not.
			target.hurtServer(level, level.damageSources().inFire(), SPLASH_DAMAGE);
			target.igniteForSeconds(4.0F);
		}

		level.sendParticles(ParticleTypes.FLAME, position.x, position.y, position.z, 48, 0.65D, 0.45D, 0.65D, 0.08D);
		level.sendParticles(ParticleTypes.LAVA, position.x, position.y, position.z, 16, 0.4D, 0.25D, 0.4D, 0.04D);
		// With no source player, the sound is played to all nearby players, at the explosion
		// point.
		level.playSound(null, position.x, position.y, position.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.1F, 1.35F);
		this.discard();
	}
}
