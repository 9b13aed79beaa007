/*
 * Holds a per-frame snapshot of a SkyBison's current and previous animation, timing, age and
 * saddle flag, defaulting to IDLE.
 */
package com.garleria.models;

import com.garleria.entities.SkyBison;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class SkyBisonRenderState extends LivingEntityRenderState {
    public SkyBison.Anim anim = SkyBison.Anim.IDLE;
    public SkyBison.Anim previousAnim = SkyBison.Anim.IDLE;
    public int animTime;
    public float age;
    public float tickDelta;
    public boolean saddled;
}
