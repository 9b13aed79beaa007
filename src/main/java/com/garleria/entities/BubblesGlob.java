/*
 * A slime-ball snowball thrown by Bubbles. A living entity it hits takes 9 damage and Slowness II
 * for 55 ticks, and a Bubbles thrower heals 0.75. Any impact also hurts and slows eligible
 * entities within 1.65 blocks. The glob is removed when it hits something, when a Bubbles thrower
 * starts resting, or after 80 ticks of flight.
 */
package com.garleria.entities;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public final class BubblesGlob extends Snowball {
    public BubblesGlob(EntityType<? extends Snowball> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        // A resting thrower cancels its globs that are still in flight.
        if (this.getOwner() instanceof Bubbles bubbles && bubbles.isCombatResting(level)) {
            this.discard();
            return;
        }
        level.sendParticles(ParticleTypes.ITEM_SLIME, this.getX(), this.getY(), this.getZ(),
                1, 0.035D, 0.035D, 0.035D, 0.002D);
        // Lifetime of 80 ticks, which is 4 seconds.
        if (this.tickCount > 80) {
            this.discard();
        }
    }

    @Override
    protected boolean canHitEntity(Entity e) {
        if (e == this.getOwner() || e instanceof Bubblini) {
            return false;
        }
        if (this.getOwner() instanceof Bubbles b && e == b.getOwner()) {
            return false;
        }
        return super.canHitEntity(e);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        // Only living entities are damaged. The glob is the direct source and its owner the cause.
        // Particles and discarding happen for any entity hit.
        if (this.level() instanceof ServerLevel level && hit.getEntity() instanceof LivingEntity target) {
            target.hurtServer(level, level.damageSources().thrown(this, this.getOwner()), 9.0F);
            target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 55, 1), this.getOwner());
            this.splashDamage(level, target);
            if (this.getOwner() instanceof Bubbles bubbles) {
                bubbles.onGlobHit();
            }
        }
        this.splash();
        this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        if (this.level() instanceof ServerLevel level) {
            // A block hit has no direct target, so nothing is excluded from the splash on that
            // account.
            this.splashDamage(level, null);
        }
        this.splash();
        this.discard();
    }

    /** Damages and slows nearby hostiles, sparing the pet's owner and Bubblinis. */
    private void splashDamage(ServerLevel level, LivingEntity directTarget) {
        for (LivingEntity nearby : level.getEntitiesOfClass(
                LivingEntity.class,
                this.getBoundingBox().inflate(1.65D),
                e -> e.isAlive() && e != directTarget && e != this.getOwner() && !(e instanceof Bubblini))) {
            if (this.getOwner() instanceof Bubbles bubbles && nearby == bubbles.getOwner()) {
                continue;
            }
            // With a Bubbles thrower, only monsters and same-class enemies are splashed; otherwise
            // every remaining living entity in range is.
            if (this.getOwner() instanceof Bubbles bubbles
                    && !(nearby instanceof Monster)
                    && !PetCombatClasses.isSameCombatClassEnemy(bubbles, nearby)) {
                continue;
            }
            nearby.hurtServer(level, level.damageSources().thrown(this, this.getOwner()), 2.5F);
            nearby.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 40, 0), this.getOwner());
        }
    }

    private void splash() {
        if (this.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.ITEM_SLIME, this.getX(), this.getY(), this.getZ(),
                    14, 0.30D, 0.20D, 0.30D, 0.035D);
        }
    }

    @Override
    protected Item getDefaultItem() {
        // The item this projectile is shown as.
        return Items.SLIME_BALL;
    }
}
