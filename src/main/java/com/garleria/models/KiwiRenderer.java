/*
 * Draws kiwis with KiwiModel and one fixed texture. Each frame, extractRenderState copies the
 * entity's visual animation, previous animation, animation timer, tick count and partial tick into
 * a KiwiRenderState, which the model uses to crossfade clips.
 */
package com.garleria.models;

import com.garleria.entities.Kiwi;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class KiwiRenderer extends MobRenderer<Kiwi, KiwiRenderState, KiwiModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/kiwi.png");

    public KiwiRenderer(EntityRendererProvider.Context context) {
        // The third argument is the shadow radius, 0.35 blocks.
        super(context, new KiwiModel(context.bakeLayer(KiwiModel.LAYER)), 0.35F);
    }

    @Override
    public Identifier getTextureLocation(KiwiRenderState state) {
        return TEXTURE;
    }

    @Override
    public KiwiRenderState createRenderState() {
        return new KiwiRenderState();
    }

    @Override
    public void extractRenderState(Kiwi entity, KiwiRenderState state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);
        state.anim = entity.getVisualAnim();
        state.previousAnim = entity.getVisualPreviousAnim();
        state.animTime = entity.getVisualAnimTime();
        // tickCount holds whole ticks; the model adds tickDelta for frames between ticks.
        state.age = entity.tickCount;
        state.tickDelta = tickDelta;
    }

    @Override
    protected void scale(KiwiRenderState state, PoseStack poseStack) {
        // Babies are drawn at 0.26 and adults at 0.43, so a baby is about 60% of adult size.
        float scale = state.isBaby ? 0.26F : 0.43F;
        poseStack.scale(scale, scale, scale);
        super.scale(state, poseStack);
    }
}
