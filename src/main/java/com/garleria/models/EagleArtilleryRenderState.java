/*
 * Per-frame copy of an EagleArtillery's animation, animation timer, tick age and partial tick; it
 * starts as Anim.NONE with zeros.
 */
package com.garleria.models;

import com.garleria.entities.EagleArtillery;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class EagleArtilleryRenderState extends LivingEntityRenderState {
    public EagleArtillery.Anim anim = EagleArtillery.Anim.NONE;
    public int animTime = 0;
    public int age = 0;
    public float tickDelta = 0f;
}
