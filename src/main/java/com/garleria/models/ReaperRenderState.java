/*
 * Holds a per-frame snapshot of a Reaper's sitting flag, animation, timing, grab-scale inputs and
 * smoothed scale, filled by ReaperRenderer.
 */
package com.garleria.models;

import com.garleria.entities.Reaper;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class ReaperRenderState extends LivingEntityRenderState {
    public boolean isSitting;
    public Reaper.Anim anim;
    public int animTime;
    public float age;
    public float tickDelta;
    public float grabScaleProgress;
    public float targetExtraScale;
    public float smoothVisualScale;
}
