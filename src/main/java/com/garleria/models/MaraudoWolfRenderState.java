/*
 * Per-frame snapshot of a maraudo wolf's current and previous animation, its timer and tick
 * timing, filled by MaraudoWolfRenderer.
 */
package com.garleria.models;

import com.garleria.entities.MaraudoWolf;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class MaraudoWolfRenderState extends LivingEntityRenderState {
    public MaraudoWolf.Anim anim = MaraudoWolf.Anim.IDLE;
    public MaraudoWolf.Anim previousAnim = MaraudoWolf.Anim.IDLE;
    public int animTime;
    public float age;
    public float tickDelta;
}
