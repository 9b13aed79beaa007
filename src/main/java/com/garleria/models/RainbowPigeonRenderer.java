/*
 * Draws the RainbowPigeon mob. extractRenderState copies the entity's visual animation, previous
 * animation, animation time, tick age and partial tick into a RainbowPigeonRenderState, and it
 * also decides the alternate texture. getTextureLocation and scale then read only that state,
 * choosing the texture from the name flag and the size from the baby flag.
 */
package com.garleria.models;

import com.garleria.entities.RainbowPigeon;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class RainbowPigeonRenderer extends MobRenderer<RainbowPigeon, RainbowPigeonRenderState, RainbowPigeonModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/rainbow_pigeon.png");
    private static final Identifier SPECIAL_TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/rainbow_pigeon_special.png");

    public RainbowPigeonRenderer(EntityRendererProvider.Context context) {
        // The model is baked from RainbowPigeonModel.LAYER, and 0.35f is the shadow radius.
        super(context, new RainbowPigeonModel(context.bakeLayer(RainbowPigeonModel.LAYER)), 0.35f);
    }

    @Override
    public Identifier getTextureLocation(RainbowPigeonRenderState state) {
        return state.specialTexture ? SPECIAL_TEXTURE : TEXTURE;
    }

    @Override
    public RainbowPigeonRenderState createRenderState() {
        return new RainbowPigeonRenderState();
    }

    @Override
    public void extractRenderState(RainbowPigeon entity, RainbowPigeonRenderState state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);
        state.anim = entity.getVisualAnim();
        state.previousAnim = entity.getVisualPreviousAnim();
        state.animTime = entity.getVisualAnimTime();
        state.age = entity.tickCount;
        state.tickDelta = tickDelta;
        // The special texture needs a custom name exactly equal to "Rainbow", so "rainbow" does
        // not count. hasCustomName is checked first, so getCustomName is only read when a name
        // exists.
        state.specialTexture = entity.hasCustomName() && "Rainbow".equals(entity.getCustomName().getString());
    }

    @Override
    protected void scale(RainbowPigeonRenderState state, PoseStack poseStack) {
        // Babies are drawn at 0.26 and adults at 0.43, applied before the base class scale.
        float scale = state.isBaby ? 0.26f : 0.43f;
        poseStack.scale(scale, scale, scale);
        super.scale(state, poseStack);
    }
}
