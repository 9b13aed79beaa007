/*
 * Per-frame snapshot of a kiwi's animation state, filled by KiwiRenderer and read by
 * KiwiModel.setupAnim.
 */
package com.garleria.models;

import com.garleria.entities.Kiwi;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class KiwiRenderState extends LivingEntityRenderState {
    public Kiwi.Anim anim = Kiwi.Anim.IDLE;
    public Kiwi.Anim previousAnim = Kiwi.Anim.IDLE;
    public int animTime;
    public float age;
    public float tickDelta;
}
