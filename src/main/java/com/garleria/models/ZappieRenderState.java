/*
 * Per-frame copy of Zappie data, filled by ZappieRenderer.extractRenderState and read by
 * ZappieModel.setupAnim and ZappieRenderer.scale.
 */
package com.garleria.models;

import com.garleria.entities.Zappie;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class ZappieRenderState extends LivingEntityRenderState {
    public boolean isSitting;
    public Zappie.Anim anim;
    public int animTime;
    public float age;
    public float tickDelta;
    public float attackProgress;
}
