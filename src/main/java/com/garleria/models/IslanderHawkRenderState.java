/*
 * Carries the hawk's current and previous animation, animTime, age and partial tick from the
 * renderer to setupAnim.
 */
package com.garleria.models;

import com.garleria.entities.IslanderHawk;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class IslanderHawkRenderState extends LivingEntityRenderState {
    public IslanderHawk.Anim anim = IslanderHawk.Anim.IDLE;
    public IslanderHawk.Anim previousAnim = IslanderHawk.Anim.IDLE;
    public int animTime;
    public float age;
    public float tickDelta;
}
