/*
 * Per-frame snapshot that InklingRenderer fills from an Inkling and InklingModel.setupAnim reads
 * to pick and time clips.
 */
package com.garleria.models;

import com.garleria.entities.Inkling;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class InklingRenderState extends LivingEntityRenderState {
    public Inkling.Anim anim = Inkling.Anim.IDLE;
    public int animTime;
    public float tickDelta;
    public boolean inWater;
}
