/*
 * Holds the walking flag and tick timing that the renderer copies from the entity each frame.
 */
package com.garleria.models;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class OverheatedCPURenderState extends LivingEntityRenderState {
	public boolean isWalking;
	public float age;
	public float tickDelta;
}
