/*
 * Renders the stalker at 1.12 scale with a 0.45 shadow and draws its held items through an
 * item-in-hand layer. Extraction runs the living-entity step first, then the armed-entity step
 * that resolves held item models, and then stores the tick age and partial tick.
 */
package com.garleria.models;

import com.garleria.entities.CharredStalker;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.resources.Identifier;

public class CharredStalkerRenderer extends MobRenderer<CharredStalker, CharredStalkerRenderState, CharredStalkerModel> {
    private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("chroma", "textures/entity/charred_stalker.png");

    public CharredStalkerRenderer(EntityRendererProvider.Context context) {
        super(context, new CharredStalkerModel(context.bakeLayer(CharredStalkerModel.LAYER)), 0.45f);
        // This layer draws held items from the armed part of the render state, so it depends on
        // the extra extraction step in extractRenderState.
        this.addLayer(new ItemInHandLayer<>(this));
    }

    @Override
    public Identifier getTextureLocation(CharredStalkerRenderState renderState) {
        return TEXTURE;
    }

    @Override
    public CharredStalkerRenderState createRenderState() {
        return new CharredStalkerRenderState();
    }

    @Override
    public void extractRenderState(CharredStalker livingEntity, CharredStalkerRenderState livingEntityRenderState, float partialTick) {
        super.extractRenderState(livingEntity, livingEntityRenderState, partialTick);
        // Fills the held-item fields of the armed state using this renderer's item model resolver.
        // Without this call, the hand layer would have nothing to draw.
        ArmedEntityRenderState.extractArmedEntityRenderState(livingEntity, livingEntityRenderState, this.itemModelResolver, partialTick);
        livingEntityRenderState.age = livingEntity.tickCount;
        livingEntityRenderState.tickDelta = partialTick;
    }

    @Override
    protected void scale(CharredStalkerRenderState state, PoseStack matrices) {
        matrices.scale(1.12F, 1.12F, 1.12F);
        super.scale(state, matrices);
    }
}
