package com.garleria.entities;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.level.Level;

/**
 * Primed explosive with its own fuse that explodes at power 10, after the parent tick, when the
 * fuse reaches zero.
 */
public class BoomEntity extends PrimedTnt {

    private int fuse = 80; // 4 seconds (20 ticks per second)

    public BoomEntity(EntityType<? extends PrimedTnt> entityType, Level world) {
        super(entityType, world);
        // The parent's own fuse is set one tick longer, so it never reaches zero and explodes
        // before this one.
        this.setFuse(fuse + 1);
    }

    @Override
    public void tick() {
        super.tick();

        Level w = this.level();
        // Counts down on both sides, so the client copy is discarded at the same tick as the
        // server copy.
        fuse--;

        if (fuse <= 0) {
            // Explode with power 10 when fuse runs out
            if (!w.isClientSide() && w instanceof ServerLevel serverWorld) {
                serverWorld.explode(
                    this,
                    this.getX(),
                    this.getY(),
                    this.getZ(),
                    10.0f,
                    Level.ExplosionInteraction.TNT
                );
            }
            // Runs on both sides; on the client it removes the entity without an explosion.
            this.discard();
        } else {
            // Spawn smoke particles during fuse countdown
            if (!w.isClientSide() && w instanceof ServerLevel serverWorld) {
                serverWorld.sendParticles(
                    ParticleTypes.CAMPFIRE_COSY_SMOKE,
                    this.getX(),
                    this.getY() + 0.5,
                    this.getZ(),
                    1,
                    0.2,
                    0.2,
                    0.2,
                    0.01
                );
            }
        }
    }
}
