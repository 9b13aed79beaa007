/*
 * Carries the per-frame values a CorruptedCPU model animates from, copied off the entity each
 * frame by the renderer, with the entity's animation mapped onto a local enum.
 */
package com.garleria.models;

import com.garleria.entities.CorruptedCPUEntity;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public class CorruptedCPURenderState extends LivingEntityRenderState {

    public enum Anim {
        NONE, MOVE, ATTACK, MAGIC, IDLE
    }

    public Anim anim = Anim.NONE;
    public int animTime = 0;
    public float age = 0f;
    public float tickDelta = 0f;

    // extracted from entity in extractRenderState()
    public float attackProgress = 0.0f;
    /**
     * Kept between 0 and 1 by the renderer, which scales horizontal speed by six and clamps it.
     */
    public float moveAmount = 0.0f; // based on horizontal speed

    /**
     * Maps each entity animation constant to the local one of the same name, falling back to NONE
     * for null or any constant not listed.
     */
    public void setFromEntityAnim(CorruptedCPUEntity.Anim entityAnim) {
        if (entityAnim == null) {
            anim = Anim.NONE;
            return;
        }

        switch (entityAnim) {
            case MOVE -> anim = Anim.MOVE;
            case ATTACK -> anim = Anim.ATTACK;
            case MAGIC -> anim = Anim.MAGIC;
            case IDLE -> anim = Anim.IDLE;
            default -> anim = Anim.NONE;
        }
    }
}
