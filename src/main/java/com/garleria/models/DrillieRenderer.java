/*
 * Draws the Drillie mob with a fixed texture, a 0.42 shadow and a uniform 1.05 scale. Each frame,
 * extractRenderState copies the entity's sitting pose, aura flag, animation, animation timer, tick
 * age and partial tick into a DrillieRenderState, which DrillieModel then reads.
 */
package com.garleria.models;

import com.garleria.entities.Drillie;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class DrillieRenderer extends MobRenderer<Drillie, DrillieRenderState, DrillieModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/drillie.png");

    public DrillieRenderer(EntityRendererProvider.Context context) {
        super(context, new DrillieModel(context.bakeLayer(DrillieModel.LAYER)), 0.42f);
    }

    @Override
    public Identifier getTextureLocation(DrillieRenderState renderState) {
        return TEXTURE;
    }

    @Override
    public DrillieRenderState createRenderState() {
        return new DrillieRenderState();
    }

    @Override
    public void extractRenderState(Drillie entity, DrillieRenderState state, float tickDelta) {
        // The base fields are filled first, so the mob-specific fields below complete the
        // snapshot.
        super.extractRenderState(entity, state, tickDelta);

        state.isSitting = entity.isInSittingPose();
        state.auraActive = entity.isAuraActive();
        state.anim = entity.getAnimState();
        state.animTime = entity.getAnimTime();
        // This holds whole ticks only; the model can add tickDelta to get smooth time between
        // ticks.
        state.age = entity.tickCount;
        state.tickDelta = tickDelta;
    }

    @Override
    protected void scale(DrillieRenderState state, PoseStack poseStack) {
        poseStack.scale(1.05f, 1.05f, 1.05f);
    }
}
