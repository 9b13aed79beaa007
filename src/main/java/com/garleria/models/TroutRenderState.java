/*
 * Per-frame trout data that TroutRenderer fills and TroutModel reads to choose and time its
 * animation.
 */
package com.garleria.models;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class TroutRenderState extends LivingEntityRenderState {
    public boolean flopping;
    public boolean moving;
    public float age;
    public float tickDelta;
}
