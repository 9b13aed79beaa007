/*
 * Draws crossbow bolts without a shadow, each pointing along its current velocity.
 * extractRenderState turns the velocity into yaw and pitch angles. submit applies those angles on
 * the pose stack and then submits XBowBoltModel with a fixed texture.
 */
package com.garleria.models;

import com.garleria.entities.XBowBolt;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

public class XBowBoltRenderer extends EntityRenderer<XBowBolt, XBowBoltRenderState> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma",
            "textures/entity/x_bow.png");

    private final XBowBoltModel model;

    public XBowBoltRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new XBowBoltModel(context.bakeLayer(XBowBoltModel.LAYER));
        this.shadowRadius = 0.0F;
    }

    @Override
    public XBowBoltRenderState createRenderState() {
        return new XBowBoltRenderState();
    }

    @Override
    public void extractRenderState(XBowBolt entity, XBowBoltRenderState renderState, float partialTick) {
        super.extractRenderState(entity, renderState, partialTick);
        renderState.outlineColor = 0;

        Vec3 velocity = entity.getDeltaMovement();
        // Yaw is atan2(x, z), so velocity (1, 0, 0) gives 90 degrees and (0, 0, 1) gives 0. Pitch
        // is negated, so a bolt moving straight up, with horizontal 0, gets -90. A bolt at rest
        // gets 0 for both.
        double horizontal = Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
        renderState.yaw = (float) Math.toDegrees(Math.atan2(velocity.x, velocity.z));
        renderState.pitch = (float) -Math.toDegrees(Math.atan2(velocity.y, horizontal));
    }

    @Override
    protected int getBlockLightLevel(XBowBolt entity, BlockPos pos) {
        // Reads block light directly from the level at the given position.
        return entity.level().getBrightness(LightLayer.BLOCK, pos);
    }

    @Override
    public void submit(XBowBoltRenderState renderState, PoseStack poseStack, SubmitNodeCollector submitNodeCollector,
                       CameraRenderState cameraRenderState) {
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(renderState.yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(renderState.pitch));
        // An extra half turn after yaw and pitch reverses the model along z. The negative x and y
        // scale then mirrors it on those axes and shrinks it to 65 percent.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        poseStack.scale(-0.65F, -0.65F, 0.65F);
        // Color -1 has every bit set, a full-alpha white tint that leaves the texture colours as
        // they are, and no overlay is applied.
        submitNodeCollector.submitModel(
                this.model,
                renderState,
                poseStack,
                TEXTURE,
                renderState.lightCoords,
                OverlayTexture.NO_OVERLAY,
                -1,
                null
        );
        // The pose is popped before super.submit so the base renderer works in the untransformed
        // pose.
        poseStack.popPose();

        super.submit(renderState, poseStack, submitNodeCollector, cameraRenderState);
    }
}
