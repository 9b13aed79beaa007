/*
 * Draws a Zappie with ZappieModel and one fixed texture. Each frame extractRenderState copies
 * entity data into a ZappieRenderState, which then drives both the model's setupAnim and the
 * scaling applied here.
 */
package com.garleria.models;

import com.garleria.entities.Zappie;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class ZappieRenderer extends MobRenderer<Zappie, ZappieRenderState, ZappieModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/zappie_rework.png");

    public ZappieRenderer(EntityRendererProvider.Context ctx) {
        // 0.40F is the shadow radius passed to MobRenderer.
        super(ctx, new ZappieModel(ctx.bakeLayer(ZappieModel.LAYER)), 0.40F);
    }

    @Override
    public Identifier getTextureLocation(ZappieRenderState state) {
        return TEXTURE;
    }

    @Override
    public ZappieRenderState createRenderState() {
        return new ZappieRenderState();
    }

    @Override
    public void extractRenderState(Zappie entity, ZappieRenderState state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);
        state.isSitting = entity.isInSittingPose() || entity.isInSittingPose();
        state.anim = entity.getAnimState();
        state.animTime = entity.getAnimTime();
        // The integer tick count goes in unchanged; the model adds tickDelta to it for smooth
        // motion.
        state.age = entity.tickCount;
        state.tickDelta = tickDelta;
        state.attackProgress = entity.getAttackAnim(tickDelta);
    }

    @Override
    protected void scale(ZappieRenderState state, PoseStack matrices) {
        float factor = 1.40F;
        matrices.scale(factor, factor, factor);

        if (state.isSitting) {
            // Applied after the 1.4 scale, so the shift is scaled too: 0.20625 × 1.4 = 0.28875 in
            // unscaled units.
            matrices.translate(0.0, -0.20625, 0.0);
        }
        super.scale(state, matrices);
    }
}
