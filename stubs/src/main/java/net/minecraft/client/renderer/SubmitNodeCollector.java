// Stand-in for the host: takes what a renderer submits for the frame; the stand-in draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public class SubmitNodeCollector {
    public <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, Identifier texture, int lightCoords,
            int overlayCoords, int tintColor, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
    }

    // Takes any model with any state, as a renderer's own model field is typed with a wildcard.
    public void submitModel(Model<?> model, Object state, PoseStack poseStack, RenderType renderType, int lightCoords,
            int overlayCoords, int tintColor, ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
    }

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
    }

    /**
     * Writes vertices for one submission, with the pose that was current when it was submitted.
     */
    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer vertices);
    }
}
