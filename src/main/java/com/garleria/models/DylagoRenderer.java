/*
 * Draws the Dylago mob with a fixed texture and a 0.6 shadow. Each frame it copies the entity's
 * sitting pose, animation, animation timer, tick age and partial tick into a DylagoRenderState.
 */
package com.garleria.models;

import com.garleria.entities.Dylago;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class DylagoRenderer extends MobRenderer<Dylago, DylagoRenderState, DylagoModel> {

    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma",
            "textures/entity/dylago_rework.png");

    public DylagoRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DylagoModel(ctx.bakeLayer(DylagoModel.LAYER)), 0.6f);
    }

    @Override
    public Identifier getTextureLocation(DylagoRenderState state) {
        return TEXTURE;
    }

    @Override
    public DylagoRenderState createRenderState() {
        return new DylagoRenderState();
    }

    @Override
    public void extractRenderState(Dylago entity, DylagoRenderState state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);
        state.isSitting = entity.isInSittingPose();
        state.anim = entity.getAnimState();
        state.animTime = entity.getAnimTime();
        state.age = entity.tickCount;
        state.tickDelta = tickDelta;
    }

    @Override
    protected void scale(DylagoRenderState state, PoseStack matrices) {
        // A factor of 1.0 leaves the size unchanged.
        float s = 1.0f;
        matrices.scale(s, s, s);
        // While the mob sits, the pose shifts 0.1875 blocks, three model pixels, along y before
        // the inherited scaling runs.
        if (state.isSitting) {
            matrices.translate(0.0, 0.1875, 0.0);
        }
        // The inherited scaling is applied on top of the adjustments above.
        super.scale(state, matrices);
    }
}
