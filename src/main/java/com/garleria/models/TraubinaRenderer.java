/*
 * Renders the traubina entity with TraubinaModel and a fixed texture. Each frame,
 * extractRenderState copies the sitting flag, tick age, partial tick and attack progress into a
 * TraubinaRenderState. The model reads that state in setupAnim to choose between the sitting pose
 * and the wing flap.
 */
package com.garleria.models;

import com.garleria.entities.TraubinaEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class TraubinaRenderer extends MobRenderer<TraubinaEntity, TraubinaRenderState, TraubinaModel> {
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("chroma", "textures/entity/traubina.png");

    public TraubinaRenderer(EntityRendererProvider.Context context) {
        // The last argument is the shadow radius, 0.22 blocks.
        super(context, new TraubinaModel(context.bakeLayer(TraubinaModel.LAYER)), 0.22f);
    }

    @Override
    public Identifier getTextureLocation(TraubinaRenderState renderState) {
        return TEXTURE;
    }

    @Override
    public TraubinaRenderState createRenderState() {
        return new TraubinaRenderState();
    }

    @Override
    public void extractRenderState(TraubinaEntity entity, TraubinaRenderState renderState, float partialTicks) {
        super.extractRenderState(entity, renderState, partialTicks);
        renderState.isSitting = entity.isInSittingPose();
        renderState.age = entity.tickCount;
        renderState.tickDelta = partialTicks;
        renderState.attackProgress = entity.getAttackAnim(partialTicks);
    }

    @Override
    protected void scale(TraubinaRenderState renderState, PoseStack poseStack) {
        // A scale of 1 leaves the size unchanged before the parent's scaling.
        float scale = 1.0f;
        poseStack.scale(scale, scale, scale);
        super.scale(renderState, poseStack);
    }
}
