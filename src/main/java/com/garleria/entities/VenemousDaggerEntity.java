/*
 * A straight-flying thrown dagger that lives at most 30 server ticks and poisons living targets it
 * damages. Each server tick counts flight time and leaves one dust particle. An entity or block
 * hit on the server goes through impact, which bursts particles, plays a sound and removes the
 * dagger. The owner, entities allied to it, and players the owning player may not harm are never
 * hit. The tick counter is saved and read back, so a reloaded dagger keeps its remaining lifetime.
 */
package com.garleria.entities;

import com.garleria.item.ModShinyItems;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public final class VenemousDaggerEntity extends ThrowableItemProjectile {
	public static final float DAMAGE = 8.0F;
	public static final int POISON_TICKS = 200;
	public static final int POISON_AMPLIFIER = 2;
	public static final int LIFETIME_TICKS = 30;

	private static final DustParticleOptions VENOM_TRAIL = new DustParticleOptions(0x79B832, 0.45F);

	private int flightTicks;

	public VenemousDaggerEntity(EntityType<? extends VenemousDaggerEntity> type, Level level) {
		super(type, level);
		// Gravity is switched off here and again after loading, since loading may restore a saved
		// no-gravity flag.
		this.setNoGravity(true);
	}

	@Override
	protected Item getDefaultItem() {
		return ModShinyItems.VENEMOUS_DAGGER;
	}

	@Override
	protected double getDefaultGravity() {
		return 0.0D;
	}

	@Override
	protected float getAirDrag() {
		// A drag factor of 1.0 leaves the speed unchanged from tick to tick, so the dagger does
		// not slow down.
		return 1.0F;
	}

	@Override
	public void tick() {
		super.tick();
		// super.tick can already have run a hit that discarded the dagger, so the trail is skipped
		// then.
		if (this.isRemoved()) {
			return;
		}

		if (this.level() instanceof ServerLevel server) {
			// With pre-increment, the trail is drawn at counts 1 to 29, and the dagger is removed
			// at count 30 before it draws a particle.
			if (++this.flightTicks >= LIFETIME_TICKS) {
				this.discard();
				return;
			}

			server.sendParticles(VENOM_TRAIL, this.getX(), this.getY(), this.getZ(),
					1, 0.025D, 0.025D, 0.025D, 0.0D);
		}
	}

	@Override
	protected boolean canHitEntity(Entity entity) {
		Entity owner = this.getOwner();
		// && binds tighter than ||, so a null owner skips the ally check.
		if (entity == owner || owner != null && owner.isAlliedTo(entity)) {
			return false;
		}
		if (owner instanceof Player player && entity instanceof Player target && !player.canHarmPlayer(target)) {
			return false;
		}
		return super.canHitEntity(entity);
	}

	@Override
	protected void onHitEntity(EntityHitResult hit) {
		if (this.level() instanceof ServerLevel server) {
			// Poison is applied only when hurtServer reports that damage landed. Amplifier 2 is
			// Poison III, and 200 ticks is 10 seconds at 20 ticks per second.
			if (hit.getEntity() instanceof LivingEntity target && target.hurtServer(server, this.damageSources().thrown(this, this.getOwner()), DAMAGE)) {
				target.addEffect(new MobEffectInstance(MobEffects.POISON, POISON_TICKS, POISON_AMPLIFIER), this.getOwner());
			}
			// Impact runs even when the hit entity is not living or takes no damage, so every
			// server entity hit ends the flight.
			this.impact(server);
		}
	}

	@Override
	protected void onHitBlock(BlockHitResult hit) {
		super.onHitBlock(hit);
		if (this.level() instanceof ServerLevel server) {
			this.impact(server);
		}
	}

	private void impact(ServerLevel server) {
		server.sendParticles(VENOM_TRAIL, this.getX(), this.getY(), this.getZ(),
				8, 0.15D, 0.15D, 0.15D, 0.02D);
		server.playSound(null, this.blockPosition(), SoundEvents.TRIDENT_HIT, SoundSource.PLAYERS, 0.65F, 1.65F);
		this.discard();
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putInt("FlightTicks", this.flightTicks);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// The count defaults to 0 when the key is absent, which gives the full lifetime.
		this.flightTicks = input.getIntOr("FlightTicks", 0);
		this.setNoGravity(true);
	}
}
