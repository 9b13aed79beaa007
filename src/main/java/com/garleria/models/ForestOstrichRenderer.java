/*
 * Draws the ForestOstrich mob with a fixed texture and a 0.55 shadow, and sizes babies smaller
 * than adults. Each frame it copies the entity's animation, animation ticks, tick age and partial
 * tick into a ForestOstrichRenderState.
 */
package com.garleria.models;

import com.garleria.entities.ForestOstrich;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class ForestOstrichRenderer extends MobRenderer<ForestOstrich, ForestOstrichRenderState, ForestOstrichModel> {

    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/forest_ostrich.png");

    public ForestOstrichRenderer(EntityRendererProvider.Context context) {
        super(context, new ForestOstrichModel(context.bakeLayer(ForestOstrichModel.LAYER)), 0.55f);
    }

    @Override
    public Identifier getTextureLocation(ForestOstrichRenderState renderState) {
        return TEXTURE;
    }

    @Override
    public ForestOstrichRenderState createRenderState() {
        return new ForestOstrichRenderState();
    }

    @Override
    public void extractRenderState(ForestOstrich entity, ForestOstrichRenderState state, float tickDelta) {
        // This fills the inherited fields, including isBaby, which scale reads later.
        super.extractRenderState(entity, state, tickDelta);

        state.anim = entity.getAnimState();
        state.animationTicks = entity.getAnimationTicks();
        state.age = entity.tickCount;
        state.tickDelta = tickDelta;
    }

    @Override
    protected void scale(ForestOstrichRenderState state, PoseStack poseStack) {
        // Babies render at 0.38 and adults at 0.72, so a baby is just over half an adult's size.
        float scale = state.isBaby ? 0.38f : 0.72f;
        poseStack.scale(scale, scale, scale);
        super.scale(state, poseStack);
    }
}
