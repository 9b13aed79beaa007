/*
 * Per-frame data for drawing a Hollow: its animation, the animation time and the partial tick.
 */
package com.garleria.models;

import com.garleria.entities.Hollow;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class HollowRenderState extends LivingEntityRenderState {
    public Hollow.Anim anim = Hollow.Anim.IDLE_FLOAT;
    public int animTime = 0;
    public float tickDelta = 0.0f;
}
