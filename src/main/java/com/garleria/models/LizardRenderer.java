/*
 * Draws lizards and turns them onto walls while climbing. When climbing, extractRenderState
 * records movement and climbing flags and replaces the body yaw with one fixed by the climbed
 * side. setupRotations then shifts the model along that side's axis, rotates it by that yaw and
 * pitches it 90° so it lies flat. Sides outside 0–3 get yaw 0 and no shift.
 */
package com.garleria.models;

import com.garleria.entities.Lizard;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public class LizardRenderer extends MobRenderer<Lizard, LizardRenderState, LizardModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/lizard.png");
    /**
     * Distance in blocks that a climbing model is shifted; climbSide picks the axis and sign.
     */
    private static final double CLIMB_MODEL_WALL_OFFSET = 0.095;

    public LizardRenderer(EntityRendererProvider.Context context) {
        // 0.12 is the shadow radius in blocks.
        super(context, new LizardModel(context.bakeLayer(LizardModel.LAYER)), 0.12F);
    }

    @Override
    public Identifier getTextureLocation(LizardRenderState state) {
        return TEXTURE;
    }

    @Override
    public LizardRenderState createRenderState() {
        return new LizardRenderState();
    }

    @Override
    public void extractRenderState(Lizard entity, LizardRenderState state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);
        state.idleSpecial = entity.getIdleSpecial();
        state.idleSpecialTime = entity.getIdleSpecialTime();
        // Counts as moving if horizontal speed exceeds about 0.0032 blocks per tick (its square
        // above 1e-5) or a path is still being followed.
        state.moving = entity.getDeltaMovement().horizontalDistanceSqr() > 1.0E-5 || !entity.getNavigation().isDone();
        state.climbing = entity.isClimbing();
        state.climbSide = entity.getClimbSide();
        state.climbDescending = entity.isClimbDescending();
        // Only vertical speed above 0.01 blocks per tick counts, and only while climbing.
        state.climbMoving = state.climbing && Math.abs(entity.getDeltaMovement().y) > 0.01;
        if (state.climbing) {
            float rotation = switch (state.climbSide) {
                case 1 -> 180.0F;
                case 2 -> -90.0F;
                case 3 -> 90.0F;
                default -> 0.0F;
            };
            // Descending turns the body round; wrapDegrees keeps the result in range, so side 3
            // gives 90 + 180 = 270, stored as -90.
            state.bodyRot = state.climbDescending ? Mth.wrapDegrees(rotation + 180.0F) : rotation;
        }
        state.age = entity.tickCount;
        state.tickDelta = tickDelta;
    }

    @Override
    protected void scale(LizardRenderState state, PoseStack poseStack) {
        // Babies are drawn at 0.10 and adults at 0.18.
        float scale = state.isBaby ? 0.10F : 0.18F;
        poseStack.scale(scale, scale, scale);
        super.scale(state, poseStack);
    }

    @Override
    protected void setupRotations(LizardRenderState state, PoseStack poseStack, float bodyRot, float scale) {
        if (state.climbing) {
            switch (state.climbSide) {
                // The shift comes before super applies the yaw, so it runs along unrotated axes,
                // not along the turned body's.
                case 0 -> poseStack.translate(0.0, 0.0, CLIMB_MODEL_WALL_OFFSET);
                case 1 -> poseStack.translate(0.0, 0.0, -CLIMB_MODEL_WALL_OFFSET);
                case 2 -> poseStack.translate(CLIMB_MODEL_WALL_OFFSET, 0.0, 0.0);
                case 3 -> poseStack.translate(-CLIMB_MODEL_WALL_OFFSET, 0.0, 0.0);
                default -> {
                }
            }
        }
        // While climbing, the wall yaw set in extractRenderState replaces the passed-in yaw.
        super.setupRotations(state, poseStack, state.climbing ? state.bodyRot : bodyRot, scale);
        if (state.climbing) {
            // Pitch the body flat against the wall, head down when descending.
            poseStack.mulPose(Axis.XP.rotationDegrees(state.climbDescending ? -90.0F : 90.0F));
        }
    }
}
