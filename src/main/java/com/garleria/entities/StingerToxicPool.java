/*
 * A short-lived ground hazard that does its work only on the server. Each tick it re-settles onto
 * the first solid block below, spawns particles and applies contact effects to survival players
 * standing inside its radius. Per-player timing lives in one static map keyed by level and then by
 * player UUID. Overlapping pools in a level therefore share a single ContactState per player, so
 * stacking and damage cooldowns do not multiply. The pool removes itself after LIFETIME ticks or
 * when no ground is found, and refresh restarts that lifetime.
 */
package com.garleria.entities;

import com.garleria.world.ModEffects;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class StingerToxicPool extends Entity {
	public static final int LIFETIME = 100;
	public static final double RADIUS = 1.4;
	public static final float DAMAGE = 1.25F;
	public static final int SATURATION_REDUCTION_DURATION = 1800;

	/**
	 * Static, so contact timing outlives any single pool; weak keys let a dropped ServerLevel's
	 * entries be collected.
	 */
	private static final Map<ServerLevel, Map<UUID, ContactState>> CONTACTS = new WeakHashMap<>();
	/**
	 * Ticks since spawn or the last refresh; it is saved as "Age", so a reloaded pool keeps its
	 * remaining lifetime.
	 */
	private int age;

	public StingerToxicPool(EntityType<?> type, Level level) {
		super(type, level);
		noPhysics = true;
	}

	/**
	 * Only the lifetime restarts; players' contact cooldowns are left as they are.
	 */
	public void refresh() {
		age = 0;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
	}

	@Override
	public void tick() {
		super.tick();

		// The client just runs the base tick.
		if (!(level() instanceof ServerLevel level)) {
			return;
		}

		age++;
		// Re-snapping every tick keeps the pool on the surface if the block under it changes.
		if (!snapToGround(level)) {
			discard();
			return;
		}

		DustParticleOptions toxic = new DustParticleOptions(0x50E6A2, 1.15F);
		for (int i = 0; i < 5; i++) {
			double angle = random.nextDouble() * Math.PI * 2;
			// The square root spreads points evenly over the disc's area instead of bunching them
			// at the centre; for example, a draw of 0.25 gives 0.5 * 1.4 = 0.7.
			double radius = Math.sqrt(random.nextDouble()) * RADIUS;
			level.sendParticles(i == 0 ? ParticleTypes.SPORE_BLOSSOM_AIR : toxic,
					getX() + Math.cos(angle) * radius,
					getY() + 0.045,
					getZ() + Math.sin(angle) * radius,
					1, 0.0, 0.015, 0.0, 0.0);
		}

		// The inflated box is only a coarse query; isPlayerInside applies the exact circle and
		// height test.
		for (Player player : level.getEntitiesOfClass(Player.class, getBoundingBox().inflate(RADIUS, 1.0, RADIUS), this::isPlayerInside)) {
			applyContact(level, player);
		}

		// Every 32 ticks drop contact entries of players who left long ago
		if ((age & 31) == 0) {
			cleanupContacts(level);
		}
		// This runs after contact handling, so the final tick still applies effects.
		if (age >= LIFETIME) {
			discard();
		}
	}

	/**
	 * Casts a ray from one block above to ten below against block colliders, ignoring fluids. It
	 * then lifts the pool 0.012 above the hit, and returns false on a miss.
	 */
	private boolean snapToGround(ServerLevel level) {
		Vec3 from = position().add(0.0, 1.0, 0.0);
		Vec3 to = position().add(0.0, -10.0, 0.0);
		HitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
		if (hit.getType() == HitResult.Type.MISS) {
			return false;
		}

		Vec3 ground = hit.getLocation();
		setPos(getX(), ground.y + 0.012, getZ());
		return true;
	}

	/**
	 * Checks squared horizontal distance against RADIUS squared, and requires feet between 0.25
	 * below and 1.35 above the pool.
	 */
	private boolean isPlayerInside(Player player) {
		if (player.isCreative() || player.isSpectator() || !player.isAlive()) {
			return false;
		}

		double dx = player.getX() - getX();
		double dz = player.getZ() - getZ();
		return dx * dx + dz * dz <= RADIUS * RADIUS
				&& player.getY() >= getY() - 0.25
				&& player.getY() <= getY() + 1.35;
	}

	private static void applyContact(ServerLevel level, Player player) {
		long now = level.getGameTime();
		Map<UUID, ContactState> levelContacts = CONTACTS.computeIfAbsent(level, ignored -> new HashMap<>());
		ContactState state = levelContacts.computeIfAbsent(player.getUUID(), ignored -> new ContactState());

		// A gap of more than one tick since the last contact counts as a fresh entry.
		boolean newlyEntered = state.lastInsideTick < now - 1L;
		// A fresh entry stacks at once; while the player stays inside, a new stack comes at most
		// every 20 ticks.
		if (newlyEntered || now >= state.nextStackTick) {
			MobEffectInstance current = player.getEffect(ModEffects.SATURATION_REDUCTION);
			// Each stack raises the current amplifier by one, capped at 255, so 2 becomes 3 and a
			// missing effect starts at 0; the duration also resets.
			int amplifier = current == null ? 0 : Math.min(255, current.getAmplifier() + 1);
			player.addEffect(new MobEffectInstance(
					ModEffects.SATURATION_REDUCTION,
					SATURATION_REDUCTION_DURATION,
					amplifier,
					false,
					true,
					true));
			state.nextStackTick = now + 20L;
		}

		// This cooldown is separate from stacking and is not reset by re-entering; it starts at 0,
		// so the first contact hurts at once.
		if (now >= state.nextDamageTick) {
			player.hurtServer(level, level.damageSources().magic(), DAMAGE);
			player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 24, 0, false, false, true));
			state.nextDamageTick = now + 10L;
		}

		state.lastInsideTick = now;
	}

	private static void cleanupContacts(ServerLevel level) {
		Map<UUID, ContactState> contacts = CONTACTS.get(level);
		if (contacts == null) {
			return;
		}

		// Drops players untouched for more than 200 game ticks; an emptied inner map stays in
		// CONTACTS.
		long cutoff = level.getGameTime() - 200L;
		contacts.entrySet().removeIf(entry -> entry.getValue().lastInsideTick < cutoff);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		age = input.getIntOr("Age", 0);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		output.putInt("Age", age);
	}

	/**
	 * Ignores every damage source, so attacks cannot remove the pool.
	 */
	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		return false;
	}

	private static final class ContactState {
		/**
		 * Far in the past, so a player's first contact always counts as newly entered.
		 */
		long lastInsideTick = Long.MIN_VALUE / 2;
		long nextStackTick;
		long nextDamageTick;
	}
}
