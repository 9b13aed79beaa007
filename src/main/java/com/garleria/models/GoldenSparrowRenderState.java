/*
 * Per-frame copy of a GoldenSparrow's current and previous animation, its animation timer and its
 * age; both animations default to IDLE, so they are never null.
 */
package com.garleria.models;

import com.garleria.entities.GoldenSparrow;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class GoldenSparrowRenderState extends LivingEntityRenderState {
    public GoldenSparrow.Anim anim = GoldenSparrow.Anim.IDLE;
    public GoldenSparrow.Anim previousAnim = GoldenSparrow.Anim.IDLE;
    public int animTime;
    public float age;
    public float tickDelta;
}
