/*
 * Draws the Hollow mob with one fixed texture, shrunk to 0.3 of its model size with a 0.18 shadow
 * radius. Each frame the base renderer fills a fresh HollowRenderState. Then extractRenderState
 * copies the entity's animation id, animation time and partial tick into that state for the model
 * to read.
 */
package com.garleria.models;

import com.garleria.entities.Hollow;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class HollowRenderer extends MobRenderer<Hollow, HollowRenderState, HollowModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/hollow.png");

    public HollowRenderer(EntityRendererProvider.Context context) {
        super(context, new HollowModel(context.bakeLayer(HollowModel.LAYER)), 0.18F);
    }

    @Override
    protected void scale(HollowRenderState state, PoseStack poseStack) {
        poseStack.scale(0.3F, 0.3F, 0.3F);
        super.scale(state, poseStack);
    }

    @Override
    public Identifier getTextureLocation(HollowRenderState state) {
        return TEXTURE;
    }

    @Override
    public HollowRenderState createRenderState() {
        return new HollowRenderState();
    }

    @Override
    public void extractRenderState(Hollow entity, HollowRenderState state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);
        state.anim = entity.getAnim();
        state.animTime = entity.getAnimTime();
        // Holds the fraction of the current tick that has passed at render time, so anything
        // reading the state can place the animation between ticks.
        state.tickDelta = tickDelta;
    }
}
