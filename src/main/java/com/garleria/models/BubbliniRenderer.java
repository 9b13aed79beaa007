/*
 * Draws the small variant with the same model and texture as the larger entity, but at 0.92 scale
 * and with a 0.16 shadow. It fills the variant, animation ordinal, timer and a partial-tick
 * formation progress into the shared state, and leaves anim and phase at their defaults.
 */
package com.garleria.models;

import com.garleria.entities.Bubblini;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class BubbliniRenderer extends MobRenderer<Bubblini, BubblesRenderState, BubblesModel>
{
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/bubbles.png");

    public BubbliniRenderer(final EntityRendererProvider.Context context)
    {
        super(context, new BubblesModel(context.bakeLayer(BubblesModel.LAYER)), 0.16F);
    }

    @Override
    protected void scale(final BubblesRenderState state, final PoseStack pose)
    {
        pose.scale(0.92F, 0.92F, 0.92F);
        super.scale(state, pose);
    }

    @Override
    public Identifier getTextureLocation(final BubblesRenderState state)
    {
        return TEXTURE;
    }

    @Override
    public BubblesRenderState createRenderState()
    {
        return new BubblesRenderState();
    }

    @Override
    public void extractRenderState(final Bubblini entity, final BubblesRenderState state, final float tickDelta)
    {
        super.extractRenderState(entity, state, tickDelta);
        state.bubbliniVariant = entity.getVariant();
        // The animation is stored as its ordinal, so reordering the entity's animation constants
        // changes what the model receives.
        state.bubbliniAnim = entity.getAnim().ordinal();
        state.animTime = entity.getAnimTime();
        state.tickDelta = tickDelta;
        // Progress is sampled with the partial tick, so formation looks smooth between ticks.
        state.formationProgress = entity.getFormationProgress(tickDelta);
    }
}
