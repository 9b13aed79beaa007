/*
 * Per-frame phoenix data read by PhoenixModel. The form chooses egg or bird, anim, previousAnim
 * and animTime drive the cross-fade, and age with tickDelta times the looping animations.
 */
package com.garleria.models;

import com.garleria.entities.Phoenix;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class PhoenixRenderState extends LivingEntityRenderState {
	public Phoenix.Form form = Phoenix.Form.WILD;
	public Phoenix.Anim anim = Phoenix.Anim.IDLE_FLY;
	public Phoenix.Anim previousAnim = Phoenix.Anim.IDLE_FLY;
	public int animTime;
	public float age;
	public float tickDelta;
	public float farewellAlpha = 1f;
}
