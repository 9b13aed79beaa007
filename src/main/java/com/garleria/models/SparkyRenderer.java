/*
 * Renders the Sparky mob with its baked model, one fixed texture and a 0.5 shadow radius. Each
 * frame it copies the entity's sitting pose, animation state, timing and attack swing into a
 * SparkyRenderState for the model to read.
 */
package com.garleria.models;

import com.garleria.entities.Sparky;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class SparkyRenderer extends MobRenderer<Sparky, SparkyRenderState, SparkyModel> {

    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath(
            "chroma", "textures/entity/sparky_rework.png");

    public SparkyRenderer(EntityRendererProvider.Context ctx) {
        // 0.5f is the shadow radius handed to MobRenderer.
        super(ctx, new SparkyModel(ctx.bakeLayer(SparkyModel.LAYER)), 0.5f);
    }

    @Override
    public Identifier getTextureLocation(SparkyRenderState state) {
        return TEXTURE;
    }

    @Override
    public SparkyRenderState createRenderState() {
        return new SparkyRenderState();
    }

    @Override
    public void extractRenderState(Sparky entity, SparkyRenderState state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);
        // The base fields are filled by super first. These extra fields add sitting, animation,
        // tick age and partial tick so the model can interpolate between ticks.
        state.isSitting = entity.isInSittingPose();
        state.anim = entity.getAnimState();
        state.animTime = entity.getAnimTime();
        state.age = entity.tickCount;
        state.tickDelta = tickDelta;
        // swing progress 0..1, read regardless of the current anim state
        state.attackProgress = entity.getAttackAnim(tickDelta);
    }
}
