/*
 * Per-frame values the renderer copies from a Huggy, so HuggyModel can pose it without reading the
 * entity.
 */
package com.garleria.models;

import com.garleria.entities.Huggy;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class HuggyRenderState extends LivingEntityRenderState {
    public boolean isSitting;
    public Huggy.Anim anim;
    public int animTime;
    public float age;
    public float tickDelta;
    public float attackProgress;
}
