/*
 * A thrown bottle that follows a scripted path instead of physics. configure sets the owner and
 * the start and impact points. Each server tick the bottle heads for the point
 * ThrowerItem.pointOnArc gives for the share of ThrowerItem.FLIGHT_TICKS that has elapsed. A block
 * along that step ends the flight early at the hit point; otherwise the bottle lands at impact
 * once progress reaches 1. Either ending spawns an area owned by the thrower, plays effects and
 * removes the bottle. Entity hits are turned off.
 */
package com.garleria.entities;

import com.garleria.Chroma;
import com.garleria.ModSounds;
import com.garleria.item.ModShinyItems;
import com.garleria.item.tooltips.ThrowerItem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ThrowerBottleEntity extends Snowball {
	private Vec3 start = Vec3.ZERO;
	private Vec3 impact = Vec3.ZERO;
	private boolean previewWasBlocked;

	public ThrowerBottleEntity(EntityType<? extends Snowball> type, Level level) {
		super(type, level);
		this.setNoGravity(true);
	}

	/**
	 * Until this is called, start and impact are both zero vectors.
	 */
	public void configure(LivingEntity owner, Vec3 start, Vec3 impact, boolean previewWasBlocked) {
		this.setOwner(owner);
		this.start = start;
		this.impact = impact;
		this.previewWasBlocked = previewWasBlocked;
		this.setPos(start.x, start.y, start.z);
		this.setNoGravity(true);
	}

	@Override
	public void tick() {
		super.tick();

		if (!(this.level() instanceof ServerLevel serverLevel)) {
			return;
		}

		// Progress is tickCount / FLIGHT_TICKS, clamped to 1, with the divisor kept at least 1;
		// with 20 flight ticks, tick 5 gives 0.25.
		double progress = Math.min(1.0D, this.tickCount / (double) Math.max(1, ThrowerItem.FLIGHT_TICKS));
		Vec3 next = ThrowerItem.pointOnArc(this.start, this.impact, progress);
		// The ray runs from the current position to the next arc point, so walls between samples
		// are caught too.
		BlockHitResult hit = serverLevel.clip(new ClipContext(
				this.position(),
				next,
				ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE,
				this));

		if (hit.getType() == HitResult.Type.BLOCK) {
			impact(serverLevel, hit.getLocation());
			return;
		}

		// The step toward next becomes the velocity used by the base movement.
		this.setDeltaMovement(next.subtract(this.position()));
		serverLevel.sendParticles(Chroma.POISON, this.getX(), this.getY(), this.getZ(), 1, 0.02D, 0.02D, 0.02D, 0.0D);

		if (progress >= 1.0D) {
			impact(serverLevel, this.impact);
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

	/**
	 * The area takes this bottle's owner, so the thrower is excluded from its damage.
	 */
	private void impact(ServerLevel level, Vec3 position) {
		ThrowerDamageAreaEntity area = new ThrowerDamageAreaEntity(ModEntities.THROWER_DAMAGE_AREA, level);
		area.configure(this.getOwner(), position);
		level.addFreshEntity(area);

		level.sendParticles(Chroma.POISON, position.x, position.y + 0.10D, position.z, 22, 0.45D, 0.12D, 0.45D, 0.02D);
		level.sendParticles(Chroma.POISON, position.x, position.y + 0.16D, position.z, 18, 0.55D, 0.18D, 0.55D, 0.06D);
		level.playSound(null, position.x, position.y, position.z, ModSounds.ITEM_POISONOUS_BOTTLE_SHATTER,
				SoundSource.PLAYERS, 1.35F, 1.15F);
		this.discard();
	}
}
