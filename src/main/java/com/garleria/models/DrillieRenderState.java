/*
 * Carries a Drillie's sitting and aura flags plus its animation, timing and partial tick for
 * rendering.
 */
package com.garleria.models;

import com.garleria.entities.Drillie;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class DrillieRenderState extends LivingEntityRenderState {
    public boolean isSitting;
    public boolean auraActive;

    // EXTRACTED from Drillie
    public Drillie.Anim anim;
    public int animTime;
    public float age;
    public float tickDelta;

}
