/*
 * Draws Huggy entities. Each frame, extractRenderState copies the entity's sit flag, animation
 * state, countdown, age, partial tick and attack progress into a HuggyRenderState, which
 * HuggyModel.setupAnim reads to pose the mesh. The texture is fixed, and the model is shrunk
 * before drawing.
 */
package com.garleria.models;

import com.garleria.entities.Huggy;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class HuggyRenderer extends MobRenderer<Huggy, HuggyRenderState, HuggyModel> {

    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("chroma", "textures/entity/huggy.png");

    public HuggyRenderer(EntityRendererProvider.Context ctx) {
        // 0.55 is the shadow radius passed to MobRenderer; the model is baked from
        // HuggyModel.LAYER.
        super(ctx, new HuggyModel(ctx.bakeLayer(HuggyModel.LAYER)), 0.55f);
    }

    @Override
    public Identifier getTextureLocation(HuggyRenderState state) {
        return TEXTURE;
    }

    @Override
    public HuggyRenderState createRenderState() {
        return new HuggyRenderState();
    }

    @Override
    public void extractRenderState(Huggy entity, HuggyRenderState state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);
        state.isSitting = entity.isInSittingPose();
        state.anim = entity.getAnimState();
        state.animTime = entity.getAnimTime();
        state.age = entity.tickCount;
        state.tickDelta = tickDelta;
        state.attackProgress = entity.getAttackAnim(tickDelta);
    }

    @Override
    protected void scale(HuggyRenderState state, PoseStack matrices) {
        float factor = 0.6f;
        // Applied before super.scale, so the two factors compose and the mesh is drawn at 0.6 of
        // its baked size times whatever the parent adds.
        matrices.scale(factor, factor, factor);
        super.scale(state, matrices);
    }
}
