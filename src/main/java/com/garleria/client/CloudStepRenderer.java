/*
 * Renders a cloud-step entity as a baked model with one fixed texture, raised above the entity
 * origin, scaled up and mirrored. extractRenderState copies fade and yaw into CloudState each
 * frame, and submit uses the yaw for rotation and hands the whole state to submitModel. No shadow
 * is cast and frustum culling is skipped.
 */
package com.garleria.client;

import com.garleria.entities.CloudStepEntity;
import com.garleria.models.CloudStepModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

public final class CloudStepRenderer extends EntityRenderer<CloudStepEntity, CloudStepRenderer.CloudState> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/cloud.png");
    private static final float MODEL_SCALE = 2.35F;
    private static final double MODEL_Y_OFFSET = 3.55D;

    private final CloudStepModel model;

    public CloudStepRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new CloudStepModel(context.bakeLayer(CloudStepModel.LAYER));
        this.shadowRadius = 0.0F;
    }

    @Override
    public boolean shouldRender(
        CloudStepEntity entity,
        Frustum culledFrustum,
        double camX,
        double camY,
        double camZ
    ) {
        // Returns true for every frustum and camera position, so culling never hides the cloud.
        return true;
    }

    @Override
    public CloudState createRenderState() {
        return new CloudState();
    }

    @Override
    public void extractRenderState(CloudStepEntity entity, CloudState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Resets the outline color after the superclass fills the shared fields.
        state.outlineColor = 0;
        state.fade = entity.fade(partialTick);
        state.yaw = entity.getYRot();
    }

    @Override
    public void submit(
        CloudState state,
        PoseStack poseStack,
        SubmitNodeCollector submitNodeCollector,
        CameraRenderState cameraRenderState
    ) {
        poseStack.pushPose();
        poseStack.translate(0.0D, MODEL_Y_OFFSET, 0.0D);
        // Rotating by 180 minus yaw, then scaling x and y by a negative factor, turns the model's
        // y-down space upright and mirrors it; yaw 90 gives a 90 degree turn before the 2.35
        // scale.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - state.yaw));
        poseStack.scale(-MODEL_SCALE, -MODEL_SCALE, MODEL_SCALE);
        // A tint of -1 leaves the texture colors unchanged, and null requests no crumbling
        // overlay.
        submitNodeCollector.submitModel(this.model, state, poseStack, TEXTURE, state.lightCoords, OverlayTexture.NO_OVERLAY, -1, null);
        poseStack.popPose();
        // The superclass submit runs after popPose so its extras use the untransformed pose.
        super.submit(state, poseStack, submitNodeCollector, cameraRenderState);
    }

    public static final class CloudState extends EntityRenderState {
        public float fade;
        public float yaw;
    }
}
