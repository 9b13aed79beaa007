/*
 * Draws the hawk with IslanderHawkModel and a fixed texture. Each frame, extractRenderState copies
 * the entity's animation state, tick count and partial tick into the render state that setupAnim
 * reads. scale then shrinks the model, more for babies, before the base renderer's own scaling.
 */
package com.garleria.models;

import com.garleria.entities.IslanderHawk;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class IslanderHawkRenderer extends MobRenderer<IslanderHawk, IslanderHawkRenderState, IslanderHawkModel> {
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("chroma", "textures/entity/islander_hawk.png");

    public IslanderHawkRenderer(EntityRendererProvider.Context context) {
        // The model is baked from IslanderHawkModel.LAYER. The third argument, 0.42, is the shadow
        // radius passed to MobRenderer.
        super(context, new IslanderHawkModel(context.bakeLayer(IslanderHawkModel.LAYER)), 0.42F);
    }

    @Override
    public Identifier getTextureLocation(IslanderHawkRenderState state) {
        return TEXTURE;
    }

    @Override
    public IslanderHawkRenderState createRenderState() {
        return new IslanderHawkRenderState();
    }

    @Override
    public void extractRenderState(IslanderHawk entity, IslanderHawkRenderState state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);
        state.anim = entity.getVisualAnim();
        state.previousAnim = entity.getVisualPreviousAnim();
        state.animTime = entity.getVisualAnimTime();
        // The integer tickCount becomes the float age. The model adds tickDelta to it, so its
        // age-driven clips advance smoothly between ticks.
        state.age = entity.tickCount;
        state.tickDelta = tickDelta;
    }

    @Override
    protected void scale(IslanderHawkRenderState state, PoseStack poseStack) {
        // A baby is drawn at 0.28 and an adult at 0.48, with the same factor on all three axes.
        // This runs before super.scale, so the base renderer's own scaling combines with it.
        float scale = state.isBaby ? 0.28F : 0.48F;
        poseStack.scale(scale, scale, scale);
        super.scale(state, poseStack);
    }
}
