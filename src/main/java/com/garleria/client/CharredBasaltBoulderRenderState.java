/*
 * Per-frame boulder drawing data: a moving-block state plus scale, spin and an owner-view flag
 * with an alpha defaulting to fully opaque.
 */
package com.garleria.client;

import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class CharredBasaltBoulderRenderState extends EntityRenderState {
    public final MovingBlockRenderState movingBlockRenderState = new MovingBlockRenderState();
    public float scale = 1.0F;
    public float spin;
    public boolean transparentForOwner;
    public int ownerViewAlpha = 255;
}
