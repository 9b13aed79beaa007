/*
 * Per-frame snapshot of a hot candle's burn and melt values, age and partial tick.
 */
package com.garleria.models;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class HotCandleRenderState extends LivingEntityRenderState {
    public int burnState;
    public int meltTime;
    public int transitionFrom;
    public float age;
    public float tickDelta;
}
