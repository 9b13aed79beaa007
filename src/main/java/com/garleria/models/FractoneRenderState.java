/*
 * Per-frame snapshot of a Fractone's damage, posture and timing, filled by FractoneRenderer and
 * read by FractoneModel.
 */
package com.garleria.models;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class FractoneRenderState extends LivingEntityRenderState {
    public int damageStage;
    public int damageAnimTime;
    public boolean sitting;
    public boolean moving;
    public float age;
    public float tickDelta;
}
