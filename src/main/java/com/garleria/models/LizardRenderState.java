/*
 * Per-frame lizard snapshot that LizardRenderer fills with idle-special values, movement and
 * climbing flags, the climbed side (0–3) and tick timing.
 */
package com.garleria.models;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class LizardRenderState extends LivingEntityRenderState {
    public int idleSpecial;
    public int idleSpecialTime;
    public boolean moving;
    public boolean climbing;
    public int climbSide;
    public boolean climbDescending;
    public boolean climbMoving;
    public float age;
    public float tickDelta;
}
