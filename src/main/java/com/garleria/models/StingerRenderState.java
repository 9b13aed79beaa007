/*
 * Per-frame snapshot of a stinger, filled by StingerRenderer.extractRenderState and read by the
 * model and the beam drawing. The beam coordinates are offsets from the entity's interpolated
 * position, and beamFade runs from 0 to 1.
 */
package com.garleria.models;

import com.garleria.entities.Stinger;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class StingerRenderState extends LivingEntityRenderState {
    public Stinger.Phase phase = Stinger.Phase.IDLE;
    public int phaseTime;
    public int damageStage;
    public int damageAnimTime;
    public float boilerYaw;
    public float boilerPitch;
    public float age;
    public float tickDelta;
    public boolean hasWorldBeam;
    public float beamFade;
    public double beamStartX;
    public double beamStartY;
    public double beamStartZ;
    public double beamEndX;
    public double beamEndY;
    public double beamEndZ;
}
