/*
 * Frame snapshot of the ghost's animation, timers and movement blend as copied by its renderer.
 * anim stays null until it is filled.
 */
package com.garleria.models;

import com.garleria.entities.CharredGhost;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class CharredGhostRenderState extends LivingEntityRenderState {
    public CharredGhost.Anim anim;
    public int animTime;
    public float age;
    public float tickDelta;
    public float moveBlend;
}
