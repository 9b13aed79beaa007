/*
 * Draws the hot candle mob with one fixed texture at 1.1 times model size and a 0.65 shadow
 * radius. Each frame the base renderer fills the shared living-entity fields of a
 * HotCandleRenderState. Then extractRenderState adds the entity's burn state, melt time,
 * transition source, tick count and partial tick.
 */
package com.garleria.models;

import com.garleria.entities.HotCandle;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class HotCandleRenderer extends MobRenderer<HotCandle, HotCandleRenderState, HotCandleModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/hot_candle.png");

    public HotCandleRenderer(EntityRendererProvider.Context context) {
        super(context, new HotCandleModel(context.bakeLayer(HotCandleModel.LAYER)), 0.65F);
    }

    @Override
    public Identifier getTextureLocation(HotCandleRenderState state) {
        return TEXTURE;
    }

    @Override
    public HotCandleRenderState createRenderState() {
        return new HotCandleRenderState();
    }

    @Override
    public void extractRenderState(HotCandle entity, HotCandleRenderState state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);
        state.burnState = entity.getBurnState();
        state.meltTime = entity.getMeltTime();
        state.transitionFrom = entity.getTransitionFrom();
        // tickCount is an int counter, and storing it as a float lets readers add tickDelta for a
        // smooth age; for example 120 + 0.25 gives 120.25.
        state.age = entity.tickCount;
        state.tickDelta = tickDelta;
    }

    @Override
    protected void scale(HotCandleRenderState state, PoseStack poseStack) {
        poseStack.scale(1.1F, 1.1F, 1.1F);
        super.scale(state, poseStack);
    }
}
