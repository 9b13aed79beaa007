package com.garleria.entities;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Bodiless client-side anchor for the thrower preview, the fireball dome and the reflector shield.
 * The client renderers create it, move it to the player every tick and discard it, so it has no
 * physics, no synced data and nothing to save.
 */
public class ThrowerPreviewEntity extends Entity {
    public ThrowerPreviewEntity(EntityType<? extends ThrowerPreviewEntity> type, Level level) {
        super(type, level);
        // Without collision the anchor can sit inside the player and is never pushed out, and
        // without gravity it cannot drop between ticks.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * Nothing is synced, because only the client that made the entity ever sees it.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    /**
     * A visual helper cannot be hurt.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }
}
