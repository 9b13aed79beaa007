/*
 * Bolt facing in degrees, derived from velocity by XBowBoltRenderer.
 */
package com.garleria.models;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class XBowBoltRenderState extends EntityRenderState {
    public float yaw;
    public float pitch;
}
