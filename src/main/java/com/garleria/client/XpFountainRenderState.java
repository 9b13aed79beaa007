/*
 * Block entity render snapshot holding a progress count, animation time and ritual progress.
 */
package com.garleria.client;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

public class XpFountainRenderState extends BlockEntityRenderState {
    public int progress;
    public float animationTime;
    public float ritualProgress;
}
