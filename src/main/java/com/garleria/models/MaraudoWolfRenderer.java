/*
 * Draws maraudo wolves with MaraudoWolfModel and one texture. Each frame it copies the entity's
 * visual animation pair, animation timer, tick count and partial tick into the render state.
 */
package com.garleria.models;

import com.garleria.entities.MaraudoWolf;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class MaraudoWolfRenderer extends MobRenderer<MaraudoWolf, MaraudoWolfRenderState, MaraudoWolfModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/maraudo_wolf.png");

    public MaraudoWolfRenderer(EntityRendererProvider.Context context) {
        // 0.48 is the shadow radius in blocks.
        super(context, new MaraudoWolfModel(context.bakeLayer(MaraudoWolfModel.LAYER)), 0.48F);
    }

    @Override
    public Identifier getTextureLocation(MaraudoWolfRenderState state) {
        return TEXTURE;
    }

    @Override
    public MaraudoWolfRenderState createRenderState() {
        return new MaraudoWolfRenderState();
    }

    @Override
    public void extractRenderState(MaraudoWolf entity, MaraudoWolfRenderState state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);
        state.anim = entity.getVisualAnim();
        state.previousAnim = entity.getVisualPreviousAnim();
        state.animTime = entity.getVisualAnimTime();
        // tickCount holds whole ticks; tickDelta is stored separately for frames between ticks.
        state.age = entity.tickCount;
        state.tickDelta = tickDelta;
    }

    @Override
    protected void scale(MaraudoWolfRenderState state, PoseStack poseStack) {
        // Babies are drawn at 0.34 and adults at 0.62, so a baby is about 55% of adult size.
        float scale = state.isBaby ? 0.34F : 0.62F;
        poseStack.scale(scale, scale, scale);
        super.scale(state, poseStack);
    }
}
