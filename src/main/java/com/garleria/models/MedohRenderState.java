/*
 * Per-frame Medoh snapshot: sitting flag, current animation with its tick count and elapsed
 * seconds, age, partial tick and attack progress.
 */
package com.garleria.models;

import com.garleria.entities.MedohEntity;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class MedohRenderState extends LivingEntityRenderState {
    public boolean isSitting;
    public MedohEntity.Anim anim;
    public int animTime;
    public float animElapsedSeconds;
    public float age;
    public float tickDelta;
    public float attackProgress;
}
