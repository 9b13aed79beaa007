/*
 * Holds what DylagoRenderer copies from a Dylago each frame: its sitting flag, animation,
 * animation timer, tick age and partial tick.
 */
package com.garleria.models;

import com.garleria.entities.Dylago;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class DylagoRenderState extends LivingEntityRenderState {
    public boolean isSitting;
    public Dylago.Anim anim;
    public int animTime;
    public float age;
    public float tickDelta;
}
