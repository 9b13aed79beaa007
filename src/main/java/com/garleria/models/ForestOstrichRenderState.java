/*
 * Per-frame copy of a ForestOstrich's animation, animation tick count, tick age and partial tick;
 * anim starts as IDLE.
 */
package com.garleria.models;

import com.garleria.entities.ForestOstrich;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class ForestOstrichRenderState extends LivingEntityRenderState {
    public ForestOstrich.Anim anim = ForestOstrich.Anim.IDLE;
    public int animationTicks;
    public float age;
    public float tickDelta;
}
