/*
 * Per-frame snapshot that the renderer fills from a Tri and the model reads; the defaults mean
 * idle and fully opaque.
 */
package com.garleria.models;

import com.garleria.entities.Tri;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class TriRenderState extends LivingEntityRenderState {
	public Tri.Anim anim = Tri.Anim.IDLE;
	public int animTime;
	public float tickDelta;
	public float dissolveAlpha = 1.0f;
}
