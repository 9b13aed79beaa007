/*
 * Per-frame values that TraubinaRenderer copies from the entity for TraubinaModel.
 */
package com.garleria.models;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class TraubinaRenderState extends LivingEntityRenderState {
    public boolean isSitting;
    public float age;
    public float tickDelta;
    public float attackProgress;
}
