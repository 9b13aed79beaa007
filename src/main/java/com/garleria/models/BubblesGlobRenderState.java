/*
 * Per-frame snapshot of a glob's flight heading, tilt and lengthwise stretch, filled by its
 * renderer.
 */
package com.garleria.models;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public final class BubblesGlobRenderState extends EntityRenderState
{
    public float yaw;
    public float pitch;
    public float stretch;
}
