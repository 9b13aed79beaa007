/*
 * Renders the XBow entity with XBowModel and a single fixed texture. Each frame,
 * extractRenderState copies the entity's interpolated aim, age, target flag and shot time into a
 * reused state, which the model then reads.
 */
package com.garleria.models;

import com.garleria.entities.XBow;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class XBowRenderer extends MobRenderer<XBow, XBowRenderState, XBowModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/x_bow.png");

    public XBowRenderer(EntityRendererProvider.Context context) {
        // 0.65 is the shadow radius passed to MobRenderer.
        super(context, new XBowModel(context.bakeLayer(XBowModel.LAYER)), 0.65F);
    }

    @Override
    public Identifier getTextureLocation(XBowRenderState state) {
        return TEXTURE;
    }

    @Override
    public XBowRenderState createRenderState() {
        return new XBowRenderState();
    }

    @Override
    public void extractRenderState(XBow entity, XBowRenderState state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);
        // Yaw and pitch are read from the entity's visual getters with tickDelta, so the model's
        // turn follows them smoothly between ticks.
        state.turnYaw = entity.getVisualTurnYaw(tickDelta);
        state.turnPitch = entity.getVisualTurnPitch(tickDelta);
        // Adding the partial tick smooths the idle clip. For example, tickCount 40 with delta 0.25
        // gives age 40.25.
        state.age = entity.tickCount + tickDelta;
        state.hasTarget = entity.hasVisualTarget();
        state.shootElapsedSeconds = entity.getVisualShootElapsedSeconds(tickDelta);
    }

    @Override
    protected void scale(XBowRenderState state, PoseStack matrices) {
        // A factor of 1 on every axis leaves the size unchanged. The parent's scaling still
        // follows.
        matrices.scale(1.0F, 1.0F, 1.0F);
        super.scale(state, matrices);
    }
}
