/*
 * Holds a per-frame snapshot of a RainbowPigeon's animation, age, partial tick and texture choice,
 * filled by RainbowPigeonRenderer.extractRenderState.
 */
package com.garleria.models;

import com.garleria.entities.RainbowPigeon;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class RainbowPigeonRenderState extends LivingEntityRenderState {
    public RainbowPigeon.Anim anim = RainbowPigeon.Anim.IDLE;
    public RainbowPigeon.Anim previousAnim = RainbowPigeon.Anim.IDLE;
    public int animTime;
    public float age;
    public float tickDelta;
    public boolean specialTexture;
}
