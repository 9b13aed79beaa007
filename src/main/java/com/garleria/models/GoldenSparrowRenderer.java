/*
 * Connects the GoldenSparrow entity to GoldenSparrowModel. Each frame extractRenderState copies
 * the entity's visual animation, previous animation, animation timer and age into a reused
 * GoldenSparrowRenderState. The texture is fixed, and the draw size depends on whether the entity
 * is a baby.
 */
package com.garleria.models;

import com.garleria.entities.GoldenSparrow;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class GoldenSparrowRenderer extends MobRenderer<GoldenSparrow, GoldenSparrowRenderState, GoldenSparrowModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/golden_sparrow.png");
    /**
     * The third argument is the shadow radius, which stays the same for babies.
     */
    public GoldenSparrowRenderer(EntityRendererProvider.Context context) { super(context, new GoldenSparrowModel(context.bakeLayer(GoldenSparrowModel.LAYER)), .35F); }
    @Override public Identifier getTextureLocation(GoldenSparrowRenderState state) { return TEXTURE; }
    @Override public GoldenSparrowRenderState createRenderState() { return new GoldenSparrowRenderState(); }
    @Override
    public void extractRenderState(GoldenSparrow entity, GoldenSparrowRenderState state, float tickDelta) {
        super.extractRenderState(entity, state, tickDelta);
        state.anim = entity.getVisualAnim();
        state.previousAnim = entity.getVisualPreviousAnim();
        // The age is stored without the partial tick, and tickDelta is kept separately so the two
        // can be combined later.
        state.animTime = entity.getVisualAnimTime();
        state.age = entity.tickCount;
        state.tickDelta = tickDelta;
    }
    /**
     * Babies draw at 0.26 against 0.43 for adults, about 60% of adult size; this scale is pushed
     * before the inherited scaling.
     */
    @Override protected void scale(GoldenSparrowRenderState state, PoseStack pose) { float s = state.isBaby ? .26F : .43F; pose.scale(s, s, s); super.scale(state, pose); }
}
