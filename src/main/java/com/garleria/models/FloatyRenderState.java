/*
 * Per-frame copy of a Floaty's partial tick, tick age, animation and animation timer for
 * FloatyModel; anim starts as NONE.
 */
package com.garleria.models;

import com.garleria.entities.Floaty;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class FloatyRenderState extends LivingEntityRenderState {
    public float tickDelta;
    public float age;
    public Floaty.Anim anim = Floaty.Anim.NONE;
    public int animTime = 0;
    public boolean isSitting;
}
