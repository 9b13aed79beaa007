/*
 * Per-frame values that SpiritFoxModel reads: current and previous animation, ticks in the current
 * one, age, partial tick, and an alpha.
 */
package com.garleria.models;

import com.garleria.entities.SpiritFox;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class SpiritFoxRenderState extends LivingEntityRenderState {
    public SpiritFox.Anim anim = SpiritFox.Anim.IDLE;
    public SpiritFox.Anim previousAnim = SpiritFox.Anim.IDLE;
    public int animTime;
    public float age;
    public float tickDelta;
    public float spiritAlpha = 1.0F;
}
