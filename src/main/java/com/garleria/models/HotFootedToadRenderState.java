/*
 * Per-frame toad values for the model: animation kind (idle by default), hop and blink tick
 * counts, age and partial tick.
 */
package com.garleria.models;

import com.garleria.entities.HotFootedToad;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class HotFootedToadRenderState extends LivingEntityRenderState {
    public HotFootedToad.Anim anim = HotFootedToad.Anim.IDLE;
    public int hopTicks;
    public int blinkTicks;
    public float age;
    public float tickDelta;
}
