/*
 * Renders the larger entity with the shared bubbles model at 0.82 scale and with a 0.42 shadow.
 * For each frame it copies the entity's animation, phase and animation timer into the render state
 * for the model to read.
 */
package com.garleria.models;

import com.garleria.entities.Bubbles;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class BubblesRenderer extends MobRenderer<Bubbles, BubblesRenderState, BubblesModel>
{
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/bubbles.png");

    public BubblesRenderer(final EntityRendererProvider.Context context)
    {
        super(context, new BubblesModel(context.bakeLayer(BubblesModel.LAYER)), 0.42F);
    }

    @Override
    protected void scale(final BubblesRenderState state, final PoseStack pose)
    {
        // Applies a uniform 0.82 shrink before the base scaling. Changing it alters the model's
        // size on screen but not the shadow, which is fixed in the constructor.
        pose.scale(0.82F, 0.82F, 0.82F);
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
    public void extractRenderState(final Bubbles entity, final BubblesRenderState state, final float tickDelta)
    {
        super.extractRenderState(entity, state, tickDelta);
        state.anim = entity.getAnim();
        state.phase = entity.getPhase();
        state.animTime = entity.getAnimTime();
        // The partial tick is kept so animation can be smoothed between the whole ticks counted by
        // animTime.
        state.tickDelta = tickDelta;
    }
}
