/*
 * A stationary area left where a bottle lands. It shows a broken-bottle model and, on each server
 * tick, damages living entities other than its owner inside a vertical cylinder of radius
 * ThrowerItem.AREA_RADIUS. Each target is hurt at most once every DAMAGE_INTERVAL_TICKS, tracked
 * per entity id. It draws a particle ring every other tick and removes itself after
 * DURATION_TICKS.
 */
package com.garleria.entities;

import com.garleria.Chroma;
import com.garleria.item.ModShinyItems;
import com.garleria.item.tooltips.ThrowerItem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ThrowerDamageAreaEntity extends Snowball {
	public static int DURATION_TICKS = 70;
	public static int DAMAGE_INTERVAL_TICKS = 10;
	public static float DAMAGE = 2.5F;
	public static double PARTICLE_Y_OFFSET = 0.08D;

	/**
	 * Maps entity id to the tickCount of that entity's last hit; the map is kept in memory only
	 * and is not saved.
	 */
	private final Map<Integer, Integer> lastDamageTicks = new HashMap<>();

	public ThrowerDamageAreaEntity(EntityType<? extends Snowball> type, Level level) {
		super(type, level);
		this.setNoGravity(true);
		this.noPhysics = true;
		this.setItem(createBrokenBottleStack());
	}

	public void configure(Entity owner, Vec3 position) {
		this.setOwner(owner);
		// Raised by PARTICLE_Y_OFFSET; the damage box and particles are measured from this raised
		// height.
		this.setPos(position.x, position.y + PARTICLE_Y_OFFSET, position.z);
		this.setDeltaMovement(Vec3.ZERO);
		this.setNoGravity(true);
		this.noPhysics = true;
	}

	@Override
	public void tick() {
		super.tick();

		if (!(this.level() instanceof ServerLevel serverLevel)) {
			return;
		}

		damageEntities(serverLevel);
		spawnAreaParticles(serverLevel);

		if (this.tickCount >= DURATION_TICKS) {
			this.discard();
		}
	}

	@Override
	protected boolean canHitEntity(Entity entity) {
		return false;
	}

	@Override
	protected Item getDefaultItem() {
		return ModShinyItems.THROWER;
	}

	private static ItemStack createBrokenBottleStack() {
		ItemStack stack = new ItemStack(ModShinyItems.THROWER);
		stack.set(DataComponents.ITEM_MODEL, Identifier.fromNamespaceAndPath("chroma", "thrower_broken"));
		return stack;
	}

	private void damageEntities(ServerLevel level) {
		// A box from 0.25 below to 1.8 above the area narrows the search; isInsideArea then trims
		// its corners to a circle.
		AABB box = new AABB(
				this.getX() - ThrowerItem.AREA_RADIUS,
				this.getY() - 0.25D,
				this.getZ() - ThrowerItem.AREA_RADIUS,
				this.getX() + ThrowerItem.AREA_RADIUS,
				this.getY() + 1.8D,
				this.getZ() + ThrowerItem.AREA_RADIUS);
		Entity owner = this.getOwner();

		for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, box,
				entity -> entity.isAlive() && entity != owner && isInsideArea(entity))) {
			// The default of -DAMAGE_INTERVAL_TICKS lets a newly seen entity be hit at once, even
			// at tick 0: 0 - (-10) = 10, which is not below 10.
			int lastTick = this.lastDamageTicks.getOrDefault(living.getId(), -DAMAGE_INTERVAL_TICKS);
			if (this.tickCount - lastTick < DAMAGE_INTERVAL_TICKS) {
				continue;
			}

			living.hurtServer(level, level.damageSources().magic(), DAMAGE);
			this.lastDamageTicks.put(living.getId(), this.tickCount);
		}
	}

	private boolean isInsideArea(LivingEntity entity) {
		double dx = entity.getX() - this.getX();
		double dz = entity.getZ() - this.getZ();
		return dx * dx + dz * dz <= ThrowerItem.AREA_RADIUS * ThrowerItem.AREA_RADIUS;
	}

	private void spawnAreaParticles(ServerLevel level) {
		// Particles appear on even ticks only.
		if (this.tickCount % 2 != 0) {
			return;
		}

		int points = 18;
		for (int i = 0; i < points; i++) {
			// Eighteen points spaced 20 degrees apart on the circle's edge.
			double angle = (Math.PI * 2.0D * i) / points;
			double x = this.getX() + Math.cos(angle) * ThrowerItem.AREA_RADIUS;
			double z = this.getZ() + Math.sin(angle) * ThrowerItem.AREA_RADIUS;
			level.sendParticles(Chroma.POISON, x, this.getY() + 0.05D, z, 1, 0.015D, 0.015D, 0.015D, 0.0D);
		}
		// Three more particles scatter near the centre over about a third of the radius.
		level.sendParticles(Chroma.POISON, this.getX(), this.getY() + 0.10D, this.getZ(), 3,
				ThrowerItem.AREA_RADIUS * 0.35D, 0.02D, ThrowerItem.AREA_RADIUS * 0.35D, 0.01D);
	}
}
