/*
 * Defines a projectile with no gravity that leaves a soul-fire particle trail, expires after 60
 * ticks and deals 3 thrown damage to a living entity it hits. Hits on its owner are filtered out,
 * and so are hits on the owner's owner when the owner is a SpiritFox. Any entity or block hit
 * removes the bolt; on the server, living targets and blocks also get a soul particle burst.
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

public class SpiritBolt extends Snowball {

    private static final float DAMAGE = 3.0F;
    private static final int MAX_LIFETIME = 60;

    public SpiritBolt(EntityType<? extends Snowball> type, Level level) {
        super(type, level);
        // With gravity cleared, the bolt does not arc downward along its flight.
        this.setNoGravity(true);
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    getX(), getY(), getZ(), 2, 0.05D, 0.05D, 0.05D, 0.005D);
            // After 60 ticks, which is three seconds of flight, a bolt that has hit nothing is
            // removed.
            if (this.tickCount >= MAX_LIFETIME) {
                this.discard();
            }
        }
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Keeps the bolt from striking its shooter or, when the shooter is a SpiritFox, the fox's
        // owner.
        if (entity == getOwner()) return false;
        if (getOwner() instanceof SpiritFox fox && entity == fox.getOwner()) return false;
        return super.canHitEntity(entity);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        if (level() instanceof ServerLevel sl && hit.getEntity() instanceof LivingEntity target) {
            // Damage is credited to the owner as thrown damage. Non-living entities take none but
            // still stop the bolt.
            target.hurtServer(sl, sl.damageSources().thrown(this, getOwner()), DAMAGE);
            sl.sendParticles(ParticleTypes.SOUL,
                    getX(), getY(), getZ(), 10, 0.2D, 0.2D, 0.2D, 0.03D);
        }
        this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SOUL,
                    getX(), getY(), getZ(), 6, 0.15D, 0.15D, 0.15D, 0.02D);
        }
        this.discard();
    }

    /**
     * Echo shard is the item used as the projectile's default item stack.
     */
    @Override
    protected Item getDefaultItem() {
        return Items.ECHO_SHARD;
    }
}
