/*
 * Draws the EagleArtillery mob with a fixed texture, a 0.4 shadow and a 1.6 scale. Each frame it
 * copies the entity's animation, animation timer, tick age and partial tick into an
 * EagleArtilleryRenderState for the model to read.
 */
package com.garleria.models;

import com.garleria.entities.EagleArtillery;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class EagleArtilleryRenderer extends MobRenderer<EagleArtillery, EagleArtilleryRenderState, EagleArtilleryModel> {

    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/eagle_artillery_rework.png");

    public EagleArtilleryRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new EagleArtilleryModel(ctx.bakeLayer(EagleArtilleryModel.LAYER)), 0.4f);
    }

    @Override
    public Identifier getTextureLocation(EagleArtilleryRenderState state) {
        return TEXTURE;
    }

    @Override
    public EagleArtilleryRenderState createRenderState() {
        return new EagleArtilleryRenderState();
    }

    @Override
    public void extractRenderState(EagleArtillery entity, EagleArtilleryRenderState state, float tickDelta) {
        // This runs first so the inherited living-entity fields are set before the mob's own
        // fields.
        super.extractRenderState(entity, state, tickDelta);
        state.anim = entity.getAnimState();
        state.animTime = entity.getAnimTime();
        state.age = entity.tickCount;
        state.tickDelta = tickDelta;
    }

    @Override
    protected void scale(EagleArtilleryRenderState state, PoseStack matrices) {
        // Enlarges the model by 60% on every axis before the inherited scaling is applied.
        float s = 1.6f;
        matrices.scale(s, s, s);
        super.scale(state, matrices);
    }
}
