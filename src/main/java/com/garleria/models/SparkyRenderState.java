/*
 * Holds the per-frame values that SparkyModel.setupAnim reads: sitting flag, animation, its tick
 * counter, age and partial tick.
 */
package com.garleria.models;

import com.garleria.entities.Sparky;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class SparkyRenderState extends LivingEntityRenderState {
	public boolean isSitting;
	public Sparky.Anim anim;
	public int animTime;
	public float age;
	public float tickDelta;
	public float attackProgress;
}
