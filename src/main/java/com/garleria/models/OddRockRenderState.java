/*
 * Holds the per-frame values that OddRockModel.setupAnim reads to choose and time a clip, with
 * anim starting at IDLE.
 */
package com.garleria.models;

import com.garleria.entities.OddRock;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class OddRockRenderState extends LivingEntityRenderState {
    public OddRock.Anim anim = OddRock.Anim.IDLE;
    public int animTime;
    public float age;
    public float tickDelta;
}
