/*
 * Frame snapshot of the cube's sitting pose, animation and timers. anim stays null until the
 * renderer fills it.
 */
package com.garleria.models;

import com.garleria.entities.CharredCube;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class CharredCubeRenderState extends LivingEntityRenderState {
    public boolean isSitting;
    public CharredCube.Anim anim;
    public int animTime;
    public float age;
    public float tickDelta;
}
