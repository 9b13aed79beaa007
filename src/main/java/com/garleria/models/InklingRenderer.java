/*
 * Draws Inkling entities with InklingModel at a fixed texture and a reduced scale. Each frame,
 * extractRenderState copies the entity's animation choice, timer and water state into an
 * InklingRenderState, and the model reads that state to pose itself.
 */
package com.garleria.models;

import com.garleria.entities.Inkling;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public final class InklingRenderer extends MobRenderer<Inkling, InklingRenderState, InklingModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/inkling.png");
    /**
     * Applied equally on all three axes, this roughly halves the model's size.
     */
    private static final float MODEL_SCALE = 0.525F;

    public InklingRenderer(EntityRendererProvider.Context context) {
        // The 0.24 passed here is the MobRenderer shadow radius.
        super(context, new InklingModel(context.bakeLayer(InklingModel.LAYER)), 0.24F);
    }

    @Override
    protected void scale(InklingRenderState state, PoseStack poseStack) {
        // This scale is pushed before the inherited scaling runs, so the two multiply together.
        poseStack.scale(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
        super.scale(state, poseStack);
    }

    @Override
    public Identifier getTextureLocation(InklingRenderState renderState) {
        return TEXTURE;
    }

    @Override
    public InklingRenderState createRenderState() {
        return new InklingRenderState();
    }

    @Override
    public void extractRenderState(Inkling entity, InklingRenderState state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);
        // These fields are copied after super.extractRenderState, which fills the shared
        // living-entity fields such as ageInTicks that the land flop uses.
        state.anim = entity.getAnim();
        state.animTime = entity.getAnimTime();
        // The partial tick is stored so setupAnim can add it to the whole-tick animTime when it
        // converts to milliseconds.
        state.tickDelta = tickDelta;
        state.inWater = entity.isInWater();
    }
}
