/*
 * Renders the Medoh mob with one fixed texture, copying its sitting pose, animation state, attack
 * progress and a smoothed animation clock into a MedohRenderState each frame for MedohModel to
 * read. The clock comes from two maps keyed by entity id that record the last animation seen and
 * the render tick it started at. These maps belong to the renderer instance, so they are shared by
 * every Medoh it draws.
 */
package com.garleria.models;

import com.garleria.entities.MedohEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class MedohRenderer extends MobRenderer<MedohEntity, MedohRenderState, MedohModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/medoh.png");

    /**
     * Both maps are written together, so an id present in one map is also present in the other.
     */
    private final Map<Integer, MedohEntity.Anim> lastAnimByEntity = new HashMap<>();
    private final Map<Integer, Float> animStartTickByEntity = new HashMap<>();

    public MedohRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new MedohModel(ctx.bakeLayer(MedohModel.LAYER)), 0.35f);
    }

    @Override public Identifier getTextureLocation(MedohRenderState state) { return TEXTURE; }

    @Override public MedohRenderState createRenderState() { return new MedohRenderState(); }

    @Override
    public void extractRenderState(MedohEntity entity, MedohRenderState state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);

        state.isSitting = entity.isInSittingPose();

        state.anim = entity.getAnimState();
        state.animTime = entity.getAnimTime();
        state.age = entity.tickCount;
        state.tickDelta = tickDelta;
        state.animElapsedSeconds = getSmoothAnimElapsedSeconds(entity, state.anim, state.age + state.tickDelta);
        state.attackProgress = entity.getAttackAnim(tickDelta);
    }

    /**
     * Returns the seconds since the current animation started, at 20 ticks per second. For
     * example, a one-shot anim first seen at render tick 100.0 and drawn again at 130.5 gives
     * (130.5 - 100.0) / 20 = 1.525. Any other anim re-records its start tick on every call, so for
     * it the result is 0.
     */
    private float getSmoothAnimElapsedSeconds(MedohEntity entity, MedohEntity.Anim anim, float renderTick) {
        int id = entity.getId();
        MedohEntity.Anim lastAnim = lastAnimByEntity.get(id);

        // One-shot animations keep their start tick until the animation changes
        if (lastAnim != anim || !isOneShot(anim)) {
            lastAnimByEntity.put(id, anim);
            animStartTickByEntity.put(id, renderTick);
        }

        float startTick = animStartTickByEntity.getOrDefault(id, renderTick);
        // Math.max holds the result at 0 if the render tick falls below the stored start.
        return Math.max(0.0f, renderTick - startTick) / 20.0f;
    }

    private static boolean isOneShot(MedohEntity.Anim anim) {
        // Only these four count as one-shot, and each keeps its start tick until the anim changes.
        return anim == MedohEntity.Anim.IDLE1 || anim == MedohEntity.Anim.IDLE2
                || anim == MedohEntity.Anim.IDLE3 || anim == MedohEntity.Anim.ATTACK;
    }

    @Override
    protected void scale(MedohRenderState state, PoseStack matrices) {
        float s = 1f;
        matrices.scale(s, s, s);
        // Sitting lowers the model by 0.09375 before the base class applies its own scaling.
        if (state.isSitting) {
            matrices.translate(0, -0.09375, 0);
        }
        super.scale(state, matrices);
    }
}
