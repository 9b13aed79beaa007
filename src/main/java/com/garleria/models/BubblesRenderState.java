/*
 * Animation data copied from either of two entities for their shared model. Each of the two
 * renderers fills only its own fields and leaves the defaults in place for the rest.
 */
package com.garleria.models;

import com.garleria.entities.Bubbles;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class BubblesRenderState extends LivingEntityRenderState
{
    public Bubbles.Anim anim = Bubbles.Anim.IDLE;
    public Bubbles.Phase phase = Bubbles.Phase.WHOLE;
    public int animTime;
    public float tickDelta;
    public int bubbliniVariant = -1;
    public int bubbliniAnim;
    public float formationProgress = 1.0F;
}
