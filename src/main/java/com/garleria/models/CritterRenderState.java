/*
 * Holds the values CritterRenderer copies from a Critter each frame for CritterModel's animations.
 */
package com.garleria.models;

import com.garleria.entities.Critter;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class CritterRenderState extends LivingEntityRenderState {
    public Critter.Anim anim;
    public int animTime;
    public float age;
    public float tickDelta;
    public float attackProgress;

}
