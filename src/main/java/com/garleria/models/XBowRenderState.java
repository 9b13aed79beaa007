/*
 * Carries per-frame aim, age, target and shot timing from renderer to model; -1 means no shot.
 */
package com.garleria.models;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class XBowRenderState extends LivingEntityRenderState {
	public float turnYaw;
	public float turnPitch;
	public float age;
	public boolean hasTarget;
	public float shootElapsedSeconds = -1.0F;
}
