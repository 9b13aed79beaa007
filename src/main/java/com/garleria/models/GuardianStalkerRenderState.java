/*
 * Per-frame data that GuardianStalkerRenderer.extractRenderState fills and that the model and beam
 * drawing read. Laser start and end are offsets from the entity's interpolated position and are
 * meaningful only when hasLaser is true.
 */
package com.garleria.models;

import com.garleria.entities.GuardianStalker;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class GuardianStalkerRenderState extends LivingEntityRenderState {
    public GuardianStalker.Anim anim = GuardianStalker.Anim.NONE;
    public int animTime = 0;
    public int age = 0;
    public float tickDelta = 0.0f;
    public boolean sitting = false;
    public boolean finalGuardian = false;
    public boolean hasLaser = false;
    public boolean laserFiring = false;
    public float laserCharge = 0.0f;
    public double laserStartX = 0.0D;
    public double laserStartY = 0.0D;
    public double laserStartZ = 0.0D;
    public double laserEndX = 0.0D;
    public double laserEndY = 0.0D;
    public double laserEndZ = 0.0D;
}
