/*
 * A gravity-free projectile based on the snowball, fired by XBow, that deals 3 damage to the first
 * living entity it hits. It is removed on any entity or block hit, or after 50 ticks. It is kept
 * from glowing, and it skips both its shooter and its shooter's owner.
 */
package com.garleria.entities;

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

public class XBowBolt extends Snowball {
    private static final float DAMAGE = 3.0F;

    public XBowBolt(EntityType<? extends Snowball> entityType, Level world) {
        super(entityType, world);
        this.setNoGravity(true);
        this.setGlowingTag(false);
    }

    @Override
    public boolean isCurrentlyGlowing() {
        return false;
    }

    @Override
    public void tick() {
        // The glowing tag is cleared both before and after the superclass tick, so a glow set
        // during the tick does not last. The tickCount check removes the bolt on tick 51.
        if (this.hasGlowingTag()) {
            this.setGlowingTag(false);
        }
        super.tick();
        if (this.hasGlowingTag()) {
            this.setGlowingTag(false);
        }
        if (this.tickCount > 50) {
            this.discard();
        }
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        if (entity == this.getOwner()) {
            return false;
        }
        // A bolt from a tamed turret also passes through that turret's owner.
        if (this.getOwner() instanceof XBow bow && entity == bow.getOwner()) {
            return false;
        }
        return super.canHitEntity(entity);
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        if (this.level() instanceof ServerLevel serverWorld
                && hit.getEntity() instanceof LivingEntity target) {
            // The damage source names the turret as owner, which is what lets XBow.hurtServer
            // ignore its own bolts. The bolt is removed even if the hit entity is not living.
            target.hurtServer(serverWorld, serverWorld.damageSources().thrown(this, this.getOwner()), DAMAGE);
        }
        this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        this.discard();
    }

    @Override
    protected Item getDefaultItem() {
        return Items.ARROW;
    }
}
