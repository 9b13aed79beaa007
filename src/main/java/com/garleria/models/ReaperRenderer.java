/*
 * Draws the Reaper mob with a size that grows with its grab progress. extractRenderState copies
 * the entity's pose and animation fields into a ReaperRenderState and computes a target scale. It
 * then eases the scale toward that target using the value remembered for that entity id on the
 * previous extraction. scale applies the eased value to the pose stack.
 */
package com.garleria.models;

import com.garleria.entities.Reaper;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public class ReaperRenderer extends MobRenderer<Reaper, ReaperRenderState, ReaperModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/reaper.png");
    /**
     * The last smoothed scale for each entity id. Because this map lives on the renderer, the
     * easing carries across frames.
     */
    private final Map<Integer, Float> smoothScaleByEntity = new HashMap<>();

    public ReaperRenderer(EntityRendererProvider.Context context) {
        super(context, new ReaperModel(context.bakeLayer(ReaperModel.LAYER)), 0.55f);
    }

    @Override
    public Identifier getTextureLocation(ReaperRenderState state) { return TEXTURE; }

    @Override
    public ReaperRenderState createRenderState() { return new ReaperRenderState(); }

    @Override
    public void extractRenderState(Reaper entity, ReaperRenderState state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);
        state.isSitting = entity.isInSittingPose();
        state.anim = entity.getAnimState();
        state.animTime = entity.getAnimTime();
        state.age = entity.tickCount;
        state.tickDelta = tickDelta;
        state.grabScaleProgress = entity.getGrabScaleProgress();
        state.targetExtraScale = entity.getTargetExtraScale();
        // The target scale is the base scale plus the grab progress times the extra scale. For
        // example, a base of 1.0, progress 0.5 and extra 2.0 gives 2.0.
        float targetScale = Reaper.getBaseRenderScale() + state.grabScaleProgress * state.targetExtraScale;
        // An entity seen for the first time starts at its target, so it does not ramp up from
        // zero.
        float previous = smoothScaleByEntity.getOrDefault(entity.getId(), targetScale);
        // Each extraction moves 16% of the way toward the target, so the speed of the easing
        // depends on how often this is called. For example, previous 1.0 and target 2.0 give 1.16.
        float smoothed = Mth.lerp(0.16f, previous, targetScale);
        smoothScaleByEntity.put(entity.getId(), smoothed);
        state.smoothVisualScale = smoothed;
    }

    @Override
    protected void scale(ReaperRenderState state, PoseStack poseStack) {
        // A non-positive scale falls back to the base scale, so the model is never collapsed or
        // mirrored.
        float factor = state.smoothVisualScale <= 0.0f ? Reaper.getBaseRenderScale() : state.smoothVisualScale;
        poseStack.scale(factor, factor, factor);
        super.scale(state, poseStack);
    }

}
