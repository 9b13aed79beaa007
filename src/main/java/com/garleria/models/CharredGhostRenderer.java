/*
 * Renders the ghost with its own model and texture at 0.95 scale and with a 0.45 shadow. For each
 * frame, extraction copies the animation state, animation timer, tick-count age, partial tick and
 * the entity's movement blend into the render state, which the model then reads.
 */
package com.garleria.models;

import com.garleria.entities.CharredGhost;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class CharredGhostRenderer extends MobRenderer<CharredGhost, CharredGhostRenderState, CharredGhostModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/charred_ghost.png");
    /**
     * Uniform factor used on all three axes in scale.
     */
    private static final float SCALE = 0.95f;

    public CharredGhostRenderer(EntityRendererProvider.Context context) {
        super(context, new CharredGhostModel(context.bakeLayer(CharredGhostModel.LAYER)), 0.45f);
    }

    @Override
    public Identifier getTextureLocation(CharredGhostRenderState renderState) {
        return TEXTURE;
    }

    @Override
    public CharredGhostRenderState createRenderState() {
        return new CharredGhostRenderState();
    }

    @Override
    public void extractRenderState(CharredGhost livingEntity, CharredGhostRenderState livingEntityRenderState, float partialTick) {
        super.extractRenderState(livingEntity, livingEntityRenderState, partialTick);
        livingEntityRenderState.anim = livingEntity.getAnimState();
        livingEntityRenderState.animTime = livingEntity.getAnimTime();
        livingEntityRenderState.age = livingEntity.tickCount;
        livingEntityRenderState.tickDelta = partialTick;
        // The blend is read with no partial-tick argument, unlike the small bubble entity's
        // formation progress, which is sampled per frame.
        livingEntityRenderState.moveBlend = livingEntity.getMoveBlend();
    }

    @Override
    protected void scale(CharredGhostRenderState state, PoseStack matrices) {
        matrices.scale(SCALE, SCALE, SCALE);
        super.scale(state, matrices);
    }
}
