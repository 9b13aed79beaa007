/*
 * Renders the cube mob with its own model and texture and a 0.45 shadow. For each frame it copies
 * the sitting pose, animation state, animation timer, age in ticks and partial tick into the
 * render state.
 */
package com.garleria.models;

import com.garleria.entities.CharredCube;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class CharredCubeRenderer extends MobRenderer<CharredCube, CharredCubeRenderState, CharredCubeModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/charred_cube.png");

    public CharredCubeRenderer(EntityRendererProvider.Context context) {
        super(context, new CharredCubeModel(context.bakeLayer(CharredCubeModel.LAYER)), 0.45f);
    }

    @Override
    public Identifier getTextureLocation(CharredCubeRenderState renderState) {
        return TEXTURE;
    }

    @Override
    public CharredCubeRenderState createRenderState() {
        return new CharredCubeRenderState();
    }

    @Override
    public void extractRenderState(CharredCube livingEntity, CharredCubeRenderState livingEntityRenderState, float partialTick) {
        super.extractRenderState(livingEntity, livingEntityRenderState, partialTick);
        livingEntityRenderState.isSitting = livingEntity.isInSittingPose();
        livingEntityRenderState.anim = livingEntity.getAnimState();
        livingEntityRenderState.animTime = livingEntity.getAnimTime();
        // Age is the integer tick count widened to float. The partial tick is stored separately
        // rather than added to it.
        livingEntityRenderState.age = livingEntity.tickCount;
        livingEntityRenderState.tickDelta = partialTick;
    }

    @Override
    protected void scale(CharredCubeRenderState state, PoseStack poseStack) {
        // Unlike the other scale overrides here, this one does not call the base scale, so only
        // the 1.08 factor applies.
        poseStack.scale(1.08F, 1.08F, 1.08F);
    }
}
