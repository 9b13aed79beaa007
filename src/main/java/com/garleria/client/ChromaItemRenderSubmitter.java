/*
 * A one-call helper that forwards an item render state to the collector with the caller's pose and
 * light, pairing it with the vanilla no-overlay value.
 */
package com.garleria.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Submits item render states without an overlay or outline.
 */
public final class ChromaItemRenderSubmitter {
    /**
     * Zero is sent as the outline argument on every submission.
     */
    public static final int NO_OUTLINE = 0;

    private ChromaItemRenderSubmitter() {
    }

    public static void submitUntinted(
        ItemStackRenderState state,
        PoseStack poseStack,
        SubmitNodeCollector submitNodeCollector,
        int lightCoords
    ) {
        state.submit(poseStack, submitNodeCollector, lightCoords, OverlayTexture.NO_OVERLAY, NO_OUTLINE);
    }
}
