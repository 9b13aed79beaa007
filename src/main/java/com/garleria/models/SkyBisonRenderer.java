/*
 * Draws the sky bison mob with one fixed texture and a shadow radius of 0.85. Each frame it copies
 * the entity's animation data into a SkyBisonRenderState for SkyBisonModel to read. While the
 * bison has a controlling rider, the animation comes from its current speed instead of the
 * entity's own visual animation.
 */
package com.garleria.models;

import com.garleria.entities.SkyBison;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class SkyBisonRenderer extends MobRenderer<SkyBison, SkyBisonRenderState, SkyBisonModel> {

    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/sky_bison.png");

    public SkyBisonRenderer(EntityRendererProvider.Context context) {
        super(context, new SkyBisonModel(context.bakeLayer(SkyBisonModel.LAYER)), 0.85f);
    }

    @Override
    public Identifier getTextureLocation(SkyBisonRenderState state) {
        return TEXTURE;
    }

    @Override
    public SkyBisonRenderState createRenderState() {
        return new SkyBisonRenderState();
    }

    @Override
    public void extractRenderState(SkyBison entity, SkyBisonRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);

        if (entity.getControllingPassenger() != null) {
            // lengthSqr is compared with 0.0025, so a speed above 0.05 blocks per tick gives FLY;
            // anything slower, including standing still, gives GLIDE.
            SkyBison.Anim mountedAnim = entity.getDeltaMovement().lengthSqr() > 0.0025 ? SkyBison.Anim.FLY : SkyBison.Anim.GLIDE;
            state.anim = mountedAnim;
            // previousAnim is set to the same value as anim, so the mounted state carries no
            // separate prior animation.
            state.previousAnim = mountedAnim;
            state.animTime = entity.tickCount;
        } else {
            state.anim = entity.getVisualAnim();
            state.previousAnim = entity.getVisualPreviousAnim();
            state.animTime = entity.getVisualAnimTime();
        }

        state.age = entity.tickCount;
        state.tickDelta = partialTick;
        state.saddled = entity.isSaddled();
    }

    @Override
    protected void scale(SkyBisonRenderState state, PoseStack poseStack) {
        // Babies draw at 0.42 and adults at 0.76, applied before the parent's own scaling.
        float scale = state.isBaby ? 0.42f : 0.76f;
        poseStack.scale(scale, scale, scale);
        super.scale(state, poseStack);
    }
}
