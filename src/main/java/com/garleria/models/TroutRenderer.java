/*
 * Draws the trout with TroutModel, a fixed texture and a 0.15 shadow radius. On each frame it
 * copies flop state, movement and age from the entity into TroutRenderState for the model's
 * animation.
 */
package com.garleria.models;

import com.garleria.entities.Trout;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class TroutRenderer extends MobRenderer<Trout, TroutRenderState, TroutModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma",
            "textures/entity/trout.png");

    public TroutRenderer(EntityRendererProvider.Context context) {
        super(context, new TroutModel(context.bakeLayer(TroutModel.LAYER)), 0.15F);
    }

    @Override
    public Identifier getTextureLocation(TroutRenderState renderState) {
        return TEXTURE;
    }

    @Override
    public TroutRenderState createRenderState() {
        return new TroutRenderState();
    }

    @Override
    public void extractRenderState(Trout entity, TroutRenderState renderState, float partialTick) {
        super.extractRenderState(entity, renderState, partialTick);
        renderState.flopping = entity.isFlopping();
        // The horizontal test compares squared speed, so it trips above 0.01 blocks per tick. The
        // vertical test compares speed directly against 0.0001, so a much smaller vertical drift
        // already counts as moving.
        renderState.moving = entity.getDeltaMovement().horizontalDistanceSqr() > 0.0001 ||
                Math.abs(entity.getDeltaMovement().y) > 0.0001;
        renderState.age = entity.tickCount;
        renderState.tickDelta = partialTick;
    }

    @Override
    protected void scale(TroutRenderState renderState, PoseStack poseStack) {
        // A scale of 1 on every axis keeps the size as modelled before the base renderer's own
        // scaling.
        poseStack.scale(1.0F, 1.0F, 1.0F);
        super.scale(renderState, poseStack);
    }
}
