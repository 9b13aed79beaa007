/*
 * Draws the hot-footed toad: extractRenderState copies its animation state, hop and blink
 * counters, age and partial tick into the render state the model reads, and one fixed texture is
 * used for every state.
 */
package com.garleria.models;

import com.garleria.entities.HotFootedToad;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.Identifier;

public class HotFootedToadRenderer extends MobRenderer<HotFootedToad, HotFootedToadRenderState, HotFootedToadModel> {
    private static final Identifier TEXTURE =
            Identifier.fromNamespaceAndPath("chroma", "textures/entity/hot_footed_toad.png");

    public HotFootedToadRenderer(EntityRendererProvider.Context ctx) {
        // 0.18 is the shadow radius passed to MobRenderer; the model is baked from
        // HotFootedToadModel.LAYER.
        super(ctx, new HotFootedToadModel(ctx.bakeLayer(HotFootedToadModel.LAYER)), 0.18f);
    }

    @Override
    public Identifier getTextureLocation(HotFootedToadRenderState state) {
        return TEXTURE;
    }

    @Override
    public HotFootedToadRenderState createRenderState() {
        return new HotFootedToadRenderState();
    }

    @Override
    public void extractRenderState(HotFootedToad entity, HotFootedToadRenderState state, float tickDelta) {
        // The parent call fills the shared living-entity fields first. The extra fields are then
        // copied every frame, so the model poses from the state alone and never reads the entity.
        super.extractRenderState(entity, state, tickDelta);
        state.anim = entity.getAnimState();
        state.hopTicks = entity.getHopTicks();
        state.blinkTicks = entity.getBlinkTicks();
        state.age = entity.tickCount;
        state.tickDelta = tickDelta;
    }

    @Override
    protected void scale(HotFootedToadRenderState state, PoseStack matrices) {
        // 20% bigger
        matrices.scale(1.2f, 1.2f, 1.2f);
        // The 1.2 factor is pushed onto the pose stack before the parent's scaling, and the two
        // compose.
        super.scale(state, matrices);
    }
}
