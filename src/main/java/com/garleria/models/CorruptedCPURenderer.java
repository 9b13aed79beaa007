/*
 * Renders a CorruptedCPUEntity with one fixed texture, a 1.0 shadow radius and the model shrunk to
 * 0.6 scale. Each frame extractRenderState copies the entity's animation, timing, attack progress
 * and a clamped movement amount into the state, which the model then reads.
 */
package com.garleria.models;

import com.garleria.entities.CorruptedCPUEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public class CorruptedCPURenderer extends MobRenderer<CorruptedCPUEntity, CorruptedCPURenderState, CorruptedCPUModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma",
            "textures/entity/corrupted_cpu.png");

    private static final float SCALE = 0.6f;

    public CorruptedCPURenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new CorruptedCPUModel(ctx.bakeLayer(CorruptedCPUModel.LAYER)), 1.0f);
    }

    @Override
    public Identifier getTextureLocation(CorruptedCPURenderState state) {
        return TEXTURE;
    }

    @Override
    public CorruptedCPURenderState createRenderState() {
        return new CorruptedCPURenderState();
    }

    @Override
    public void extractRenderState(CorruptedCPUEntity entity, CorruptedCPURenderState state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);

        state.setFromEntityAnim(entity.getAnimState());
        state.animTime = entity.getAnimTime();
        // The int tick count is widened to float so the model can add the partial tick to it.
        state.age = entity.tickCount;
        state.tickDelta = tickDelta;

        state.attackProgress = entity.getAttackAnim(tickDelta);

        float horizontalSpeed = (float) entity.getDeltaMovement().horizontalDistance();
        // Full movement is reached at one sixth of a block per tick; for example a horizontal
        // speed of 0.1 gives 0.6, and 0.25 clamps to 1.
        state.moveAmount = Mth.clamp(horizontalSpeed * 6.0f, 0.0f, 1.0f);
    }

    @Override
    protected void scale(CorruptedCPURenderState state, PoseStack matrices) {
        matrices.scale(SCALE, SCALE, SCALE);
        // Both scalings multiply the current pose, so this shrink and whatever the parent applies
        // combine.
        super.scale(state, matrices);
    }
}
