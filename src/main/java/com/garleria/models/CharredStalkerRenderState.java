/*
 * Armed-entity state, plus tick age and partial tick for the stalker.
 */
package com.garleria.models;

import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;

public class CharredStalkerRenderState extends ArmedEntityRenderState {
    public float age;
    public float tickDelta;
}
